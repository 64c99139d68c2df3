/*
 * Lights and links rift portals. tryLight flood-fills an air region enclosed by crying obsidian in
 * one vertical plane and fills it with portal blocks. tryLightNear scans a cube for frame blocks
 * to use as seeds. destination maps an entity's position to the other dimension and reuses a
 * portal found through the POI index, or builds a framed one there. It returns a transition onto
 * that portal's lowest cell. init must run first, because findPortal only sees portal blocks that
 * the registered POI type indexes.
 */
package com.ixvotec.world;

import com.ixvotec.IxvoTec;
import com.ixvotec.block.RiftPortalBlock;
import com.ixvotec.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.object.builder.v1.world.poi.PoiHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Rift portals: light a crying-obsidian frame with the Rift Key to open it, and step in to travel
 * between the rift and the overworld. Exit portals are found again through a POI index.
 */
public final class RiftPortals {

    private RiftPortals() {}

    /**
     * POI key bound to RIFT_PORTAL in init, so placed portal blocks are indexed and findPortal can
     * query them.
     */
    public static final ResourceKey<PoiType> POI =
            ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, IxvoTec.id("rift_portal"));

    /** Largest interior dimension we will fill (blocks). */
    private static final int MAX_SIDE = 21;
    /** POI search radius for portal lookup. */
    private static final int SEARCH = 48;

    public static void init() {
        // Zero tickets and search distance 1, covering the states of the portal block.
        PoiHelper.register(POI.identifier(), 0, 1, ModBlocks.RIFT_PORTAL);
    }

    /** Whether the portal works in this dimension at all. */
    private static boolean allowedIn(Level level) {
        // The nether passes this check too; destination then sends its travellers to the rift.
        return level.dimension() == Level.OVERWORLD || level.dimension() == IxvoTec.RIFT
                || level.dimension() == Level.NETHER;
    }

    // ------------------------------------------------------------------
    // Lighting
    // ------------------------------------------------------------------

    /** Lights the portal whose interior cell is {@code inside}; false if no valid frame. */
    public static boolean tryLight(ServerLevel level, BlockPos inside) {
        // A non-air seed is rejected before any fill runs.
        if (!allowedIn(level) || !level.getBlockState(inside).isAir()) return false;
        // X is tried before Z, and the first plane that closes wins, so a cell enclosed in both
        // planes lights facing X.
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            List<BlockPos> cells = fill(level, inside, axis);
            if (cells == null) continue;
            BlockState sheet = ModBlocks.RIFT_PORTAL.defaultBlockState().setValue(RiftPortalBlock.AXIS, axis);
            // With UPDATE_KNOWN_SHAPE and without neighbour updates, placing each sheet does not
            // disturb the partly filled opening.
            for (BlockPos p : cells) level.setBlock(p, sheet, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Effects play at the middle element of the fill order, which is an interior cell but
            // not necessarily the geometric centre.
            Vec3 c = Vec3.atCenterOf(cells.get(cells.size() / 2));
            level.playSound(null, c.x, c.y, c.z, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 1.5f, 1.2f);
            level.playSound(null, c.x, c.y, c.z, SoundEvents.PORTAL_TRIGGER, SoundSource.BLOCKS, 1.0f, 0.6f);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, c.x, c.y, c.z, 200, 1.5, 2.0, 1.5, 0.3);
            return true;
        }
        return false;
    }

    /** Tries to light a crying-obsidian frame within {@code radius} of {@code centre}. */
    public static boolean tryLightNear(ServerLevel level, BlockPos centre, int radius) {
        if (!allowedIn(level)) return false;
        int tried = 0;
        // The cube holds (2*radius+1)^3 positions, for example 729 when radius is 4.
        for (BlockPos p : BlockPos.betweenClosed(
                centre.offset(-radius, -radius, -radius), centre.offset(radius, radius, radius))) {
            if (!level.getBlockState(p).is(Blocks.CRYING_OBSIDIAN)) continue;
            // Try unlit neighbours as the interior-cell seed.
            for (Direction d : new Direction[]{Direction.UP, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.NORTH}) {
                BlockPos in = p.relative(d);
                if (level.getBlockState(in).isAir() && tryLight(level, in.immutable())) return true;
            }
            // This counts frame blocks, not positions: after 25 crying-obsidian blocks fail, the
            // scan stops even if more remain.
            if (++tried > 24) return false;
        }
        return false;
    }

    /**
     * Flood-fills the air region around {@code start} in the plane of {@code axis}, bounded by
     * crying obsidian; returns null if it leaks into other blocks, grows too large or is too small.
     */
    private static List<BlockPos> fill(ServerLevel level, BlockPos start, Direction.Axis axis) {
        // side is the horizontal direction inside the plane: for X the opening runs east-west, so
        // the fill moves up, down, east and west.
        Direction side = (axis == Direction.Axis.X) ? Direction.EAST : Direction.SOUTH;
        Direction[] dirs = {Direction.UP, Direction.DOWN, side, side.getOpposite()};

        List<BlockPos> cells = new ArrayList<>();
        // Positions are marked seen when queued, so each one, frame blocks included, is polled at
        // most once.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        todo.add(start);
        seen.add(start);
        int minA = Integer.MAX_VALUE;
        int maxA = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        while (!todo.isEmpty()) {
            BlockPos p = todo.poll();
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.CRYING_OBSIDIAN)) continue; // frame boundary
            if (!s.isAir()) return null;                // solid leak in the frame
            cells.add(p);
            // along is the in-plane horizontal coordinate used for the width bound.
            int along = (axis == Direction.Axis.X) ? p.getX() : p.getZ();
            minA = Math.min(minA, along);
            maxA = Math.max(maxA, along);
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
            // The bounds are checked while the fill grows, so an unenclosed region stops early. A
            // span of 21 (22 cells wide) or more than 441 cells returns null.
            if (maxA - minA >= MAX_SIDE || maxY - minY >= MAX_SIDE || cells.size() > MAX_SIDE * MAX_SIDE) return null;
            for (Direction d : dirs) {
                BlockPos n = p.relative(d);
                if (seen.add(n)) todo.add(n);
            }
        }
        // The interior must be at least 2 wide and 3 tall (spans 1 and 2). A 2x3 opening in a 4x5
        // frame passes; a 1-wide gap fails.
        if (maxA - minA < 1 || maxY - minY < 2) return null; // no real interior
        return cells;
    }

    // ------------------------------------------------------------------
    // Travel
    // ------------------------------------------------------------------

    /**
     * Where a traveller entering the portal cell {@code at} ends up: the other side's
     * existing portal, or a freshly built one.
     */
    public static TeleportTransition destination(ServerLevel from, Entity entity, BlockPos at) {
        // The rift leads to the overworld; every other dimension, the nether included, leads to
        // the rift.
        ResourceKey<Level> toKey = from.dimension() == IxvoTec.RIFT
                ? Level.OVERWORLD : IxvoTec.RIFT;
        ServerLevel to = from.getServer().getLevel(toKey);
        if (to == null) to = from; // dimension gone: stay put
        ServerLevel dest = to;

        // Standard nether conversion; the rift is a 1:1 mirror.
        double scale = from.dimension() == Level.NETHER ? 8.0 : 1.0;
        // Only leaving the nether multiplies x and z by 8, so x=100 there aims at x=800; y is
        // kept, and clampToBounds keeps the point inside the destination border.
        BlockPos aim = dest.getWorldBorder().clampToBounds(
                entity.getX() * scale, entity.getY(), entity.getZ() * scale);

        // orElseGet builds only when no portal is found. The new one faces the axis of the entered
        // block, or X if that block no longer has AXIS.
        BlockPos exit = findPortal(dest, aim).orElseGet(() -> buildPortal(dest, aim,
                from.getBlockState(at).getOptionalValue(RiftPortalBlock.AXIS).orElse(Direction.Axis.X)));
        // Walk to the portal's foot block and stand just inside the frame opening.
        BlockPos foot = exit;
        while (to.getBlockState(foot.below()).is(ModBlocks.RIFT_PORTAL)) foot = foot.below();
        // Arrival is the bottom centre of the lowest portal cell, with zero motion and the
        // entity's own rotation.
        Vec3 pos = Vec3.atBottomCenterOf(foot);
        // Besides the sound, PLACE_PORTAL_TICKET adds a portal chunk ticket at the arrival point.
        return new TeleportTransition(to, pos, Vec3.ZERO, entity.getYRot(), entity.getXRot(),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
    }

    private static Optional<BlockPos> findPortal(ServerLevel level, BlockPos near) {
        PoiManager poi = level.getPoiManager();
        // POI sections within SEARCH are loaded first so unvisited areas can be searched; the
        // block-state predicate skips index entries whose block is gone.
        poi.ensureLoadedAndValid(level, near, SEARCH);
        return poi.findClosest(h -> h.is(POI),
                        p -> level.getBlockState(p).is(ModBlocks.RIFT_PORTAL), near, SEARCH, PoiManager.Occupancy.ANY);
    }

    /**
     * Builds a vanilla-size (4x5) portal at {@code near}. Over the void it gets a small floating
     * island beneath it; otherwise it stands on the ground there.
     */
    private static BlockPos buildPortal(ServerLevel level, BlockPos near, Direction.Axis axis) {
        // The chunk containing near is loaded before the heightmap read so the height comes from
        // real terrain.
        level.getChunk(near.getX() >> 4, near.getZ() >> 4);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.getX(), near.getZ());
        boolean island = y <= level.getMinY() + 2; // nothing but void below: use a fixed height
        if (island) y = level.dimension() == IxvoTec.RIFT ? 110 : 80;
        // The cap keeps the clearing (up to 5 above base) and the frame top (3 above) below the
        // world's top.
        y = Math.min(y, level.getMaxY() - 8);

        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        // across is perpendicular to the frame plane; the pad extends 2 blocks each way along it.
        Direction across = along.getClockWise();
        BlockPos base = new BlockPos(near.getX(), y, near.getZ());

        // Clearing pad: everything breakable in the portal volume is removed.
        for (int i = -2; i <= 3; i++) {
            // The pad covers i -2..3 along, one beyond each frame column, and j -2..2 across, 6 by
            // 5 columns 6 high, 180 positions cleared.
            for (int j = -2; j <= 2; j++) {
                for (int h = 0; h <= 5; h++) {
                    BlockPos p = base.relative(along, i).relative(across, j).above(h);
                    // Blocks with negative destroy speed, such as bedrock, stay in place.
                    if (level.getBlockState(p).getDestroySpeed(level, p) >= 0) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                // Amethyst and calcite floor where the ground is replaceable, everywhere over the void.
                BlockPos floor = base.relative(along, i).relative(across, j).below();
                if (island || level.getBlockState(floor).canBeReplaced()) {
                    // Amethyst goes where |i|+|j| is a multiple of 3, for example (0,0), (1,2) or
                    // (3,0); the other cells get calcite.
                    level.setBlock(floor,
                            (Math.abs(i) + Math.abs(j)) % 3 == 0 ? Blocks.AMETHYST_BLOCK.defaultBlockState()
                                    : Blocks.CALCITE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
        // A tapering island of tuff and crying obsidian under the pad.
        if (island) {
            // Layers at depths 2 to 6 with radius 4 - d/2: depths 2 and 3 get radius 3, depths 4
            // and 5 radius 2, depth 6 radius 1. Depths above 4 are crying obsidian, the rest tuff.
            for (int d = 2; d <= 6; d++) {
                int r = 4 - d / 2;
                for (int i = -r; i <= r; i++) {
                    for (int j = -r; j <= r; j++) {
                        if (i * i + j * j <= r * r + 1) {
                            BlockPos p = base.relative(along, i).relative(across, j).below(d);
                            level.setBlock(p, d > 4 ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                    : Blocks.TUFF.defaultBlockState(), Block.UPDATE_ALL);
                        }
                    }
                }
            }
        }

        // The frame itself: 4 wide x 5 tall, crying obsidian with portal interior.
        BlockState frame = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState sheet = ModBlocks.RIFT_PORTAL.defaultBlockState().setValue(RiftPortalBlock.AXIS, axis);
        // i -1..2 by h -1..3 is the 4x5 frame around a 2x3 opening at i 0..1, h 0..2; the bottom
        // row replaces the pad floor under the frame.
        for (int i = -1; i <= 2; i++) {
            for (int h = -1; h <= 3; h++) {
                BlockPos p = base.relative(along, i).above(h);
                boolean edge = i == -1 || i == 2 || h == -1 || h == 3;
                // The frame uses UPDATE_ALL; the sheet uses tryLight's flags so neighbouring
                // portal cells are left alone.
                level.setBlock(p, edge ? frame : sheet,
                        edge ? Block.UPDATE_ALL : Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // base is an opening cell on the bottom row with frame beneath it, so the downward walk in
        // destination stops at once.
        return base;
    }
}
