// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.class_634); written for this project.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_634 implements class_2547 {
    private final class_310 client;
    private final class_2535 connection;

    public class_634(class_310 client, class_2535 connection) {
        this.client = client;
        this.connection = connection;
        connection.setListener(this);
    }

    public class_2535 connection() { return connection; }

    public void sendPacket(class_2596<?> packet) { connection.send(packet); }

    @Override
    public void handle(class_2596<?> packet) {
        // Only class_2658 packets reach ClientPlayNetworking; every other packet is dropped,
        // unlike the game's handler.
        if (packet instanceof class_2658 payload) ClientPlayNetworking.receive(client, this, payload);
    }

    @Override
    public void method_10839(class_2561 reason) { client.onDisconnected(); }
}
