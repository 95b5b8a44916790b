// Stand-in for Fabric API's ServerPlayNetworking (PacketByteBuf channels); written for this project, not Fabric code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2658;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }

    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    /** Registers the receiver of a channel; false when the channel already has one. */
    /** The channels that have a receiver. */
    public static java.util.Set<class_2960> channels() { return java.util.Set.copyOf(RECEIVERS.keySet()); }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Sends a copy of the buffer's readable bytes to the player's client. */
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.field_13987.method_14364(new class_2658(channel, PacketByteBufs.copy(buf)));
    }

    /** Hands a packet from a client to the channel's receiver; unknown channels are dropped. */
    public static void receive(class_3244 handler, class_2817 packet) {
        PlayChannelHandler receiver = RECEIVERS.get(packet.channel());
        if (receiver == null) return;
        receiver.receive(handler.server(), handler.field_14140, handler, packet.data(),
                (channel, buf) -> send(handler.field_14140, channel, buf));
    }
}
