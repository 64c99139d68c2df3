/* Stand-in for Minecraft's save-data reader; the stand-in world saves nothing. */
package net.minecraft.world.level.storage;

public interface ValueInput {
}
