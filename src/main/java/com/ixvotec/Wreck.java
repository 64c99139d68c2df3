/*
 * Static helpers the effect entities share for tearing up terrain and moving what is caught in it.
 * mayBreakBlocks and canDestroy decide whether a block may go, and remove, fling and ignite change
 * the world. push and setVelocity move entities and sync that motion, and victims picks whom to
 * affect. ball and disc produce nearest-first offsets for craters and columns, with ball's shapes
 * cached in one map shared by all callers.
 */
package com.ixvotec;

import com.ixvotec.entity.EffectEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Shared demolition math, block breaking, knock-back and victim selection. */
public final class Wreck {

    private Wreck() {
    }

    /** Blocks with at least this explosion resistance are never destroyed. */
    public static final float MAX_RESISTANCE = 1200.0F;

    /**
     * Whether an effect may break blocks at all: honours the vanilla
     * {@code tnt_explodes} rule, and for player-fired blasts requires the
     * player's build permission at that spot.
     */
    public static boolean mayBreakBlocks(ServerLevel level, @Nullable Player player, BlockPos at) {
        // With the tnt_explodes game rule off, no effect breaks blocks, whoever fired it.
        if (!level.getGameRules().get(GameRules.TNT_EXPLODES)) {
            return false;
        }
        // A null player, such as an effect with no shooter, needs only the game rule.
        return player == null || (player.mayBuild() && level.mayInteract(player, at));
    }

    /** Whether an effect is strong enough, and allowed, to take a given block apart. */
    public static boolean canDestroy(ServerLevel level, BlockPos pos, BlockState state) {
        // Air has nothing to break, and a negative destroy speed marks unbreakable blocks such as
        // bedrock.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        return state.getBlock().getExplosionResistance() < MAX_RESISTANCE;
    }

    /** Removes a block; only rim blocks notify their neighbours. */
    public static void remove(ServerLevel level, BlockPos pos, boolean rim) {
        // Flag 3 updates neighbours and clients; 18 still sends the change to clients but skips
        // neighbour shape updates, so inner crater blocks don't set off updates around them.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), rim ? 3 : 18);
    }

    /** Sets a velocity, resets fall distance and syncs the motion to clients. */
    public static void setVelocity(Entity entity, Vec3 velocity) {
        entity.setDeltaMovement(velocity);
        entity.resetFallDistance();
        // Players get a motion packet at once; other entities are flagged so the entity tracker
        // sends their new motion on its next update.
        if (entity instanceof ServerPlayer player) {
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        } else {
            entity.needsSync = true;
        }
    }

