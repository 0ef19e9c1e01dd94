/*
 * Parses a FAT16 or FAT32 volume read sector by sector through a BlockDevice, and collects the
 * files whose names FileDay recognises or that end in .apk. findFiles must run first. It decodes
 * the boot sector, found either at LBA 0 or through the first FAT entry of an MBR, and stores the
 * layout in the private fields. walk then recurses through the directories, using clusterChain,
 * nextCluster and sectorsOf to turn FAT chains into sector LBAs. Every sector read goes through
 * read, which checks guard first, and FAT sectors are cached for each findFiles call.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads the FAT16/FAT32 volume of a USB mini-storage DVR over a BlockDevice: finds the volume (whole disk or
 * first FAT partition of the MBR), walks the root directory and two levels below it, and returns the
 * communication files (akfile, yzfile, jrfile, kkfile) and APKs as FatFileChains. It also saves a file from its
 * chain. reporter receives progress lines; guard is checked between reads.
 */
public final class UsbStorageDetector {
    /**
     * The root is depth 0, so directories are entered down to depth 2; those at depth 2 are listed
     * but not entered.
     */
    private static final int MAX_DEPTH = 2;
    /**
     * Limits the slots read per directory, deleted and long-name slots included, so a corrupt
     * directory cannot run on.
     */
    private static final int MAX_DIRECTORY_ENTRIES = 2048;
    // Largest volume still taken for a mini-storage layout (1 GiB) and most entries it may hold.
    private static final long BOUNDED_VOLUME_BYTES = 1L << 30;
    private static final int BOUNDED_ENTRY_COUNT = 64;

    /**
     * Receives the "reading ..." line at the start of findFiles.
     */
    public final Logger reporter;
    /**
     * Checked before every sector read, through read.
     */
    public final CancellationToken guard;

    // Filled by findFiles.
    public String volumeName = "";
    /**
     * Volume size in bytes: the boot sector's total sector count times 512.
     */
    public long volumeBytes;
    /**
     * Files and directories listed during the walk, leaving out volume labels and the dot entries.
     */
    public int entryCount;
    /**
     * True only when a communication file was found and the volume is at most 1 GiB with at most
     * 64 entries.
     */
    public boolean boundedLayout;

    private BlockDevice device;
    /**
     * Where the boot sector lies: 0 for a bare volume, else the partition's start LBA.
     */
    private long bpbLba;
    private long fatLba;
    /**
     * LBA of cluster 2, the first data cluster.
     */
    private long dataLba;
    private int sectorsPerCluster;
    /**
     * Data clusters in the volume; the highest valid cluster number is this plus one, and it also
     * bounds directory chains against loops.
     */
    private long clusterCount;
    private boolean fat32;
    /**
     * FAT sectors by LBA, so following chains reads each FAT sector once per findFiles call.
     */
    private final HashMap<Long, byte[]> fatSectors = new HashMap<>();

    public UsbStorageDetector(Logger reporter, CancellationToken guard) {
        this.reporter = reporter;
        this.guard = guard;
    }

