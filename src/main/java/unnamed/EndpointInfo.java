/*
 * Describes one USB endpoint and derives its direction, its transfer type name and its
 * per-interval payload size from the raw descriptor values. Equality and hashing cover all five
 * fields, including the mutable bytesPerInterval. Changing that field after an instance is stored
 * in a hash set or map changes its hash.
 */
package unnamed;

public final class EndpointInfo {
    public final int address;

    public final int type;

    public final int maxPacket;

    public final int interval;

    /**
     * Zero means unknown. A positive value overrides the size computed from maxPacket.
     */
    public int bytesPerInterval;

    public EndpointInfo(int address, int type, int maxPacket, int interval) {
        this.address = address;
        this.type = type;
        this.maxPacket = maxPacket;
        this.interval = interval;
        this.bytesPerInterval = 0;
    }

    public final int getMaxPacketSize() {
        int byRate = this.bytesPerInterval;
        if (byRate > 0) return byRate;
        // Bits 0-10 give the packet size and bits 11-12 the number of extra transactions per
        // microframe. For example, 0x1400 gives 1024 bytes times 3, which is 3072.
        return (this.maxPacket & 0x7ff) * ((this.maxPacket >>> 11 & 0x3) + 1);
    }

    public final String getTypeName() {
        // The values follow the USB transfer-type codes, and anything outside 0-3 is reported as
        // Control.
        switch (this.type) {
            case 0:
                return "Control";
            case 1:
                return "Isochronous";
            case 2:
                return "Bulk";
            case 3:
                return "Interrupt";
            default:
                return "Control";
        }
    }

    public final boolean isIn() {
        // Bit 7 of the endpoint address is the USB direction bit, so 0x81 is IN (device to host)
        // and 0x01 is OUT.
        return (this.address & 0x80) != 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EndpointInfo)) return false;
        EndpointInfo that = (EndpointInfo) other;
        if (this.address != that.address) return false;
        if (this.type != that.type) return false;
        if (this.maxPacket != that.maxPacket) return false;
        if (this.interval != that.interval) return false;
        return this.bytesPerInterval == that.bytesPerInterval;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.address);
        result = (result * 31 + this.type);
        result = (result * 31 + this.maxPacket);
        result = (result * 31 + this.interval);
        result = (result * 31 + Integer.hashCode(this.bytesPerInterval));
        return result;
    }

    @Override
    public String toString() {
        return "EndpointInfo(address=" + this.address
                + ", type=" + this.type
                + ", maxPacket=" + this.maxPacket
                + ", interval=" + this.interval
                + ", bytesPerInterval=" + this.bytesPerInterval + ")";
    }
}
