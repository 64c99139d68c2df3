/* Stand-in for Minecraft's FluidState. */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tag.contains(fluid);
    }
}
