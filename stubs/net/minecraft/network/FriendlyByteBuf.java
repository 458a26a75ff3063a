// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf: the game's helpers over a wrapped ByteBuf, to
// which every ByteBuf method is delegated (so reads and writes move the wrapped buffer's indices).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeByteArray: VarInt length, then the bytes */
    public FriendlyByteBuf m_130087_(byte[] array) {
        m_130130_(array.length);
        writeBytes(array);
        return this;
    }

    /** readByteArray: at most the readable bytes */
    public byte[] m_130052_() {
        int maxLength = readableBytes(), length = m_130242_();
        // The game throws io.netty's DecoderException for this check, while this stub throws
        // IllegalStateException.
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        var array = new byte[length];
        readBytes(array);
        return array;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 128) == 128);
        return value;
    }

    /** writeNbt: a null tag is written as a lone end tag id */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            // The game wraps this failure in io.netty's EncoderException rather than
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: null for a lone end tag id; at most 2 MiB */
    public CompoundTag m_130260_() {
        return m_130081_(new NbtAccounter(2097152L));
    }

    /** readNbt(NbtAccounter) */
    public CompoundTag m_130081_(NbtAccounter accounter) {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this), accounter);
        } catch (IOException e) {
            // The game throws EncoderException here too, not UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /** writeUtf, at most 32767 chars */
    public FriendlyByteBuf m_130070_(String string) {
        // The game throws EncoderException for an over-long string, not IllegalArgumentException.
        if (string.length() > 32767) throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max 32767)");
        var bytes = string.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf, at most 32767 chars */
    public String m_130277_() {
        int length = m_130242_();
        // The game throws DecoderException here, with separate messages for a too-long and a
        // negative length, while this stub throws IllegalStateException for both.
        if (length > 32767 * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length);
        var string = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        // The game throws DecoderException for this check as well.
        if (string.length() > 32767) throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > 32767)");
        return string;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation location) {
        return m_130070_(location.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    // Everything below delegates to the wrapped buffer.
    @Override public io.netty.buffer.ByteBufAllocator alloc() { return source.alloc(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public ByteBuf asByteBuf() { return source.asByteBuf(); }
    @Override public ByteBuf asReadOnly() { return source.asReadOnly(); }
    @Override public int bytesBefore(byte value) { return source.bytesBefore(value); }
    @Override public int bytesBefore(int length, byte value) { return source.bytesBefore(length, value); }
    @Override public int bytesBefore(int index, int length, byte value) { return source.bytesBefore(index, length, value); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int newCapacity) { return source.capacity(newCapacity); }
    @Override public ByteBuf clear() { return source.clear(); }
    @Override public int compareTo(ByteBuf buffer) { return source.compareTo(buffer); }
    @Override public ByteBuf copy() { return source.copy(); }
    @Override public ByteBuf copy(int index, int length) { return source.copy(index, length); }
    @Override public ByteBuf discardReadBytes() { return source.discardReadBytes(); }
    @Override public ByteBuf discardSomeReadBytes() { return source.discardSomeReadBytes(); }
    @Override public ByteBuf duplicate() { return source.duplicate(); }
    @Override public ByteBuf ensureWritable(int minWritableBytes) { return source.ensureWritable(minWritableBytes); }
    @Override public int ensureWritable(int minWritableBytes, boolean force) { return source.ensureWritable(minWritableBytes, force); }
    @Override public boolean equals(Object obj) { return source.equals(obj); }
    @Override public int forEachByte(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByte(index, length, processor); }
    @Override public int forEachByte(io.netty.util.ByteProcessor processor) { return source.forEachByte(processor); }
    @Override public int forEachByteDesc(int index, int length, io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(index, length, processor); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor processor) { return source.forEachByteDesc(processor); }
    @Override public boolean getBoolean(int index) { return source.getBoolean(index); }
    @Override public byte getByte(int index) { return source.getByte(index); }
    @Override public ByteBuf getBytes(int index, byte[] dst) { return source.getBytes(index, dst); }
    @Override public ByteBuf getBytes(int index, byte[] dst, int dstIndex, int length) { return source.getBytes(index, dst, dstIndex, length); }
    @Override public ByteBuf getBytes(int index, ByteBuf dst) { return source.getBytes(index, dst); }
    @Override public ByteBuf getBytes(int index, ByteBuf dst, int length) { return source.getBytes(index, dst, length); }
    @Override public ByteBuf getBytes(int index, ByteBuf dst, int dstIndex, int length) { return source.getBytes(index, dst, dstIndex, length); }
    @Override public ByteBuf getBytes(int index, java.io.OutputStream out, int length) throws java.io.IOException { return source.getBytes(index, out, length); }
    @Override public ByteBuf getBytes(int index, java.nio.ByteBuffer dst) { return source.getBytes(index, dst); }
    @Override public int getBytes(int index, java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException { return source.getBytes(index, out, position, length); }
    @Override public int getBytes(int index, java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException { return source.getBytes(index, out, length); }
    @Override public char getChar(int index) { return source.getChar(index); }
    @Override public CharSequence getCharSequence(int index, int length, java.nio.charset.Charset charset) { return source.getCharSequence(index, length, charset); }
    @Override public double getDouble(int index) { return source.getDouble(index); }
    @Override public double getDoubleLE(int index) { return source.getDoubleLE(index); }
    @Override public float getFloat(int index) { return source.getFloat(index); }
    @Override public float getFloatLE(int index) { return source.getFloatLE(index); }
    @Override public int getInt(int index) { return source.getInt(index); }
    @Override public int getIntLE(int index) { return source.getIntLE(index); }
    @Override public long getLong(int index) { return source.getLong(index); }
    @Override public long getLongLE(int index) { return source.getLongLE(index); }
    @Override public int getMedium(int index) { return source.getMedium(index); }
    @Override public int getMediumLE(int index) { return source.getMediumLE(index); }
    @Override public short getShort(int index) { return source.getShort(index); }
    @Override public short getShortLE(int index) { return source.getShortLE(index); }
    @Override public short getUnsignedByte(int index) { return source.getUnsignedByte(index); }
    @Override public long getUnsignedInt(int index) { return source.getUnsignedInt(index); }
    @Override public long getUnsignedIntLE(int index) { return source.getUnsignedIntLE(index); }
    @Override public int getUnsignedMedium(int index) { return source.getUnsignedMedium(index); }
    @Override public int getUnsignedMediumLE(int index) { return source.getUnsignedMediumLE(index); }
    @Override public int getUnsignedShort(int index) { return source.getUnsignedShort(index); }
    @Override public int getUnsignedShortLE(int index) { return source.getUnsignedShortLE(index); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public int indexOf(int fromIndex, int toIndex, byte value) { return source.indexOf(fromIndex, toIndex, value); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int index, int length) { return source.internalNioBuffer(index, length); }
    @Override public boolean isContiguous() { return source.isContiguous(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int size) { return source.isReadable(size); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int size) { return source.isWritable(size); }
    @Override public ByteBuf markReaderIndex() { return source.markReaderIndex(); }
    @Override public ByteBuf markWriterIndex() { return source.markWriterIndex(); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public int maxFastWritableBytes() { return source.maxFastWritableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int index, int length) { return source.nioBuffer(index, length); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int index, int length) { return source.nioBuffers(index, length); }
    @Deprecated @Override public java.nio.ByteOrder order() { return source.order(); }
    @Deprecated @Override public ByteBuf order(java.nio.ByteOrder endianness) { return source.order(endianness); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public ByteBuf readBytes(byte[] dst) { return source.readBytes(dst); }
    @Override public ByteBuf readBytes(byte[] dst, int dstIndex, int length) { return source.readBytes(dst, dstIndex, length); }
    @Override public ByteBuf readBytes(int length) { return source.readBytes(length); }
    @Override public ByteBuf readBytes(ByteBuf dst) { return source.readBytes(dst); }
    @Override public ByteBuf readBytes(ByteBuf dst, int length) { return source.readBytes(dst, length); }
    @Override public ByteBuf readBytes(ByteBuf dst, int dstIndex, int length) { return source.readBytes(dst, dstIndex, length); }
    @Override public ByteBuf readBytes(java.io.OutputStream out, int length) throws java.io.IOException { return source.readBytes(out, length); }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer dst) { return source.readBytes(dst); }
    @Override public int readBytes(java.nio.channels.FileChannel out, long position, int length) throws java.io.IOException { return source.readBytes(out, position, length); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel out, int length) throws java.io.IOException { return source.readBytes(out, length); }
    @Override public char readChar() { return source.readChar(); }
    @Override public CharSequence readCharSequence(int length, java.nio.charset.Charset charset) { return source.readCharSequence(length, charset); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public double readDoubleLE() { return source.readDoubleLE(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public float readFloatLE() { return source.readFloatLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public ByteBuf readRetainedSlice(int length) { return source.readRetainedSlice(length); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public ByteBuf readSlice(int length) { return source.readSlice(length); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int readerIndex) { return source.readerIndex(readerIndex); }
    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int decrement) { return source.release(decrement); }
    @Override public ByteBuf resetReaderIndex() { return source.resetReaderIndex(); }
    @Override public ByteBuf resetWriterIndex() { return source.resetWriterIndex(); }
    @Override public ByteBuf retain() { return source.retain(); }
    @Override public ByteBuf retain(int increment) { return source.retain(increment); }
    @Override public ByteBuf retainedDuplicate() { return source.retainedDuplicate(); }
    @Override public ByteBuf retainedSlice() { return source.retainedSlice(); }
    @Override public ByteBuf retainedSlice(int index, int length) { return source.retainedSlice(index, length); }
    @Override public ByteBuf setBoolean(int index, boolean value) { return source.setBoolean(index, value); }
    @Override public ByteBuf setByte(int index, int value) { return source.setByte(index, value); }
    @Override public ByteBuf setBytes(int index, byte[] src) { return source.setBytes(index, src); }
    @Override public ByteBuf setBytes(int index, byte[] src, int srcIndex, int length) { return source.setBytes(index, src, srcIndex, length); }
    @Override public ByteBuf setBytes(int index, ByteBuf src) { return source.setBytes(index, src); }
    @Override public ByteBuf setBytes(int index, ByteBuf src, int length) { return source.setBytes(index, src, length); }
    @Override public ByteBuf setBytes(int index, ByteBuf src, int srcIndex, int length) { return source.setBytes(index, src, srcIndex, length); }
    @Override public int setBytes(int index, java.io.InputStream in, int length) throws java.io.IOException { return source.setBytes(index, in, length); }
    @Override public ByteBuf setBytes(int index, java.nio.ByteBuffer src) { return source.setBytes(index, src); }
    @Override public int setBytes(int index, java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException { return source.setBytes(index, in, position, length); }
    @Override public int setBytes(int index, java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException { return source.setBytes(index, in, length); }
    @Override public ByteBuf setChar(int index, int value) { return source.setChar(index, value); }
    @Override public int setCharSequence(int index, CharSequence sequence, java.nio.charset.Charset charset) { return source.setCharSequence(index, sequence, charset); }
    @Override public ByteBuf setDouble(int index, double value) { return source.setDouble(index, value); }
    @Override public ByteBuf setDoubleLE(int index, double value) { return source.setDoubleLE(index, value); }
    @Override public ByteBuf setFloat(int index, float value) { return source.setFloat(index, value); }
    @Override public ByteBuf setFloatLE(int index, float value) { return source.setFloatLE(index, value); }
    @Override public ByteBuf setIndex(int readerIndex, int writerIndex) { return source.setIndex(readerIndex, writerIndex); }
    @Override public ByteBuf setInt(int index, int value) { return source.setInt(index, value); }
    @Override public ByteBuf setIntLE(int index, int value) { return source.setIntLE(index, value); }
    @Override public ByteBuf setLong(int index, long value) { return source.setLong(index, value); }
    @Override public ByteBuf setLongLE(int index, long value) { return source.setLongLE(index, value); }
    @Override public ByteBuf setMedium(int index, int value) { return source.setMedium(index, value); }
    @Override public ByteBuf setMediumLE(int index, int value) { return source.setMediumLE(index, value); }
    @Override public ByteBuf setShort(int index, int value) { return source.setShort(index, value); }
    @Override public ByteBuf setShortLE(int index, int value) { return source.setShortLE(index, value); }
    @Override public ByteBuf setZero(int index, int length) { return source.setZero(index, length); }
    @Override public ByteBuf skipBytes(int length) { return source.skipBytes(length); }
    @Override public ByteBuf slice() { return source.slice(); }
    @Override public ByteBuf slice(int index, int length) { return source.slice(index, length); }
    @Override public String toString() { return source.toString(); }
    @Override public String toString(int index, int length, java.nio.charset.Charset charset) { return source.toString(index, length, charset); }
    @Override public String toString(java.nio.charset.Charset charset) { return source.toString(charset); }
    @Override public ByteBuf touch() { return source.touch(); }
    @Override public ByteBuf touch(Object hint) { return source.touch(hint); }
    @Override public ByteBuf unwrap() { return source.unwrap(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean value) { return source.writeBoolean(value); }
    @Override public ByteBuf writeByte(int value) { return source.writeByte(value); }
    @Override public ByteBuf writeBytes(byte[] src) { return source.writeBytes(src); }
    @Override public ByteBuf writeBytes(byte[] src, int srcIndex, int length) { return source.writeBytes(src, srcIndex, length); }
    @Override public ByteBuf writeBytes(ByteBuf src) { return source.writeBytes(src); }
    @Override public ByteBuf writeBytes(ByteBuf src, int length) { return source.writeBytes(src, length); }
    @Override public ByteBuf writeBytes(ByteBuf src, int srcIndex, int length) { return source.writeBytes(src, srcIndex, length); }
    @Override public int writeBytes(java.io.InputStream in, int length) throws java.io.IOException { return source.writeBytes(in, length); }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer src) { return source.writeBytes(src); }
    @Override public int writeBytes(java.nio.channels.FileChannel in, long position, int length) throws java.io.IOException { return source.writeBytes(in, position, length); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel in, int length) throws java.io.IOException { return source.writeBytes(in, length); }
    @Override public ByteBuf writeChar(int value) { return source.writeChar(value); }
    @Override public int writeCharSequence(CharSequence sequence, java.nio.charset.Charset charset) { return source.writeCharSequence(sequence, charset); }
    @Override public ByteBuf writeDouble(double value) { return source.writeDouble(value); }
    @Override public ByteBuf writeDoubleLE(double value) { return source.writeDoubleLE(value); }
    @Override public ByteBuf writeFloat(float value) { return source.writeFloat(value); }
    @Override public ByteBuf writeFloatLE(float value) { return source.writeFloatLE(value); }
    @Override public ByteBuf writeInt(int value) { return source.writeInt(value); }
    @Override public ByteBuf writeIntLE(int value) { return source.writeIntLE(value); }
    @Override public ByteBuf writeLong(long value) { return source.writeLong(value); }
    @Override public ByteBuf writeLongLE(long value) { return source.writeLongLE(value); }
    @Override public ByteBuf writeMedium(int value) { return source.writeMedium(value); }
    @Override public ByteBuf writeMediumLE(int value) { return source.writeMediumLE(value); }
    @Override public ByteBuf writeShort(int value) { return source.writeShort(value); }
    @Override public ByteBuf writeShortLE(int value) { return source.writeShortLE(value); }
    @Override public ByteBuf writeZero(int length) { return source.writeZero(length); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int writerIndex) { return source.writerIndex(writerIndex); }
}
