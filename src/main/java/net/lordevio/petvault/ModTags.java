package net.lordevio.petvault;

import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/** Defines the custom entity type tags for PetVault. */
public final class ModTags {

    /**
     * All three tags use the pet_vault namespace in the entity type registry. Their contents come
     * from data pack files under data/pet_vault/tags/entity_type/, named after each tag's path.
     */
    private ModTags() {}

    /**
     * Entity types excluded from PetVault.
     * Defined in {@code data/pet_vault/tags/entity_type/excluded.json}.
     */
    public static final class_6862<class_1299<?>> EXCLUDED =
            class_6862.method_40092(class_7924.field_41266,
                    new class_2960("pet_vault", "excluded"));

    /**
     * Entity types treated as auto-rideable.
     */
    public static final class_6862<class_1299<?>> AUTO_RIDEABLE =
            class_6862.method_40092(class_7924.field_41266,
                    new class_2960("pet_vault", "auto_rideable"));

    /**
     * Entity types that can be stored in the vault.
     * Defined in {@code data/pet_vault/tags/entity_type/storable.json}.
     */
    public static final class_6862<class_1299<?>> STORABLE =
            class_6862.method_40092(class_7924.field_41266,
                    new class_2960("pet_vault", "storable"));
}
