// Stand-in for the app's native isochronous library behind NativeUsb (openIso/readIso/closeIso on the usbfs fd).
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Needs com.ixvenix.usbvideoprobe.probe among the instrumented packages, so that its native methods reach here. */
@Implements(className = "com.ixvenix.usbvideoprobe.probe.NativeUsb", isInAndroidSdk = false)
public class ShadowNativeUsb {
    private static final Set<Long> OPEN = ConcurrentHashMap.newKeySet();

    @Resetter
    public static void reset() {
        OPEN.clear();
    }

    /** A session handle carries the fd, the endpoint and the packet size. */
    @Implementation
    protected long openIso(int fd, int endpointAddress, int packetSize, int packetCount) {
        if (ShadowUsbConnection.byFileDescriptor(fd) == null) {
            return -19; // -ENODEV
        }
        long handle = (long) fd << 40 | (long) endpointAddress << 32 | packetSize;
        OPEN.add(handle);
        return handle;
    }

    /** Fills packetCount packets of one reap, each at i * packetSize; 0 when nothing arrived in time. */
    @Implementation
    protected int readIso(long handle, byte[] buffer, int[] packetLengths, int[] packetStatuses, int timeoutMs) {
        ShadowUsbConnection.Device device = ShadowUsbConnection.byFileDescriptor((int) (handle >> 40));
        if (!OPEN.contains(handle)) {
            return -9; // -EBADF
        }
        if (device == null) {
            return -19;
        }
        int packetSize = (int) handle;
        for (int i = 0; i < packetLengths.length; i++) {
            int n = device.transfer((int) (handle >> 32) & 0xFF, buffer, i * packetSize, packetSize, timeoutMs);
            if (n < 0) {
                return i;
            }
            packetLengths[i] = n;
            packetStatuses[i] = 0;
        }
        return packetLengths.length;
    }

    @Implementation
    protected void closeIso(long handle) {
        OPEN.remove(handle);
    }
}
