/*
 * A tornado entity whose life runs through phases set by its age: gathering, a slam as the funnel
 * comes down, churning, and a fade after lift-off. Two synced values carry the state to clients:
 * LIFT_AT holds the lift-off age and KIND holds the element. down() and storm() turn these into
 * 0..1 envelopes. On the server, each tick checks the lifespan, plays timed sounds and strikes
 * once at touchdown. While the funnel is more than half down, it also steers, moves entities,
 * optionally breaks blocks, re-senses its kind every tenth tick and flushes the debris batch.
 * Clients only spawn particles from the same envelopes.
 */
package com.ixvotec.entity;

import com.ixvotec.DebrisPayload;
import com.ixvotec.Wreck;
import com.ixvotec.registry.ModEntities;
import com.ixvotec.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A tornado that gathers, touches down, churns for a while and lifts off. While the owner
 *  holds the storm caller it follows their aim; otherwise it wanders. Its kind (wind, fire
 *  or water) follows what lies beneath it. */
public class TornadoEntity extends EffectEntity {

    /**
     * Phase lengths are compared against age(); GATHER is how long the funnel forms before the
     * slam starts.
     */
    public static final int GATHER = 50;
    /** Ticks from the end of gathering until the funnel is fully down. */
    public static final int SLAM = 8;
    /**
     * Age at which a tornado that has not been dismissed dismisses itself: 32 * 20 = 640.
     */
    public static final int LIFE = 32 * 20;
    /**
     * Length of the lift-off fade. down() reaches 0 at LIFT after liftAt, storm() reaches 0 at 1.5
     * * LIFT after it, and the entity is discarded at 48 after it.
     */
    public static final int LIFT = 30;
    /**
     * The funnel radius grows linearly from R0 at the base to R1 at HEIGHT, so at half height r =
     * 2.6 + 10.4 * 0.5 = 7.8.
     */
    public static final float HEIGHT = 46f, R0 = 2.6f, R1 = 13f;
    /**
     * Horizontal range of swirl, widened per entity by half the local funnel radius.
     */
    public static final double REACH = 17.0;
    /**
     * Values stored in KIND.
     */
    public static final int KIND_WIND = 0, KIND_FIRE = 1, KIND_WATER = 2;

