package net.lordevio.petvault.attachment;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;

/**
 * Attachment types for player data. The persistent ones are saved under their identifiers, so
 * renaming a path leaves existing saved values unread.
 */
public final class FabricAttachments {

    /** Stored pets per player. Persisted and copied on death. */
    public static final AttachmentType<List<PetEntry>> PETS = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pet_vault", "pets"),
            b -> b.persistent(PetEntry.CODEC.codec().listOf())
                    .copyOnDeath()
                    .initializer(ArrayList::new)
    );

    /** Whether the player has unlocked Revival. Persisted and copied on death. */
    public static final AttachmentType<Boolean> REVIVE_UNLOCKED = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pet_vault", "revive_unlocked"),
            b -> b.persistent(Codec.BOOL).copyOnDeath().initializer(() -> false)
    );

    /** Whether the player has unlocked Healing. Persisted and copied on death. */
    public static final AttachmentType<Boolean> HEALING_UNLOCKED = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pet_vault", "healing_unlocked"),
            b -> b.persistent(Codec.BOOL).copyOnDeath().initializer(() -> false)
    );

    /** Time when the player logged out. 0 means unset. */
    public static final AttachmentType<Long> LOGOUT_TIME = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pet_vault", "logout_time"),
            b -> b.persistent(Codec.LONG).initializer(() -> 0L)
    );

    /** Per-pet cooldowns: pet uuid → cooldown values.
     *  Kept in memory only; neither persisted nor copied on death. */
    public static final AttachmentType<Map<UUID, long[]>> PET_COOLDOWNS = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pet_vault", "pet_cooldowns"),
            b -> b.initializer(HashMap::new)
    );

    /**
     * Empty on purpose: calling it loads this class, which runs the static initializers and so
     * registers every attachment type above before any of them is used.
     */
    public static void init() {}

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private FabricAttachments() {}
}
