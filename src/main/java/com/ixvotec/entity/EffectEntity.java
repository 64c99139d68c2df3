/*
 * Gives timed effect entities a shared clock: begin stores the game time of the first tick in the
 * synced START value, and age turns it into elapsed ticks on both server and client, falling back
 * to tickCount until the value is set, so the first tick has age 0. It also holds the owner and a
 * block-breaking switch for subclasses, and turns off physics, gravity, damage, picking and
 * pushing.
 */
package com.ixvotec.entity;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Base for the Annihilator-class effects: timed entities without physics or gravity that cannot
 * be damaged, picked or pushed, and render from far away.
 */
public abstract class EffectEntity extends Entity {

    /**
     * Long.MIN_VALUE marks an unset start, as defined in defineSynchedData and checked in age.
     */
    private static final EntityDataAccessor<Long> START =
        SynchedEntityData.defineId(EffectEntity.class, EntityDataSerializers.LONG);

    protected @Nullable Entity owner;
    /**
     * Filled from owner in begin; isOwnedBy compares by this UUID rather than by the entity
     * reference.
     */
    protected @Nullable UUID ownerId;
    protected boolean breaksBlocks = true;

    protected EffectEntity(EntityType<? extends EffectEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Sets the owner and block breaking, and records the start time. */
    protected void begin(@Nullable Entity owner, boolean breaksBlocks) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
        this.breaksBlocks = breaksBlocks;
        // Until begin runs, START stays unset and age counts tickCount instead of game time. The
        // first tick comes one game tick after begin, so that tick is stored and has age 0.
        this.entityData.set(START, level().getGameTime() + 1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(START, Long.MIN_VALUE);
    }

    /** Ticks since the first tick, from the synced start; falls back to tickCount while unset. */
    public float age(float partialTick) {
        long start = this.entityData.get(START);
        // tickCount is already 1 on the first tick.
        if (start == Long.MIN_VALUE) return this.tickCount - 1 + partialTick;
        // Example: started at game time 1000, now 1030 with partial 0.5, gives 30.5.
        return level().getGameTime() - start + partialTick;
    }

    public @Nullable Entity owner() {
        return owner;
    }

    public boolean isOwnedBy(Entity e) {
        return ownerId != null && ownerId.equals(e.getUUID());
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compared against a squared distance: with view scale 1 the effect renders within 320
        // blocks.
        double size = 320.0 * getViewScale();
        return distance < size * size;
    }

    /** Effects cannot be damaged. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Nothing extra is written or read here, so owner, ownerId and breaksBlocks are not part of
     * the entity's save data.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
