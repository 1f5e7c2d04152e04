/*
 * Reads 2, 4 or 8 bytes from a byte array as one value in either byte order, and builds float and
 * double values from the int and long bit patterns. Every public method goes through one loop that
 * shifts bytes into a long. Narrower results are cut down by a cast, so a short or int takes its
 * sign from the top bit of the bytes read.
 */
package de.pelravan.utils;

/**
 * Converts bytes of an array to multi byte values. HiLo methods take the most significant byte
 * first, LoHi methods the least significant byte first.
 * 
 */
public class ByteUtils {

    private ByteUtils() { /*does nothing*/ }

    /**
     * Reads p_size bytes from p_offset as one unsigned value.
     */
    private static long byteToValue(byte[] p_data, int p_offset, int p_size, boolean p_hiLo) {
        long value = 0;
        // The loop always moves from the most significant byte down. For HiLo it reads upwards
        // from p_offset, and for LoHi it reads back from the last byte, so {0x12, 0x34} gives
        // 0x1234 HiLo and 0x3412 LoHi. If fewer than p_size bytes follow p_offset, an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < p_size; i++) {
            // Masking with 0xFF keeps a negative byte from filling the upper bits with ones.
            value = (value << 8) | (p_data[p_hiLo ? p_offset + i : p_offset + p_size - 1 - i] & 0xFF);
        }
        return value;
    }

    public static short byteToShortHiLo(byte[] p_data, int p_offset) {
        // The cast keeps the low 16 bits, so {0xFF, 0xFE} read HiLo gives 0xFFFE, which is -2 as a
        // short.
        return (short)byteToValue(p_data, p_offset, 2, true);
    }

    public static short byteToShortLoHi(byte[] p_data, int p_offset) {
        return (short)byteToValue(p_data, p_offset, 2, false);
    }

    public static int byteToIntHiLo(byte[] p_data, int p_offset) {
        return (int)byteToValue(p_data, p_offset, 4, true);
    }

    public static int byteToIntLoHi(byte[] p_data, int p_offset) {
        return (int)byteToValue(p_data, p_offset, 4, false);
    }

    public static long byteToLongHiLo(byte[] p_data, int p_offset) {
        return byteToValue(p_data, p_offset, 8, true);
    }

    public static long byteToLongLoHi(byte[] p_data, int p_offset) {
        return byteToValue(p_data, p_offset, 8, false);
    }

    public static float byteToFloatHiLo(byte[] p_data, int p_offset) {
        return Float.intBitsToFloat(byteToIntHiLo(p_data, p_offset));
    }

    public static float byteToFloatLoHi(byte[] p_data, int p_offset) {
        return Float.intBitsToFloat(byteToIntLoHi(p_data, p_offset));
    }

    public static double byteToDoubleHiLo(byte[] p_data, int p_offset) {
        return Double.longBitsToDouble(byteToLongHiLo(p_data, p_offset));
    }

    public static double byteToDoubleLoHi(byte[] p_data, int p_offset) {
        return Double.longBitsToDouble(byteToLongLoHi(p_data, p_offset));
    }
}
