/*
 * Static helpers that read app resources as text, wrap SharedPreferences reads and writes under a
 * named private file, and turn a document picked by Uri into a Book. importDocument resolves a
 * MIME type from the Uri string or from the content resolver, then extracts text by format: EPUB
 * chapters through LegacyEpubConverter, plain-text lines, or PDF pages through iText. The
 * extracted newlines become <br>, and when no title is found the first 26 characters become the
 * name. Each preference helper opens the file by name on every call, so reads and writes must pass
 * the same prefName to meet.
 */
package app.ui;

import types.BookType;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.firestore.LegacyEpubConverter;
import app.model.Book;
import app.model.BorderColors;


import nl.siegmann.epublib.epub.EpubReader;

public abstract class ContentUtils {

    /**
     * raw chooses between res/raw, looked up by resource name through getIdentifier, and the
     * assets folder, read by path. Any failure is rethrown unchecked through sneakyThrow.
     */
    public static String readTextResource(Context context, String name, boolean raw) {
        try {
            InputStream inputStream;
            if (raw) {
                int resourceId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
                inputStream = context.getResources().openRawResource(resourceId);
            } else {
                inputStream = context.getResources().getAssets().open(name);
            }

            // The buffer is sized from available() and filled by a single read. toString() then
            // decodes the bytes with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(buffer);
            baos.close();
            inputStream.close();

            return baos.toString();
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself, so this throw statement only satisfies the
            // compiler's need for a return or throw.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Check preference exists.
     *
     * @param context       Activity context
     * @param preferenceKey Preference name to get
     */
    public static boolean hasPreference(Context context, String prefName, String preferenceKey) {
        SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return settings.contains(preferenceKey);
    }

    /**
     * Only the extension in the string is used. An empty or unknown extension yields null, which
     * importDocument treats as the cue to ask the content resolver.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static boolean getBooleanPref(Context context, String prefName, String booleanPreferenceKey, Boolean defaultVal) {
        boolean b = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(booleanPreferenceKey, defaultVal);
        return b;
    }

    public static int getIntPref(Context context, String prefName, String stringPreferenceKey, int defaultValue) {
        int value = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(stringPreferenceKey, defaultValue);
        return value;
    }

    public static String getStringPref(Context context, String prefName, String stringPreferenceKey) {
        // A missing key yields an empty string rather than null.
        String s = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(stringPreferenceKey, "");
        return s;
    }

    public static String getStringPrefWithDefault(Context context, String prefName, String stringPreferenceKey, String defaultValue) {
        String s = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(stringPreferenceKey, defaultValue);
        return s;
    }

    public static void removePref(Context context, String prefName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences see the new value at once.
        editor.apply();
    }

    public static void putBooleanPref(Context context, String prefName, String booleanPreferenceKey, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(booleanPreferenceKey, value);
        editor.apply();
    }

    public static void putIntPref(Context context, String prefName, String intPreferenceKey, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putInt(intPreferenceKey, value);
        editor.apply();
    }

    public static void putStringPref(Context context, String prefName, String stringPreferenceKey, String value) {
        // A null value is ignored, so any earlier stored value stays in place instead of being
        // removed.
        if (value == null)
            return;

        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(stringPreferenceKey, value);
        editor.apply();
    }

    /**
     * Returns null when no MIME type is found or no text is extracted. The octet-stream branch
     * returns the converter's Book directly, which skips the <br> conversion and naming below.
     */
    public static Book importDocument(Context context, Uri uri) {

        String chaptersText = "";
        String txtText = "";
        int pageNum;
        Book book = null;
        String name = "";
        String text = "";

        try {
            String filename = uri.toString();
            String mimeType = getMimeType(filename);
            // The extension lookup runs first; content Uris without an extension fall back to the
            // type the resolver reports.
            if (mimeType == null || mimeType.equals("")) {
                mimeType = context.getContentResolver().getType(uri);
                if (mimeType == null || mimeType.equals("")) {
                    return null;
                }
            }

            switch (mimeType) {
                case "application/epub+zip": //epub
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    EpubReader epubReader = new EpubReader();
                    nl.siegmann.epublib.domain.Book epubBook = epubReader.readEpub(is);
                    name = epubBook.getTitle();

                    chaptersText = "";
                    LegacyEpubConverter converter = new LegacyEpubConverter();
                    List<String> list = converter.extractChapters(epubBook);
                    for (String chapter : list) {
                        // Chapters are joined with newlines so the later replaceAll turns each
                        // boundary into <br>.
                        chaptersText += chapter+"\n";
                    }
                    break;

                case "text/plain": //txt
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br;
                    String line;
                    try {
                        InputStream in = context.getContentResolver().openInputStream(uri);
                        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                        br = new BufferedReader(reader);
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                            // <br> is added here directly, because readLine strips the line
                            // terminators that the later newline replacement would otherwise
                            // convert.
                            sb.append("<br>");
                        }
                        txtText = sb.toString();
                        br.close();
                    } catch (IOException ie) {
                        // After a read error the text is empty, so the method returns null for
                        // this file.
                        txtText = "";
                        ie.printStackTrace();
                        Log.e("mydebug", "IO exception while reading .txt file");
                    }
                    chaptersText = txtText;
                    break;

                case "application/pdf": //pdf
                    InputStream fis = context.getContentResolver().openInputStream(uri);
                    if (fis == null) {
                        Log.e("mydebug", "Cant open input stream for reading .pdf file");
                        return null;
                    }
                    PdfReader pdfReader = new PdfReader(fis);
                    pageNum = pdfReader.getNumberOfPages();
                    // iText pages are 1-based, so the pre-increment turns loop index 0 into page 1
                    // and stops after page pageNum. For example, 3 pages are read as 1, 2, 3.
                    for (int page = 0; page < pageNum; ) {
                        chaptersText += PdfTextExtractor.getTextFromPage(pdfReader, ++page).trim() + "\n";
                    }
                    pdfReader.close();
                    break;

                // Content of this type is read as EPUB and handed straight to the converter.
                case "application/octet-stream": //hidden files like e-book
                    InputStream in2 = context.getContentResolver().openInputStream(uri);
                    EpubReader reader2 = new EpubReader();
                    epubBook = reader2.readEpub(in2);
                    LegacyEpubConverter converter2 = new LegacyEpubConverter();
                    return converter2.toKobiBook(epubBook);

                // Any other MIME type leaves chaptersText empty, so the method returns null below.
                default:
                    break;
            }

            text = chaptersText;
            text = text.replaceAll("\n", "<br>");
        } catch (IOException ex) {
            ex.printStackTrace();
            // keep whatever was read before the failure
            text = chaptersText;
        }

        // Only non-empty text becomes a Book.
        if (!text.equals("")) {
            if (name.equals("")) {
                // Example: a 100-character text is named with the first 26 characters of its
                // trimmed form, while a 20-character text is used whole as the name.
                if (text.length() > 26) {
                    try {
                        // Trimming can leave fewer than 26 characters, which makes substring
                        // throw; the catch then leaves the name empty.
                        name = text.trim().substring(0, 26);
                    } catch (StringIndexOutOfBoundsException ignored) {}

                } else {
                    name = text;
                }
            }
        } else {
            return null;
        }

        // Imported books are tagged IMPORT_LOCAL and take a random border color from the shared
        // BorderColors instance.
        book = new Book(name, BookType.IMPORT_LOCAL, BorderColors.instance.getRandomColor());
        book.setText(text);
        return book;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased at runtime, so the cast does nothing and the original Throwable is
        // thrown unchanged, even a checked one.
        throw (T) thrown;
    }

}