    /**
     * Age at which lift-off began, or -1 until dismissed. It is synced so clients compute the same
     * fade.
     */
    private static final EntityDataAccessor<Integer> LIFT_AT =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);

    /**
     * Collects the non-light blocks torn this tick; tick flushes it after tear.
     */
    private final DebrisPayload.Batch batch = new DebrisPayload.Batch();
    /**
     * Current wander target; null until steer first needs one.
     */
    private @Nullable Vec3 wander;
    /**
     * Horizontal step applied each steer call, eased toward the aim.
     */
    private Vec3 velocity = Vec3.ZERO;
    /**
     * Countdown that keeps the fire kind after heat was last sensed; sense lowers it by 10 per
     * call.
     */
    private int fireTicks;

    public TornadoEntity(EntityType<? extends TornadoEntity> type, Level level) { super(type, level); }

    public TornadoEntity(Level level, Vec3 at, @Nullable Entity owner, boolean breaksBlocks) {
        this(ModEntities.TORNADO, level);
        snapTo(at.x, at.y, at.z);
        begin(owner, breaksBlocks);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LIFT_AT, -1);
        builder.define(KIND, KIND_WIND);
    }

    public int liftAt() { return entityData.get(LIFT_AT); }
    public int kind() { return entityData.get(KIND); }
    /**
     * Takes effect only once. It is clamped to at least GATHER + SLAM = 58, so a tornado dismissed
     * at age 20 lifts at 58, after the funnel is fully down.
     */
    public void dismiss() { if (liftAt() < 0) entityData.set(LIFT_AT, Math.max(GATHER + SLAM, (int) age(0))); }

    /** 0 while gathering, rising to 1 over the slam, and falling back to 0 after lift-off. */
    public float down(float partial) {
        float t = age(partial);
        if (t < GATHER) return 0;
        // Example: at t = 54, d = (54 - 50) / 8 = 0.5.
        float d = Math.min(1, (t - GATHER) / SLAM);
        int lift = liftAt();
        // Example with liftAt 100: at t = 115, d = 1 - 15 / 30 = 0.5; by t = 130 it is 0.
        if (lift >= 0) d *= 1 - Mth.clamp((t - lift) / LIFT, 0, 1);
        return d;
    }

    /** Ramps up to 1 over the first 40 ticks and fades out a little after lift-off. */
    public float storm(float partial) {
        float t = age(partial);
        float s = Math.min(1, t / 40f);
        int lift = liftAt();
        // The fade starts LIFT / 2 = 15 after lift-off. With lift at 100, s is 0.5 at t = 130 and
        // 0 from t = 145, before the discard after 148.
        if (lift >= 0) s *= 1 - Mth.clamp((t - lift - LIFT / 2f) / LIFT, 0, 1);
        return s;
    }

    /**
     * True only once the slam is complete and before the lift-off fade has dropped below 0.99.
     */
    public boolean live() { return down(0) > 0.99f; }

    @Override
    public void tick() {
        super.tick();
        float t = age(0);
        if (level().isClientSide()) { clientTick(t); return; }

        ServerLevel level = (ServerLevel) level();
        int ti = (int) t;
        if (liftAt() < 0 && ti >= LIFE) dismiss();
        // Discard comes 48 after lift-off, once down() has already reached 0.
        if (liftAt() >= 0 && t > liftAt() + 48f) { discard(); return; }

        // ti is the truncated age, so these opening sounds play only while the age is below 1.
        if (ti == 0) {
            Wreck.sound(level, position(), SoundEvents.ELYTRA_FLYING, 4, 0.4f);
            Wreck.sound(level, position().add(0, 30, 0), SoundEvents.LIGHTNING_BOLT_THUNDER, 6, 0.4f);
        }
        // The touchdown strike runs only while the truncated age equals GATHER.
        if (ti == GATHER) strike(level);
        if (ti >= GATHER) {
            // The three periods (38, 23, 90) mostly fall on different ticks. Thunder on ti % 90 ==
            // 40 first plays at 130, since 40 is below GATHER.
            if (ti % 38 == 0) Wreck.sound(level, position(), SoundEvents.ELYTRA_FLYING, 8, 0.35f + random.nextFloat() * 0.1f);
            if (ti % 23 == 0) Wreck.sound(level, position(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(), 6, 0.4f);
            if (ti % 90 == 40) Wreck.sound(level, position().add(0, 40, 0), SoundEvents.LIGHTNING_BOLT_THUNDER, 8, 0.5f + random.nextFloat() * 0.3f);
        }

        float down = down(0);
        // The active window runs from halfway through the slam (t > 54) until the lift-off fade
        // passes half (15 after liftAt).
        if (down > 0.5f) {
            steer(level);
            swirl(level, down);
            if (breaksBlocks) tear(level, down);
            // The 10-tick spacing here matches the 10-tick decrement of fireTicks inside sense.
            if (ti % 10 == 0) sense(level);
            // Flushed after tear so the batch holds this tick's blocks.
            batch.flush(this);
        }
    }

    private void strike(ServerLevel level) {
        // A visual-only bolt and bursts mark the touchdown.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        // create can return null, in which case only the sounds and the push happen.
        if (bolt != null) { bolt.snapTo(getX(), getY(), getZ()); bolt.setVisualOnly(true); level.addFreshEntity(bolt); }
        Wreck.sound(level, position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 8, 0.6f);
        Wreck.sound(level, position(), SoundEvents.WIND_CHARGE_BURST.value(), 8, 0.4f);
        // Touchdown burst: everything nearby is pushed outward and up.
        for (Entity e : Wreck.victims(level, this, position(), 10.0, 6, owner, true)) {
            Vec3 off = e.position().subtract(position());
            Vec3 flat = new Vec3(off.x, 0, off.z);
            // An entity straight above the centre has no horizontal offset, so it is pushed along
            // +x rather than normalising a zero vector.
            Vec3 away = flat.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : flat.normalize();
            Wreck.push(e, away.scale(1.2).add(0, 0.6, 0));
        }
    }

    /** Heads for where the owner aims while they hold the storm caller nearby; otherwise
     *  drifts toward random points around itself. */
    private void steer(ServerLevel level) {
        Vec3 want = null;
        // Owner control needs a living player in the same level, within 140 blocks (compared
        // squared), holding the storm caller in either hand.
        if (owner instanceof Player p && p.isAlive() && p.level() == level && p.distanceToSqr(this) < 140 * 140
                && (p.getMainHandItem().is(ModItems.STORM_CALLER) || p.getOffhandItem().is(ModItems.STORM_CALLER))) {
            Vec3 eye = p.getEyePosition();
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(p.getLookAngle().scale(120)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, p));
            // The look ray reaches 120 blocks. A miss leaves want null, so the tornado wanders
            // instead.
            if (hit.getType() != HitResult.Type.MISS) want = hit.getLocation();
        }
        if (want == null) {
            // A fresh wander target every 90 ticks, or once the current one is reached.
            if (wander == null || tickCount % 90 == 0 || wander.distanceToSqr(position()) < 4) {
                double a = random.nextDouble() * Math.PI * 2;
                // The new target lies 14 blocks away in a random direction at the current height.
                // It is replaced when within 2 blocks (squared distance under 4).
                wander = position().add(Math.cos(a) * 14, 0, Math.sin(a) * 14);
            }
            want = wander;
        }
        Vec3 to = new Vec3(want.x - getX(), 0, want.z - getZ());
        double d = to.length();
        // Speed is 0.05 per block of distance, capped at 0.36. At d = 4 it is 0.2; from d = 7.2 on
        // it is 0.36. Under 1 block the aim is zero, so the tornado coasts to a stop.
        Vec3 aim = d < 1.0 ? Vec3.ZERO : to.scale(Math.min(0.36, d * 0.05) / d);
        // Inertia: the velocity eases toward the aim instead of turning at once.
        velocity = velocity.lerp(aim, 0.08);
        double nx = getX() + velocity.x, nz = getZ() + velocity.z;
        // Settle toward the surface below; keep the current height if none is found.
        BlockPos top = Wreck.surface(level, Mth.floor(nx), Mth.floor(getY()) + 8, Mth.floor(nz), 40);
        double ny = top == null ? getY() : top.getY() + 1.0;
        // Height moves a quarter of the way toward one block above the surface each call,
        // smoothing steps in the terrain.
        setPos(nx, Mth.lerp(0.25, getY(), ny), nz);
    }

    /** Picks the kind from the blocks around the base: lava, fire or magma make it a fire
     *  tornado for a while, plenty of water makes it a water one. */
    private void sense(ServerLevel level) {
        BlockPos base = blockPosition();
        int hot = 0, wet = 0;
        // Scans a 7 x 4 x 7 box, 196 blocks, from 2 below the base to 1 above it.
        for (BlockPos p : BlockPos.betweenClosed(base.offset(-3, -2, -3), base.offset(3, 1, 3))) {
            BlockState s = level.getBlockState(p);
            if (s.getFluidState().is(FluidTags.LAVA) || s.is(BlockTags.FIRE) || s.is(Blocks.MAGMA_BLOCK)) hot++;
            else if (s.getFluidState().is(FluidTags.WATER)) wet++;
        }
        // Three hot blocks reset the countdown to 400. Fire takes priority over water, and water
        // needs at least 12 wet blocks.
        if (hot >= 3) fireTicks = 20 * 20;
        int kind = fireTicks > 0 ? KIND_FIRE : (wet >= 12 ? KIND_WATER : KIND_WIND);
        // The decrement comes after the choice, so a reset at 400 keeps fire for this call and 39
        // more.
        fireTicks = Math.max(0, fireTicks - 10);
        // Written only on change, which avoids resending an unchanged value.
        if (kind != kind()) entityData.set(KIND, kind);
    }

    /** Spins, lifts and pulls nearby entities toward the funnel; near the top they are thrown
     *  outward. Living entities close to the core get hurt, and set alight by a fire tornado. */
    private void swirl(ServerLevel level, float down) {
        Vec3 base = position();
        boolean fire = kind() == KIND_FIRE;
        for (Entity e : Wreck.victims(level, this, base.add(0, HEIGHT * 0.4, 0), HEIGHT * 0.5, HEIGHT * 0.6, owner, true)) {
            Vec3 off = e.position().subtract(base);
            double h = off.y, flat = Math.sqrt(off.x * off.x + off.z * off.z);
            // The local funnel radius at the entity's height, clamped to R0 below the base and R1
            // above the top.
            double r = R0 + (R1 - R0) * Mth.clamp(h / HEIGHT, 0, 1);
            // Skips entities beyond the reach, more than 4 below the base, or more than 50 above
            // it.
            if (flat > REACH + r * 0.5 || h < -4 || h > 50) continue;
            Vec3 in = flat < 1e-2 ? Vec3.ZERO : new Vec3(-off.x / flat, 0, -off.z / flat);
            // in points horizontally toward the axis, and round is in turned 90 degrees, the
            // tangent of the spin. Both are zero almost on the axis.
            Vec3 round = new Vec3(-in.z, 0, in.x);
            // near is 1 at the axis and 0 at the reach edge.
            double near = Mth.clamp(1 - flat / (REACH + r * 0.5), 0, 1);
            Vec3 v;
            // The top band starts at 0.75 * 46 = 34.5 above the base.
            if (h > HEIGHT * 0.75) {
                // Near the top: flung outward with a little spin and lift.
                v = e.getDeltaMovement().add(in.scale(-0.35)).add(round.scale(0.3)).add(0, 0.05, 0);
            } else {
                // Inside the radius, entities are pushed slightly outward; outside it, they are
                // pulled in by up to 0.16. This keeps them orbiting near the funnel wall.
                double hold = flat < r ? -0.12 : 0.16 * near;
                // Old motion is damped by 0.8. Spin of 0.45 to 0.85 and lift are scaled by down,
                // so both weaken as the funnel rises.
                v = e.getDeltaMovement().scale(0.8)
                        .add(round.scale((0.45 + 0.4 * near) * down))
                        .add(in.scale(hold))
                        .add(0, (flat < r * 1.4 ? 0.28 : 0.08 * near) * down, 0);
            }
            Wreck.setVelocity(e, v);
            // Damage of 2 lands every 12 ticks within 1.3 times the local radius.
            if (e instanceof LivingEntity && flat < r * 1.3 && tickCount % 12 == 0) {
                e.hurtServer(level, damageSources().flyIntoWall(), 2);
                if (fire) e.igniteForSeconds(6);
            }
        }
    }

    /** Samples random columns under the funnel and takes the topmost block it may: light
     *  blocks anywhere, ground blocks near the core, and softer wall blocks inside it. Some
     *  are flung as debris, the rest removed; a fire tornado may ignite what is left below. */
    private void tear(ServerLevel level, float down) {
        BlockPos base = blockPosition();
        boolean fire = kind() == KIND_FIRE;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Nine columns per call: the first six lie within R0 * 2.4 = 6.24, the last three within
        // 11.9. Taking the square root of the random value spreads the samples evenly by area.
        for (int i = 0; i < 9; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = Math.sqrt(random.nextDouble()) * (i < 6 ? R0 * 2.4 : 11.899999999999999);
            int x = base.getX() + Mth.floor(Math.cos(a) * r), z = base.getZ() + Mth.floor(Math.sin(a) * r);
            // Top-down search; the column stops at the first block taken or one that can't be destroyed.
            for (int y = base.getY() + 14; y >= base.getY() - 3; y--) {
                pos.set(x, y, z);
                BlockState s = level.getBlockState(pos);
                // Air and blocks holding fluid are passed over, and the search continues below
                // them.
                if (s.isAir() || !s.getFluidState().isEmpty()) continue;
                // An indestructible block ends the column, which shields everything beneath it.
                if (!Wreck.canDestroy(level, pos, s)) break;
                boolean light = s.is(BlockTags.LEAVES) || s.canBeReplaced() || s.is(BlockTags.FLOWERS) || s.is(BlockTags.SAPLINGS);
                // Ground blocks count only at or below the base and only for the six inner
                // samples. Wall blocks need to be above the base, inside the inner radius, and
                // have a destroy speed under 4.
                boolean ground = y <= base.getY() && i < 6;
                boolean wall = y > base.getY() && r < R0 * 2.4 && s.getDestroySpeed(level, pos) < 4;
                // A block that fits no class is passed over, so the search continues beneath it.
                if (!light && !ground && !wall) continue;
                if (!light) batch.add(s, x, y, z);
                // About 12% of the non-light blocks without a block entity are flung. Every light
                // block is removed instead.
                if (!light && random.nextFloat() < 0.12f && !s.hasBlockEntity()) {
                    double fa = random.nextDouble() * Math.PI * 2, sp = 1.2 + random.nextDouble();
                    Wreck.fling(level, pos.immutable(), s, new Vec3(Math.cos(fa) * sp, 1.6 + random.nextDouble(), Math.sin(fa) * sp));
                } else {
                    Wreck.remove(level, pos, true);
                }
                // Each taken block has a 30% chance to ignite the block under it, when that block
                // is not air.
                if (fire && random.nextFloat() < 0.3f && !level.getBlockState(pos.below()).isAir())
                    Wreck.ignite(level, pos.below());
                break;
            }
        }
    }

    private void clientTick(float t) {
        Level level = level();
        Vec3 c = position();
        float down = down(0);
        int kind = kind();

        if (t < GATHER) {
            // Gathering: dust swirling and rising around the base, growing as it forms.
            float k = t / GATHER;
            // The count grows with k from 2 up to at most 7, because k stays below 1 while
            // gathering.
            for (int i = 0; i < 2 + (int) (6 * k); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // The ring radius grows from about 1 to 2.8 at the start, up to 1 to 8.8 near the
                // end of gathering.
                double r = 1 + random.nextDouble() * 6 * (0.3 + k);
                level.addParticle(i % 2 == 0 ? ParticleTypes.POOF : ParticleTypes.ASH,
                        c.x + Math.cos(a) * r, c.y + 0.3, c.z + Math.sin(a) * r,
                        -Math.sin(a) * 0.3, 0.1 + 0.3 * k, Math.cos(a) * 0.3);
            }
            return;
        }
        // No particles during the early slam; down first reaches 0.3 at t = 52.4.
        if (down < 0.3f) return;

        BlockState ground = level.getBlockState(blockPosition().below());

        // Base vortex, ground dust and particles along the cone, all orbiting the core.
        for (int i = 0; i < 8; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = R0 * (0.8 + random.nextDouble() * 1.6);
            double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
            double sp = 0.6 + random.nextDouble() * 0.5;
            // Of the eight particles, three show the kind and two show the ground block. The rest
            // spiral along the cone; that is five when the ground is air.
            if (i < 3) {
                level.addAlwaysVisibleParticle(kind == KIND_FIRE ? ParticleTypes.FLAME : kind == KIND_WATER ? ParticleTypes.SPLASH : ParticleTypes.CLOUD,
                        true, x, c.y + random.nextDouble() * 3, z, -Math.sin(a) * sp, 0.4 + random.nextDouble() * 0.5, Math.cos(a) * sp);
            } else if (i < 5 && !ground.isAir()) {
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        x, c.y + 0.2, z, -Math.sin(a) * sp, 0.6, Math.cos(a) * sp);
            } else {
                double h = random.nextDouble() * HEIGHT * 0.8;
                // Uses the same radius rule as swirl, over the lower 80% of the funnel (up to
                // 36.8).
                double rr = R0 + (R1 - R0) * h / HEIGHT;
                level.addAlwaysVisibleParticle(kind == KIND_FIRE ? ParticleTypes.LAVA : ParticleTypes.WHITE_ASH,
                        true, c.x + Math.cos(a) * rr, c.y + h, c.z + Math.sin(a) * rr,
                        -Math.sin(a) * sp * 1.5, 0.3, Math.cos(a) * sp * 1.5);
            }
        }
        // A fire tornado also adds smoke scattered through its full height.
        if (kind == KIND_FIRE) {
            for (int i = 0; i < 3; i++) level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                    c.x + random.nextGaussian() * 3.0, c.y + HEIGHT * random.nextDouble(), c.z + random.nextGaussian() * 3.0,
                    0, 0.3, 0);
        }
    }
}
