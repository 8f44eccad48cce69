// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A plain growable byte buffer (the real one wraps a netty ByteBuf); reads consume in write order. */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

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

    /** writeVarInt. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** writeUtf: VarInt byte length, then UTF-8; at most 32767 chars. */
    public FriendlyByteBuf m_130070_(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        if (utf8.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalArgumentException("String too big (was " + utf8.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        }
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

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }

    /** readUtf: at most 32767 chars. */
    public String m_130277_() {
        int length = m_130242_();
        if (length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + MAX_STRING_LENGTH * 3 + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > readableBytes()) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
        }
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
