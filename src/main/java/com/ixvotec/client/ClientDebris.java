/*
 * Keeps, on the client, the debris each effect entity has flung. receive appends decoded pieces to
 * a list per entity id, trimming the oldest past a cap. of reads a list and prune ages pieces out,
 * while retain and clear drop whole entries. All state is static and shared.
 */
package com.ixvotec.client;

import com.ixvotec.DebrisPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side debris received from the server, keyed by the id of the effect
 * entity that flung it.
 */
public final class ClientDebris {

    private ClientDebris() {
    }

    /** One received piece of debris. */
    public static final class Piece {
        public final BlockState state;

        /** Block centre of the sent position. */
        public final double x, y, z;

        /** Game time at which the piece was received. */
        public final float born;

        /** Per-piece random values, so pieces don't all look alike. */
        public final float r1, r2, r3, r4;

        /**
         * The four random values are drawn once here, so a piece looks the same every frame.
         */
        Piece(BlockState state, double x, double y, double z, float born, RandomSource random) {
            this.state = state;
            this.x = x;
            this.y = y;
            this.z = z;
            this.born = born;
            this.r1 = random.nextFloat();
            this.r2 = random.nextFloat();
            this.r3 = random.nextFloat();
            this.r4 = random.nextFloat();
        }
    }

    private static final Int2ObjectOpenHashMap<List<Piece>> BY_EFFECT = new Int2ObjectOpenHashMap<>();
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Cap per effect; receive drops the oldest pieces first, since pieces are appended in arrival
     * order.
     */
    private static final int MAX = 320;

    public static void receive(DebrisPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded there is no game time to stamp, so the payload is dropped.
        if (mc.level == null) {
            return;
        }
        float now = mc.level.getGameTime();
        List<Piece> list = BY_EFFECT.computeIfAbsent(payload.entityId(), k -> new ArrayList<>());
        for (DebrisPayload.Piece p : payload.pieces()) {
            // Adds 0.5 to each coordinate to move from the block's corner to its centre.
            list.add(new Piece(p.blockState(), p.x() + 0.5, p.y() + 0.5, p.z() + 0.5, now, RANDOM));
        }
        while (list.size() > MAX) {
            list.remove(0);
        }
    }

    public static List<Piece> of(int entityId) {
        List<Piece> list = BY_EFFECT.get(entityId);
        // Returns the stored list itself, not a copy; an effect with no record gets an empty
        // immutable list.
        return list == null ? List.of() : list;
    }

    /** Drops pieces older than the given number of ticks. */
    public static void prune(int entityId, float now, float ticks) {
        List<Piece> list = BY_EFFECT.get(entityId);
        if (list != null) {
            // Removes pieces older than ticks: now 100, born 40 and ticks 50 give age 60, so that
            // piece goes.
            list.removeIf(p -> now - p.born > ticks);
        }
    }

    /** Drops records for effects that are gone, so the map can't grow forever. */
    public static void retain(IntPredicate alive) {
        BY_EFFECT.keySet().removeIf(id -> !alive.test(id));
    }

    public static void clear() {
        BY_EFFECT.clear();
    }
}
