// Stand-in for Minecraft's PacketByteBuf (net.minecraft.class_2540), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

/**
 * A packet buffer over a Netty {@link ByteBuf}: the plain reads/writes pass through, plus the
 * game's encodings (var ints, strings, identifiers, UUIDs, block positions, NBT, optionals).
 */
public class class_2540 {
    private static final int MAX_STRING_CHARS = 32767;

    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    // ---- plain values ----

    public class_2540 writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }
    public class_2540 writeByte(int v) { buf.writeByte(v); return this; }
    public byte readByte() { return buf.readByte(); }
    public class_2540 writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public class_2540 writeLong(long v) { buf.writeLong(v); return this; }
    public long readLong() { return buf.readLong(); }
    public class_2540 writeFloat(float v) { buf.writeFloat(v); return this; }
    public float readFloat() { return buf.readFloat(); }

    public int readableBytes() { return buf.readableBytes(); }
    public int writerIndex() { return buf.writerIndex(); }

    /** A copy of the readable bytes; the reader index does not move. */
    public byte[] copyBytes() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }

    // ---- var ints ----

    /** 7 bits per byte, low bits first; the high bit says another byte follows. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    // ---- strings and identifiers ----

    /** Byte count as a var int, then UTF-8 bytes; at most 32767 chars. */
    public class_2540 method_10814(String value) {
        if (value.length() > MAX_STRING_CHARS) {
            throw new IllegalArgumentException("String longer than " + MAX_STRING_CHARS + " chars: " + value.length());
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        int length = method_10816();
        if (length < 0 || length > MAX_STRING_CHARS * 3) {
            throw new IllegalStateException("Bad string byte length " + length);
        }
        if (length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes but only " + buf.readableBytes() + " readable");
        }
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (s.length() > MAX_STRING_CHARS) throw new IllegalStateException("String longer than " + MAX_STRING_CHARS + " chars");
        return s;
    }

    public class_2540 method_10812(class_2960 id) { return method_10814(id.toString()); }
    public class_2960 method_10810() { return new class_2960(method_19772()); }

    // ---- UUIDs and positions ----

    public class_2540 method_10797(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        long hi = buf.readLong();
        return new UUID(hi, buf.readLong());
    }

    /** As three ints x, y, z. */
    public class_2540 method_10807(class_2338 pos) {
        buf.writeInt(pos.method_10263());
        buf.writeInt(pos.method_10264());
        buf.writeInt(pos.method_10260());
        return this;
    }

    public class_2338 method_10811() {
        int x = buf.readInt();
        int y = buf.readInt();
        return new class_2338(x, y, buf.readInt());
    }

    // ---- NBT ----

    /** The compound in {@link class_2507}'s binary form; null is a single 0 byte. */
    public class_2540 method_10794(class_2487 nbt) {
        if (nbt == null) {
            buf.writeByte(0);
            return this;
        }
        try {
            class_2507.method_10634(nbt, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write NBT", e);
        }
        return this;
    }

    /** Reads what {@link #method_10794} wrote; null for the null marker. */
    public class_2487 method_10798() {
        if (buf.getByte(buf.readerIndex()) == 0) {
            buf.skipBytes(1);
            return null;
        }
        try {
            return class_2507.method_10627(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read NBT", e);
        }
    }

    // ---- optionals ----

    /** A boolean, then the value through {@code writer} when present. */
    public <T> void method_37435(Optional<T> value, BiConsumer<class_2540, T> writer) {
        buf.writeBoolean(value.isPresent());
        value.ifPresent(v -> writer.accept(this, v));
    }

    public <T> Optional<T> method_37436(Function<class_2540, T> reader) {
        return buf.readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }
}
