/* Stand-in for Minecraft's falling block: takes the block out of the world, flies, and sets it down where it lands. */
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.SimpleEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends SimpleEntity {
    private BlockState blockState = Blocks.STONE.defaultBlockState();
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        e.blockState = state;
        e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (getY() < level().getMinY() || tickCount > 600) {
            discard();
        } else if (tickCount > 1 && getDeltaMovement().y == 0) {
            // Landed: the block goes back into the world where it came to rest, if there is room.
            BlockPos at = blockPosition();
            if (level().getBlockState(at).canBeReplaced()) level().setBlock(at, blockState, Block.UPDATE_ALL);
            discard();
        }
    }
}
