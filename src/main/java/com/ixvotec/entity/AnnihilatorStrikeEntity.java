/*
 * Runs a timed orbital strike in two phases keyed to the age kept by EffectEntity. For the first
 * CHARGE ticks the server plays rising charge sounds and the client draws motes drifting inward.
 * On the first tick at or past zero the server fires impact once, then keeps damaging and sounding
 * and, when blocks may break, carving and scorching. Carving walks the HOLE list and scorching
 * walks the COLUMNS disc, and each resumes from an index field on the next tick so the work is
 * spread over time. Scorching waits for carving to reach 60% of HOLE, and the entity is discarded
 * only once BEAM ticks have passed and both walks are finished.
 */
package com.ixvotec.entity;

import com.ixvotec.Wreck;
import com.ixvotec.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Annihilator's orbital strike: a charge-up with sounds and gathering particles, then an impact
 * that damages, ignites and pushes everything nearby, carves a crater and scorches the ground around it.
 */
public class AnnihilatorStrikeEntity extends EffectEntity {

    /**
     * Timeline in ticks: CHARGE ticks of charge-up before impact, then effects until BEAM ticks
     * after it. CRATER and SCORCH are radii in blocks, with SCORCH = 18 * 3 / 2 = 27.
     */
    public static final int CHARGE = 80;
    public static final int BEAM = 140;
    public static final int CRATER = 18;
    public static final int SCORCH = CRATER * 3 / 2;
    /**
     * Horizontal radius of the damage area; hit skips anything further than this from the centre.
     */
    public static final double BLAST = 32.0;

    /** Heights and radii of the charge resonator rings. */
    public static final float[] RING_Y = {16, 30, 46, 64, 86, 112};
    /**
     * Paired by index with RING_Y; chargeSounds plays one chime per entry, at the tick given by
     * ringWritten.
     */
    public static final float[] RING_R = {22, 14, 19, 11, 26, 9};

    /**
     * Per-tick budgets: carve stops after REMOVE_PER_TICK removals or CHECK_PER_TICK cells looked
     * at, whichever comes first, and scorch handles at most COLUMNS_PER_TICK columns.
     */
    private static final int REMOVE_PER_TICK = 1400;
    private static final int CHECK_PER_TICK = 7000;
    private static final int COLUMNS_PER_TICK = 70;
    /**
     * Both lists are built once for the class and shared by every strike; carve walks HOLE in
     * order through cursor, and scorch walks COLUMNS through column.
     */
    private static final List<Wreck.Cell> HOLE = Wreck.ball(CRATER, 1.0, 0.65, 685985L);
    private static final List<int[]> COLUMNS = Wreck.disc(SCORCH);

    /**
     * fired makes impact run once; cursor and column are the resume points of carve and scorch,
     * and fires counts fires lit by scorch against its cap of 110.
     */
    private boolean fired;
    private int cursor, column, fires;

