/* Stand-in for Minecraft's experience orb. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Carries no experience here.
 */
public class ExperienceOrb extends SimpleEntity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }
}
