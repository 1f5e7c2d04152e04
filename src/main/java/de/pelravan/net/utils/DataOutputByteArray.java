package de.pelravan.net.utils;

import java.util.Arrays;

/**
 * Writing twin of DataInputByteArray: writes multi byte datas as short, int, ... into a byte
 * array.
 * 
 */
public class DataOutputByteArray {
    private byte[] data;
    private int offset;
    private int mode;
    private int p;

    /**
     * p_mode selects the byte order for multi-byte writes: DataInputByteArray.PARSE_HI_LO (0) or
     * PARSE_LO_HI (1). No write is bounded by p_length; only the array end stops it.
     */
    public void setData(byte[] p_data, int p_offset, int p_length, int p_mode) {
        data = p_data;
        offset = p_offset;
        p = p_offset;
        mode = p_mode;
    }

    /**
     * Writes the p_size low bytes of p_value in the byte order of the mode.
     */
    private void writeValue(long p_value, int p_size) {
        for (int i = 0; i < p_size; i++) {
            int shift = (mode == DataInputByteArray.PARSE_HI_LO) ? (p_size - 1 - i) * 8 : i * 8;
            data[p++] = (byte)(p_value >> shift);
        }
    }

    /**
     * Writes the low 8 bits of p_v.
     */
    public void writeByte(int p_v) {
        data[p++] = (byte)p_v;
    }

    /**
     * Writes the low 16 bits of p_v.
     */
    public void writeShort(int p_v) {
        writeValue(p_v, 2);
    }

    public void writeInt(int p_v) {
        writeValue(p_v, 4);
    }

    public void write(byte[] p_b) {
        System.arraycopy(p_b, 0, data, p, p_b.length);
        p += p_b.length;
    }

    /**
     * Returns a copy of the bytes written since setData.
     */
    public byte[] getBytes() {
        return Arrays.copyOfRange(data, offset, p);
    }
}
