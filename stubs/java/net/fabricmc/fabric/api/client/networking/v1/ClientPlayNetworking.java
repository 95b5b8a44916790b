// Stand-in for Fabric API's ClientPlayNetworking (PacketByteBuf channels); written for this project, not Fabric code.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2540;
import net.minecraft.class_2658;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }

    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    /** The channels that have a receiver. */
    public static java.util.Set<class_2960> channels() { return java.util.Set.copyOf(RECEIVERS.keySet()); }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** Sends a copy of the buffer's readable bytes to the server the client is connected to. */
    public static void send(class_2960 channel, class_2540 buf) {
        class_634 handler = class_310.method_1551().method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game");
        handler.sendPacket(new class_2817(channel, PacketByteBufs.copy(buf)));
    }

    /** Hands a packet from the server to the channel's receiver; unknown channels are dropped. */
    public static void receive(class_310 client, class_634 handler, class_2658 packet) {
        PlayChannelHandler receiver = RECEIVERS.get(packet.channel());
        if (receiver != null) receiver.receive(client, handler, packet.data(), ClientPlayNetworking::send);
    }
}
