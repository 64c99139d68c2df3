/*
 * Registers the mod's creative tab as a static initialiser. It lists the five mod items plus
 * vanilla crying obsidian and uses the singularity core as its icon. Calling the empty init()
 * loads the class and registers the tab.
 */
package com.ixvotec.registry;

import com.ixvotec.IxvoTec;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ModTab {
    private ModTab() {}

    /**
     * The icon and item lambdas run when the tab is displayed, not at registration, so ModItems is
     * read lazily.
     */
    public static final CreativeModeTab TAB = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            IxvoTec.id("mass_destruction"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mass_destruction"))
                    .icon(() -> new ItemStack(ModItems.SINGULARITY_CORE))
                    .displayItems((params, out) -> {
                        // Entries appear in this order; crying obsidian is included because portal
                        // frames are built from it.
                        out.accept(ModItems.ANNIHILATOR);
                        out.accept(ModItems.NOVA_ROD);
                        out.accept(ModItems.SINGULARITY_CORE);
                        out.accept(ModItems.STORM_CALLER);
                        out.accept(ModItems.RIFT_KEY);
                        out.accept(Items.CRYING_OBSIDIAN);
                    })
                    .build());

    public static void init() {}
}
