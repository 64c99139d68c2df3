/* Stand-in for Minecraft's ClientLevel: mirrors the server level's drawable entities, as entity tracking does. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel source;
    private final Map<Integer, Entity> byId = new LinkedHashMap<>();

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true, new BlockState[0]);
        this.source = source;
    }

    public ServerLevel source() {
        return source;
    }

    /** Blocks come from the server's level, as chunk data would. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    public @Nullable Entity getEntity(int id) {
        return byId.get(id);
    }

    public Collection<Entity> entitiesForRendering() {
        return byId.values();
    }

    /** The stand-in has one biome per level: the level's own id stands for it. */
    public Object getBiome(BlockPos pos) {
        return dimension().identifier();
    }

    /** The stand-in lights every block the same; the level itself stands for that lighting. */
    public Object cardinalLighting() {
        return this;
    }

    public Object getLightEngine() {
        return this;
    }

    /** One client tick: ticks the mirrors, then tracks the server level's drawable entities within range of the viewer. */
    public void tick(Entity viewer) {
        for (Entity e : List.copyOf(byId.values())) e.tick();
        gameTime = source.getGameTime();
        List<Integer> seen = new ArrayList<>();
        for (Entity e : source.getAllEntities()) {
            double range = e.getType().clientTrackingRange() * 16.0;
            if (e.isRemoved() || !EntityRendererRegistry.PROVIDERS.containsKey(e.getType()) || e.distanceToSqr(viewer) > range * range) continue;
            seen.add(e.getId());
            Entity mirror = byId.get(e.getId());
            if (mirror == null) {
                mirror = e.getType().create(this, EntitySpawnReason.LOAD);
                mirror.setId(e.getId());
                mirror.snapTo(e.getX(), e.getY(), e.getZ());
                byId.put(e.getId(), mirror);
                entities.add(mirror);
            }
            mirror.setPos(e.getX(), e.getY(), e.getZ());
            e.getEntityData().copyTo(mirror.getEntityData());
        }
        byId.keySet().removeIf(id -> !seen.contains(id));
        entities.removeIf(e -> !seen.contains(e.getId()));
    }
}