    /** Walks the volume and returns the communication files and APKs found, in directory order. */
    public final List<FatFileChain> findFiles(BlockDevice device) {
        this.device = device;
        // The cache belongs to the previous device and layout, so it is dropped before anything is
        // read.
        this.fatSectors.clear();
        byte[] boot = read(0L, 1);
        long volumeLba = 0L;
        // A boot sector at LBA 0 means an unpartitioned volume; otherwise LBA 0 must be an MBR
        // ending in 0x55 0xAA.
        if (!isBootSector(boot)) {
            if ((boot[510] & 0xFF) != 0x55 || (boot[511] & 0xFF) != 0xAA) {
                throw new IllegalArgumentException("No FAT boot sector or partition table at LBA 0.");
            }
            // Scans the four 16-byte partition entries and takes the first that has a FAT type
            // code and a non-zero start LBA; a FAT entry starting at 0 is passed over, because the
            // loop keeps going while volumeLba is 0.
            for (int entry = 446; entry < 510 && volumeLba == 0L; entry += 16) {
                int type = boot[entry + 4] & 0xFF;
                if (type == 0x01 || type == 0x04 || type == 0x06 || type == 0x0B || type == 0x0C || type == 0x0E) {
                    volumeLba = HexFormat.readUInt32(entry + 8, boot);
                }
            }
            if (volumeLba == 0L) {
                throw new IllegalArgumentException("No FAT partition in the partition table.");
            }
            boot = read(volumeLba, 1);
            if (!isBootSector(boot)) {
                throw new IllegalArgumentException("No FAT boot sector at LBA " + volumeLba + ".");
            }
        }
        this.bpbLba = volumeLba;
        this.sectorsPerCluster = boot[13] & 0xFF;
        int reservedSectors = HexFormat.readUInt16(14, boot);
        int fatCount = boot[16] & 0xFF;
        int rootEntries = HexFormat.readUInt16(17, boot);
        // The 16-bit field is used when it is non-zero, else the 32-bit one; the same rule picks
        // the FAT size at offset 22 or 36.
        long totalSectors = HexFormat.readUInt16(19, boot) != 0 ? HexFormat.readUInt16(19, boot) : HexFormat.readUInt32(32, boot);
        long fatSize = HexFormat.readUInt16(22, boot) != 0 ? HexFormat.readUInt16(22, boot) : HexFormat.readUInt32(36, boot);
        // Root directory sectors for FAT16, rounded up; FAT32 has rootEntries 0 and gives 0.
        // Example: 512 entries are 16384 bytes, which is 32 sectors.
        long rootSectors = (rootEntries * 32L + 511L) / 512L;
        long metaSectors = reservedSectors + fatCount * fatSize + rootSectors;
        // Rejects a layout with no reserved sectors, no FAT, a zero FAT size or no data area,
        // before any cluster arithmetic uses these values.
        if (reservedSectors == 0 || fatCount == 0 || fatSize == 0L || totalSectors <= metaSectors) {
            throw new IllegalArgumentException("Invalid FAT boot sector at LBA " + volumeLba + ".");
        }
        // Checked before the cluster count, so a volume larger than the device fails here even if
        // it would also be FAT12.
        if (volumeLba + totalSectors > device.getSectorCount()) {
            throw new IllegalArgumentException("FAT volume exceeds device capacity.");
        }
        // Example: 70000 total sectors, 32 reserved and two FATs of 550 give metaSectors 1132 and
        // 68868 one-sector clusters, which is 65525 or more, so the volume is FAT32.
        this.clusterCount = (totalSectors - metaSectors) / this.sectorsPerCluster;
        // The cluster count, not a boot-sector field, decides the FAT type, using the standard
        // limits 4085 and 65525.
        if (this.clusterCount < 4085L) {
            throw new IllegalArgumentException("FAT12 volume unsupported.");
        }
        this.fat32 = this.clusterCount >= 65525L;
        this.fatLba = volumeLba + reservedSectors;
        this.dataLba = volumeLba + metaSectors;
        // The label lies at offset 71 in a FAT32 boot sector and at 43 in FAT16; the default "NO
        // NAME" is left out of volumeName.
        String label = ascii(boot, this.fat32 ? 71 : 43, 11);
        this.volumeName = (this.fat32 ? "FAT32" : "FAT16") + (label.isEmpty() || label.equals("NO NAME") ? "" : " \"" + label + "\"");
        this.volumeBytes = totalSectors * 512L;
        this.entryCount = 0;
        this.reporter.info("USB storage: reading " + this.volumeName + " directory ("
                + this.volumeBytes / 1048576L + " MiB volume)...");

        List<FatFileChain> found = new ArrayList<>();
        long[] rootLbas;
        if (this.fat32) {
            // FAT32 keeps the root as an ordinary cluster chain starting at the cluster stored at
            // offset 44; -1 lets the chain run to its end mark.
            rootLbas = sectorsOf(clusterChain(HexFormat.readUInt32(44, boot) & 0x0FFFFFFFL, -1L), -1L);
        } else {
            // FAT16's root is a fixed area of rootSectors sectors right after the FATs.
            rootLbas = new long[(int) rootSectors];
            for (int i = 0; i < rootLbas.length; i++) {
                rootLbas[i] = this.fatLba + fatCount * fatSize + i;
            }
        }
        walk(rootLbas, "/", 0, found);
        // Only files that FileDay recognised carry a fatType, so APKs alone never make the layout
        // bounded.
        boolean communicationFile = false;
        for (FatFileChain chain : found) {
            communicationFile |= chain.fatType != null;
        }
        this.boundedLayout = communicationFile && this.volumeBytes <= BOUNDED_VOLUME_BYTES
                && this.entryCount <= BOUNDED_ENTRY_COUNT;
        return found;
    }

