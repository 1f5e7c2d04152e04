/*
 * Implements DataInput over a window of a caller-supplied byte array. setData sets the array,
 * start offset, length and byte order, and each read advances the cursor p by the bytes it
 * consumes. Multi-byte numbers are decoded by ByteUtils in the order chosen by mode. Any mode
 * other than PARSE_HI_LO or PARSE_LO_HI yields 0 but still advances the cursor. Reads are bounded
 * only by the array itself: an index past its end raises ArrayIndexOutOfBoundsException.
 */
package de.pelravan.net.utils;

import de.pelravan.utils.ByteUtils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class to compensate missing functionality of DataInputStream
 * to read multi byte datas as int, long, .... from byte array.
 * 
 */
public class DataInputByteArray implements DataInput {
    public static final int PARSE_HI_LO = 0;
    public static final int PARSE_LO_HI = 1;

    private byte[] data;
    private int offset;
    private int length;
    private int mode;
    /**
     * Absolute index into data of the next byte to read, not relative to offset.
     */
    private int p;
    /**
     * Kept between readLine calls and replaced by a larger array when a line outgrows it.
     */
    private char lineBuffer[];

    public void setData(byte[] p_data, int p_offset, int p_length, int p_mode) {
        data = p_data;
        offset = p_offset;
        length = p_length;
        p = p_offset;
        mode = p_mode;
    }

    public int getCurrentPointerIndex() {
        return p;
    }

    /**
     * Reset pointer to offset.
     */
    public void resetPointer() {
        p = offset;
    }

    public boolean readBoolean() throws IOException {
        if (data[p++] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads an 8bit signed byte.
     */
    public byte readByte() throws IOException {
        return data[p++];
    }

    /**
     * Reads a single byte as character.
     */
    public char readChar() throws IOException {
        // Sign-extends the byte rather than reading two bytes: 0xE9 (-23) becomes char 0xFFE9.
        return (char)data[p++];
    }

    public double readDouble() throws IOException {
        double value = 0;
        if (mode == PARSE_HI_LO) {
            value = ByteUtils.byteToDoubleHiLo(data, p);
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToDoubleLoHi(data, p);
        }
        p += 8;
        return value;
    }

    public float readFloat() throws IOException {
        float value = 0;
        if (mode == PARSE_HI_LO) {
            value = ByteUtils.byteToFloatHiLo(data, p);
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToFloatLoHi(data, p);
        }
        p += 4;
        return value;
    }

    public void readFully(byte[] p_b) throws IOException {
        System.arraycopy(data, p, p_b, 0, p_b.length);
        p += p_b.length;
    }

    public void readFully(byte[] p_b, int p_off, int p_len) throws IOException {
        System.arraycopy(data, p, p_b, p_off, p_len);
        p += p_len;
    }

    public int readInt() throws IOException {
        int value = 0;
        if (mode == PARSE_HI_LO) {
            value = ByteUtils.byteToIntHiLo(data, p);
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToIntLoHi(data, p);
        }
        p += 4;
        return value;
    }

    /**
     * Ends a line at '\n', '\r' or a byte equal to -1. Because bytes are signed, a 0xFF byte acts
     * as end of input. "\r\n" counts as one terminator, while a lone '\r' steps back so the next
     * byte is read again. For example, 'a','\r','b' returns "a" and advances p by 2. It returns
     * null only when 0xFF comes before any character.
     */
    public String readLine() throws IOException {
        char buf[] = lineBuffer;

        if (buf == null) {
            buf = lineBuffer = new char[128];
        }

        int room = buf.length;
        int offset = 0;
        int c;

        loop: while (true) {
            switch (c = data[p++]) {
            case -1:
            case '\n':
                break loop;

            case '\r':
                int c2 = data[p++];
                if ((c2 != '\n') && (c2 != -1)) {
                    --p;
                }
                break loop;

            default:
                // When room drops below zero, the buffer grows to offset + 128, and room excludes
                // the slot about to be filled. After 128 characters the buffer becomes 256 with
                // room 127.
                if (--room < 0) {
                    buf = new char[offset + 128];
                    room = buf.length - offset - 1;
                    System.arraycopy(lineBuffer, 0, buf, 0, offset);
                    lineBuffer = buf;
                }
                buf[offset++] = (char)c;
                break;
            }
        }
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(buf, 0, offset);
    }

    public String readString(int len) throws IOException {
        // Stops the string at the first zero byte but always advances by len: for len 8 and bytes
        // 'h','i',0,… it returns "hi" and p moves 8.
        char[] charArray = new char[len];
        int i = 0;
        for (i = 0;(i < len) && ((charArray[i] = (char)data[p + i]) != '\0');i++) {}        
        p += len;
        return new String(charArray, 0, i);
    }

    /**
     * Reads a signed 64-bit value.
     */
    public long readLong() throws IOException {
        long value = 0;
        if (mode == PARSE_HI_LO) {
            value = ByteUtils.byteToLongHiLo(data, p);
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToLongLoHi(data, p);
        }
        p += 8;
        return value;
    }

    /**
     * Reads a signed 16-bit number.
     */
    public short readShort() throws IOException {
        short value = 0;
        if (mode == PARSE_HI_LO) {
            value = ByteUtils.byteToShortHiLo(data, p);
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToShortLoHi(data, p);
        }
        p += 2;
        return value;
    }

    public String readUTF() throws IOException {
        // DataInputStream.readUTF reads its two-byte length through readUnsignedShort, so the
        // length prefix follows mode as well.
        return DataInputStream.readUTF(this);
    }

    /**
     * Reads an unsigned 8-bit number.
     */
    public int readUnsignedByte() throws IOException {
        return data[p++] & 0xFF;
    }

    /**
     * Reads an unsigned 16-bit number.
     */
    public int readUnsignedShort() throws IOException {
        int value = 0;
        if (mode == PARSE_HI_LO) {
            // The mask turns the signed short into 0..65535, e.g. -1 becomes 65535.
            value = ByteUtils.byteToShortHiLo(data, p) & 0xFFFF;
        }
        else if (mode == PARSE_LO_HI) {
            value = ByteUtils.byteToShortLoHi(data, p) & 0xFFFF;
        }
        p += 2;
        return value;
    }

    public int skipBytes(int p_n) throws IOException {
        // There is no bounds check, and the method always reports p_n; a negative value moves the
        // cursor backwards.
        p += p_n;
        return p_n;
    }
}
