// Stand-in for Minecraft's SoundEvents (net.minecraft.class_3417): the sounds this mod plays, as plain
// records; written for this project, not Minecraft code.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14879 = new class_3414(new class_2960("standin.sound.store"));
    public static final class_3414 field_19344 = new class_3414(new class_2960("standin.sound.release"));
    public static final class_3414 field_14701 = new class_3414(new class_2960("standin.sound.refuse"));
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(null,
            new class_2960("standin.sound.acknowledge"), new class_3414(new class_2960("standin.sound.acknowledge")));

    private class_3417() {}
}
