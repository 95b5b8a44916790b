package net.lordevio.petvault.gametest;

import java.util.ArrayList;
import java.util.List;

import net.lordevio.petvault.ModTags;
import net.minecraft.class_1299;
import net.minecraft.class_7923;

/**
 * Checks that the default mobs carry the {@link net.lordevio.petvault.ModTags#AUTO_RIDEABLE} data tag.
 */
public final class TagChecks {
    /** Default mobs expected to carry the {@link net.lordevio.petvault.ModTags#AUTO_RIDEABLE} data tag. */
    public static final List<class_1299<?>> EXPECTED_AUTO_RIDEABLE = List.of(
            class_1299.field_6139,
            class_1299.field_6067,
            class_1299.field_6057,
            class_1299.field_6075,
            class_1299.field_6048,
            class_1299.field_40116,
            class_1299.field_6074,
            class_1299.field_17714,
            class_1299.field_6093,
            class_1299.field_23214);

    private TagChecks() {
    }

    /** The expected default auto-rideable mobs that are missing the {@link net.lordevio.petvault.ModTags#AUTO_RIDEABLE} tag (empty when all are present). */
    public static List<String> missingAutoRideable() {
        List<String> missing = new ArrayList<>();
        // Walks the list in order, so the result keeps that order and is empty only when every
        // listed type carries the tag.
        for (class_1299<?> type : EXPECTED_AUTO_RIDEABLE) {
            if (!type.method_40124().method_40220(ModTags.AUTO_RIDEABLE)) {
                // A missing type is reported by the id string looked up from
                // class_7923.field_41177, not by the type object.
                missing.add(class_7923.field_41177.method_10221(type).toString());
            }
        }
        return missing;
    }
}
