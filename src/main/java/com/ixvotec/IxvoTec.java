/*
 * Mod entry point: defines the mod's id namespace and the Rift dimension key. At start-up it runs
 * each registry's init, registers the debris payload for server-to-client play traffic, then sets
 * up Rift portals.
 */
package com.ixvotec;

import com.ixvotec.registry.ModBlocks;
import com.ixvotec.registry.ModEntities;
import com.ixvotec.registry.ModItems;
import com.ixvotec.registry.ModTab;
import com.ixvotec.world.RiftPortals;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class IxvoTec implements ModInitializer {

    public static final String MOD_ID = "mass_destruction";

    /** The Rift dimension. */
    public static final ResourceKey<Level> RIFT =
            ResourceKey.create(Registries.DIMENSION, id("the_rift"));

    /**
     * Builds ids in this mod's namespace, e.g. id("debris") gives mass_destruction:debris.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        ModBlocks.init();
        ModItems.init();
        ModEntities.init();
        ModTab.init();
        // Registering the type and codec here lets DebrisPayload.Batch send the payload and the
        // client decode it.
        PayloadTypeRegistry.clientboundPlay().register(
                DebrisPayload.TYPE, DebrisPayload.CODEC);
        RiftPortals.init();
    }
}
