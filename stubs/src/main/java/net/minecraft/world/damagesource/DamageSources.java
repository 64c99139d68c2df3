/* Stand-in for Minecraft's DamageSources. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public final class DamageSources {
    /**
     * Returns a new source on each call, where the game hands out one cached instance.
     */
    public DamageSource magic() { return new DamageSource("magic", null, null); }
    public DamageSource flyIntoWall() { return new DamageSource("fly_into_wall", null, null); }
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) { return new DamageSource("explosion", direct, causing); }
}
