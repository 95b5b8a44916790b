// Stand-in for Fabric API's ServerEntityEvents; written for this project, not Fabric code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public final class ServerEntityEvents {
    /** An entity left a server level (unloaded, discarded or killed; see its removal reason). */
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class, listeners ->
            (entity, world) -> {
                for (Unload listener : listeners) listener.onUnload(entity, world);
            });

    private ServerEntityEvents() {}

    @FunctionalInterface
    public interface Unload {
        void onUnload(class_1297 entity, class_3218 world);
    }
}
