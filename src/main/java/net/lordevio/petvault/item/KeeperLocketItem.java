/*
 * Item whose only behaviour beyond the base class is its tooltip. The tooltip has two translated
 * lines: a styled lore line and a hint line built around the key named key.pet_vault.open_locket.
 */
package net.lordevio.petvault.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class KeeperLocketItem extends class_1792 {

    public KeeperLocketItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level,
                          List<class_2561> tooltipComponents,
                          class_1836 flag) {
        tooltipComponents.add(
                class_2561.method_43471("item.pet_vault.pet_necklace.tooltip.lore")
                        .method_27695(class_124.field_1076, class_124.field_1056));
        // The inner component for key.pet_vault.open_locket gets its own formatting before it is
        // passed as the template argument. The outer line's formatting is applied separately, so
        // the key text is styled differently from the words around it.
        tooltipComponents.add(
                class_2561.method_43469("item.pet_vault.pet_necklace.tooltip.keybind",
                        class_2561.method_43472("key.pet_vault.open_locket")
                                .method_27661()
                                .method_27695(class_124.field_1054, class_124.field_1067))
                        .method_27692(class_124.field_1080));
    }
}
