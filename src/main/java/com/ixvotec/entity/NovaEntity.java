/*
 * Runs a timed blast effect around the entity's position. Before BOOM ticks have passed, the
 * server only plays sounds on fixed ticks, while the client draws particles that stream towards a
 * point above the centre. On the first tick at or after BOOM the server runs a single blast that
 * hurts and pushes nearby entities. If breaksBlocks is set, each later server tick also carves a
 * crater and pushes a scorch wave outward, and the entity is discarded once more than CLOUD ticks
 * have passed since the blast. The cursor, column and waveDone fields let that block work resume
 * where the previous tick stopped, and HOLE and COLUMNS are built once and shared by every
 * instance as offsets from the entity's block position.
 */
package com.ixvotec.entity;

import com.ixvotec.Wreck;
import com.ixvotec.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class NovaEntity extends EffectEntity {

    public static final int GATHER = 64;
    public static final int FALL = 6;
    /**
     * The blast tick: 64 + 6 = 70.
     */
    public static final int BOOM = GATHER + FALL;
    /**
     * Server discards the entity once more than 320 ticks have passed since the blast, so from
     * tick 391.
     */
    public static final int CLOUD = 320;

    public static final int CRATER = 14;
    public static final int SCORCH = 24;
    public static final double BLAST = 34.0;
    public static final float WAVE_REACH = 56.0f;
    /**
     * The wave radius grows 2.2 blocks per tick after the blast, so it reaches the 56-block cap
     * after about 26 ticks (56 / 2.2 ≈ 25.5).
     */
    public static final float WAVE_SPEED = 2.2f;

    /**
     * Parallel per-ring arrays of six entries each, read by the same index; tick uses
     * RING_Y.length and clientTick uses the last height.
     */
    public static final float[] RING_Y = {6f, 12f, 18f, 26f, 34f, 44f};
    public static final float[] RING_R = {15f, 8f, 12f, 6.5f, 19f, 5f};
    public static final int[] RING_SIDES = {3, 4, 6, 5, 8, 3};

    /**
     * Built with a fixed seed, so every nova carves the same shape; carve walks this list in order
     * through cursor.
     */
    private static final List<Wreck.Cell> HOLE = Wreck.ball(CRATER, 1.35, 0.8, 41125L);
    /**
     * wave consumes these columns strictly in list order, stopping at the first one beyond the
     * current radius.
     */
    private static final List<int[]> COLUMNS = Wreck.disc((int) WAVE_REACH);

    /**
     * Guards boom so the blast runs once even though every later tick takes the post-blast path.
     */
    private boolean boomed;
    /**
     * Next index into HOLE; it only increases.
     */
    private int cursor;
    /**
     * Next index into COLUMNS; it only increases.
     */
    private int column;
    /**
     * Counts successful ignitions, capped at 140 in wave.
     */
    private int fires;
    /**
     * Largest radius already handled by wave; repeat calls with no growth return at once.
     */
    private float waveDone;

    public NovaEntity(EntityType<? extends NovaEntity> type, Level level) {
        super(type, level);
    }

    public NovaEntity(Level level, Vec3 at, @Nullable Entity owner, boolean breaksBlocks) {
        this(ModEntities.NOVA, level);
        snapTo(at.x, at.y, at.z);
        begin(owner, breaksBlocks);
    }

    /** Tick at which ring {@code i} appears. */
    public static int ringWritten(int i) {
        // Ring 0 appears at tick 4 and ring 5 at tick 49, all before GATHER (64).
        return 4 + i * 9;
    }

    @Override
    public void tick() {
        super.tick();

        float t = age(0);

        if (level().isClientSide()) {
            clientTick(t);
            return;
        }

        ServerLevel level = (ServerLevel) level();
        Vec3 p = position();
        // Server work matches on whole ticks, so the float age is truncated.
        int ti = (int) t;

        // Charge phase: only sounds play, on ticks 0, 20 (GATHER - 44), 54 (GATHER - 10) and 64,
        // plus one per ring tick, and the method returns before any blast logic.
        if (ti < BOOM) {
            for (int i = 0; i < RING_Y.length; i++) {
                if (ti == ringWritten(i)) {
                    Wreck.sound(level, p.add(0, 6.0, 0), SoundEvents.AMETHYST_BLOCK_RESONATE, 6.0f, 0.5f + 0.12f * i);
                }
            }
            if (ti == 0) {
                Wreck.sound(level, p, SoundEvents.BEACON_ACTIVATE, 6.0f, 0.3f);
            }
            if (ti == GATHER - 44) {
                Wreck.sound(level, p, SoundEvents.PORTAL_TRIGGER, 4.0f, 0.6f);
            }
            if (ti == GATHER - 10) {
                Wreck.sound(level, p, SoundEvents.WARDEN_SONIC_CHARGE, 8.0f, 0.6f);
            }
            if (ti == GATHER) {
                Wreck.sound(level, p.add(0, 30.0, 0), SoundEvents.FIREWORK_ROCKET_LAUNCH, 10.0f, 0.5f);
            }
            return;
        }

        // Zero on tick 70, then counts up.
        float since = t - BOOM;

        if (!boomed) {
            boomed = true;
            boom(level);
        }

        // Both run every tick after the blast; for example at since = 10 the wave radius is
        // min(56, 22) = 22.
        if (breaksBlocks) {
            carve(level);
            wave(level, Math.min(WAVE_REACH, since * WAVE_SPEED));
        }

        // Fire ambience every 20 ticks, only during the first 120 ticks after the blast.
        if (ti % 20 == 0 && since < 120) {
            Wreck.sound(level, p.add(0, 20.0, 0), SoundEvents.FIRE_AMBIENT, 10.0f, 0.4f);
        }

        if (since > CLOUD) discard();
    }

    private void boom(ServerLevel level) {
        Vec3 p = position();

        Wreck.sound(level, p, SoundEvents.GENERIC_EXPLODE.value(), 24.0f, 0.3f);
        Wreck.sound(level, p, SoundEvents.GENERIC_EXPLODE.value(), 24.0f, 0.5f);
        Wreck.sound(level, p, SoundEvents.DRAGON_FIREBALL_EXPLODE, 20.0f, 0.4f);
        Wreck.sound(level, p, SoundEvents.LIGHTNING_BOLT_THUNDER, 24.0f, 0.5f);
        Wreck.sound(level, p, SoundEvents.WITHER_SPAWN, 10.0f, 0.6f);

        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 1.0f, 0.85f, 0.6f),
                p.x, p.y + 4.0, p.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                p.x, p.y + 2.0, p.z, 6, 6.0, 2.0, 6.0, 0);
        level.sendParticles(ParticleTypes.LAVA, p.x, p.y + 1.0, p.z, 120, 8.0, 1.0, 8.0, 0);

        // Damage is credited as an explosion from this entity and its owner.
        DamageSource source = damageSources().explosion(this, owner);

        for (Entity e : Wreck.victims(level, this, p, BLAST * 1.4, BLAST, owner, false)) {
            Vec3 off = e.position().subtract(p);
            double d = off.length();
            // Re-checks the true distance, so only entities within 47.6 blocks (BLAST * 1.4) are
            // affected.
            if (d > BLAST * 1.4) continue;

            // Falls linearly from 1 at the centre to 0 at 34 blocks; at 17 blocks near is 0.5.
            // Between 34 and 47.6 blocks an entity takes no damage but is still pushed.
            double near = Mth.clamp(1.0 - d / BLAST, 0.0, 1.0);
            if (near > 0) {
                e.hurtServer(level, source, Wreck.lerp(near, 10.0f, 90.0f));
            }
            // Too close to the centre to normalise reliably, so the entity is pushed straight up.
            Vec3 away = d < 0.3 ? new Vec3(0, 1, 0) : off.normalize();
            // Outward speed is 1 + 4 * max(near, 0.15), so from 1.6 at the edge up to 5 at the
            // centre, with 0.8 + near added upward.
            Wreck.push(e, away.scale(1.0 + 4.0 * Math.max(near, 0.15))
                            .add(0, 0.8 + near, 0));
            // near > 0.3 means closer than about 23.8 blocks.
            if (near > 0.3) e.igniteForSeconds(12.0f);
        }

        if (breaksBlocks) {
            BlockPos c = blockPosition();
            // Flings 70 random surface blocks at radii from 1 up to 15 blocks (1 + CRATER) along
            // random angles.
            for (int i = 0; i < 70; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = 1.0 + random.nextDouble() * CRATER;
                BlockPos top = Wreck.surface(level,
                        c.getX() + Mth.floor(Math.cos(a) * r),
                        c.getY() + 5,
                        c.getZ() + Mth.floor(Math.sin(a) * r), 12);
                // No surface found from five blocks above the centre, so this sample is skipped.
                if (top == null) continue;

                BlockState s = level.getBlockState(top);
                if (Wreck.canDestroy(level, top, s)) {
                    // Outward speed of 1 to 2.8 along the sample's angle, with an upward speed of
                    // 1.4 to 3.0.
                    double sp = 1.0 + random.nextDouble() * 1.8;
                    Wreck.fling(level, top, s, new Vec3(
                            Math.cos(a) * sp, 1.4 + random.nextDouble() * 1.6, Math.sin(a) * sp));
                }
            }
        }
    }

    // Removes the crater a bounded number of cells per tick, resuming from cursor.
    private void carve(ServerLevel level) {
        BlockPos c = blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int removed = 0;
        int checked = 0;
        // At most 1600 removals and 8000 cells examined per tick. cursor advances before the
        // checks, so unloaded or protected cells are skipped for good, not retried.
        while (cursor < HOLE.size() && removed < 1600 && checked < 8000) {
            Wreck.Cell cell = HOLE.get(cursor++);
            checked++;
            pos.setWithOffset(c, cell.offset());
            if (!level.isLoaded(pos)) continue;

            BlockState s = level.getBlockState(pos);
            if (!Wreck.canDestroy(level, pos, s)) continue;

            Wreck.remove(level, pos, cell.rim());
            removed++;
        }
    }

    // Processes every column out to the current wave radius, scorching the ground.
    private void wave(ServerLevel level, float reach) {
        if (reach <= waveDone) return;

        BlockPos c = blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        while (column < COLUMNS.size()) {
            int[] col = COLUMNS.get(column);
            double r = Math.sqrt(col[0] * col[0] + col[1] * col[1]);
            // column is not advanced here, so this column is tried again next tick once the radius
            // has grown.
            if (r > reach) break;
            column++;

            int x = c.getX() + col[0];
            int z = c.getZ() + col[1];

            // Scans top-down from 24 blocks above the centre to 6 below and stops at the first
            // block it converts.
            for (int y = c.getY() + SCORCH; y >= c.getY() - 6; y--) {
                pos.set(x, y, z);
                BlockState s = level.getBlockState(pos);
                if (s.isAir()) continue;

                // Plants, glass-like blocks and snow are removed and the scan keeps going down.
                if (s.is(BlockTags.LEAVES) || s.is(BlockTags.FLOWERS)
                        || s.is(Blocks.SHORT_GRASS) || s.is(Blocks.TALL_GRASS) || s.is(Blocks.FERN)
                        || s.is(BlockTags.IMPERMEABLE) || s.is(Blocks.GLASS_PANE)
                        || s.is(BlockTags.SAPLINGS) || s.is(Blocks.SNOW)) {
                    if (!Wreck.canDestroy(level, pos, s)) continue;
                    Wreck.remove(level, pos, true);
                    continue;
                }
                // A fluid ends this column with nothing changed.
                if (!s.getFluidState().isEmpty()) break;

                // High blocks within 33.6 blocks (SCORCH * 1.4) get a 15% chance to be flung
                // outward; the scan then continues downward.
                if (y > c.getY() + 3 && r < SCORCH * 1.4 && random.nextFloat() < 0.15f
                        && Wreck.canDestroy(level, pos, s) && !s.hasBlockEntity()) {
                    double sp = 0.4 + random.nextDouble() * 0.6;
                    // Horizontal direction is the column offset over its distance, with the
                    // divisor clamped to at least 1 so the centre column (0, 0) does not divide by
                    // zero.
                    Wreck.fling(level, pos.immutable(), s, new Vec3(
                            col[0] / Math.max(r, 1.0) * sp * 2.0,
                            0.5 + random.nextDouble() * 0.5,
                            col[1] / Math.max(r, 1.0) * sp * 2.0));
                    continue;
                }

                // Only blocks at most 3 above the centre are converted; higher ones are passed
                // over.
                if (y > c.getY() + 3 || !Wreck.canDestroy(level, pos, s) || s.hasBlockEntity()) continue;

                float roll = random.nextFloat();
                if (r < SCORCH) {
                    // Within 17 blocks: 30% magma, 30% blackstone, 40% basalt. From 17 to 24: 50%
                    // coarse dirt, 25% blackstone, 25% rooted dirt. Sand becomes glass whatever
                    // the roll.
                    BlockState now = r < 17.0
                            ? (roll < 0.3f ? Blocks.MAGMA_BLOCK : roll < 0.6f ? Blocks.BLACKSTONE : Blocks.BASALT).defaultBlockState()
                            : (roll < 0.5f ? Blocks.COARSE_DIRT : roll < 0.75f ? Blocks.BLACKSTONE : Blocks.ROOTED_DIRT).defaultBlockState();
                    if (s.is(BlockTags.SAND)) now = Blocks.GLASS.defaultBlockState();
                    // Flag 2 sends the change to clients without a neighbour update.
                    level.setBlock(pos, now, 2);
                    // The same roll picks the block, so roll < 0.22 only lights fire on magma
                    // tiles in the inner ring, on coarse dirt tiles in the outer ring, or on glass
                    // where sand was; only a true return from ignite counts toward the 140 cap.
                    if (fires < 140 && roll < 0.22f && Wreck.ignite(level, pos)) fires++;
                } else if (s.is(Blocks.GRASS_BLOCK) && roll < 0.5f) {
                    level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 2);
                }
                break;
            }
        }
        // Recorded even if the column loop stopped early, since the remaining columns lie beyond
        // this radius.
        waveDone = reach;
    }

    private void clientTick(float t) {
        Level level = level();
        Vec3 c = position();

        if (t < GATHER) {
            // k goes from 0 to 1 over the charge, raising the stream from 3 to 12 particles per
            // tick.
            float k = t / GATHER;
            // 44 + 4 = 48 blocks above the centre.
            Vec3 top = c.add(0, RING_Y[RING_Y.length - 1] + 4, 0);
            for (int i = 0; i < 3 + (int) (10 * k); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = 30.0 + 30.0 * random.nextDouble();
                Vec3 from = c.add(Math.cos(a) * r, 2.0 + random.nextDouble() * 40.0, Math.sin(a) * r);
                // Each particle moves 5% to 9% of its remaining distance to the top per tick,
                // faster as the charge builds.
                Vec3 v = top.subtract(from).scale(0.05 + 0.04 * k);
                level.addAlwaysVisibleParticle(i % 3 == 0 ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                        true, from.x, from.y, from.z, v.x, v.y, v.z);
            }
            for (int i = 0; i < 4; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = 4.0 + random.nextDouble() * 20.0;
                // Ash drifts inward toward the centre.
                level.addParticle(ParticleTypes.ASH, c.x + Math.cos(a) * r, c.y + 0.3, c.z + Math.sin(a) * r,
                        -Math.cos(a) * 0.3, 0.02, -Math.sin(a) * 0.3);
            }
        } else if (t >= BOOM) {
            float s = t - BOOM;
            // Ticks 64 to 69 fall between the two branches and draw nothing; the sky flash covers
            // the first two ticks after the blast.
            if (s < 2) level.setSkyFlashTime(8);

            if (s < 60) {
                for (int i = 0; i < 6; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double r = random.nextDouble() * SCORCH;
                    level.addAlwaysVisibleParticle(
                            i < 2 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.FLAME,
                            true, c.x + Math.cos(a) * r, c.y + 0.5, c.z + Math.sin(a) * r,
                            Math.cos(a) * 0.5, 0.2 + random.nextDouble() * 0.4, Math.sin(a) * 0.5);
                }
            }
            // Signal smoke on every other tick until 260 ticks after the blast.
            if (s < CLOUD - 60 && (((int) s) & 1) == 0) {
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                        c.x + random.nextGaussian() * 8, c.y, c.z + random.nextGaussian() * 8, 0, 0.12, 0);
            }
        }
    }
}
