// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A plain growable byte buffer (the real one wraps a netty ByteBuf); reads consume in write order. */
public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
    }

    /** Host side: bytes written and not yet read. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7FL) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** writeVarInt: as writeVarLong of the unsigned value. */
    public FriendlyByteBuf m_130130_(int value) {
        return m_130103_(Integer.toUnsignedLong(value));
    }

    /** writeUtf: VarInt byte length, then UTF-8. */
    public FriendlyByteBuf m_130070_(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(utf8.length);
        ensureWritable(utf8.length);
        System.arraycopy(utf8, 0, bytes, writerIndex, utf8.length);
        writerIndex += utf8.length;
        return this;
    }

    /** readVarLong. */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (long) (current & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    /** readVarInt: what writeVarInt wrote. */
    public int m_130242_() {
        return (int) m_130258_();
    }

    /** readUtf. */
    public String m_130277_() {
        int length = m_130242_();
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }

    private void writeByte(int value) {
        ensureWritable(1);
        bytes[writerIndex++] = (byte) value;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return bytes[readerIndex++];
    }

    private void ensureWritable(int count) {
        if (writerIndex + count > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + count));
        }
    }
}
