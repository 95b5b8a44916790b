// Stand-in for Minecraft's NbtIo (net.minecraft.class_2507), written for this project's tests; not Minecraft code.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary NBT. A root is written as: type byte (10), name (modified UTF-8, always ""), payload.
 * Payloads: numbers big-endian; string as UTF; list as element type byte, int count, payloads;
 * compound as (type byte, name UTF, payload) per entry then a 0 byte; int array as int count, ints.
 */
public final class class_2507 {
    /**
     * Reads and writes binary NBT for only some tag types; Minecraft's NbtIo also handles short,
     * byte array and long array tags, which this stub rejects as unknown types when reading and
     * with an IOException when writing.
     */
    private static final int MAX_DEPTH = 512;

    private class_2507() {}

    /** Writes {@code compound} as a root tag. */
    public static void method_10634(class_2487 compound, DataOutput out) throws IOException {
        out.writeByte(compound.method_10711());
        out.writeUTF("");
        writePayload(compound, out);
    }

    /** Reads a root tag written by {@link #method_10634}; the root must be a compound. */
    public static class_2487 method_10627(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound (10), found type " + type);
        in.readUTF();
        return (class_2487) readPayload(type, in, 0);
    }

    /** Writes {@code compound} GZIP-compressed to {@code file}, replacing it. */
    public static void write(class_2487 compound, Path file) throws IOException {
        try (OutputStream os = Files.newOutputStream(file);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)))) {
            method_10634(compound, out);
        }
    }

    /** Reads a compound written by {@link #write(class_2487, Path)}. */
    public static class_2487 read(Path file) throws IOException {
        try (InputStream is = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(is)))) {
            return method_10627(in);
        }
    }

    private static void writePayload(class_2520 tag, DataOutput out) throws IOException {
        if (tag instanceof class_2481 t) out.writeByte(t.value());
        else if (tag instanceof class_2497 t) out.writeInt(t.value());
        else if (tag instanceof class_2503 t) out.writeLong(t.value());
        else if (tag instanceof class_2494 t) out.writeFloat(t.value());
        else if (tag instanceof class_2489 t) out.writeDouble(t.value());
        else if (tag instanceof class_2519 t) out.writeUTF(t.value());
        else if (tag instanceof class_2499 t) {
            out.writeByte(t.elementType());
            out.writeInt(t.size());
            for (class_2520 e : t) writePayload(e, out);
        } else if (tag instanceof class_2487 t) {
            for (String key : t.method_10541()) {
                class_2520 value = t.method_10580(key);
                out.writeByte(value.method_10711());
                out.writeUTF(key);
                writePayload(value, out);
            }
            out.writeByte(0);
        } else if (tag instanceof class_2495 t) {
            out.writeInt(t.value().length);
            for (int v : t.value()) out.writeInt(v);
        } else {
            throw new IOException("Cannot write tag of type " + tag.method_10711() + ": " + tag.getClass().getName());
        }
    }

    private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (type) {
            case 1: return new class_2481(in.readByte());
            case 3: return new class_2497(in.readInt());
            case 4: return new class_2503(in.readLong());
            case 5: return new class_2494(in.readFloat());
            case 6: return new class_2489(in.readDouble());
            case 8: return new class_2519(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = readCount(in);
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(readPayload(elementType, in, depth + 1));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                byte entryType;
                while ((entryType = in.readByte()) != 0) {
                    String key = in.readUTF();
                    compound.method_10566(key, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            case 11: {
                int[] values = new int[readCount(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new class_2495(values);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int readCount(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > (1 << 24)) throw new IOException("Bad NBT element count " + n);
        return n;
    }
}
