/* Stand-in for Minecraft's ClipContext: a ray with the block and fluid rules for Level.clip. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    public enum Block {
        /** Only blocks with collision stop the ray. */
        COLLIDER,
        /** Every non-air block stops the ray. */
        OUTLINE
    }

    public enum Fluid {
        NONE, ANY
    }
}
