// Stand-in for Fabric API's PacketByteBufs (net.fabricmc.fabric.api.networking.v1.PacketByteBufs), written for this project's tests; not Fabric code.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

/** Makes packet buffers on unpooled heap memory. */
public final class PacketByteBufs {
    private PacketByteBufs() {}

    /** A new, empty, growable buffer. */
    public static class_2540 create() {
        return new class_2540(Unpooled.buffer());
    }

    /** A new growable buffer holding a copy of {@code buf}'s readable bytes; {@code buf} is unchanged. */
    public static class_2540 copy(class_2540 buf) {
        return new class_2540(Unpooled.buffer().writeBytes(buf.copyBytes()));
    }
}
