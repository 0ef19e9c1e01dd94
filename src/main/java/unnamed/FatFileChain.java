/*
 * Maps a file's 512-byte sectors to disk LBAs on a BlockDevice (fatChain holds one LBA per file
 * sector) and reads byte ranges through that map. readBytes validates alignment and bounds, then
 * merges runs of consecutive LBAs into single multi-sector reads. describe dumps the map as
 * "sector,LBA" lines. loadAllocatedData caches one sector from the first allocated cluster and
 * sets dataLoaded. fatType is derived from typeName once, at construction.
 */
package unnamed;

public final class FatFileChain {
   public final BlockDevice device;
   public final int fileSize;
   public final int clusterBytes;
   public final long[] fatChain;
   public final byte[] entryBytes;
   public final long bpbLba;
   public final String volumeName;
   public final String typeName;
   public final String label;
   public final int entryIndex;
   public final long[] allocatedClusters;
   public final FileDay fatType;
   public boolean dataLoaded;
   public byte[] chunkData;

   public final void loadAllocatedData(Evidence context) {
      // Requires an sdkCompatible context and at least one allocated cluster; otherwise
      // Errors.fail is called.
      if (context.sdkCompatible && !(this.allocatedClusters.length == 0)) {
         // readSectors takes the sector count first and then the starting LBA, as in readBytes.
         this.chunkData = this.device.readSectors(1, this.allocatedClusters[0]);
         this.dataLoaded = true;
      } else {
         Errors.fail("Failed requirement.");
      }
   }

   public final String describe() {
      // Reports 32768 only when a cluster is exactly 32768 bytes; every other cluster size reports
      // 512.
      int readChunk = this.clusterBytes == 32768 ? 32768 : 512;
      StringBuilder builder = new StringBuilder(String.valueOf(this.volumeName) + " " + this.typeName + " / " + this.fatType + " length=" + this.fileSize + " clusterBytes=" + this.clusterBytes + " readChunk=" + readChunk);
      builder.append('\n');
      builder.append("BPB LBA=" + this.bpbLba + " / file sector -> disk LBA (validated allocated chain)");
      builder.append('\n');
      long[] chain = this.fatChain;
      int counter = 0;
      int position = 0;
      int chainLength = chain.length;

      // Emits one line per chain entry, e.g. chain [100, 101] gives "0,100" and "1,101".
      while(position < chainLength) {
         long element = chain[position];
         int sectorIndex = counter++;
         builder.append(sectorIndex + "," + element);
         builder.append('\n');
         ++position;
      }

      String result = builder.toString();
      return result;
   }

   public final long firstCluster() {
      return this.fatChain[0];
   }

   public final byte[] readBytes(int offset, int length) {
      byte[] result;
      // Offset and length must be 512-aligned, length at most 64 sectors, and the range must lie
      // within fileSize. The long sum avoids int overflow. With fileSize 1000, offset 512 and
      // length 512 fail (1024 > 1000), so a trailing partial sector cannot be read.
      if (offset >= 0 && offset % 512 == 0 && length > 0 && length % 512 == 0 && length <= 32768 && (long)offset + (long)length <= (long)this.fileSize) {
         byte[] output = new byte[length];
         // Index into fatChain of the first file sector, e.g. offset 1024 gives 2.
         int clusterIndex = offset / 512;
         int outPos = 0;

         while(true) {
            if (outPos >= length) {
               result = output;
               break;
            }

            // Merge consecutive disk sectors into one read
            int run;
            // With chain [100, 101, 102, 200] and offset 0, length 2048, the first pass finds run
            // 3 (LBAs 100 to 102) and the second run 1 at 200. The bound keeps run within the
            // sectors still to read.
            for(run = 1; run < (length - outPos) / 512 && this.fatChain[clusterIndex + run] == this.fatChain[clusterIndex] + (long)run; ++run) {
            }

            ArrayUtils.copyInto(this.device.readSectors(run, this.fatChain[clusterIndex]), output, outPos, 12);
            outPos += run * 512;
            clusterIndex += run;
         }
      } else {
         Errors.fail("Failed requirement.");
         result = null;
      }

      return result;
   }

   public FatFileChain(BlockDevice device, int fileSize, int clusterBytes, long[] fatChain, byte[] entryBytes, long bpbLba, String volumeName, String typeName, String label, int entryIndex, long[] allocatedClusters) {
      super();
      this.device = device;
      this.fileSize = fileSize;
      this.clusterBytes = clusterBytes;
      this.fatChain = fatChain;
      this.entryBytes = entryBytes;
      this.bpbLba = bpbLba;
      this.volumeName = volumeName;
      this.typeName = typeName;
      this.label = label;
      this.entryIndex = entryIndex;
      this.allocatedClusters = allocatedClusters;
      // fatType is fixed here from typeName.
      this.fatType = FileDay.fileDayForName(this.typeName);
      this.dataLoaded = false;
   }
}
