// Stand-in for Minecraft's DamageSource (net.minecraft.class_1282); written for this project, not Minecraft code.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {
    public class_1282(String name) { this(name, null); }
}
