// Stand-in for Minecraft's ServerPlayNetworkHandler (net.minecraft.class_3244); written for this project.
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3244 implements class_2547 {
    public class_3222 field_14140;
    private final MinecraftServer server;
    private final class_2535 connection;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player) {
        this.server = server;
        this.connection = connection;
        this.field_14140 = player;
        player.field_13987 = this;
        connection.setListener(this);
    }

    public MinecraftServer server() { return server; }
    public class_2535 connection() { return connection; }

    /** Called every tick. */
    public void method_18784() {}

    public void method_14364(class_2596<?> packet) { connection.send(packet); }

    public void method_14369(class_2596<?> packet, class_7648 callbacks) {
        connection.send(packet);
        if (callbacks != null) callbacks.onSuccess();
    }

    /** Kicks the player. */
    public void method_14367(class_2561 reason) { connection.disconnect(reason); }

    /** The player left: DISCONNECT fires, then the player is saved and removed. */
    @Override
    public void method_10839(class_2561 reason) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        server.method_3760().method_14611(field_14140);
    }

    @Override
    public void handle(class_2596<?> packet) {
        // Every other packet type is ignored here, whereas the game's handler dispatches each
        // packet type to its own handling.
        if (packet instanceof class_2817 payload) ServerPlayNetworking.receive(this, payload);
    }
}
