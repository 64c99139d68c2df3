/* Stand-in for Minecraft's lightning bolt: lives a few ticks; visual-only bolts do nothing else. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends SimpleEntity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 8) discard();
    }
}
