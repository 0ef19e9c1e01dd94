package unnamed;

/**
 * MSB-first bit reader over an H.264/H.265 NAL payload, with Exp-Golomb codes. Emulation-prevention bytes
 * (the 03 of 00 00 03) are skipped. Reading past the end throws.
 */
public final class NalParser {
    public final byte[] data;
    // Index of the current byte and the bits of it already read.
    public int bytePosition;
    /**
     * Ranges over 0..7; bit 0 is the most significant bit of the byte.
     */
    public int bitPosition;
    // Zero bytes seen just before the current byte, for emulation-prevention.
    public int zeroRun;

    public NalParser(byte[] rbsp) {
        this.data = rbsp;
        skipEmulationByte();
    }

    /**
     * Takes 0..32 bits, first bit read highest; with 32 it lands in the sign bit. Example: bits
     * 101 give 5.
     */
    public final int readBits(int count) {
        if (count < 0 || count > 32) {
            throw new IllegalArgumentException("Bit count " + count);
        }
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    public final void skipBits(int count) {
        for (int i = 0; i < count; i++) {
            readBit();
        }
    }

    public final int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        while (readBit() == 0) {
            leadingZeros++;
            // More than 31 leading zeros cannot form a valid code here.
            if (leadingZeros > 31) {
                throw new IllegalStateException("Invalid Exp-Golomb code.");
            }
        }
        // With n leading zeros the value is 2^n - 1 plus the next n bits. Example: 00110 gives 3 +
        // 2 = 5.
        return (1 << leadingZeros) - 1 + readBits(leadingZeros);
    }

    public final int readSignedExpGolomb() {
        int code = readUnsignedExpGolomb();
        // Odd codes map to positives, even ones to zero and negatives: 0,1,2,3,4 give 0,1,-1,2,-2.
        return (code & 1) != 0 ? (code + 1) / 2 : -(code / 2);
    }

    private int readBit() {
        if (this.bytePosition >= this.data.length) {
            throw new IndexOutOfBoundsException("End of NAL data.");
        }
        int bit = (this.data[this.bytePosition] >> (7 - this.bitPosition)) & 1;
        if (++this.bitPosition == 8) {
            // Counts consecutive whole zero bytes; any nonzero byte resets the run.
            this.zeroRun = this.data[this.bytePosition] == 0 ? this.zeroRun + 1 : 0;
            this.bitPosition = 0;
            this.bytePosition++;
            skipEmulationByte();
        }
        return bit;
    }

    private void skipEmulationByte() {
        // After two zero bytes a 03 is dropped and the run restarts, so 00 00 03 01 reads as 00 00
        // 01.
        if (this.zeroRun >= 2 && this.bytePosition < this.data.length && this.data[this.bytePosition] == 3) {
            this.bytePosition++;
            this.zeroRun = 0;
        }
    }
}
