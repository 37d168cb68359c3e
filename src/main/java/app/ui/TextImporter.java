/*
 * Turns a document picked by URI into a Book whose text is HTML-like, with <br> line breaks.
 * importFrom chooses a reader from the MIME type the content resolver reports: EPUB and generic
 * binary go through epublib, PDF through iText page extraction, and plain text is read line by
 * line. Any other or unknown type gives null. The text and PDF paths build a Book titled with the
 * first 26 characters of the text and given a random border color, while the EPUB path keeps the
 * converter's model and replaces its text. Most read failures give null instead of throwing.
 */
package app.ui;

import app.firestore.EpubConverter;
import app.model.Book;
import app.model.BorderColors;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import types.BookType;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfReader;

import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import nl.siegmann.epublib.epub.EpubReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class TextImporter {
    /**
     * The single shared instance, created in the static block; the constructor is private.
     */
    public static final TextImporter instance;

    private final String normalizeBreaks(String html) {
        // Removes leading and trailing <br> runs, then collapses any run of three or more into
        // exactly two. For example, <br>a<br><br><br><br>b<br> becomes a<br><br>b.
        return (new Regex("(<br>){3,}")).replace(((new Regex("(<br>)+$")).replace(((new Regex("^(<br>)+")).replace(html, "")), "")), "<br><br>");
    }

    private final String truncateTitle(String rawTitle) {
        // <br> tags become spaces before trimming. For example, Hello<br>World gives the title
        // Hello World.
        String normalized = StringsKt.trim(StringsKt.replace(rawTitle, "<br>", " ", false)).toString();
        // Empty or whitespace-only text gives an empty title.
        if (normalized.length() == 0) {
            return "";
        } else {
            // Cut to at most 26 characters; a 40-character text keeps only its first 26.
            if (normalized.length() > 26) {
                String truncated = normalized.substring(0, 26);

                return truncated;
            } else {
                return normalized;
            }
        }
    }

    private final Book importEpub(Uri uri, ContentResolver resolver) {
        try {
            InputStream stream = resolver.openInputStream(uri);
            // openInputStream can return null, which gives no book.
            if (stream == null) {
                return null;
            }
            nl.siegmann.epublib.domain.Book book;
            try {
                book = new EpubReader().readEpub(stream);
            } catch (Exception ex) {
                return null;
            }

            if (book == null) {
                return null;
            }
            // The converter's chapter strings are joined below.
            ArrayList parts = EpubConverter.Companion.extractChapters(book);
            StringBuilder sb = new StringBuilder();

            for (String s : (ArrayList<String>) parts) {
                // Each chapter is followed by <br> so chapters stay separated.
                sb.append(s).append("<br>");
            }

            // Trims the text, turns newlines into <br> and then normalizes runs of breaks.
            String text = this.normalizeBreaks(StringsKt.replace(StringsKt.trim(sb.toString()).toString(), "\n", "<br>", false));
            Book result = EpubConverter.Companion.toBookModel(book);
            // Only the text is replaced; every other field comes from the converted model.
            result.setText(text);

            try {
                // Close failures are ignored because the book is already built.
                stream.close();
            } catch (IOException ex) {
            }

            return result;
        } catch (Throwable thrown) {
            // Other throwables, including a checked exception from opening the stream, are
            // rethrown unchanged through sneakyThrow.
            throw TextImporter.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private final Book importText(Uri uri, ContentResolver resolver) {
        String importValue;
        try {
            InputStream importStream = resolver.openInputStream(uri);
            if (importStream == null) {
                return null;
            } else {
                // InputStreamReader without a charset uses the platform default.
                BufferedReader br = new BufferedReader(new InputStreamReader(importStream));
                StringBuilder rawImportValue = new StringBuilder();
                String line;

                while((line = br.readLine()) != null) {
                    // Every line gets a trailing <br>. For example, the lines a, an empty line and
                    // b give a<br><br>b<br>.
                    rawImportValue.append(line).append("<br>");
                }

                importValue = rawImportValue.toString();

                importStream.close();
                br.close();

            }
        } catch (Exception ex) {
            // Any read failure gives null.
            return null;
        }

        // Unlike the PDF path, an empty file still gives a book, with empty text and an empty
        // title.
        String title = truncateTitle(importValue);
        Book book = new Book(title, BookType.IMPORT_LOCAL, BorderColors.instance.getRandomColor());
        book.setText(importValue);

        return book;
    }

    /**
     * Pages are read from 1 to getNumberOfPages() inclusive, each trimmed and followed by <br>. Any
     * exception is printed and gives null.
     */
    private final Book importPdf(Uri uri, ContentResolver resolver) {
        try {
            InputStream stream = resolver.openInputStream(uri);
            if (stream == null) {
                return null;
            } else {
                PdfReader pdfParser = new PdfReader(stream);
                StringBuilder sb = new StringBuilder();
                int page = 1;
                int pagesTotal = pdfParser.getNumberOfPages();
                // A document with zero pages skips the loop and leaves the text empty.
                if (page <= pagesTotal) {
                    while(true) {
                        String pageText = PdfTextExtractor.getTextFromPage(pdfParser, page);
                        sb.append(StringsKt.trim(pageText).toString()).append("<br>");
                        // Breaking before the increment keeps page within 1 to pagesTotal.
                        if (page == pagesTotal) {
                            break;
                        }

                        ++page;
                    }
                }

                try {
                    stream.close();
                    pdfParser.close();
                } catch (IOException ex) {
                }

                // Newlines inside the page text also become <br>.
                String pdfImportValue = StringsKt.replace(sb.toString(), "\n", "<br>", false);

                // Every page adds <br>, so the text is empty only when there are zero pages.
                if (Intrinsics.areEqual(pdfImportValue, "")) {
                    return null;
                } else {
                    String title = truncateTitle(pdfImportValue);
                    Book book = new Book(title, BookType.IMPORT_LOCAL, BorderColors.instance.getRandomColor());
                    book.setText(pdfImportValue);
                    return book;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final String[] getSupportedMimeTypes() {
        // Lists exactly the four types that importFrom handles.
        return new String[]{"text/plain", "application/pdf", "application/octet-stream", "application/epub+zip"};
    }

    public final Book importFrom(Uri uri, ContentResolver contentResolver) {
        // getType can return null, and null gives no book.
        String mimeType = contentResolver.getType(uri);
        if (mimeType != null) {
            switch (mimeType) {
                case "application/epub+zip":
                    return importEpub(uri, contentResolver);
                case "application/pdf":
                    return importPdf(uri, contentResolver);
                case "text/plain":
                    return importText(uri, contentResolver);
                // Generic binary is treated as EPUB; a file that is not EPUB then fails parsing
                // and gives null.
                case "application/octet-stream":
                    return importEpub(uri, contentResolver);
                default:
                    break;
            }
        }

        return null;
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the declared RuntimeException return type lets callers write
        // throw.
        throw (T) thrown;
    }

    private TextImporter() {
    }

    static {
        instance = new TextImporter();
    }
}
