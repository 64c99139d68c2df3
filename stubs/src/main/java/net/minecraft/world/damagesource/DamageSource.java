/* Stand-in for Minecraft's DamageSource. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * The type is plain text here.
 */
public record DamageSource(String type, @Nullable Entity direct, @Nullable Entity causing) {
}
