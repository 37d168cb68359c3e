// Stand-in for epublib's Book: an EPUB's metadata and its spine of sections.
package nl.siegmann.epublib.domain;

public class Book {
    private final Metadata metadata = new Metadata();
    private final Spine spine = new Spine();

    public Metadata getMetadata() {
        return metadata;
    }

    public Spine getSpine() {
        return spine;
    }

    /** The first title, or "" if the book has none. */
    public String getTitle() {
        return metadata.getTitles().isEmpty() ? "" : metadata.getTitles().get(0);
    }

    /** Adds the resource at the end of the reading order, under the given table-of-contents title. */
    public void addSection(String title, Resource resource) {
        // Unlike epublib, no table of contents or resource list records it.
        resource.setTitle(title);
        spine.addResource(resource);
    }
}
