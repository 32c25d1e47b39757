/*
 * Reads the four bytes starting at startIndex as one little-endian int; startIndex+3 must lie
 * inside the array.
 */
package com.tencent.street;

public class ByteUtils {

    public static int readLittleEndianInt(byte[] bytes, int startIndex) {
        // Adding 256 maps a signed byte to 0..255; four bytes of -1 each become 255, and their
        // shifted sum wraps to -1.
        int b0 = bytes[startIndex] >= 0 ? bytes[startIndex]
                : bytes[startIndex] + 256;
        int b1 = bytes[startIndex + 1] >= 0 ? bytes[startIndex + 1]
                : bytes[startIndex + 1] + 256;
        int b2 = bytes[startIndex + 2] >= 0 ? bytes[startIndex + 2]
                : bytes[startIndex + 2] + 256;
        int b3 = bytes[startIndex + 3] >= 0 ? bytes[startIndex + 3]
                : bytes[startIndex + 3] + 256;
        return (b0 << 0) + (b1 << 8) + (b2 << 16) + (b3 << 24);
    }

}
