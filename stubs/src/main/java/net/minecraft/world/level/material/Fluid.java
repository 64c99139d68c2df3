/* Stand-in for Minecraft's fluids: empty, water and lava. */
package net.minecraft.world.level.material;

public enum Fluid {
    EMPTY, WATER, LAVA;

    public final FluidState state = new FluidState(this);
}
