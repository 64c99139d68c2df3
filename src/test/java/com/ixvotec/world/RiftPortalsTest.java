/*
 * Tests RiftPortals directly: tryLight on frames built with JobsTest.frame, and destination for a
 * pig placed at a point in a given dimension. One test covers frames that must not light and the
 * rule that a lit cell is not a seed. Another encloses one cell in two planes to see which axis
 * wins. The travel tests check the target level, the landing point, nether scaling and reuse of a
 * portal already standing in the rift.
 */
package com.ixvotec.world;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvotec.IxvoTec;
import com.ixvotec.JobsTest;
import com.ixvotec.block.RiftPortalBlock;
import com.ixvotec.registry.ModBlocks;

import net.fabricmc.loader.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;

import org.junit.jupiter.api.Test;

class RiftPortalsTest {
    private final Launcher game = Launcher.boot();
    private final ServerLevel overworld = game.level();

    private void frame(int x, int y, int z, int width, int height) {
        JobsTest.frame(overworld, x, y, z, width, height);
    }

    @Test
    void framesTooSmallTooLargeOrLeakingDoNotLight() {
        frame(0, 64, 5, 3, 5); // a 1-wide opening
        assertFalse(RiftPortals.tryLight(overworld, new BlockPos(1, 65, 5)));
        frame(10, 64, 5, 4, 4); // 2 tall
        assertFalse(RiftPortals.tryLight(overworld, new BlockPos(11, 65, 5)));
        frame(20, 64, 5, 24, 5); // 22 wide
        assertFalse(RiftPortals.tryLight(overworld, new BlockPos(21, 65, 5)));
        frame(50, 64, 5, 4, 5);
        // A stone block in the top row of the 2 by 3 opening stops it lighting; once it is
        // cleared, the same seed lights.
        overworld.setBlock(new BlockPos(51, 67, 5), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(RiftPortals.tryLight(overworld, new BlockPos(51, 65, 5)));
        overworld.setBlock(new BlockPos(51, 67, 5), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(RiftPortals.tryLight(overworld, new BlockPos(51, 65, 5)));
        assertFalse(RiftPortals.tryLight(overworld, new BlockPos(51, 66, 5)), "a lit cell is no seed");
        // The first three frames, all within x 0..45, must hold no portal block at all.
        assertEquals(0, overworld.count(ModBlocks.RIFT_PORTAL, new BlockPos(0, 64, 5), new BlockPos(45, 70, 5)));
    }

    @Test
    void aCellEnclosedInBothPlanesLightsFacingX() {
        frame(-1, 64, 5, 4, 5);
        // Builds a second frame in the Z plane at x 0, sharing cell (0, 65, 5). tryLight chooses
        // AXIS X, and the Z-plane neighbour (0, 65, 6) stays air.
        for (int z = 4; z <= 7; z++) {
            for (int y = 64; y <= 68; y++) {
                boolean rim = z == 4 || z == 7 || y == 64 || y == 68;
                if (z != 5) overworld.setBlock(new BlockPos(0, y, z), (rim ? Blocks.CRYING_OBSIDIAN : Blocks.AIR).defaultBlockState(), 3);
            }
        }
        assertTrue(RiftPortals.tryLight(overworld, new BlockPos(0, 65, 5)));
        assertEquals(Direction.Axis.X, overworld.getBlockState(new BlockPos(0, 65, 5)).getValue(RiftPortalBlock.AXIS));
        assertTrue(overworld.getBlockState(new BlockPos(0, 65, 6)).isAir());
    }

    /**
     * Only asks RiftPortals for the transition; the pig is never added to the level.
     */
    private TeleportTransition travel(ServerLevel from, double x, double y, double z) {
        LivingEntity pig = EntityTypes.PIG.create(from, EntitySpawnReason.COMMAND);
        pig.setPos(x, y, z);
        return RiftPortals.destination(from, pig, pig.blockPosition());
    }

    @Test
    void destinationsLeadToTheRiftAndBackAndScaleTheNether() {
        ServerLevel rift = game.server.getLevel(IxvoTec.RIFT);
        // From the overworld, x and z carry over and the landing is at y 110, on a newly built
        // portal block.
        TeleportTransition in = travel(overworld, 20.5, 65, 0.5);
        assertSame(rift, in.newLevel());
        assertEquals("(20.50, 110.00, 0.50)", in.position().toString(), "onto a new portal on an island over the void");
        assertTrue(rift.getBlockState(BlockPos.containing(in.position())).is(ModBlocks.RIFT_PORTAL));

        // A rift portal at (200.5, 110, 0.5) leads back to the overworld.
        TeleportTransition back = travel(rift, 200.5, 110, 0.5);
        assertSame(overworld, back.newLevel());

        // Nether x 100.5 and z -50.5 are scaled by 8 to about 804 and -404, within 4 blocks.
        TeleportTransition fromNether = travel(game.server.getLevel(Level.NETHER), 100.5, 65, -50.5);
        assertSame(rift, fromNether.newLevel());
        assertEquals(804, fromNether.position().x, 4);
        assertEquals(-404, fromNether.position().z, 4);
    }

    @Test
    void anExistingPortalNearbyIsReused() {
        ServerLevel rift = game.server.getLevel(IxvoTec.RIFT);
        // A two-block portal column stands at x -330, about 23 blocks from the rift point matching
        // the start. The traveller lands in its lower block at centre x and z (-329.5, 0.5), y 90.
        rift.setBlock(new BlockPos(-330, 90, 0), ModBlocks.RIFT_PORTAL.defaultBlockState(), 3);
        rift.setBlock(new BlockPos(-330, 91, 0), ModBlocks.RIFT_PORTAL.defaultBlockState(), 3);
        assertEquals("(-329.50, 90.00, 0.50)", travel(overworld, -310.5, 65, 10.5).position().toString());
    }
}
