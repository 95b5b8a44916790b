/*
 * Registers the mod's per-player data attachments under the pet_vault namespace: the stored pet
 * list, a logout timestamp, two unlock flags and a session-only cooldown map. Each supplier
 * resolves only after register has hooked the deferred register onto the mod event bus. The
 * serialize predicates keep default values out of saved data.
 */
package net.lordevio.petvault.attachment;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "pet_vault");

    /**
     * Saved only when the list is non-empty, under the "entries" field, and carried over to the
     * respawned player by copyOnDeath, so stored pets survive death.
     */
    public static final Supplier<AttachmentType<List<PetEntry>>> PETS = ATTACHMENT_TYPES.register(
            "pets", () -> AttachmentType.builder(() -> new ArrayList<PetEntry>())
                    .serialize(PetEntry.CODEC.codec().listOf().fieldOf("entries"), list -> !list.isEmpty())
                    .copyOnDeath().build()
    );

    /**
     * Written only when positive, so the default 0 is never saved; it has no copyOnDeath, so a
     * respawned player starts again from 0.
     */
    public static final Supplier<AttachmentType<Long>> LOGOUT_TIME = ATTACHMENT_TYPES.register(
            "logout_time", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG.fieldOf("v"), t -> t > 0L)
                    .build()
    );

    /**
     * Persisted only while true and kept across death; a false flag leaves no saved entry.
     */
    public static final Supplier<AttachmentType<Boolean>> REVIVE_UNLOCKED = ATTACHMENT_TYPES.register(
            "revive_unlocked", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("v"), b -> b)
                    .copyOnDeath().build()
    );

    public static final Supplier<AttachmentType<Boolean>> HEALING_UNLOCKED = ATTACHMENT_TYPES.register(
            "healing_unlocked", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL.fieldOf("v"), b -> b)
                    .copyOnDeath().build()
    );

    // Not serialized: cooldowns only live for the current session.
    public static final Supplier<AttachmentType<Map<UUID, long[]>>> PET_COOLDOWNS = ATTACHMENT_TYPES.register(
            "pet_cooldowns", () -> AttachmentType.<Map<UUID, long[]>>builder(() -> new HashMap<>())
                    .build()
    );

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
