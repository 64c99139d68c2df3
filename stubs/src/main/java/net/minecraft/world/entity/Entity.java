/* Stand-in for Minecraft's Entity: position, motion, box, synced data, fire, and portal contact; plain physics. */
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed, noGravity;
    public boolean noPhysics;
    public boolean needsSync;
    public int tickCount;
    public double fallDistance;
    protected int remainingFireTicks;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private @Nullable Portal portal;
    private @Nullable BlockPos portalPos;
    private boolean wasInPortal;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Every entity gains 0.08 downward speed a tick unless noGravity is set, while the game's
        // gravity depends on the entity's type.
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.08, 0);
        if (deltaMovement.lengthSqr() > 1.0E-7) move();
    }

    /** Moves by the motion; without noPhysics, a solid block under the new feet stops the fall on its top. */
    private void move() {
        double nx = x + deltaMovement.x, ny = y + deltaMovement.y, nz = z + deltaMovement.z;
        // Only the block at the new feet is checked, and only when falling; unlike the game,
        // walls, ceilings and the rest of the box never block movement.
        if (!noPhysics && deltaMovement.y < 0 && level.getBlockState(BlockPos.containing(nx, ny, nz)).getBlock().properties().hasCollision) {
            ny = Mth.floor(ny) + 1;
            deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
            fallDistance = 0;
        } else {
            deltaMovement = deltaMovement.scale(0.98);
        }
        setPos(nx, ny, nz);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void resetFallDistance() { fallDistance = 0; }
    public void setNoGravity(boolean value) { noGravity = value; }
    public float getBbHeight() { return type.getHeight(); }
    public double getViewScale() { return 1.0; }
    public boolean isPickable() { return true; }
    public boolean isPushable() { return true; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public SynchedEntityData getEntityData() { return entityData; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public Vec3 getEyePosition() {
        // Eye height is 0.85 of the box height for every type, so a player's comes to 1.53, where
        // the game's standing player has 1.62.
        return new Vec3(x, y + type.getHeight() * 0.85, z);
    }

    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, x), Mth.lerp(partial, yo, y) + type.getHeight() * 0.85, Mth.lerp(partial, zo, z));
    }

    /** The unit vector the entity faces, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** Turns to face a point, the inverse of getLookAngle. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        setRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) Math.toDegrees(-Math.atan2(d.y, d.horizontalDistance())));
    }

    public double distanceToSqr(Entity e) {
        return position().distanceToSqr(e.position());
    }

    public Entity getRootVehicle() {
        // Nothing rides anything here, so each entity is its own root; the game walks up the chain
        // of vehicles.
        return this;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 64 * 64;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    /** Set by a portal block the entity stands in; the level then calls handlePortal. */
    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        this.portal = portal;
        this.portalPos = pos.immutable();
    }

    /** Travels when the entity has stepped into a portal this tick; standing on in one it arrived in does nothing. */
    public void handlePortal() {
        Portal entered = portal;
        BlockPos at = portalPos;
        portal = null;
        // Travel starts on the first tick of contact, without the game's portal wait or cooldown.
        boolean fresh = entered != null && !wasInPortal;
        wasInPortal = entered != null;
        if (fresh && level instanceof ServerLevel server) {
            TeleportTransition t = entered.getPortalDestination(server, this, at);
            if (t != null) teleport(t);
        }
    }

    public void teleport(TeleportTransition t) {
        // Changing level moves this same object, where the game copies a non-player entity into
        // the new level and removes the old one.
        if (t.newLevel() != level) {
            level.removeEntity(this);
            level = t.newLevel();
            level.addFreshEntity(this);
        }
        snapTo(t.position().x, t.position().y, t.position().z);
        deltaMovement = t.deltaMovement();
        setRot(t.yRot(), t.xRot());
        t.postTeleportTransition().onTransition(this);
    }

    @Override
    public String toString() {
        return type + "#" + id + " at " + position();
    }
}
