/*
 * Keeps an immutable, insertion-ordered map from encoding name to decompressor. Each entry carries
 * a flag saying whether its name is advertised. withDecompressor never changes a registry. It
 * builds a new one that copies the parent's entries and then adds or replaces a single entry. At
 * that point it computes the comma-joined US-ASCII bytes of the advertised names, which
 * getAdvertisedBytes later returns. The shared default starts from an empty registry and adds gzip
 * (advertised) and then identity (not advertised).
 */
package app.rpc;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import io.grpc.Codec;
import io.grpc.Decompressor;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class DecompressorRegistry {
    static final Joiner commaJoiner = Joiner.on(',');

    /**
     * Built once per class load, so its advertised bytes name only the gzip codec's encoding.
     */
    private static final DecompressorRegistry defaultInstance = newEmptyRegistry().withDecompressor(new Codec.Gzip(), true).withDecompressor(Codec.Identity.NONE, false);

    /**
     * Keyed by encoding name. Registries built by the copy constructor wrap this map unmodifiable,
     * and nothing here mutates it afterwards.
     */
    private final Map decompressors;

    /**
     * Fixed at construction. The empty registry holds a zero-length array.
     */
    private final byte[] advertisedEncodings;

    public static DecompressorRegistry newEmptyRegistry() {
        return new DecompressorRegistry();
    }

    public static DecompressorRegistry getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Exact key lookup. An unregistered name yields null rather than an exception.
     */
    public Decompressor lookupDecompressor(String decompressorName) {
        DecompressorEntry entry = (DecompressorEntry)this.decompressors.get(decompressorName);
        return (entry != null) ? entry.decompressor : null;
    }

    /**
     * Example: getDefaultInstance().withDecompressor(x, true) leaves the default untouched and
     * returns a third registry holding gzip, identity and x.
     */
    public DecompressorRegistry withDecompressor(Decompressor d, boolean advertised) {
        return new DecompressorRegistry(d, advertised, this);
    }

    /**
     * The names are collected into a HashSet, so their order (and so the order of the joined
     * bytes) does not follow registration order.
     */
    public Set getAdvertisedMessageEncodings() {
        Set set = new HashSet(this.decompressors.size());
        for (Map.Entry entry : (Set<Map.Entry>) this.decompressors.entrySet()) {
            if (((DecompressorEntry)entry.getValue()).advertised) {
                set.add(entry.getKey());
            }
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Returns the stored array itself, the same instance on every call.
     */
    byte[] getAdvertisedBytes() {
        return this.advertisedEncodings;
    }

    private static final class DecompressorEntry {
        final Decompressor decompressor;

        final boolean advertised;

        DecompressorEntry(Decompressor decompressor, boolean advertised) {
            this.decompressor = Preconditions.checkNotNull(decompressor, "decompressor");
            this.advertised = advertised;
        }
    }

    // Copies the parent's entries, replacing any entry with the same encoding.
    private DecompressorRegistry(Decompressor decompressor, boolean advertised, DecompressorRegistry parent) {
        // The encoding is read once here, but it is read again on the next lines, so a
        // decompressor must return a stable name.
        String encoding = decompressor.getMessageEncoding();
        // Names are later joined with commas, so a comma inside one name would split it into two
        // when the list is read back.
        Preconditions.checkArgument(!encoding.contains(","), "Comma is currently not allowed in message encoding");
        // Presizes the copy: the size grows by one only when the encoding is new. Adding gzip to a
        // registry of {gzip, identity} keeps the size at 2.
        int size = parent.decompressors.size();
        if (!parent.decompressors.containsKey(decompressor.getMessageEncoding()))
            size++;
        Map<Object, Object> newDecompressors = new LinkedHashMap<Object, Object>(size);
        // Skips any parent entry with the same name, so a replacement moves to the end. With
        // parent [gzip, identity], re-adding gzip gives [identity, gzip].
        for (DecompressorEntry entry : (Collection<DecompressorEntry>) parent.decompressors.values()) {
            String existingName = entry.decompressor.getMessageEncoding();
            if (!existingName.equals(encoding))
                newDecompressors.put(existingName, new DecompressorEntry(entry.decompressor, entry.advertised));
        }
        newDecompressors.put(encoding, new DecompressorEntry(decompressor, advertised));
        this.decompressors = Collections.unmodifiableMap(newDecompressors);
        // Must run after decompressors is assigned, because getAdvertisedMessageEncodings reads
        // that field.
        this.advertisedEncodings = commaJoiner.join(getAdvertisedMessageEncodings()).getBytes(Charset.forName("US-ASCII"));
    }

    /**
     * Root of every chain: no entries and no advertised bytes.
     */
    private DecompressorRegistry() {
        this.decompressors = new LinkedHashMap(0);
        this.advertisedEncodings = new byte[0];
    }
}
