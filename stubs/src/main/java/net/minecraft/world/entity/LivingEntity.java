/* Stand-in for Minecraft's LivingEntity: health and attributes. */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public class LivingEntity extends SimpleEntity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health = 20;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute gets an instance at its default value, where the game returns null for an
        // attribute the type lacks.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Attribute attribute) {
        return getAttribute(attribute).getValue();
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (!isAlive()) return false;
        health = Math.max(0, health - damage);
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " health " + health;
    }
}