    /** Copies the whole file to target, reporting progress, and returns its SHA-256 (upper-case hex). */
    public final String saveFile(FatFileChain chain, File target) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        LongCounter progress = new LongCounter();
        UsbRootInfo info = new UsbRootInfo(chain.label, chain.fileSize);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target), 65536)) {
            int sector = 0;
            long written = 0L;
            // chain.fatChain holds one LBA per 512-byte sector of the file; the loop ends once
            // fileSize bytes are written.
            while (written < chain.fileSize) {
                // Consecutive sectors are read together, at most 64 per READ(10).
                int run = 1;
                // Example: LBAs 1135, 1136, 1139, 1140 give two runs, 2 sectors at 1135 and then 2
                // at 1139.
                while (run < 64 && sector + run < chain.fatChain.length
                        && chain.fatChain[sector + run] == chain.fatChain[sector] + run) {
                    run++;
                }
                byte[] data = chain.device.readSectors(run, chain.fatChain[sector]);
                // The last run can reach past the end of the file, and only the bytes within
                // fileSize are written and hashed; a 600-byte file in two consecutive sectors is
                // read as 1024 bytes and 600 are kept.
                int length = (int) Math.min(data.length, chain.fileSize - written);
                out.write(data, 0, length);
                digest.update(data, 0, length);
                written += length;
                sector += run;
                // Flushed after each run, so the target file on disk holds every byte read so far
                // when the next line runs.
                out.flush();
                new ApkInspectionTask(this, progress, info, target, (byte) 2).get();
            }
        }
        // The hash covers exactly the bytes written, so it matches the saved file.
        return HexFormat.toHex(digest.digest());
    }

    /**
     * Lists one directory, given as its sector LBAs in order; index counts every 32-byte slot
     * across all of its sectors and is passed to FatFileChain.
     */
    private void walk(long[] lbas, String path, int depth, List<FatFileChain> found) {
        ArrayList<String> longName = new ArrayList<>();
        int checksum = -1;
        int index = 0;
        for (long lba : lbas) {
            byte[] sector = read(lba, 1);
            for (int offset = 0; offset < 512; offset += 32, index++) {
                int first = sector[offset] & 0xFF;
                // A first byte of 0 marks the end of the directory, so no later sector is read.
                if (first == 0) {
                    return;
                }
                // Checked after the end marker, so 2048 used slots pass and a 2049th non-empty
                // slot throws.
                if (index >= MAX_DIRECTORY_ENTRIES) {
                    throw new IllegalArgumentException("Directory " + path + " has too many entries.");
                }
                int attributes = sector[offset + 11] & 0xFF;
                // A deleted entry also discards any long-name parts collected before it.
                if (first == 0xE5) {
                    longName.clear();
                    continue;
                }
                if (attributes == 0x0F) {
                    // Long-name part: the last part comes first and carries bit 0x40.
                    if ((first & 0x40) != 0) {
                        longName.clear();
                        checksum = sector[offset + 13] & 0xFF;
                    }
                    // Parts are stored on disk in reverse order, so each is inserted at the front;
                    // "te.apk" followed by "Recorder Upda" gives "Recorder Update.apk".
                    longName.add(0, longNamePart(sector, offset));
                    continue;
                }
                byte[] entry = ArrayUtils.copyOfRange(sector, offset, offset + 32);
                // The long name is used only when its checksum matches this short entry's 11 name
                // bytes; otherwise the short name stands.
                String name = longName.isEmpty() || checksum != shortNameChecksum(entry)
                        ? shortName(entry) : String.join("", longName);
                longName.clear();
                // Volume labels are skipped, and so are "." and "..", which would walk into the
                // directory itself or its parent.
                if ((attributes & 0x08) != 0 || name.equals(".") || name.equals("..")) {
                    continue;
                }
                this.entryCount++;
                // The high 16 bits sit at offset 20 and the low 16 at 26; the mask keeps 28 bits,
                // as FAT32 cluster numbers do.
                long firstCluster = (HexFormat.readUInt16(20, entry) << 16 | HexFormat.readUInt16(26, entry)) & 0x0FFFFFFFL;
                if ((attributes & 0x10) != 0) {
                    // A cluster below 2 means the directory has no data, as with a ".." pointing
                    // at the root.
                    if (depth < MAX_DEPTH && firstCluster >= 2L) {
                        walk(sectorsOf(clusterChain(firstCluster, -1L), -1L), path + name + "/", depth + 1, found);
                    }
                    continue;
                }
                long size = HexFormat.readUInt32(28, entry);
                boolean apk = name.toLowerCase(Locale.ROOT).endsWith(".apk");
                // A file is kept only for a FileDay name or an .apk, with a size from 1 byte up to
                // Integer.MAX_VALUE, since the size is cast to int below.
                if ((FileDay.fileDayForName(name) == null && !apk) || size == 0L || size > Integer.MAX_VALUE) {
                    continue;
                }
                // Passing the size makes clusterChain check that the chain has exactly the
                // clusters the file needs.
                long[] clusters = clusterChain(firstCluster, size);
                long[] clusterLbas = new long[clusters.length];
                for (int i = 0; i < clusters.length; i++) {
                    clusterLbas[i] = clusterLba(clusters[i]);
                }
                found.add(new FatFileChain(this.device, (int) size, this.sectorsPerCluster * 512, sectorsOf(clusters, size),
                        entry, this.bpbLba, this.volumeName, name, path + name, index, clusterLbas));
            }
        }
    }

    /**
     * The clusters of a chain from first. With size >= 0 the chain must hold exactly the clusters the size
     * needs; with size -1 (a directory) it runs to its end mark.
     */
    private long[] clusterChain(long first, long size) {
        long clusterBytes = this.sectorsPerCluster * 512L;
        // For a directory the cluster count bounds the chain, so a loop in the FAT throws instead
        // of running forever. Example: a 600-byte file with 512-byte clusters needs 2 clusters.
        long needed = size < 0L ? this.clusterCount : (size + clusterBytes - 1L) / clusterBytes;
        ArrayList<Long> chain = new ArrayList<>();
        long cluster = first;
        long endMark = this.fat32 ? 0x0FFFFFF8L : 0xFFF8L;
        while (cluster < endMark) {
            // Throws on a free or reserved value, on a cluster past the last one, or on a chain
            // longer than needed.
            if (cluster < 2L || cluster > this.clusterCount + 1L || chain.size() >= needed) {
                throw new IllegalArgumentException("Invalid FAT cluster chain at cluster " + cluster + ".");
            }
            chain.add(cluster);
            // Stops at the needed count without reading the FAT entry of the last cluster, so that
            // entry's value does not matter.
            if (size >= 0L && chain.size() == needed) {
                break;
            }
            cluster = nextCluster(cluster);
        }
        // The end mark came before the size was covered. Example: 4096 bytes on a chain of four
        // 512-byte clusters.
        if (size >= 0L && chain.size() != needed) {
            throw new IllegalArgumentException("FAT cluster chain shorter than the file.");
        }
        long[] result = new long[chain.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = chain.get(i);
        }
        return result;
    }

    /** LBA of each 512-byte sector of the clusters, cut to the size when size >= 0. */
    private long[] sectorsOf(long[] clusters, long size) {
        // Example: 4 sectors per cluster and a size of 600 give 2 sectors, both in the first
        // cluster.
        long count = size < 0L ? (long) clusters.length * this.sectorsPerCluster : (size + 511L) / 512L;
        long[] sectors = new long[(int) count];
        for (int i = 0; i < sectors.length; i++) {
            // Sector i lies in cluster i / sectorsPerCluster, at offset i % sectorsPerCluster
            // within that cluster.
            sectors[i] = clusterLba(clusters[i / this.sectorsPerCluster]) + i % this.sectorsPerCluster;
        }
        return sectors;
    }

    private long clusterLba(long cluster) {
        // Cluster 2 starts at dataLba; with one sector per cluster and dataLba 1132, cluster 8
        // lies at 1138.
        return this.dataLba + (cluster - 2L) * this.sectorsPerCluster;
    }

    private long nextCluster(long cluster) {
        // Each FAT entry is 4 bytes on FAT32 and 2 on FAT16. Example: FAT32 cluster 9 is at byte
        // 36 of the first FAT sector.
        long offset = cluster * (this.fat32 ? 4L : 2L);
        long lba = this.fatLba + offset / 512L;
        byte[] sector = this.fatSectors.get(lba);
        if (sector == null) {
            sector = read(lba, 1);
            this.fatSectors.put(lba, sector);
        }
        int within = (int) (offset % 512L);
        // The top 4 bits of a FAT32 entry are reserved and are masked off.
        return this.fat32 ? HexFormat.readUInt32(within, sector) & 0x0FFFFFFFL : HexFormat.readUInt16(within, sector);
    }

    private byte[] read(long lba, int count) {
        // Cancellation is therefore noticed between reads, never in the middle of one.
        this.guard.checkCancelled();
        return this.device.readSectors(count, lba);
    }

    private static boolean isBootSector(byte[] sector) {
        int jump = sector[0] & 0xFF;
        int perCluster = sector[13] & 0xFF;
        // Requires a jump instruction byte, 512 bytes per sector and a power-of-two sectors per
        // cluster; any other sector size is refused.
        return (jump == 0xEB || jump == 0xE9) && HexFormat.readUInt16(11, sector) == 512
                && perCluster != 0 && (perCluster & (perCluster - 1)) == 0;
    }

    private static String ascii(byte[] bytes, int offset, int length) {
        // Trims the space padding of 8.3 names and labels.
        return new String(bytes, offset, length, StandardCharsets.US_ASCII).trim();
    }

    private static String shortName(byte[] entry) {
        String base = ascii(entry, 0, 8);
        String extension = ascii(entry, 8, 3);
        // Windows NT keeps all-lower-case short names as flags in byte 12.
        if ((entry[12] & 0x08) != 0) {
            base = base.toLowerCase(Locale.ROOT);
        }
        if ((entry[12] & 0x10) != 0) {
            extension = extension.toLowerCase(Locale.ROOT);
        }
        // An empty extension gives no dot, as with "DCIM".
        return extension.isEmpty() ? base : base + "." + extension;
    }

    private static int shortNameChecksum(byte[] entry) {
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            // The standard 8.3 checksum: rotate the sum right by one bit and add each of the 11
            // name bytes, modulo 256.
            sum = (((sum & 1) << 7) + (sum >> 1) + (entry[i] & 0xFF)) & 0xFF;
        }
        return sum;
    }

    private static String longNamePart(byte[] sector, int offset) {
        StringBuilder part = new StringBuilder();
        // The 13 UTF-16 code units of a long-name slot lie at these fixed offsets, around the
        // attribute, type, checksum and cluster bytes.
        int[] positions = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
        for (int position : positions) {
            int c = HexFormat.readUInt16(offset + position, sector);
            // 0x0000 ends the name and 0xFFFF pads the slot after it.
            if (c == 0 || c == 0xFFFF) {
                break;
            }
            part.append((char) c);
        }
        return part.toString();
    }
}
