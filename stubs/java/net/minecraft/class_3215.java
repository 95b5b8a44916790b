// Stand-in for Minecraft's ServerChunkManager (net.minecraft.class_3215): it only holds chunk tickets;
// the level loads the chunks they cover. Written for this project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3215 {
    /** One ticket: chunks within radius of pos stay loaded. */
    public record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument) {
        public boolean covers(class_1923 chunk) {
            return Math.abs(chunk.x() - pos.x()) <= radius && Math.abs(chunk.z() - pos.z()) <= radius;
        }
    }

    private final List<Ticket> tickets = new ArrayList<>();

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.add(new Ticket(type, pos, radius, argument));
    }

    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.remove(new Ticket(type, pos, radius, argument));
    }

    public List<Ticket> tickets() { return List.copyOf(tickets); }
}
