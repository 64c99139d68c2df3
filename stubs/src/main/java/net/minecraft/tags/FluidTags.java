/* Stand-in for Minecraft's fluid tags. */
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {}

    /**
     * Holds one fluid per tag here.
     */
    public static final TagKey<Fluid> WATER = new TagKey<Fluid>("water").with(Fluid.WATER);
    public static final TagKey<Fluid> LAVA = new TagKey<Fluid>("lava").with(Fluid.LAVA);
}
