/*
 * Declares the mod's single creative tab, registered as pet_vault:main once register is called
 * with the mod event bus. Its title comes from a translation key and it lists the five mod items.
 */
package net.lordevio.petvault.creativetab;

import net.lordevio.petvault.item.ModItems;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "pet_vault");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PET_VAULT_TAB =
            CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pet_vault.main"))
                    .icon(() -> ModItems.PET_NECKLACE.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The order of accept calls sets the order items appear in the tab.
                        output.accept(ModItems.PET_NECKLACE.get());
                        output.accept(ModItems.SOUL_CRYSTAL.get());
                        output.accept(ModItems.LIFE_CRYSTAL.get());
                        output.accept(ModItems.KEEPERS_MAGNIFIER.get());
                        output.accept(ModItems.GOLDEN_BONE.get());
                    })
                    .build());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
