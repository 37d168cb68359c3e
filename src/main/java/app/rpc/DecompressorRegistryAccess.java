/*
 * Public static route to a registry's package-private advertised-encoding bytes.
 */
package app.rpc;

public abstract class DecompressorRegistryAccess {
    public static byte[] getAdvertisedEncodingBytes(DecompressorRegistry registry) {
        return registry.getAdvertisedBytes();
    }
}