    /** Adds to an entity's velocity, respecting knockback resistance. */
    public static void push(Entity entity, Vec3 add) {
        // Knockback resistance scales the push by 1 - resist, floored at 0: resist 0.6 applies 40
        // percent, resist 1 or more cancels it.
        double resist = entity instanceof LivingEntity living
                ? living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)
                : 0.0;
        setVelocity(entity, entity.getDeltaMovement().add(add.scale(Math.max(0.0, 1.0 - resist))));
    }

    /**
     * Entities inside a box around the given centre, excluding the caller, the
     * owner and anything riding with it, other effects, falling blocks and
     * flying creative players. Set {@code items} to also include item entities
     * and experience orbs.
     */
    public static List<Entity> victims(ServerLevel level, Entity self, Vec3 c, double radius,
            double height, @Nullable Entity owner, boolean items) {
        // The box reaches radius each way horizontally and height each way vertically: radius 5
        // and height 3 give a 10 x 6 x 10 box around c.
        AABB box = new AABB(c, c).inflate(radius, height, radius);
        // Item entities and experience orbs pass only when items is true, since && binds tighter
        // than || in that clause.
        return level.getEntities(self, box,
                e -> e.isAlive()
                        && !e.isSpectator()
                        && e != owner
                        && !(e instanceof EffectEntity)
                        && !(e instanceof FallingBlockEntity)
                        && (items || !(e instanceof ItemEntity)
                                && !(e instanceof ExperienceOrb))
                        && !(e instanceof Player p && p.isCreative() && p.getAbilities().flying)
                        && (owner == null || !e.isPassengerOfSameVehicle(owner)));
    }

    /** Plays a sound for the whole level at a position. */
    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null player makes playSound send the sound to every nearby player, the caller
        // included.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Turns a block at the given position into a falling block entity with a
     * launch velocity. Blocks that can't exist as one (block entities, fluids)
     * are silently skipped.
     */
    public static void fling(ServerLevel level, BlockPos pos, BlockState state, Vec3 velocity) {
        if (state.hasBlockEntity() || !state.getFluidState().isEmpty()) {
            return;
        }
        // fall replaces the block in the world and adds the entity, so the caller need not remove
        // the block first.
        FallingBlockEntity block = FallingBlockEntity.fall(level, pos, state);
        // With dropItem off, a piece that can't land disappears instead of dropping an item.
        block.dropItem = false;
        setVelocity(block, velocity);
    }

    /** Sets fire on top of a ground block if the space above is air and fire can stay there. */
    public static boolean ignite(ServerLevel level, BlockPos ground) {
        BlockPos above = ground.above();
        if (!level.getBlockState(above).isAir()) {
            return false;
        }
        // getState picks the fire variant for the spot, and canSurvive rejects spots that can't
        // hold it; false means nothing changed.
        BlockState fire = BaseFireBlock.getState(level, above);
        if (!fire.canSurvive(level, above)) {
            return false;
        }
        level.setBlock(above, fire, 3);
        return true;
    }

    /** First non-air block in a column, searched downward up to {@code depth} blocks; null if none. */
    public static @Nullable BlockPos surface(ServerLevel level, int x, int fromY, int z, int depth) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, fromY, z);
        // Checks at most depth blocks: fromY 70 with depth 10 looks at 70 down to 61, stopping
        // early below the level's minimum Y.
        for (int i = 0; i < depth; i++) {
            if (pos.getY() < level.getMinY()) {
                return null;
            }
            if (!level.getBlockState(pos).isAir()) {
                return pos.immutable();
            }
            pos.move(0, -1, 0);
        }
        return null;
    }

    /** One block of a carved sphere, with whether it lies on the rim. */
    public record Cell(BlockPos offset, boolean rim) {
    }

    /**
     * Cache of ball shapes keyed by "r/down/up/seed"; entries are never removed.
     */
    private static final Map<String, List<Cell>> SHAPES = new ConcurrentHashMap<>();

    /**
     * A spherical crater, nearest-first and cached per parameters. The edge is
     * jittered per block by a seeded random, and cells within 1.6 of their edge
     * are marked as rim.
     *
     * @param down vertical scale applied to offsets below the centre
     * @param up   vertical scale applied to offsets above the centre
     */
    public static List<Cell> ball(int r, double down, double up, long seed) {
        // toList gives an unmodifiable list, so every caller with the same parameters shares one
        // instance.
        return SHAPES.computeIfAbsent(r + "/" + down + "/" + up + "/" + seed, key -> {
            record Entry(BlockPos offset, double d, double edge) {
            }
            List<Entry> list = new ArrayList<>();
            Random jitter = new Random(seed);
            // Loops one block beyond r because jitter can push the edge past r; for r 10 the edge
            // falls between 9.25 and 10.75.
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                for (int dz = -r - 1; dz <= r + 1; dz++) {
                    for (int dy = -r - 1; dy <= r + 1; dy++) {
                        // Vertical offsets are scaled before measuring, so a scale above 1
                        // squashes that half: with down 2, dy -3 counts as 6 blocks away.
                        double v = dy < 0 ? dy * down : dy * up;
                        double d = Math.sqrt(dx * dx + dz * dz + v * v);
                        // A jitter value is drawn for every candidate in fixed loop order, so one
                        // seed always yields the same outline.
                        double edge = r + (jitter.nextDouble() - 0.5) * Math.max(1.5, r * 0.14);
                        if (d <= edge) {
                            list.add(new Entry(new BlockPos(dx, dy, dz), d, edge));
                        }
                    }
                }
            }
            // Nearest-first order lets callers carve from the centre outwards.
            list.sort(Comparator.comparingDouble(Entry::d));
            // Rim means within 1.6 of the cell's own edge: with edge 10, d 8.5 is rim and d 8.3 is
            // not.
            return list.stream().map(e -> new Cell(e.offset(), e.d() > e.edge() - 1.6)).toList();
        });
    }

    /** A filled horizontal disc, nearest-first, as {@code {dx, dz}} columns. */
    public static List<int[]> disc(int r) {
        List<int[]> columns = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Includes the boundary, so r 1 gives five columns: the centre and its four
                // neighbours.
                if (dx * dx + dz * dz <= r * r) {
                    columns.add(new int[]{dx, dz});
                }
            }
        }
        columns.sort(Comparator.comparingInt(c -> c[0] * c[0] + c[1] * c[1]));
        return columns;
    }

    /** Linear interpolation from a to b, with t clamped to 0..1. */
    public static float lerp(double t, float a, float b) {
        // t 1.5 is clamped to 1 and returns b; t -0.2 returns a.
        return Mth.lerp((float) Mth.clamp(t, 0.0, 1.0), a, b);
    }
}
