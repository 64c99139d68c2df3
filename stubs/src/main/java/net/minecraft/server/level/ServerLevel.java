/* Stand-in for Minecraft's ServerLevel: ticks its entities, feeds block changes to its POI index, and hands portal contact on. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockState[] layers) {
        super(dimension, false, layers);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public PoiManager getPoiManager() { return poiManager; }
    public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {
        poiManager.updateBlock(pos, now);
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Only adds the count to a tally and returns the count given, unlike the game, which sends
        // a particle packet to each nearby player and returns how many players got one.
        particles += count;
        return count;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) continue;
            e.tick();
            if (!e.isRemoved()) {
                touchBlocks(e);
                e.handlePortal();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Tells each block the entity's box overlaps that the entity is inside it. */
    private void touchBlocks(Entity e) {
        AABB box = e.getBoundingBox();
        BlockPos a = new BlockPos(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ));
        BlockPos b = new BlockPos(Mth.floor(box.maxX - 1.0E-7), Mth.floor(box.maxY - 1.0E-7), Mth.floor(box.maxZ - 1.0E-7));
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            BlockState s = getBlockState(p);
            s.getBlock().entityInside(s, this, p, e);
        }
    }
}
