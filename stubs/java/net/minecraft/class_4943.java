// Stand-in for Minecraft's Models (net.minecraft.class_4943): the model templates used here;
// written for this project, not Minecraft code.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public final class class_4943 {
    /** A flat item drawn from one texture ("item/generated" with layer0). */
    public static final class_4942 field_22938 =
            new class_4942(Optional.of(new class_2960("minecraft", "item/generated")), List.of("layer0"));

    private class_4943() {}
}
