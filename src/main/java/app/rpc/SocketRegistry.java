/*
 * A process-wide singleton that tracks instrumented servers, subchannels and root channels in
 * concurrent maps keyed by their log id. Each add stores the object under its id, and each remove
 * deletes that id. Both go through one id lookup, so they stay consistent. The sockets and
 * listenSockets maps have no add or remove methods in this class. SecurityInfo takes a snapshot of
 * an SSL session's cipher suite and its first local and peer certificates, and SecurityHolder
 * wraps that snapshot with a non-null check.
 */
package app.rpc;

import com.google.common.base.Preconditions;

import io.grpc.InternalInstrumented;
import io.grpc.InternalWithLogId;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public final class SocketRegistry {
    private static final Logger LOGGER = Logger.getLogger(SocketRegistry.class.getName());

    private static final SocketRegistry INSTANCE = new SocketRegistry();

    /**
     * Skip-list maps keep their ids in ascending order. The hash maps below keep no order.
     */
    private final ConcurrentNavigableMap sockets = new ConcurrentSkipListMap();

    private final ConcurrentNavigableMap subchannels = new ConcurrentSkipListMap();

    private final ConcurrentMap rootChannels = new ConcurrentHashMap<Object, Object>();

    private final ConcurrentMap servers = new ConcurrentHashMap<Object, Object>();

    private final ConcurrentMap listenSockets = new ConcurrentHashMap<Object, Object>();

    public static SocketRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * A second object with an id already present replaces the first one.
     */
    private static void putById(Map map, InternalInstrumented ref) {
        Long id = Long.valueOf(ref.getLogId().getId());
        map.put(id, ref);
    }

    /**
     * Uses the same id as putById. Removing an id that is not present changes nothing.
     */
    private static void removeById(Map map, InternalInstrumented ref) {
        Long id = Long.valueOf(idOf(ref));
        map.remove(id);
    }

    public static final class SecurityInfo {
        public final String cipherSuite;

        public final Certificate localCertificate;

        public final Certificate peerCertificate;

        /**
         * Keeps only element [0] of each certificate chain. When the session reports no local
         * certificates, localCertificate is null.
         */
        public SecurityInfo(SSLSession sslSession) {
            Certificate localCert, peerCert;
            String cipherSuite = sslSession.getCipherSuite();
            Certificate[] localCerts = sslSession.getLocalCertificates();
            if (localCerts != null) {
                localCert = localCerts[0];
            } else {
                localCert = null;
            }
            // An unverified peer makes getPeerCertificates throw. In that case peerCertificate is
            // set to null and the exception is logged at FINE instead of failing construction.
            try {
                Certificate[] peerCerts = sslSession.getPeerCertificates();
                if (peerCerts != null) {
                    peerCert = peerCerts[0];
                } else {
                    peerCert = null;
                }
            } catch (SSLPeerUnverifiedException e) {
                peerCert = null;
                LOGGER.log(Level.FINE, String.format("Peer cert not available for peerHost=%s", new Object[] { sslSession.getPeerHost()}), e);
            }
            this.cipherSuite = cipherSuite;
            this.localCertificate = localCert;
            this.peerCertificate = peerCert;
        }
    }

    public static final class SecurityHolder {
        public final SocketRegistry.SecurityInfo securityInfo;

        public SecurityHolder(SocketRegistry.SecurityInfo securityInfo) {
            // A null securityInfo throws NullPointerException from checkNotNull.
            this.securityInfo = Preconditions.checkNotNull(securityInfo);
        }
    }

    public void addServer(InternalInstrumented ref) {
        putById(this.servers, ref);
    }

    public static long idOf(InternalWithLogId ref) {
        return ref.getLogId().getId();
    }

    public void addSubchannel(InternalInstrumented ref) {
        putById(this.subchannels, ref);
    }

    public void addRootChannel(InternalInstrumented ref) {
        putById(this.rootChannels, ref);
    }

    public void removeServer(InternalInstrumented ref) {
        removeById(this.servers, ref);
    }

    public void removeSubchannel(InternalInstrumented ref) {
        removeById(this.subchannels, ref);
    }

    public void removeRootChannel(InternalInstrumented ref) {
        removeById(this.rootChannels, ref);
    }
}
