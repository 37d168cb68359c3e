// Stand-in for epublib's EpubWriter: writes a Book as an EPUB 2 zip (mimetype, container, OPF with
// metadata, manifest and spine, NCX table of contents, the sections' files).
package nl.siegmann.epublib.epub;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;

public class EpubWriter {
    private static final String CONTAINER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
            + "</container>\n";

    /** Writes the whole book and closes the stream. */
    public void write(Book book, OutputStream out) throws IOException {
        // A new random identifier is made on every write, unlike epublib, which writes the
        // identifiers held in the book's metadata.
        String uid = "urn:uuid:" + UUID.randomUUID();
        Metadata metadata = book.getMetadata();
        Spine spine = book.getSpine();

        StringBuilder opf = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">\n"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n");
        opf.append("<dc:identifier id=\"BookId\">").append(uid).append("</dc:identifier>\n");
        for (String title : metadata.getTitles()) dc(opf, "title", title);
        for (Author author : metadata.getAuthors()) dc(opf, "creator", author.toString());
        dc(opf, "language", metadata.getLanguage());
        for (Date date : metadata.getDates()) dc(opf, "date", date.getValue());
        for (String rights : metadata.getRights()) dc(opf, "rights", rights);
        for (String description : metadata.getDescriptions()) dc(opf, "description", description);
        for (String publisher : metadata.getPublishers()) dc(opf, "publisher", publisher);
        opf.append("</metadata>\n<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n");
        StringBuilder itemrefs = new StringBuilder();
        StringBuilder navPoints = new StringBuilder();
        for (int i = 0; i < spine.size(); i++) {
            Resource resource = spine.getResource(i);
            String href = escape(resource.getHref());
            // Every section is declared as XHTML, unlike epublib, which writes each resource's own
            // media type.
            opf.append("<item id=\"section").append(i).append("\" href=\"").append(href)
                    .append("\" media-type=\"application/xhtml+xml\"/>\n");
            itemrefs.append("<itemref idref=\"section").append(i).append("\"/>\n");
            navPoints.append("<navPoint id=\"navPoint").append(i + 1).append("\" playOrder=\"").append(i + 1)
                    .append("\"><navLabel><text>").append(resource.getTitle() == null ? href : escape(resource.getTitle()))
                    .append("</text></navLabel><content src=\"").append(href).append("\"/></navPoint>\n");
        }
        opf.append("</manifest>\n<spine toc=\"ncx\">\n").append(itemrefs).append("</spine>\n</package>\n");
        String ncx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                + "<head><meta name=\"dtb:uid\" content=\"" + uid + "\"/></head>\n"
                + "<docTitle><text>" + escape(book.getTitle()) + "</text></docTitle>\n"
                + "<navMap>\n" + navPoints + "</navMap>\n</ncx>\n";

        ZipOutputStream zip = new ZipOutputStream(out);
        // The mimetype comes first and uncompressed, so readers can recognise the file.
        byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
        ZipEntry entry = new ZipEntry("mimetype");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(mimetype);
        put(zip, "META-INF/container.xml", CONTAINER.getBytes(StandardCharsets.UTF_8));
        put(zip, "OEBPS/content.opf", opf.toString().getBytes(StandardCharsets.UTF_8));
        put(zip, "OEBPS/toc.ncx", ncx.getBytes(StandardCharsets.UTF_8));
        // Only spine sections are written, unlike epublib, which also writes the book's other
        // resources.
        for (int i = 0; i < spine.size(); i++) {
            put(zip, "OEBPS/" + spine.getResource(i).getHref(), spine.getResource(i).getData());
        }
        zip.close();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }

    /** A field without a value is left out. */
    private static void dc(StringBuilder opf, String element, String value) {
        if (value != null) {
            opf.append("<dc:").append(element).append('>').append(escape(value)).append("</dc:").append(element).append(">\n");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
