// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.class_746); written for this project.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(class_310 client, class_638 world, GameProfile profile) { super(world, profile); }
}
