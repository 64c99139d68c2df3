/* Stand-in for Minecraft's save-data writer; the stand-in world saves nothing. */
package net.minecraft.world.level.storage;

public interface ValueOutput {
}
