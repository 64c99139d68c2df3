/*
 * Runs a floating rift whose whole lifecycle comes from its age and one synced number, the tick at
 * which it began closing (-1 while open). On the server each open or closing tick pulls nearby
 * entities toward the centre, eats blocks outward through a fixed list of offsets, remembers some
 * eaten block states and flushes a debris batch. SHUT ticks after closing starts, it bursts once,
 * shoving entities away and throwing back remembered blocks, then discards itself BURST ticks
 * later. The client reads the same synced tick, so its particles follow the same timing as the
 * server.
 */
package com.ixvotec.entity;

import com.ixvotec.DebrisPayload;
import com.ixvotec.Wreck;
import com.ixvotec.registry.ModEntities;
import com.ixvotec.world.RiftPortals;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The rift. Hangs {@link #HEIGHT} blocks above the ground, pulls in entities and eats blocks while open,
 * then closes and bursts, throwing back some of the blocks it swallowed.
 */
public class SingularityEntity extends EffectEntity {

    /**
     * Height above the ground point; the constructor adds it, and the lower portal check and
     * client particles subtract it to reach ground level.
     */
    public static final float HEIGHT = 13f;
    /**
     * Age in ticks at which the server closes the rift if nothing closed it earlier.
     */
    public static final int LAST = 260;
    /**
     * Length of the closing in ticks; the burst comes this many ticks after shutAt.
     */
    public static final int SHUT = 11;
    /**
     * Ticks after the burst before the entity is discarded.
     */
    public static final int BURST = 60;
    /**
     * Upper bound on radius, since both the settled and pop factors stay at or below one.
     */
    public static final float RH = 3.4f;
    public static final float INNER = 1.35f;
    public static final float DISC = 4.4f;
    /**
     * Reach in blocks of both the pull and the burst.
     */
    public static final double PULL = 46;

    private static final int EAT_MAX = 27;
    /**
     * eat stops at the first cell beyond the current reach, so it treats this list as ordered
     * outward from the centre.
     */
    private static final List<Wreck.Cell> BALL = Wreck.ball(EAT_MAX, 1.0, 1.0, 20742L);

    /**
     * Synced so the client computes the same closing and burst times; -1 means still open.
     */
    private static final EntityDataAccessor<Integer> SHUT_AT = SynchedEntityData.defineId(SingularityEntity.class, EntityDataSerializers.INT);

    /**
     * Index of the next BALL cell to test; it only moves forward, so across ticks each cell is
     * tested at most once.
     */
    private int cursor;
    private int eaten;
    /**
     * Oldest states are dropped once more than 220 are held, so it holds at most 221; burst takes
     * from the newest end.
     */
    private final ArrayDeque<BlockState> held = new ArrayDeque<>();
    /**
     * Collects this tick's eaten blocks and is flushed once at the end of each server tick.
     */
    private final DebrisPayload.Batch batch = new DebrisPayload.Batch();

    public SingularityEntity(EntityType<? extends SingularityEntity> type, Level level) { super(type, level); }

    public SingularityEntity(Level level, Vec3 ground, @Nullable Entity owner, boolean breaksBlocks) {
        this(ModEntities.SINGULARITY, level);
        snapTo(ground.x, ground.y + HEIGHT, ground.z);
        begin(owner, breaksBlocks);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SHUT_AT, -1);
    }

    public int shutAt() { return entityData.get(SHUT_AT); }

    /** Starts closing; does nothing if it is already closing. */
    public void close() {
        // Stores the current whole age, at least 1; for example age 150.7 gives 150.
        if (shutAt() < 0) entityData.set(SHUT_AT, Math.max(1, (int) age(0)));
    }

    /** The open radius. Opens fast, grows slowly while open, then shrinks away once closing. */
    public float radius(float partial) {
        float t = age(partial);
        // Cubic ease-out over the first 14 ticks: at t=7, 1-(0.5)^3 = 0.875.
        float pop = 1f - (float) Math.pow(1f - Math.min(1f, t / 14f), 3);
        int shut = shutAt();
        // While closing, growth freezes at the closing tick instead of following age.
        float held = shut < 0 ? t : shut;
        // Rises from 0.30 toward 1; at held=100, 1-exp(-2.2)=0.889 gives 0.922, so a fully popped
        // radius is about 3.14.
        float settled = 0.30f + 0.70f * (1f - (float) Math.exp(-held * 0.022));
        float r = RH * settled * pop;
        if (shut >= 0) {
            float k = Math.min(1f, (t - shut) / SHUT);
            // Shrinks by (1-k)^2.2 as closing runs over SHUT ticks, floored at 3% so the radius
            // never hits zero before the burst.
            r *= Math.max(0.03f, (float) Math.pow(1f - k, 2.2));
        }
        return r;
    }

    /**
     * Runs 0 to 1 over the SHUT ticks after closing starts; always 0 while open.
     */
    public float closing(float partial) {
        int shut = shutAt();
        return shut < 0 ? 0 : Mth.clamp((age(partial) - shut) / SHUT, 0, 1);
    }

    public float sinceBurst(float partial) {
        int shut = shutAt();
        // Returns -1 while open, and while closing counts up from -SHUT toward 0; for example
        // shutAt 150 at age 155 gives -6.
        return shut < 0 ? -1 : age(partial) - shut - SHUT;
    }

    public float grip(float partial) {
        if (sinceBurst(partial) >= 0) return 0;
        float t = age(partial);
        float open = Math.min(1f, t / 14f);
        // Ramps up over 14 ticks, scales with the radius fraction and is multiplied by up to 3.5
        // while closing; at t=100 with the radius fraction at 0.922, grip is about 0.96.
        return open * (0.45f + 0.55f * radius(partial) / RH) * (1f + 2.5f * closing(partial));
    }

    @Override
    public void tick() {
        super.tick();
        float t = age(0);

        // Client ticks only draw particles; everything below runs on the server.
        if (level().isClientSide()) { clientTick(t); return; }
        ServerLevel level = (ServerLevel) level();
        Vec3 c = position();

        if (shutAt() < 0 && t >= LAST) close();

        float burst = sinceBurst(0);
        if (burst >= 0) {
            // Only a tick on which sinceBurst falls in [0,1) triggers the burst, and once
            // bursting, pull and eat are skipped.
            if (burst < 1) burst(level);
            if (burst > BURST) discard();
            return;
        }

        int ti = (int) t;
        if (ti == 0) {
            Wreck.sound(level, c, SoundEvents.END_PORTAL_SPAWN, 8, 0.5f);
            Wreck.sound(level, c, SoundEvents.WARDEN_SONIC_CHARGE, 6, 0.3f);
        }
        if (ti % 40 == 5) Wreck.sound(level, c, SoundEvents.PORTAL_AMBIENT, 10, 0.4f);
        if (ti % 30 == 12) Wreck.sound(level, c, SoundEvents.BEACON_AMBIENT, 8, 0.3f);
        // Plays the closing sounds on the tick whose whole age equals the closing tick.
        if (shutAt() >= 0 && ti == shutAt()) {
            Wreck.sound(level, c, SoundEvents.PORTAL_TRAVEL, 4, 1.6f);
            Wreck.sound(level, c, SoundEvents.WARDEN_SONIC_CHARGE, 8, 1.4f);
        }

        float grip = grip(0), r = radius(0);
        // Pull and eat run before the flush, so the batch sent holds blocks eaten on this tick.
        pull(level, c, grip, r);
        if (breaksBlocks) eat(level, t, r, grip);
        batch.flush(this);

        // Every 20 ticks, try to light a rift portal near the centre...
        if (ti % 20 == 7) RiftPortals.tryLightNear(level, BlockPos.containing(c), 9);
        // ...and near the ground below it.
        if (ti % 20 == 7) RiftPortals.tryLightNear(level, BlockPos.containing(c).below((int) HEIGHT), 9);
    }

    // ── the pull ────────────────────────────────────────────────────────────────────────────────────────

    private void pull(ServerLevel level, Vec3 c, float grip, float r) {
        for (Entity e : Wreck.victims(level, this, c, PULL, PULL, owner, true)) {
            // Aims at the middle of the victim's body, not its feet.
            Vec3 to = c.subtract(e.position().add(0, e.getBbHeight() * 0.5, 0));
            double d = to.length();
            // The near-zero cut keeps the division by d below from blowing up.
            if (d > PULL || d < 0.01) continue;
            Vec3 dir = to.scale(1 / d);
            // A sideways component so bodies spiral inward instead of falling straight in.
            Vec3 side = new Vec3(-dir.z, 0, dir.x);
            // Acceleration grows as d shrinks and is capped at three times the base: with grip 1
            // it is 0.11 at d=12 and 0.33 at d=0.
            double a = grip * 0.11 * Math.min(3.0, 14 / (d + 2));
            // Damping existing motion by 0.92 keeps accumulated velocity from growing without
            // bound.
            Vec3 v = e.getDeltaMovement().scale(0.92)
                    .add(dir.scale(a))
                    .add(side.scale(a * 0.7))
                    .add(0, a * 0.25, 0); // slight lift

            Wreck.setVelocity(e, v);

            // Inside 1.5r+1, items and orbs are deleted, and living entities take 7 magic damage
            // every fifth tick.
            if (d < r * 1.5 + 1.0) {
                if (e instanceof ItemEntity || e instanceof ExperienceOrb) e.discard();
                else if (e instanceof LivingEntity && tickCount % 5 == 0) e.hurtServer(level, damageSources().magic(), 7);
            }
        }
    }

    // ── the mouth ───────────────────────────────────────────────────────────────────────────────────────

    private void eat(ServerLevel level, float t, float r, float grip) {
        // Reach starts at 2r+3 and adds up to 20 blocks with a time constant of 70 ticks; at t=70
        // that adds about 12.6.
        float reach = r * 2f + 3f + 20f * (1f - (float) Math.exp(-t / 70));
        if (shutAt() >= 0) reach += 4;

        BlockPos c = blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Removes between 60 and 320 blocks per tick at grip 1, more while closing; checked caps
        // the cells tested at 9000.
        int budget = (int) (60 + 260 * grip);
        int checked = 0;

        while (cursor < BALL.size() && budget > 0 && checked < 9000) {
            Wreck.Cell cell = BALL.get(cursor);
            BlockPos o = cell.offset();
            // Breaking here leaves cursor on this cell so it is retried next tick, when reach may
            // have grown.
            if (Math.sqrt(o.getX() * o.getX() + o.getY() * o.getY() + o.getZ() * o.getZ()) > reach) break;
            // Cursor advances before the load and destroy checks, so skipped cells are never
            // revisited.
            cursor++; checked++;
            pos.setWithOffset(c, o);
            if (!level.isLoaded(pos)) continue;
            BlockState s = level.getBlockState(pos);
            if (!Wreck.canDestroy(level, pos, s) || !s.getFluidState().isEmpty()) continue;

            // About 38% of eaten blocks go into the batch; of those, only states without a block
            // entity are kept for the burst.
            if (random.nextFloat() < 0.38f) { batch.add(s, pos.getX(), pos.getY(), pos.getZ()); if (held.size() > 220) held.pollFirst(); if (!s.hasBlockEntity()) held.addLast(s); }
            Wreck.remove(level, pos, cell.rim());
            eaten++; budget--;
        }
    }

    // ── the burst ───────────────────────────────────────────────────────────────────────────────────────

    private void burst(ServerLevel level) {
        Vec3 c = position();
        Wreck.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), 20, 0.4f);
        Wreck.sound(level, c, SoundEvents.WARDEN_SONIC_BOOM, 12, 0.6f);
        Wreck.sound(level, c, SoundEvents.END_PORTAL_SPAWN, 10, 1.5f);
        Wreck.sound(level, c, SoundEvents.LIGHTNING_BOLT_THUNDER, 16, 1.6f);

        // A bright flash and a ring of sonic booms.
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0.85f, 0.7f, 1f), c.x, c.y, c.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.SONIC_BOOM, c.x, c.y, c.z, 10, 6, 1, 6, 0);

        for (Entity e : Wreck.victims(level, this, c, PULL, PULL, owner, true)) {
            Vec3 off = e.position().subtract(c);
            double d = off.length();
            if (d > PULL) continue;
            // Near is 1 at the centre and 0 at the edge; at d=11.5 it is 0.75, giving an outward
            // speed of 4.125 and a lift of 0.95.
            double near = 1 - d / PULL;
            // Entities directly above or below the centre have no horizontal offset, so they are
            // pushed along +x.
            Vec3 away = off.horizontalDistanceSqr() < 0.01 ? new Vec3(1, 0, 0) : new Vec3(off.x, 0, off.z).normalize();
            Wreck.push(e, away.scale(1.5 + 3.5 * near).add(0, 0.5 + 0.6 * near, 0));
            // Only entities within half the reach take damage, for example 25 at near 0.75.
            if (e instanceof LivingEntity && near > 0.5)
                e.hurtServer(level, damageSources().explosion(this, owner), 10 + 20 * (float) near);
        }

        if (breaksBlocks) {
            // Throw back some of the swallowed blocks.
            int n = Math.min(70, held.size());
            // Up to 70 of the most recent states land 2 blocks out at centre height; a state whose
            // spot is not air is dropped, because it has already been polled.
            for (int i = 0; i < n; i++) {
                BlockState s = held.pollLast();
                if (s == null) break;
                double a = random.nextDouble() * Math.PI * 2, sp = 1.2 + random.nextDouble() * 1.8;
                BlockPos at = BlockPos.containing(c.x + Math.cos(a) * 2, c.y, c.z + Math.sin(a) * 2);
                if (level.getBlockState(at).isAir()) { level.setBlock(at, s, 2); Wreck.fling(level, at, s, new Vec3(Math.cos(a) * sp, 0.2 + random.nextDouble() * 0.6, Math.sin(a) * sp)); }
            }
        }
    }

    // ── client ──────────────────────────────────────────────────────────────────────────────────────────

    private void clientTick(float t) {
        Level level = level();
        Vec3 c = position();
        float burst = sinceBurst(0);

        if (burst >= 0) {
            // The sky flash and the ring of 300 particles fire only on the first client tick of
            // the burst.
            if (burst < 1) {
                level.setSkyFlashTime(6);
                for (int i = 0; i < 300; i++) {
                    double a = random.nextDouble() * Math.PI * 2, sp = 0.8 + random.nextDouble() * 2.6;
                    level.addAlwaysVisibleParticle(i % 3 == 0 ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.END_ROD,
                            true, c.x, c.y, c.z, Math.cos(a) * sp, (random.nextDouble() - 0.5) * 0.3, Math.sin(a) * sp);
                }
            }
            return;
        }

        float grip = grip(0);
        // Particles swirling around and drawn inward toward the centre.
        int n = 4 + (int) (14 * grip);
        for (int i = 0; i < n; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double d = 8 + random.nextDouble() * 26;
            double fraction = random.nextDouble();
            double x = c.x + Math.cos(a) * d, z = c.z + Math.sin(a) * d;
            // Squaring the random fraction bunches heights near the ground, from 0.5 up to 19.5
            // blocks above it.
            double y = c.y - HEIGHT + 0.5 + fraction * fraction * 19; // bunched toward the ground
            double tv = 0.35 + 0.3 * random.nextDouble();
            // Each particle combines a tangential spin with an inward pull that strengthens with
            // grip.
            Vec3 in = new Vec3(c.x - x, c.y - y, c.z - z).normalize().scale(0.25 + 0.4 * grip);
            level.addAlwaysVisibleParticle(i % 4 == 0 ? ParticleTypes.REVERSE_PORTAL : i % 4 == 1 ? ParticleTypes.WITCH : ParticleTypes.END_ROD,
                    true, x, y, z, -Math.sin(a) * tv + in.x, in.y + 0.05, Math.cos(a) * tv + in.z);
        }

        // Dust drawn inward and up along the ground.
        if (random.nextFloat() < grip) {
            // Dust spawns 3 to 17 blocks out, on average grip times per tick, moving inward and
            // upward.
            double a = random.nextDouble() * Math.PI * 2, d = 3 + random.nextDouble() * 14;
            level.addParticle(ParticleTypes.CLOUD, c.x + Math.cos(a) * d, c.y - HEIGHT + 0.3, c.z + Math.sin(a) * d,
                    -Math.cos(a) * 0.2, 0.25, -Math.sin(a) * 0.2);
        }
    }
}
