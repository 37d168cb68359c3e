/*
 * Converts between epublib books and the app's Book model through methods on a stateless Companion
 * object. For import, toBookModel copies metadata and extractChapters produces text: it reads each
 * spine resource line by line, strips doctype headers and drops lines carrying style or comment
 * markup, renders the rest with Android's HTML parser, and keeps one string per resource. For
 * export, exportToUri builds a new epub from a Book's metadata, wraps its whole text as a single
 * XHTML chapter, and writes it through a ContentResolver. The Companion holds no fields, so its
 * methods can be called in any order.
 */
package app.firestore;

import app.model.Book;
import app.model.BorderColors;
import types.BookType;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;

import nl.siegmann.epublib.epub.EpubWriter;

public abstract class EpubConverter {
    /**
     * The single shared Companion; its private constructor makes this field the only instance.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * A line naming the XHTML 1.1 DTD loses everything up to and including its first '>',
         * which removes the DOCTYPE but keeps any markup after it. A line holding both braces,
         * both C-style comment marks, or both HTML comment marks is replaced by an empty string,
         * which filters inline CSS rules and comments; for example "p { margin: 0 }" becomes "".
         */
        private String stripDoctype(String line) {
            // Remove DOCTYPE
            if(StringsKt.contains(line, "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd", false)) {
                line = line.substring(StringsKt.indexOf(line, ">", 0, false) + 1, line.length());
            }

            // Remove lines with not allowed symbols

            if((StringsKt.contains(line, "{", false) && StringsKt.contains(line, "}", false))
                    || (StringsKt.contains(line, "/*", false) && StringsKt.contains(line, "*/", false))
                    || (StringsKt.contains(line, "<!--", false) && StringsKt.contains(line, "-->", false))) {
                line = line.substring(line.length());
            }
            return line;
        }

        private String wrapInXhtml(String title, String contents) {
            // The title is escaped; the contents, which are HTML, are written back as well-formed
            // XHTML (closed <br /> tags, escaped ampersands) inside a single <p> element.
            Document body = Jsoup.parseBodyFragment(contents);
            // Pretty printing is off, so Jsoup adds no indentation or line breaks of its own to
            // the book text.
            body.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml).prettyPrint(false);
            // Only the inner HTML of the body is inserted, so the html, head and body elements
            // that Jsoup creates while parsing the fragment are not duplicated inside the
            // template.
            return "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n                    <html xmlns=\"http://www.w3.org/1999/xhtml\" dir=\"ltr\">\n                        <head>\n                            <meta content=\"application/xhtml+xml;charset=UTF-8\" http-equiv=\"default-style\" />\n                            <title>" + TextUtils.htmlEncode(title) + "</title>\n                        </head>\n                        <body>\n                            <p>\n                                " + body.body().html() + "\n                            </p>\n                        </body>\n                    </html>";
        }

        /**
         * Returns one string for each spine resource that contains a line with a closing html tag;
         * a resource without one adds nothing. Each resource gets a fresh StringBuilder, so text
         * never carries over between chapters. Appending a Spanned keeps only its characters, not
         * its styling, and every processed line is followed by a literal "<br>" marker. Lines
         * containing the title tag are skipped so the title is not repeated as body text.
         */
        public ArrayList extractChapters(nl.siegmann.epublib.domain.Book book) throws FileNotFoundException {
            ArrayList chapterList = new ArrayList();
            Spine spine = book.getSpine();
            int chapterCount = spine.size();
            for(int i = 0; i < chapterCount; i++) {
                StringBuilder text = new StringBuilder();
                Resource chapter = spine.getResource(i);
                InputStream inputStream = chapter.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                for(Iterator<String> iterator = bufferedReader.lines().iterator(); iterator.hasNext();) {
                    String line = iterator.next();
                    // Do html magic to convert it to spannable string
                    Spanned processedLine = Html.fromHtml(this.stripDoctype(line), Html.FROM_HTML_MODE_COMPACT, null, null);
                    if(StringsKt.contains(line, "<title>", false)) {
                        continue;
                    }

                    text.append(processedLine);
                    text.append("<br>");
                    // If end of chapter then save to chapterList
                    if(StringsKt.contains(line, "</html>", false)) {
                        chapterList.add(text.toString());
                    }
                }

                // Both streams are closed after each resource, and a failure on close does not
                // stop the remaining chapters from being read.
                try {
                    inputStream.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    // Errors on close are ignored
                }
            }
            return chapterList;
        }

        /**
         * Builds a new Book of type IMPORT_LOCAL with a random border color and copies only the
         * first entry of each multi-valued metadata list; the publisher list supplies the
         * subtitle. Fields whose lists are empty keep whatever the Book constructor set, and the
         * book text is not filled in here.
         */
        public Book toBookModel(nl.siegmann.epublib.domain.Book epub) {
            Book book = new Book(epub.getTitle(), BookType.IMPORT_LOCAL, BorderColors.instance.getRandomColor());
            List authors = epub.getMetadata().getAuthors();
            if(authors.size() > 0) { // If author exists
                book.setAuthor(authors.get(0).toString());
            }

            // Set subtitle
            List subtitles = epub.getMetadata().getPublishers();
            if(subtitles.size() > 0) {
                book.setSubtitle(subtitles.get(0).toString());
            }

            // Set the language
            Locale language = new Locale(epub.getMetadata().getLanguage());
            book.setLanguage(language);
            // Set license
            List licenceList = epub.getMetadata().getRights();
            if(licenceList.size() > 0) {
                book.setLicense(licenceList.get(0).toString());
            }

            // Set credits
            List creditList = epub.getMetadata().getDescriptions();
            if(creditList.size() > 0) {
                book.setCredits(creditList.get(0).toString());
            }

            return book;
        }

        public boolean exportToUri(Book kobiBook, Uri uri, ContentResolver contentResolver) {
            if(kobiBook != null && uri != null) {
                try {
                    // Set book metadata
                    nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
                    epub.getMetadata().addTitle(kobiBook.getTitle());
                    epub.getMetadata().addAuthor(new nl.siegmann.epublib.domain.Author(kobiBook.getAuthor()));
                    // Only the language part of the Locale is written, so a region, as in en_US,
                    // is dropped.
                    epub.getMetadata().setLanguage(kobiBook.getLanguage().getLanguage());
                    ArrayList licenses = new ArrayList();
                    // License and credits each become a one-element list, replacing any rights and
                    // descriptions already in the metadata.
                    licenses.add(kobiBook.getLicense());
                    epub.getMetadata().setRights(licenses);
                    ArrayList credits = new ArrayList();
                    credits.add(kobiBook.getCredits());
                    epub.getMetadata().setDescriptions(credits);

                    // Set book date
                    nl.siegmann.epublib.domain.Date bookDate = new nl.siegmann.epublib.domain.Date(kobiBook.getDateAdded().toDate());
                    epub.getMetadata().addDate(bookDate);

                    // Set the main chapter
                    Resource chapter = new Resource("text.xhtml");
                    String title = kobiBook.getTitle();
                    String bookText = kobiBook.getText();
                    byte[] bytes = this.wrapInXhtml(title, bookText).getBytes(Charsets.UTF_8);
                    chapter.setData(bytes);
                    epub.addSection("text", chapter);
                    // Write the file to the requested location
                    OutputStream os = contentResolver.openOutputStream(uri);
                    new EpubWriter().write(epub, os);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
