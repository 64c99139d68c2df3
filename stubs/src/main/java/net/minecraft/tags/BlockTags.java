/* Stand-in for Minecraft's block tags, holding the stand-in's own blocks. */
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    private BlockTags() {}

    /**
     * Each tag holds one block, where the game's tags list many.
     */
    public static final TagKey<Block> LEAVES = new TagKey<Block>("leaves").with(Blocks.OAK_LEAVES);
    public static final TagKey<Block> FLOWERS = new TagKey<Block>("flowers").with(Blocks.POPPY);
    public static final TagKey<Block> SAPLINGS = new TagKey<Block>("saplings").with(Blocks.OAK_SAPLING);
    public static final TagKey<Block> SAND = new TagKey<Block>("sand").with(Blocks.SAND);
    public static final TagKey<Block> FIRE = new TagKey<Block>("fire").with(Blocks.FIRE);
    public static final TagKey<Block> IMPERMEABLE = new TagKey<Block>("impermeable").with(Blocks.GLASS);
}
