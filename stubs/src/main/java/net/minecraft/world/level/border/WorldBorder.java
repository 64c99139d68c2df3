/* Stand-in for Minecraft's world border: a square around the origin. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * The border's center stays fixed at the origin in this stub, whereas Minecraft's border can be
 * moved.
 */
public class WorldBorder {
    private double size = 59_999_968;

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() >= -half && pos.getX() < half && pos.getZ() >= -half && pos.getZ() < half;
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        double half = size / 2;
        return BlockPos.containing(Mth.clamp(x, -half, half - 1), y, Mth.clamp(z, -half, half - 1));
    }
}
