/* Stand-in for Minecraft's fire: it stays only on top of a solid block. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    public static BlockState getState(Level level, BlockPos pos) {
        // Always plain fire in this stub; Minecraft gives soul fire above soul fire base blocks
        // such as soul soil.
        return Blocks.FIRE.defaultBlockState();
    }

    @Override
    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        Block below = level.getBlockState(pos.below()).getBlock();
        return below.properties().hasCollision && !below.properties().air;
    }
}
