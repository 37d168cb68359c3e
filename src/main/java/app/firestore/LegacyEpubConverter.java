package app.firestore;

import app.model.Book;
import app.model.BorderColors;
import types.BookType;

import android.text.Html;
import android.text.Spanned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;

public class LegacyEpubConverter {

    /**
     * Works on a single line. Any line holding both delimiters of a brace pair, a block comment or
     * an HTML comment becomes empty.
     */
    private String stripDoctype(String line) {
        // Remove DOCTYPE
        if(line.contains("http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd")) {
            // Keeps only the text after the first '>' on the DOCTYPE line.
            line = line.substring(line.indexOf(">") + 1);
        }

        // Remove lines with not allowed symbols

        if((line.contains("{") && line.contains("}"))
                || (line.contains("/*") && line.contains("*/"))
                || (line.contains("<!--") && line.contains("-->"))) {
            line = line.substring(line.length());
        }
        return line;
    }



    /**
     * Returns one string per chapter in spine order. A chapter is added only when a line
     * containing "</html>" is seen. If reading throws IOException, that chapter is skipped and the
     * loop continues.
     */
    public ArrayList extractChapters(nl.siegmann.epublib.domain.Book epub) {
        ArrayList chapterList = new ArrayList<String>();

        // Get the spine
        Spine tableOfContent = epub.getSpine();
        String line;
        for(int i = 0; tableOfContent.size() > i; i++) {
            StringBuilder sb = new StringBuilder(); // one string builder for every chapter
            Resource chapter = tableOfContent.getResource(i); // obtain chapter

            // Load chapter
            InputStream inputStream = null;
            try {
                inputStream = chapter.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Read the chapter
                while((line = reader.readLine()) != null) {
                    // Start over at the encoding declaration at the beginning of each file
                    if(line.contains("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>")) {
                        // Clears the builder when the XML declaration appears, so text before it
                        // is dropped.
                        sb.delete(0, sb.length());
                    }
                    // Remove title
                    if(line.contains("<title>")) {
                        continue;
                    }

                    // Use html magic to convert the text to spannable string
                    Spanned text = Html.fromHtml(stripDoctype(line));
                    sb.append(text);
                    sb.append("\n");

                    // If end of chapter then save directly to chapterList
                    if(line.contains("</html>")) {
                        chapterList.add(sb.toString());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return chapterList;
    }



    /**
     * Author, subtitle, license and credits use the first entry of each list. A missing license or
     * credits value becomes an empty string.
     */
    public Book toKobiBook(nl.siegmann.epublib.domain.Book epubBook) {
        Book book = new Book(epubBook.getTitle(), BookType.IMPORT_LOCAL, BorderColors.instance.getRandomColor());
        if(epubBook.getMetadata().getAuthors().size() > 0) { // If author exists
            book.setAuthor(epubBook.getMetadata().getAuthors().get(0).toString());
        }

        List<String> subtitleList = epubBook.getMetadata().getPublishers(); // Add subtitle
        if(subtitleList.size() > 0) {
            book.setSubtitle(subtitleList.get(0));
        }

        Locale language = new Locale(epubBook.getMetadata().getLanguage()); // set the language
        book.setLanguage(language);

        List<String> licenseList = epubBook.getMetadata().getRights(); // set license
        book.setLicense(licenseList.size() > 0 ? licenseList.get(0) : ""); // if list is bigger then 0 then grab that value or set default val
        List<String> creditList = epubBook.getMetadata().getDescriptions(); // set credits
        book.setCredits(creditList.size() > 0 ? creditList.get(0) : ""); // if list is bigger then 0 then grab that value or set default val

        // Extract book text (table of content) and add it to the book object
        StringBuilder sb = new StringBuilder();
        ArrayList<String> chapterList = this.extractChapters(epubBook);

        for(String chapter: chapterList) {
            sb.append(chapter);
            sb.append("\n");
        }

        // Set the compiled book text
        book.setText(sb.toString());

        return book;
    }
}
