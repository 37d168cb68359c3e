// Stand-in for epublib's Author: a creator of a book, by name.
package nl.siegmann.epublib.domain;

public class Author {
    private final String name;

    public Author(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
