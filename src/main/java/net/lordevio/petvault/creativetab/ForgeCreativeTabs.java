/*
 * Declares the mod's single creative inventory tab through a Forge deferred register. The builder
 * chain receives a translatable component, an icon supplier that makes a pet necklace stack, and a
 * lambda that adds five mod items to the tab's output. register must attach the deferred register
 * to the mod event bus during mod construction, or the tab is never created.
 */
package net.lordevio.petvault.creativetab;

import net.lordevio.petvault.item.ForgeModItems;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ForgeCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "pet_vault");

    public static final RegistryObject<CreativeModeTab> PET_VAULT_TAB =
            TABS.register("pet_vault", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.pet_vault.main"))
                    .m_257737_(() -> new ItemStack(ForgeModItems.PET_NECKLACE.get()))
                    .m_257501_((params, output) -> {
                        // Each item lookup runs inside this lambda, so it happens when the builder
                        // invokes it, not at class load.
                        output.m_246326_(ForgeModItems.PET_NECKLACE.get());
                        output.m_246326_(ForgeModItems.SOUL_CRYSTAL.get());
                        output.m_246326_(ForgeModItems.LIFE_CRYSTAL.get());
                        output.m_246326_(ForgeModItems.KEEPERS_MAGNIFIER.get());
                        output.m_246326_(ForgeModItems.GOLDEN_BONE.get());
                    })
                    .m_257652_());

    public static void register(IEventBus modEventBus) {
        // Without this call the deferred entry is never registered, and PET_VAULT_TAB.get() fails.
        TABS.register(modEventBus);
    }
    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {}
}
