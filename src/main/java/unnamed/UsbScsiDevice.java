/*
 * Reads 512-byte sectors from a USB mass-storage device by sending SCSI commands over Bulk-Only
 * Transport on the given connection. describe must run first: sectorCount starts at zero, so
 * readSectors rejects every range until describe sets it. Each command is wrapped in a CBW, its
 * data moved, and the returned CSW checked. Any failure clears inSync, after which every command
 * is refused.
 */
package unnamed;

public final class UsbScsiDevice implements BlockDevice {
    public final short maxBlocks;
    public final UsbConnection transport;
    public final Supplier source;
    public long sectorCount;
    public long tag;
    public boolean inSync;

    public UsbScsiDevice(UsbConnection transport, int maxBlocks, Supplier source) {
        this.transport = transport;
        this.maxBlocks = (short) maxBlocks;
        this.source = source;
        // maxBlocks, the most sectors allowed per read, must be 1 to 128; the shorter constructor
        // uses 64.
        if (1 <= maxBlocks && maxBlocks < 129) {
            this.inSync = true;
        } else {
            Errors.fail("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final long getSectorCount() {
        return this.sectorCount;
    }

    @Override
    public final byte[] readSectors(int count, long lba) {
        // Rejects a count outside 1..maxBlocks, an LBA beyond 32 bits, or a range past the end.
        // With 100 sectors, lba 98 with count 3 fails because 3 > 2.
        if (!(1 <= count && count <= this.maxBlocks && lba >= 0 && lba <= 4294967295L) || count > this.sectorCount - lba) {
            Errors.fail("SCSI read range out of bounds.");
            return null;
        }
        byte[] cdb = new byte[10];
        cdb[0] = 40;
        // The LBA is written big-endian into bytes 2..5 and the count into bytes 7..8. For lba
        // 1000 and count 8 these are 00 00 03 E8 and 00 08, with a 4096-byte buffer.
        for (int i = 0; i < 4; i++) {
            cdb[i + 2] = (byte) (lba >>> ((3 - i) * 8));
        }
        for (int i = 0; i < 2; i++) {
            cdb[i + 7] = (byte) (count >>> ((1 - i) * 8));
        }
        byte[] data = new byte[count * 512];
        executeCommand(cdb, data, true);
        return data;
    }

    public final String describe() {
        byte[] inquiryCdb = {18, 0, 0, 0, 36, 0};
        byte[] inquiryData = new byte[36];
        executeCommand(inquiryCdb, inquiryData, true);
        // The low five bits of the first INQUIRY byte are the peripheral device type, which must
        // be zero for direct access.
        if ((inquiryData[0] & 31) != 0) {
            Errors.fail("Not a SCSI Direct Access device.");
            return null;
        }
        byte[] readCapacityCdb = new byte[10];
        readCapacityCdb[0] = 37;
        byte[] capacityData = new byte[8];
        executeCommand(readCapacityCdb, capacityData, true);
        // The reply holds the last LBA and then the block length. The block length must be 512,
        // and a last LBA of 4294967295 is refused.
        if (ByteUtils.readUInt32(4, capacityData) != 512 || ByteUtils.readUInt32(0, capacityData) >= 4294967295L) {
            Errors.fail("Capacity does not support 512 byte READ(10).");
            return null;
        }
        // A last LBA of 999 gives 1000 sectors.
        sectorCount = ByteUtils.readUInt32(0, capacityData) + 1;
        // Bytes 8 to 35 hold the vendor, product and revision text.
        String vendorProduct = TextSearch.trim(new String(inquiryData, 8, 28, CharsetConstants.UTF8)).toString();
        return vendorProduct + " / sectors=" + sectorCount + " / block=512";
    }

    public final void executeCommand(byte[] command, byte[] data, boolean directionIn) {
        if (!this.inSync) {
            Errors.failState("BOT channel lost synchronization. Reconnect the device.");
            return;
        }
        this.source.get();
        // The tag wraps modulo 2^32, so the first command uses tag 1, and the CSW must echo it.
        long tag = (this.tag + 1) & 0xFFFFFFFFL;
        this.tag = tag;
        byte[] cbw = new byte[31];
        ByteUtils.writeUInt(cbw, 0, 0x43425355L, 4);
        ByteUtils.writeUInt(cbw, 4, tag, 4);
        ByteUtils.writeUInt(cbw, 8, data.length, 4);
        // The flag 128 marks a device-to-host transfer.
        cbw[12] = (byte) (directionIn ? 128 : 0);
        cbw[14] = (byte) command.length;
        ArrayUtils.copyInto(command, cbw, 15, 12);
        try {
            if (this.transport.write(cbw, 0, cbw.length) != cbw.length) {
                throw new IllegalArgumentException("Incomplete BOT CBW transmission.");
            }
            int offset = 0;
            // A transfer may arrive in parts, which are added up. A zero, negative or overlong
            // count is rejected.
            while (offset < data.length) {
                int n = directionIn
                        ? this.transport.read(data, offset, data.length - offset)
                        : this.transport.write(data, offset, data.length - offset);
                if (n <= 0 || n > data.length - offset) {
                    throw new IllegalArgumentException(
                            "Incomplete SCSI data transfer (offset=" + offset + " n=" + n + ").");
                }
                offset += n;
            }
            byte[] csw = new byte[13];
            if (this.transport.read(csw, 0, csw.length) != csw.length) {
                throw new IllegalArgumentException("Invalid BOT CSW length.");
            }
            if (HexFormat.readUInt32(0, csw) != 0x53425355L
                    || HexFormat.readUInt32(4, csw) != tag) {
                throw new IllegalArgumentException("BOT CSW signature or tag mismatch.");
            }
            // A nonzero residue or status fails the command without any reset.
            if (HexFormat.readUInt32(8, csw) != 0 || (csw[12] & 0xFF) != 0) {
                throw new IllegalArgumentException(
                        "SCSI command failed: status=" + (csw[12] & 0xFF)
                                + " residue=" + HexFormat.readUInt32(8, csw)
                                + ". No automatic reset performed.");
            }
        } catch (Exception t) {
            // A failed exchange leaves the channel out of step, so later commands are refused
            // until the device is reconnected.
            this.inSync = false;
            throw t;
        }
    }

    public UsbScsiDevice(UsbConnection transport, BudgetLimitCheck source) {
        this(transport, 64, source);
    }
}
