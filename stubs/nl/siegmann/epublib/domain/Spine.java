// Stand-in for epublib's Spine: the reading order of a book's sections.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Spine {
    private final List<Resource> resources = new ArrayList<>();

    public int size() {
        return resources.size();
    }

    public Resource getResource(int index) {
        return resources.get(index);
    }

    public void addResource(Resource resource) {
        resources.add(resource);
    }
}
