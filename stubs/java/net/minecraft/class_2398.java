// Stand-in for Minecraft's ParticleTypes (net.minecraft.class_2398): the particles this mod shows, as
// plain records; written for this project, not Minecraft code.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11214 = new class_2400(new class_2960("standin.particle.store"));
    public static final class_2400 field_23190 = new class_2400(new class_2960("standin.particle.release"));

    private class_2398() {}
}
