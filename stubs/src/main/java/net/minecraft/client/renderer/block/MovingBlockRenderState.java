/* Stand-in for Minecraft's moving block render state; biome and lighting are opaque values of the stand-in's client level. */
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class MovingBlockRenderState {
    public BlockState blockState;
    public BlockPos blockPos;
    public BlockPos randomSeedPos;
    public Object biome;
    public Object cardinalLighting;
    public Object lightEngine;
}
