package net.lordevio.petvault.item;

import net.minecraft.class_1792;

/**
 * Used on an untamed tameable animal or horse, it tames it for the player. The item only marks the
 * stack; PetInteractLogic does the taming when it sees this item in the main hand.
 */
public class GoldenBoneItem extends class_1792 {

    public GoldenBoneItem(class_1792.class_1793 properties) {
        super(properties);
    }
}
