// Stand-in for epublib's Metadata: the Dublin Core fields of a book (titles, authors, dates,
// language, rights, descriptions, publishers).
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Metadata {
    private final List<String> titles = new ArrayList<>();
    private final List<Author> authors = new ArrayList<>();
    private final List<Date> dates = new ArrayList<>();
    private String language = "en";
    private List<String> rights = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();
    private final List<String> publishers = new ArrayList<>();

    public void addTitle(String title) {
        titles.add(title);
    }

    public List<String> getTitles() {
        return titles;
    }

    public void addAuthor(Author author) {
        authors.add(author);
    }

    public List<Author> getAuthors() {
        return authors;
    }

    public void addDate(Date date) {
        dates.add(date);
    }

    public List<Date> getDates() {
        return dates;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getRights() {
        return rights;
    }

    public void setRights(List<String> rights) {
        this.rights = rights;
    }

    public List<String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }

    public List<String> getPublishers() {
        return publishers;
    }
}
