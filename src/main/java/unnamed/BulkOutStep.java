package unnamed;

import java.util.Arrays;

/**
 * Profile step that writes its bytes to a Bulk OUT endpoint (address is the endpoint number, no direction bit).
 */
public final class BulkOutStep implements ProfileStep {
    public final int address;
    public final byte[] data;

    public BulkOutStep(int endpoint, byte[] data) {
        this.address = endpoint;
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BulkOutStep)) {
            return false;
        }
        BulkOutStep other = (BulkOutStep) obj;
        // The data is compared by content, so steps with equal address and bytes are equal even
        // when they hold different arrays.
        return this.address == other.address && Arrays.equals(this.data, other.data);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: both use the address and the array content.
        return this.address * 31 + Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        return "BulkOutStep(address=" + this.address + ", data=" + HexFormat.toHex(this.data) + ")";
    }
}
