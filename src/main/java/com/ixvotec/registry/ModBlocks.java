/*
 * Registers the rift portal block in the block registry as a static initialiser. Calling the empty
 * init() loads the class, which runs that registration.
 */
package com.ixvotec.registry;

import com.ixvotec.IxvoTec;
import com.ixvotec.block.RiftPortalBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {
    private ModBlocks() {}

    /**
     * Hardness -1 makes it impossible to mine, and the very large resistance withstands
     * explosions. No collision lets entities walk into it, IMMOVEABLE stops pistons, and light
     * level 12 applies to every state.
     */
    public static final Block RIFT_PORTAL = register("rift_portal",
            new RiftPortalBlock(props("rift_portal")
                    .noCollision()
                    .strength(-1.0f, 3_600_000f)
                    .sound(SoundType.GLASS)
                    .lightLevel(s -> 12)
                    .pushReaction(PushReaction.IMMOVEABLE)));

    private static BlockBehaviour.Properties props(String path) {
        // The same id is used here and in register, so the block's own key matches its registry
        // entry.
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, IxvoTec.id(path)));
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, IxvoTec.id(path), block);
    }

    /**
     * Empty on purpose: calling it is what triggers the static registration above.
     */
    public static void init() {}
}
