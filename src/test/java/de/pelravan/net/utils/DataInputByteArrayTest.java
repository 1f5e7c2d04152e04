package de.pelravan.net.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class DataInputByteArrayTest {

    private static DataInputByteArray over(byte[] p_data, int p_mode) {
        DataInputByteArray in = new DataInputByteArray();
        in.setData(p_data, 0, p_data.length, p_mode);
        return in;
    }

    @Test
    public void multiByteReadsInBothOrders() throws Exception {
        ByteOrder[] orders = {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN};
        int[] modes = {DataInputByteArray.PARSE_HI_LO, DataInputByteArray.PARSE_LO_HI};
        for (int i = 0; i < 2; i++) {
            ByteBuffer b = ByteBuffer.allocate(34).order(orders[i]);
            b.putShort((short)-2).putInt(0x12345678).putLong(-0x0102030405060708L)
                .putFloat(1.5f).putDouble(-2.25).putShort((short)-2).putShort((short)0x1234);
            DataInputByteArray in = over(b.array(), modes[i]);
            assertEquals(-2, in.readShort());
            assertEquals(0x12345678, in.readInt());
            assertEquals(-0x0102030405060708L, in.readLong());
            assertEquals(1.5f, in.readFloat(), 0f);
            assertEquals(-2.25, in.readDouble(), 0);
            assertEquals(65534, in.readUnsignedShort());
            assertEquals(0x1234, in.readUnsignedShort());
        }
    }

    @Test
    public void singleBytesStringsAndLines() throws Exception {
        byte[] data = "\u00ff\u00ff\u0000\u0001Aabc\u0000xyzwa\nb\r\nc\rd\n".getBytes("ISO-8859-1");
        DataInputByteArray in = over(data, DataInputByteArray.PARSE_LO_HI);
        assertEquals(255, in.readUnsignedByte());
        assertEquals(-1, in.readByte());
        assertFalse(in.readBoolean());
        assertTrue(in.readBoolean());
        assertEquals('A', in.readChar());
        assertEquals("abc", in.readString(8));
        assertEquals(13, in.getCurrentPointerIndex());
        assertEquals("a", in.readLine());
        assertEquals("b", in.readLine());
        assertEquals("c", in.readLine());
        assertEquals("d", in.readLine());
    }

    @Test
    public void readFullyUtfAndPointer() throws Exception {
        byte[] data = {9, 8, 0, 2, 'h', 'i', 7};
        DataInputByteArray in = over(data, DataInputByteArray.PARSE_HI_LO);
        assertEquals(2, in.skipBytes(2));
        assertEquals("hi", in.readUTF());
        byte[] b = new byte[4];
        in.resetPointer();
        in.skipBytes(1);
        in.readFully(b, 1, 2);
        assertArrayEquals(new byte[] {0, 8, 0, 0}, b);
        assertEquals(3, in.getCurrentPointerIndex());
    }
}
