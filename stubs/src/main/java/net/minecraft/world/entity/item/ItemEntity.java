/* Stand-in for Minecraft's dropped item entity. */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SimpleEntity;
import net.minecraft.world.level.Level;

/**
 * Holds no item stack, unlike Minecraft's.
 */
public class ItemEntity extends SimpleEntity {
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }
}
