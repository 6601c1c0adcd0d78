/*
 * Walks the network interfaces and answers true as soon as an active tunnel or point-to-point one
 * is found.
 */
package unnamed;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Tells whether a VPN interface is up.
 */
public final class VpnUtils {

    private VpnUtils() {
    }

    public static boolean isVpnConnected() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = face.getName();
                // Only interfaces that are up and named tun… or ppp… count; an up tun0 returns
                // true.
                if (face.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            return false;
        }
        return false;
    }
}
