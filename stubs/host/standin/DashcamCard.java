// Stand-in for a dashcam's memory card: an MBR-partitioned FAT16 volume built at run time.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 512-byte sectors, one sector per cluster. LBA 0 is the MBR; the volume starts at LBA 2048, so
 * sectors 1-2047 are free (a DoFun device uses 704-1865 of them). The root directory holds the
 * volume label, the communication file akfile, an embedded update APK and a DCIM folder with a
 * recording and a photo. Only sectors that hold data are stored; the rest read as zeros.
 */
final class DashcamCard {
    static final long PARTITION_LBA = 2048;
    static final int VOLUME_SECTORS = 8192;
    static final int COMM_FILE_BYTES = 262144;
    private static final int FAT_SECTORS = 32;
    private static final long FAT_LBA = PARTITION_LBA + 1;
    private static final long ROOT_LBA = FAT_LBA + 2 * FAT_SECTORS;
    private static final long DATA_LBA = ROOT_LBA + 32;
    private static final int DATE = (2025 - 1980) << 9 | 6 << 5 | 1;
    private static final int TIME = 12 << 11;

    final long totalSectors = PARTITION_LBA + VOLUME_SECTORS;
    /** First LBA of the communication file, whose content the dashcam serves live. */
    final long commFileLba;
    private final Map<Long, byte[]> sectors = new HashMap<>();
    private final int[] fat = new int[FAT_SECTORS * 256];
    private int nextCluster = 2;

    DashcamCard(byte[] photo) {
        byte[] mbr = new byte[512];
        mbr[446 + 4] = 0x06; // FAT16
        putLe(mbr, 446 + 8, PARTITION_LBA, 4);
        putLe(mbr, 446 + 12, VOLUME_SECTORS, 4);
        putLe(mbr, 510, 0xAA55, 2);
        sectors.put(0L, mbr);

        byte[] boot = new byte[512];
        boot[0] = (byte) 0xEB;
        boot[1] = 0x3C;
        boot[2] = (byte) 0x90;
        ascii(boot, 3, "MSDOS5.0");
        putLe(boot, 11, 512, 2);
        boot[13] = 1;
        putLe(boot, 14, 1, 2);
        boot[16] = 2;
        putLe(boot, 17, 512, 2);
        putLe(boot, 19, VOLUME_SECTORS, 2);
        boot[21] = (byte) 0xF8;
        putLe(boot, 22, FAT_SECTORS, 2);
        putLe(boot, 24, 63, 2);
        putLe(boot, 26, 255, 2);
        putLe(boot, 28, PARTITION_LBA, 4);
        boot[36] = (byte) 0x80;
        boot[38] = 0x29;
        putLe(boot, 39, 0x20250601L, 4);
        ascii(boot, 43, "DASHCAM    FAT16   ");
        putLe(boot, 510, 0xAA55, 2);
        sectors.put(PARTITION_LBA, boot);

        fat[0] = 0xFFF8;
        fat[1] = 0xFFFF;
        byte[] root = new byte[32 * 512];
        entry(root, 0, "DASHCAM    ", 0x08, 0, 0, 0);
        int commCluster = store(new byte[COMM_FILE_BYTES]);
        commFileLba = DATA_LBA + commCluster - 2;
        entry(root, 1, "AKFILE     ", 0x20, 0x08, commCluster, COMM_FILE_BYTES);
        byte[] apk = updateApk();
        entry(root, 2, "UPDATE  APK", 0x20, 0x18, store(apk), apk.length);
        byte[] dcim = new byte[512];
        int dcimCluster = store(dcim);
        entry(root, 3, "DCIM       ", 0x10, 0, dcimCluster, 0);
        entry(dcim, 0, ".          ", 0x10, 0, dcimCluster, 0);
        entry(dcim, 1, "..         ", 0x10, 0, 0, 0);
        byte[] movie = movie();
        entry(dcim, 2, "MOV00001MP4", 0x20, 0, store(movie), movie.length);
        entry(dcim, 3, "IMG00001JPG", 0x20, 0, store(photo), photo.length);
        put(DATA_LBA + dcimCluster - 2, dcim);
        put(ROOT_LBA, root);
        byte[] table = new byte[FAT_SECTORS * 512];
        for (int i = 0; i < fat.length; i++) {
            putLe(table, i * 2, fat[i], 2);
        }
        put(FAT_LBA, table);
        put(FAT_LBA + FAT_SECTORS, table);
    }

    /** One 512-byte sector of the card. */
    byte[] sector(long lba) {
        byte[] data = sectors.get(lba);
        return data != null ? data : new byte[512];
    }

    /** Writes a file into consecutive free clusters, chains them in the FAT, returns the first cluster. */
    private int store(byte[] content) {
        int first = nextCluster;
        int count = Math.max(1, (content.length + 511) / 512);
        for (int i = 0; i < count; i++) {
            fat[first + i] = i == count - 1 ? 0xFFFF : first + i + 1;
        }
        nextCluster += count;
        put(DATA_LBA + first - 2, content);
        return first;
    }

    private void put(long lba, byte[] content) {
        for (int offset = 0; offset < content.length; offset += 512) {
            byte[] sector = new byte[512];
            System.arraycopy(content, offset, sector, 0, Math.min(512, content.length - offset));
            sectors.put(lba + offset / 512, sector);
        }
    }

    /** A short directory entry; nt 0x08/0x10 mark a lower-case name/extension, as Windows and Linux write them. */
    private static void entry(byte[] dir, int index, String name, int attributes, int nt, int cluster, int size) {
        int at = index * 32;
        ascii(dir, at, name);
        dir[at + 11] = (byte) attributes;
        dir[at + 12] = (byte) nt;
        putLe(dir, at + 14, TIME, 2);
        putLe(dir, at + 16, DATE, 2);
        putLe(dir, at + 18, DATE, 2);
        putLe(dir, at + 22, TIME, 2);
        putLe(dir, at + 24, DATE, 2);
        putLe(dir, at + 26, cluster, 2);
        putLe(dir, at + 28, size, 4);
    }

    /** The head unit's update APK as a dashcam card carries it: a binary manifest and a dex naming the SDK. */
    private static byte[] updateApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(new byte[] {3, 0, 8, 0, 8, 0, 0, 0}); // an empty binary XML document
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write("dex\n035\0{\"akfile\":0,\"yzfile\":1,\"jrfile\":2,\"kkfile\":1}\0Lcom/ankai/coredvr/AbstractDvr;\0"
                        .getBytes(StandardCharsets.ISO_8859_1));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start of a recording: an MP4 ftyp box and an empty mdat box. */
    private static byte[] movie() {
        byte[] movie = new byte[1024];
        putBe(movie, 0, 24);
        ascii(movie, 4, "ftypisom\0\0\2\0isomavc1");
        putBe(movie, 24, 1000);
        ascii(movie, 28, "mdat");
        return movie;
    }

    private static void ascii(byte[] target, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, target, at, bytes.length);
    }

    static void putLe(byte[] target, int at, long value, int width) {
        for (int i = 0; i < width; i++) {
            target[at + i] = (byte) (value >> (8 * i));
        }
    }

    static void putBe(byte[] target, int at, long value) {
        for (int i = 0; i < 4; i++) {
            target[at + i] = (byte) (value >> (8 * (3 - i)));
        }
    }
}
