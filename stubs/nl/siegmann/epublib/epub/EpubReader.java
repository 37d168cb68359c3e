// Stand-in for epublib's EpubReader: reads an EPUB zip into a Book (metadata from the OPF, the
// spine's files as sections in reading order).
package nl.siegmann.epublib.epub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.Resource;

public class EpubReader {
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    public Book readEpub(InputStream in) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = zip.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            files.put(entry.getName(), bytes.toByteArray());
        }
        String opfPath = ((Element) parse(files.get("META-INF/container.xml")).getElementsByTagNameNS("*", "rootfile").item(0))
                .getAttribute("full-path");
        String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
        Document opf = parse(files.get(opfPath));

        Book book = new Book();
        Metadata metadata = book.getMetadata();
        for (String title : texts(opf, "title")) metadata.addTitle(title);
        for (String creator : texts(opf, "creator")) metadata.addAuthor(new Author(creator));
        for (String language : texts(opf, "language")) metadata.setLanguage(language);
        for (String date : texts(opf, "date")) metadata.addDate(new Date(date));
        metadata.getRights().addAll(texts(opf, "rights"));
        metadata.getDescriptions().addAll(texts(opf, "description"));
        metadata.getPublishers().addAll(texts(opf, "publisher"));

        // Only manifest items named in the spine become resources, unlike epublib, which keeps
        // every manifest file, images and styles included, among the book's resources.
        Map<String, String> hrefs = new HashMap<>();
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
        }
        NodeList itemrefs = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < itemrefs.getLength(); i++) {
            String href = hrefs.get(((Element) itemrefs.item(i)).getAttribute("idref"));
            byte[] data = href == null ? null : files.get(base + href);
            if (data != null) {
                Resource resource = new Resource(href);
                resource.setData(data);
                book.getSpine().addResource(resource);
            }
        }
        return book;
    }

    private static Document parse(byte[] xml) throws IOException {
        if (xml == null) throw new IOException("Not an EPUB: a required file is missing");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static List<String> texts(Document opf, String dcElement) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = opf.getElementsByTagNameNS(DC, dcElement);
        for (int i = 0; i < nodes.getLength(); i++) texts.add(nodes.item(i).getTextContent().trim());
        return texts;
    }
}