    public AnnihilatorStrikeEntity(EntityType<? extends AnnihilatorStrikeEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Spawning constructor: places the strike at the given point and records owner, block breaking
     * and start time through begin.
     */
    public AnnihilatorStrikeEntity(Level level, Vec3 at, @Nullable Entity owner, boolean breaksBlocks) {
        this(ModEntities.ANNIHILATOR_STRIKE, level);
        snapTo(at.x, at.y, at.z);
        begin(owner, breaksBlocks);
    }

    /** Ticks since impact (negative during the charge-up) - shared by both sides. */
    public float sinceFire(float partial) {
        // Example: at age 30 this is -50, and at age 80 it is 0, the impact tick.
        return age(partial) - CHARGE;
    }

    @Override
    public void tick() {
        super.tick();
        // Read with no partial tick, so on the server the value moves in whole ticks.
        float t = sinceFire(0);
        if (level().isClientSide()) {
            clientTick(t);
            return;
        }
        ServerLevel level = (ServerLevel) level();

        // === CHARGE-UP: sounds only ===
        if (t < 0) {
            // Adding CHARGE turns the negative offset back into a charge tick counted from 0: t =
            // -80 gives 0, and t = -1 gives 79.
            chargeSounds(level, (int) t + CHARGE);
            return;
        }

        int bt = (int) t;
        // Runs on the first server tick at or past zero, whatever its exact value, so a late first
        // tick still gets the impact.
        if (!fired) { fired = true; impact(level); }

        // Lingering burn every 8 ticks after impact, at ticks 8, 16, ... up to 136.
        if (bt > 0 && bt % 8 == 0 && bt < BEAM) hit(level, false);
        // Fires at ticks 3, 15, 27, ... up to 135.
        if (bt % 12 == 3 && bt < BEAM) {
            Wreck.sound(level, position(), SoundEvents.BEACON_AMBIENT, 8, 0.6f);
            Wreck.sound(level, position(), SoundEvents.FIRE_AMBIENT, 6, 0.5f);
        }
        if (bt == 10 || bt == 40) {
            Wreck.sound(level, position(), SoundEvents.GENERIC_EXPLODE.value(), 14, 0.35f);
        }

        // Carving and scorching are spread over ticks; the entity stays until both are finished.
        boolean done = true;
        // Uses & instead of && so scorch runs even while carve is unfinished; with && scorch would
        // wait for the whole crater instead of starting at 60% of HOLE.
        if (breaksBlocks) done = carve(level) & scorch(level);

        // Without block breaking, done stays true and the strike ends at tick BEAM; with it, the
        // strike lingers past BEAM until both walks finish.
        if (bt >= BEAM && done) {
            Wreck.sound(level, position(), SoundEvents.BEACON_DEACTIVATE, 6, 0.4f);
            discard();
        }
    }

    private void chargeSounds(ServerLevel level, int ct) {
        Vec3 p = position();
        if (ct == 0) Wreck.sound(level, p, SoundEvents.BEACON_ACTIVATE, 6, 0.4f);
        if (ct == 5) Wreck.sound(level, p, SoundEvents.WARDEN_SONIC_CHARGE, 6, 0.5f);
        if (ct == 40) Wreck.sound(level, p, SoundEvents.WARDEN_SONIC_CHARGE, 6, 0.8f);
        if (ct == 64) Wreck.sound(level, p, SoundEvents.RESPAWN_ANCHOR_CHARGE, 6, 0.4f);
        if (ct == 74) Wreck.sound(level, p, SoundEvents.TRIDENT_THUNDER.value(), 10, 0.6f);
        // A chime for each ring as it appears...
        for (int i = 0; i < RING_Y.length; i++) {
            // Ring 0 chimes at charge tick 6 and ring 5 at 51. The sound is placed at 0.3 of the
            // ring's height, and the last argument rises by 0.15 per ring.
            if (ct == ringWritten(i)) {
                Wreck.sound(level, p.add(0, RING_Y[i] * 0.3, 0), SoundEvents.AMETHYST_BLOCK_RESONATE, 6, 0.5f + i * 0.15f);
            }
        }
        // ...and a pulse that quickens and rises in pitch as the charge completes.
        int every = ct < 30 ? 10 : ct < 60 ? 5 : 2;
        if (ct % every == 0) {
            // The last argument climbs linearly with the charge: 0.6 at tick 0, 1.3 at tick 40 and
            // about 2.0 at tick 79.
            Wreck.sound(level, p, SoundEvents.NOTE_BLOCK_BIT.value(), 4, 0.6f + 1.4f * ct / CHARGE);
        }
    }

    /** Charge tick at which ring {@code i} appears. */
    public static int ringWritten(int i) {
        // Each ring appears 9 ticks after the one before: 6, 15, 24, 33, 42 and 51 for the six
        // rings, all inside the 80-tick charge.
        return 6 + i * 9;
    }

    private void impact(ServerLevel level) {
        Vec3 p = position();
        Wreck.sound(level, p, SoundEvents.WARDEN_SONIC_BOOM, 12, 0.4f);
        Wreck.sound(level, p, SoundEvents.GENERIC_EXPLODE.value(), 16, 0.4f);
        Wreck.sound(level, p, SoundEvents.LIGHTNING_BOLT_THUNDER, 20, 0.7f);
        Wreck.sound(level, p, SoundEvents.DRAGON_FIREBALL_EXPLODE, 16, 0.5f);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x, p.y + 1, p.z, 1, 0, 0, 0, 0);
        for (int i = 0; i < 8; i++) {
            // Eight emitters on a circle of radius 11, one every 45 degrees, each turned by up to
            // 0.5 radians at random.
            double a = i * Math.PI / 4 + random.nextDouble() * 0.5;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, p.x + Math.cos(a) * 11, p.y + 1, p.z + Math.sin(a) * 11, 1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, p.x, p.y + 1, p.z, 12, 9, 0.5, 9, 0);
        level.sendParticles(ParticleTypes.LAVA, p.x, p.y + 0.5, p.z, 80, 7, 0.5, 7, 0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0.75f, 0.9f, 1.0f), p.x, p.y + 2, p.z, 1, 0, 0, 0, 0);
        // The full-strength blast happens only here, once; tick supplies the lighter repeats
        // through hit(level, false).
        hit(level, true);
        // At most 90 debris blocks, and only when block breaking is on.
        if (breaksBlocks) throwDebris(level, 90);
    }

    private void hit(ServerLevel level, boolean blast) {
        Vec3 c = position();
        // Explosion damage is credited to this entity and its owner; the owner is also handed to
        // Wreck.victims.
        DamageSource source = damageSources().explosion(this, owner);
        for (Entity e : Wreck.victims(level, this, c, BLAST, BLAST, owner, false)) {
            Vec3 off = e.position().subtract(c);
            double d = off.horizontalDistance();
            // Filters whatever Wreck.victims returned to a horizontal distance of BLAST; height
            // plays no part in d.
            if (d > BLAST) continue;
            // near falls from 1 at the centre to 0 at the edge, so d = 16 gives 0.5.
            double near = 1 - d / BLAST;
            if (blast) {
                // Damage comes from Wreck.lerp with weight near, between 14 and 80.
                e.hurtServer(level, source, Wreck.lerp(near, 14, 80));
                // Within 0.3 blocks of the centre no horizontal direction is taken, which leaves
                // only the upward push.
                Vec3 away = d < 0.3 ? Vec3.ZERO : new Vec3(off.x, 0, off.z).normalize();
                // At d = 16 the horizontal push is 1.6 + 3.4 * 0.5 = 3.3 and the lift is 0.9 + 1.2
                // * 0.5 = 1.5.
                Wreck.push(e, away.scale(1.6 + 3.4 * near).add(0, 0.9 + 1.2 * near, 0));
                e.igniteForSeconds(10);
            } else if (d < 20) {
                e.hurtServer(level, source, 9);
                e.igniteForSeconds(6);
                Wreck.push(e, new Vec3(off.x, 0, off.z).normalize().scale(0.6).add(0, 0.4, 0));
            }
        }
    }

    /** Flings up to {@code max} surface blocks outward from the impact point. */
    private void throwDebris(ServerLevel level, int max) {
        BlockPos centre = blockPosition();
        int thrown = 0;
        // Allows at most three tries per wanted block, so surface picks that fail or cannot be
        // destroyed can't keep the loop running.
        for (int attempt = 0; attempt < max * 3 && thrown < max; attempt++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Radius of 2 to 18 blocks from the centre; the surface search starts 6 blocks above
            // the centre.
            double r = 2 + random.nextDouble() * 16;
            BlockPos top = Wreck.surface(level, centre.getX() + Mth.floor(Math.cos(a) * r), centre.getY() + 6,
                    centre.getZ() + Mth.floor(Math.sin(a) * r), 14);
            if (top == null) continue;
            BlockState state = level.getBlockState(top);
            if (!Wreck.canDestroy(level, top, state)) continue;
            // Horizontal speed of 0.8 to 2.4 along the same angle, so blocks fly away from the
            // centre, with 1.2 to 2.6 upward.
            double speed = 0.8 + random.nextDouble() * 1.6;
            Wreck.fling(level, top, state, new Vec3(Math.cos(a) * speed, 1.2 + random.nextDouble() * 1.4, Math.sin(a) * speed));
            thrown++;
        }
    }

    /** Carves the crater, with a per-tick budget of removed and checked blocks; true once finished. */
    private boolean carve(ServerLevel level) {
        BlockPos c = blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int removed = 0, checked = 0;
        // cursor persists between ticks, so each call resumes where the last one stopped.
        while (cursor < HOLE.size() && removed < REMOVE_PER_TICK && checked < CHECK_PER_TICK) {
            Wreck.Cell cell = HOLE.get(cursor++);
            checked++;
            pos.setWithOffset(c, cell.offset());
            // Unloaded and indestructible cells still advance cursor and count as checked, so they
            // are passed over for good. The checked budget bounds the work on ticks where few
            // cells can be removed.
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!Wreck.canDestroy(level, pos, state)) continue;
            Wreck.remove(level, pos, cell.rim());
            removed++;
        }
        // Stays true on any later call, since cursor never moves back.
        return cursor >= HOLE.size();
    }

    /**
     * The thermal ring: the crater floor turns to magma, blackstone, basalt and obsidian; further out
     * sand turns to glass, plants burn away, soil is scorched and stone turns to basalt, with fewer
     * changes towards the edge. Surface blocks are set alight, up to a fixed cap. True once finished.
     */
    private boolean scorch(ServerLevel level) {
        // If HOLE held 1000 cells this would wait until cursor reaches 600; until then scorch
        // reports unfinished, which also keeps the entity alive.
        if (cursor < HOLE.size() * 0.6) return false;       // start once the hole has taken shape
        BlockPos c = blockPosition();
        // At most 70 columns per call; column carries over to the next tick.
        int end = Math.min(COLUMNS.size(), column + COLUMNS_PER_TICK);
        while (column < end) {
            int[] col = COLUMNS.get(column);
            // r is the column's horizontal distance from the centre, and it chooses between crater
            // floor and outer ring.
            double r = Math.sqrt(col[0] * col[0] + col[1] * col[1]);
            BlockPos top = Wreck.surface(level, c.getX() + col[0], c.getY() + 14, c.getZ() + col[1], 40);
            if (top != null) {
                BlockState state = level.getBlockState(top);
                // Block entities and blocks holding fluid keep their state and get no fire.
                if (Wreck.canDestroy(level, top, state) && !state.hasBlockEntity() && state.getFluidState().isEmpty()) {
                    float roll = random.nextFloat();
                    BlockState now = null;
                    // CRATER + 1 widens the floor one block past the crater radius. Floor chances
                    // per roll are 35% magma, 25% blackstone, 15% basalt, 5% obsidian and 20%
                    // unchanged.
                    if (r < CRATER + 1) {
                        // Inside the lip: volcanic blocks, some left untouched.
                        now = roll < 0.35f ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                : roll < 0.6f ? Blocks.BLACKSTONE.defaultBlockState()
                                : roll < 0.75f ? Blocks.BASALT.defaultBlockState()
                                : roll < 0.8f ? Blocks.OBSIDIAN.defaultBlockState() : null;
                    } else {
                        // edge is 0 at the crater radius and 1 at SCORCH. At r = 22.5 it is 0.5,
                        // so 45% of those columns are skipped; at r = 27 the share is 90%.
                        float edge = (float) ((r - CRATER) / (SCORCH - CRATER));
                        if (roll < edge * 0.9f) {
                            // Towards the edge more columns are left alone, without fire.
                            column++;
                            // column must be advanced here, because continue jumps past the
                            // increment at the bottom of the loop and would revisit this column
                            // forever.
                            continue;
                        } else if (state.is(BlockTags.SAND)) {
                            now = Blocks.GLASS.defaultBlockState();
                        } else if (state.is(BlockTags.LEAVES) || state.is(BlockTags.FLOWERS) || state.canBeReplaced()) {
                            Wreck.remove(level, top, true);     // plants burn away, no fire placed here
                            column++;
                            continue;
                        } else if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.PODZOL)
                                || state.is(Blocks.MYCELIUM)) {
                            now = roll < 0.5f ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.ROOTED_DIRT.defaultBlockState();
                        } else if (state.is(Blocks.STONE) || state.is(Blocks.DEEPSLATE)) {
                            now = Blocks.SMOOTH_BASALT.defaultBlockState();
                        }
                    }
                    // UPDATE_CLIENTS alone sends the change to clients without the
                    // neighbour-update flag. The fire test below uses r < CRATER, not CRATER + 1,
                    // so columns between 18 and 19 get floor blocks but the outer 12% fire chance.
                    // Columns that match no block rule stay unchanged yet can still be set alight.
                    if (now != null) level.setBlock(top, now, Block.UPDATE_CLIENTS);
                    // Fire: capped at 110 in total, likelier inside the crater.
                    if (fires < 110 && random.nextFloat() < (r < CRATER ? 0.20f : 0.12f)
                        && Wreck.ignite(level, top)) fires++;
                }
            }
            column++;
        }
        // column is never reset, so once this is true scorch stays finished.
        return column >= COLUMNS.size();
    }

    // === CLIENT: particles for the charge-up and the strike ======================

    private void clientTick(float t) {
        // Client side draws particles only; t comes from the synced start time, so it follows the
        // same timeline as the server.
        Level level = level();
        Vec3 c = position();
        if (t < 0) {
            // Charge motes drifting inward from across the field, more as the charge builds.
            float k = 1 + t / CHARGE;
            // k is 0 at t = -80 and nears 1 at impact; t = -40 gives k = 0.5, which means 2 + 4 =
            // 6 motes this tick.
            for (int i = 0; i < 2 + (int) (k * 8); i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // Motes start 19.2 to 35.2 blocks out, which is 0.6 to 1.1 of BLAST.
                double r = BLAST * (0.6 + 0.5 * random.nextDouble());
                double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
                double y = c.y + 0.5 + random.nextDouble() * 6;
                // Velocity is the offset to the centre times 0.06 * k, so motes head inward and
                // speed up as the charge builds; every fourth one is a soul flame.
                level.addAlwaysVisibleParticle(i % 4 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD, true, x, y, z,
                    (c.x - x) * 0.06 * k, 0.08, (c.z - z) * 0.06 * k);
            }
            // The chance of a spark each tick equals k.
            if (random.nextFloat() < k) {
                level.addParticle(ParticleTypes.ELECTRIC_SPARK, c.x + random.nextGaussian(), c.y + random.nextDouble() * 30,
                    c.z + random.nextGaussian(), 0, -0.6, 0);
            }
        } else if (t < BEAM) {
            // The strike: a sky flash, then smoke, flames and lava boiling out of the crater.
            if (t < 2) level.setSkyFlashTime(6);
            // The sky flash is set only on the first two ticks after impact. Six particles per
            // tick appear within CRATER of the centre: the first two are smoke and the rest flame,
            // moving outward at 0.06 of their offset.
            for (int i = 0; i < 6; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                double r = random.nextDouble() * CRATER;
                double x = c.x + Math.cos(a) * r, z = c.z + Math.sin(a) * r;
                level.addAlwaysVisibleParticle(i < 2 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.FLAME, true, x,
                    c.y - 6 + random.nextDouble() * 8, z,
                    (x - c.x) * 0.06, 0.3 + random.nextDouble() * 0.5, (z - c.z) * 0.06);
            }
            for (int i = 0; i < 3; i++) {
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
                    c.x + random.nextGaussian() * 6, c.y - 2, c.z + random.nextGaussian() * 6, 0, 0.18, 0);
                level.addAlwaysVisibleParticle(ParticleTypes.LAVA, true,
                    c.x + random.nextGaussian() * 5, c.y - 4, c.z + random.nextGaussian() * 5, 0, 0, 0);
            }
            for (int i = 0; i < 4; i++) {    // sparks falling along the beam column
                level.addAlwaysVisibleParticle(ParticleTypes.ELECTRIC_SPARK, true,
                    c.x + random.nextGaussian() * 3, c.y + random.nextDouble() * 60,
                    c.z + random.nextGaussian() * 3, random.nextGaussian() * 0.8, -0.5, random.nextGaussian() * 0.8);
            }
        }
    }
}
