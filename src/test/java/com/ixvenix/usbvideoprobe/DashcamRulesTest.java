/*
 * Builds FAT images in memory, sector by sector, and checks how UsbStorageDetector walks them. It
 * also drives a SCSI Bulk-Only card over the shadowed USB connection to check UsbScsiDevice's
 * range, status and tag checks. Disk serves sectors from a map and logs its reads. boot, entry,
 * longName and checksum write the on-disk structures little-endian, and fat32Card assembles one
 * complete volume used by both FAT tests. Each FAT check builds its own Disk and detector, so no
 * state carries between them.
 */
package com.ixvenix.usbvideoprobe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.MassStorageDashcam;
import standin.ShadowUsbConnection;
import unnamed.BlockDevice;
import unnamed.FatFileChain;
import unnamed.FileDay;
import unnamed.Logger;
import unnamed.Transform;
import unnamed.UsbConnection;
import unnamed.UsbDeviceCapture;
import unnamed.UsbScsiDevice;
import unnamed.UsbStorageDetector;

/** The rules the dashcam storage route rests on: the FAT walk and the SCSI Bulk-Only transport's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUsbConnection.class)
public final class DashcamRulesTest {
    /** A disk image in memory; unwritten sectors read as zeros. It records each read as "count@lba". */
    private static final class Disk implements BlockDevice {
        /**
         * Holds written sectors only; every other LBA reads back as zeros.
         */
        final Map<Long, byte[]> sectors = new HashMap<>();
        /**
         * Lets a test check how reads were grouped, as in "2@1135".
         */
        final List<String> reads = new ArrayList<>();
        final long count;

        Disk(long count) {
            this.count = count;
        }

        @Override
        public long getSectorCount() {
            return count;
        }

        @Override
        public byte[] readSectors(int n, long lba) {
            // Logged before the copy: one entry per call, whatever n is.
            reads.add(n + "@" + lba);
            byte[] data = new byte[n * 512];
            for (int i = 0; i < n; i++) {
                byte[] sector = sectors.get(lba + i);
                if (sector != null) {
                    System.arraycopy(sector, 0, data, i * 512, 512);
                }
            }
            return data;
        }

        byte[] sector(long lba) {
            // Creates a zero sector on first use, so helpers can write into it in place.
            return sectors.computeIfAbsent(lba, key -> new byte[512]);
        }
    }

    /**
     * Writes the low width bytes little-endian, so 0xAA55 at 510 gives 0x55 and then 0xAA.
     */
    private static void le(byte[] target, int at, long value, int width) {
        for (int i = 0; i < width; i++) {
            target[at + i] = (byte) (value >> (8 * i));
        }
    }

    /**
     * A boot sector with 512-byte sectors, one sector per cluster, two FATs and the 0x55 0xAA
     * signature; zero total16 and fatSize16 leave the 32-bit fields for the caller to set.
     */
    private static byte[] boot(int reserved, int rootEntries, int total16, int fatSize16) {
        byte[] boot = new byte[512];
        boot[0] = (byte) 0xEB;
        le(boot, 11, 512, 2);
        boot[13] = 1;
        le(boot, 14, reserved, 2);
        boot[16] = 2;
        le(boot, 17, rootEntries, 2);
        le(boot, 19, total16, 2);
        le(boot, 22, fatSize16, 2);
        le(boot, 510, 0xAA55, 2);
        return boot;
    }

    /**
     * Writes one 32-byte short entry; name11 is the space-padded 8+3 form, and the cluster is
     * split into a high word at 20 and a low word at 26.
     */
    private static void entry(byte[] dir, int index, String name11, int attributes, int nt, int cluster, int size) {
        int at = index * 32;
        System.arraycopy(name11.getBytes(StandardCharsets.US_ASCII), 0, dir, at, 11);
        dir[at + 11] = (byte) attributes;
        // nt is the lower-case flag byte, 0x08 for a lower-case base name.
        dir[at + 12] = (byte) nt;
        le(dir, at + 20, cluster >> 16, 2);
        le(dir, at + 26, cluster & 0xFFFF, 2);
        le(dir, at + 28, size, 4);
    }

    /** A long-name part: 13 UTF-16 characters, the name's end marked by 0x0000 then 0xFFFF. */
    private static void longName(byte[] dir, int index, int ordinal, String part, int checksum) {
        int at = index * 32;
        dir[at] = (byte) ordinal;
        dir[at + 11] = 0x0F;
        dir[at + 13] = (byte) checksum;
        int[] positions = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
        for (int i = 0; i < 13; i++) {
            // Characters past the part get one 0x0000 and then 0xFFFF padding; a 13-character part
            // has neither.
            le(dir, at + positions[i], i < part.length() ? part.charAt(i) : i == part.length() ? 0 : 0xFFFF, 2);
        }
    }

    private static int checksum(String name11) {
        int sum = 0;
        for (byte b : name11.getBytes(StandardCharsets.US_ASCII)) {
            // The same rotate-and-add sum as the detector's, so a test can make a long name match
            // or miss.
            sum = (((sum & 1) << 7) + (sum >> 1) + (b & 0xFF)) & 0xFF;
        }
        return sum;
    }

    /**
     * A FAT32 volume from LBA 0 (no partition table), one sector per cluster, data from LBA 1132 (cluster 2).
     * Root: "Recorder Update.apk" (long name, clusters 3-4), JRFILE (jrfileSize bytes, fragmented chain
     * 5,6,9,10), DCIM/ holding the lower-case short name kkfile. Sector i of JRFILE is filled with i + 1.
     */
    private static Disk fat32Card(int jrfileSize) {
        Disk disk = new Disk(70000);
        byte[] boot = boot(32, 0, 0, 0);
        // 70000 sectors in the 32-bit field and a 550-sector FAT: 32 + 2 × 550 puts the data area
        // at 1132 and leaves 68868 clusters, enough for FAT32.
        le(boot, 32, 70000, 4);
        le(boot, 36, 550, 4);
        // The root directory starts at cluster 2.
        le(boot, 44, 2, 4);
        System.arraycopy("CARD       ".getBytes(StandardCharsets.US_ASCII), 0, boot, 71, 11);
        disk.sectors.put(0L, boot);
        byte[] fat = disk.sector(32);
        // Entries 0 and 1 are reserved; the root ends at 2, the APK is 3 to 4, JRFILE is 5, 6, 9,
        // 10, DCIM is 8 and kkfile is 11. All of them fit in FAT sector 32.
        int[][] links = {{0, 0x0FFFFFF8}, {1, 0x0FFFFFFF}, {2, 0x0FFFFFFF}, {3, 4}, {4, 0x0FFFFFFF}, {5, 6}, {6, 9},
                {9, 10}, {10, 0x0FFFFFFF}, {8, 0x0FFFFFFF}, {11, 0x0FFFFFFF}};
        for (int[] link : links) {
            le(fat, link[0] * 4, link[1], 4);
        }
        byte[] root = disk.sector(1132);
        // The last part, marked by bit 0x40, comes first on disk and carries the tail "te.apk".
        longName(root, 0, 0x42, "te.apk", checksum("RECORD~1APK"));
        longName(root, 1, 0x01, "Recorder Upda", checksum("RECORD~1APK"));
        // 600 bytes need the two clusters 3 and 4.
        entry(root, 2, "RECORD~1APK", 0x20, 0, 3, 600);
        // A stray long name whose checksum does not fit the entry after it is not that entry's name.
        longName(root, 3, 0x41, "ghost.apk", checksum("JRFILE     ") ^ 1);
        entry(root, 4, "JRFILE     ", 0x20, 0, 5, jrfileSize);
        // DCIM at cluster 8 lies at LBA 1138, where its own sector is built.
        entry(root, 5, "DCIM       ", 0x10, 0, 8, 0);
        byte[] dcim = disk.sector(1138);
        entry(dcim, 0, ".          ", 0x10, 0, 8, 0);
        // ".." with cluster 0 is skipped by its name, not walked.
        entry(dcim, 1, "..         ", 0x10, 0, 0, 0);
        entry(dcim, 2, "KKFILE     ", 0x20, 0x08, 11, 512);
        // The LBAs of clusters 5, 6, 9 and 10.
        long[] jrfile = {1135, 1136, 1139, 1140};
        for (int i = 0; i < jrfile.length; i++) {
            Arrays.fill(disk.sector(jrfile[i]), (byte) (i + 1));
        }
        return disk;
    }

    private static UsbStorageDetector detector() {
        // The logger's transform discards each line, and the guard never cancels.
        return new UsbStorageDetector(new Logger((Transform) line -> null, (byte) 26), () -> { });
    }

    @Test
    public void fatWalkFindsLongNamesAndReadsAFragmentedFat32Chain() {
        Disk disk = fat32Card(2048);
        UsbStorageDetector volume = detector();
        List<FatFileChain> files = volume.findFiles(disk);

        assertEquals("FAT32 \"CARD\"", volume.volumeName);
        // Four listed entries: the APK, JRFILE, DCIM and kkfile; the dot entries and the stray
        // long name are not counted.
        assertEquals(4, volume.entryCount);
        // A communication file was found on a small volume with few entries.
        assertTrue(volume.boundedLayout);
        assertEquals(3, files.size());
        assertEquals("/Recorder Update.apk", files.get(0).label);
        // The APK has no FileDay type.
        assertNull(files.get(0).fatType);
        // The stray "ghost.apk" part did not name JRFILE.
        assertEquals("/JRFILE", files.get(1).label);
        assertEquals(FileDay.TUESDAY, files.get(1).fatType);
        assertEquals("/DCIM/kkfile", files.get(2).label);
        assertEquals(FileDay.MONDAY, files.get(2).fatType);

        FatFileChain jrfile = files.get(1);
        // The chain holds sector LBAs, with the gap from cluster 6 to cluster 9.
        assertArrayEquals(new long[] {1135, 1136, 1139, 1140}, jrfile.fatChain);
        // Drops the reads made by the walk, so only the file's reads are checked.
        disk.reads.clear();
        byte[] content = jrfile.readBytes(0, 2048);
        // Consecutive sectors of the chain are read together.
        assertEquals(List.of("2@1135", "2@1139"), disk.reads);
        for (int i = 0; i < 4; i++) {
            // Checks the first and last byte of each sector, so a shifted or short sector would
            // show.
            assertEquals(i + 1, content[i * 512]);
            assertEquals(i + 1, content[i * 512 + 511]);
        }
    }

    @Test
    public void fatWalkRefusesWhatIsNotAUsableFatVolume() {
        Disk blockSize4096 = new Disk(8192);
        byte[] boot = boot(1, 512, 8000, 32);
        // A 4096-byte sector size fails the boot check, and the cleared signature rules out an
        // MBR.
        le(boot, 11, 4096, 2);
        le(boot, 510, 0, 2);
        blockSize4096.sectors.put(0L, boot);
        assertRefused("No FAT boot sector or partition table at LBA 0.", blockSize4096);

        Disk emptyPartition = new Disk(8192);
        byte[] mbr = emptyPartition.sector(0);
        // An MBR entry with a FAT type pointing at 2048, where there are only zeros.
        mbr[446 + 4] = 0x06;
        le(mbr, 446 + 8, 2048, 4);
        le(mbr, 510, 0xAA55, 2);
        assertRefused("No FAT boot sector at LBA 2048.", emptyPartition);

        Disk fat12 = new Disk(4000);
        // 4000 sectors minus 65 metadata sectors leave 3935 clusters, below 4085.
        fat12.sectors.put(0L, boot(1, 512, 4000, 16));
        assertRefused("FAT12 volume unsupported.", fat12);

        Disk tooLarge = new Disk(4000);
        // 8000 sectors are claimed on a 4000-sector device; this is checked before the cluster
        // count.
        tooLarge.sectors.put(0L, boot(1, 512, 8000, 32));
        assertRefused("FAT volume exceeds device capacity.", tooLarge);

        // JRFILE's four clusters cannot hold 4096 bytes.
        assertRefused("FAT cluster chain shorter than the file.", fat32Card(4096));
    }

    private static void assertRefused(String message, Disk disk) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> detector().findFiles(disk)).getMessage());
    }

    /** The stand-in dashcam with the tag of each CSW it sends raised by tagDelta. */
    private static final class CswTagShift implements ShadowUsbConnection.Device {
        /**
         * Wraps the card so that only its CSWs are altered.
         */
        final MassStorageDashcam dashcam = new MassStorageDashcam("/dev/bus/usb/001/009");
        int tagDelta;

        @Override
        public UsbDevice device() {
            return dashcam.device();
        }

        @Override
        public byte[] descriptors() {
            return dashcam.descriptors();
        }

        @Override
        public boolean select(int interfaceNumber, int alternateSetting) {
            return dashcam.select(interfaceNumber, alternateSetting);
        }

        @Override
        public int control(int type, int request, int value, int index, byte[] buffer, int length) {
            return dashcam.control(type, request, value, index, buffer, length);
        }

        @Override
        public int transfer(int endpoint, byte[] buffer, int offset, int length, int timeoutMs) {
            int n = dashcam.transfer(endpoint, buffer, offset, length, timeoutMs);
            // A Bulk-Only status wrapper is 13 bytes from the IN endpoint and starts with "USBS";
            // its tag begins at byte 4, and only that low byte is shifted.
            if (endpoint == 0x81 && n == 13 && new String(buffer, offset, 4, StandardCharsets.ISO_8859_1).equals("USBS")) {
                buffer[offset + 4] += (byte) tagDelta;
            }
            return n;
        }
    }

    @Test
    public void bulkOnlyTransportChecksTheCswTagAndStatus() {
        CswTagShift card = new CswTagShift();
        UsbDevice device = card.device();
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        ShadowUsbConnection.ATTACHED.put(device.getDeviceName(), card);
        // The true argument grants USB permission for the device.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        UsbInterface storage = device.getConfiguration(0).getInterface(0);
        UsbConnection transport = new UsbConnection(new UsbDeviceCapture(manager.openDevice(device), storage, null, null,
                null, null, null, false), storage.getEndpoint(1), storage.getEndpoint(0), (byte) 3);

        UsbScsiDevice scsi = new UsbScsiDevice(transport, 64, () -> null);
        // Before READ CAPACITY no range is valid, and nothing is sent.
        assertThrows(IllegalArgumentException.class, () -> scsi.readSectors(1, 0));
        assertEquals("Generic USB-CardReader  1.00 / sectors=10240 / block=512", scsi.describe());
        byte[] mbr = scsi.readSectors(1, 0);
        assertEquals(0x55, mbr[510] & 0xFF);
        assertEquals(3, scsi.tag);
        // With 10240 sectors the last LBA is 10239, so two sectors from it pass the end.
        assertThrows(IllegalArgumentException.class, () -> scsi.readSectors(2, 10239));

        // A command the card fails (MODE SENSE): a non-zero CSW status ends the channel's sync.
        IllegalArgumentException failed = assertThrows(IllegalArgumentException.class,
                () -> scsi.executeCommand(new byte[] {0x1A, 0, 0x3F, 0, 0, 0}, new byte[0], true));
        assertTrue(failed.getMessage(), failed.getMessage().startsWith("SCSI command failed: status=1 residue=0"));
        // After the failed status the device is out of sync, and further reads are refused with
        // IllegalStateException rather than a range error.
        assertFalse(scsi.inSync);
        assertThrows(IllegalStateException.class, () -> scsi.readSectors(1, 0));

        card.tagDelta = 1;
        // A fresh device on the same transport, so the tag check is tested from its first command.
        UsbScsiDevice other = new UsbScsiDevice(transport, 64, () -> null);
        // With every CSW tag raised by 1, the first reply already fails the check.
        assertEquals("BOT CSW signature or tag mismatch.",
                assertThrows(IllegalArgumentException.class, other::describe).getMessage());
        // A tag mismatch also drops sync.
        assertFalse(other.inSync);
    }
}
