// Stand-in for Minecraft's ClientConnection (net.minecraft.class_2535): an in-process connection whose
// packets go straight to the listener at the other end; written for this project, not Minecraft code.
package net.minecraft;

public class class_2535 {
    private final class_2598 side;
    private class_2535 peer;
    private class_2547 listener;
    private boolean open = true;

    public class_2535(class_2598 side) { this.side = side; }

    /** A server end and a client end joined to each other: [server, client]. */
    public static class_2535[] connectLocal() {
        class_2535 server = new class_2535(class_2598.field_11941);
        class_2535 client = new class_2535(class_2598.field_11942);
        server.peer = client;
        client.peer = server;
        return new class_2535[]{server, client};
    }

    public class_2598 side() { return side; }
    public void setListener(class_2547 listener) { this.listener = listener; }

    /** Sends to the other end; a connection with no other end drops the packet. */
    public void send(class_2596<?> packet) {
        if (open && peer != null && peer.open && peer.listener != null) peer.listener.handle(packet);
    }

    /** Closes both ends; each end's listener hears of it once. */
    public void disconnect(class_2561 reason) {
        if (!open) return;
        open = false;
        if (listener != null) listener.method_10839(reason);
        if (peer != null) peer.disconnect(reason);
    }
}
