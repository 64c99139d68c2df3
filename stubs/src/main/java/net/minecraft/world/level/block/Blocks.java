/* Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in world name, with plain hardness values. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluid;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = solid("stone", 1.5f, 6f);
    public static final Block DEEPSLATE = solid("deepslate", 3f, 6f);
    public static final Block BEDROCK = solid("bedrock", -1f, 3_600_000f);
    public static final Block DIRT = solid("dirt", 0.5f, 0.5f);
    public static final Block GRASS_BLOCK = solid("grass_block", 0.6f, 0.6f);
    public static final Block COARSE_DIRT = solid("coarse_dirt", 0.5f, 0.5f);
    public static final Block ROOTED_DIRT = solid("rooted_dirt", 0.5f, 0.5f);
    public static final Block PODZOL = solid("podzol", 0.5f, 0.5f);
    public static final Block MYCELIUM = solid("mycelium", 0.6f, 0.6f);
    public static final Block SAND = solid("sand", 0.5f, 0.5f);
    /**
     * Every block here keeps the stone sound type, including glass, which sounds as glass in
     * Minecraft.
     */
    public static final Block GLASS = solid("glass", 0.3f, 0.3f);
    public static final Block GLASS_PANE = solid("glass_pane", 0.3f, 0.3f);
    public static final Block OBSIDIAN = solid("obsidian", 50f, 1200f);
    public static final Block CRYING_OBSIDIAN = solid("crying_obsidian", 50f, 1200f);
    public static final Block AMETHYST_BLOCK = solid("amethyst_block", 1.5f, 1.5f);
    public static final Block CALCITE = solid("calcite", 0.75f, 0.75f);
    public static final Block TUFF = solid("tuff", 1.5f, 6f);
    public static final Block MAGMA_BLOCK = solid("magma_block", 0.5f, 0.5f);
    public static final Block BLACKSTONE = solid("blackstone", 1.5f, 6f);
    public static final Block BASALT = solid("basalt", 1.25f, 4.2f);
    public static final Block SMOOTH_BASALT = solid("smooth_basalt", 1.25f, 4.2f);
    public static final Block OAK_LEAVES = solid("oak_leaves", 0.2f, 0.2f);
    public static final Block SNOW = plant("snow");
    public static final Block SHORT_GRASS = plant("short_grass");
    public static final Block TALL_GRASS = plant("tall_grass");
    public static final Block FERN = plant("fern");
    public static final Block POPPY = plant("poppy");
    public static final Block OAK_SAPLING = plant("oak_sapling");
    /**
     * Fire gives off no light in this stub; in Minecraft it has light level 15.
     */
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().noCollision().replaceable()));
    /**
     * Water and lava get hardness -1 here, where Minecraft gives them 100; the resistance of 100
     * matches.
     */
    public static final Block WATER = register("water", new Block(Properties.of().liquid(Fluid.WATER).strength(-1f, 100f)));
    public static final Block LAVA = register("lava", new Block(Properties.of().liquid(Fluid.LAVA).strength(-1f, 100f)));

    private static Block solid(String id, float hardness, float resistance) {
        return register(id, new Block(Properties.of().strength(hardness, resistance)));
    }

    private static Block plant(String id) {
        return register(id, new Block(Properties.of().noCollision().replaceable()));
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.parse(id), block);
    }
}
