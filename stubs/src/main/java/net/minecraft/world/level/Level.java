/* Stand-in for Minecraft's Level: block storage over flat layers, entities, game time, clip, and a record of sounds and particles. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** The generated column, bottom first from minY; every position above it is air. */
    private final BlockState[] layers;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    public final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final int minY = -64, height = 384;
    /** What the level played and showed, so a run can read it back. */
    public final List<String> sounds = new ArrayList<>();
    public int particles;
    public int skyFlashTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, BlockState[] layers) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.layers = layers;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public int getMinY() { return minY; }
    public int getMaxY() { return minY + height - 1; }
    public WorldBorder getWorldBorder() { return border; }
    public DamageSources damageSources() { return damageSources; }
    public void setSkyFlashTime(int ticks) { skyFlashTime = ticks; }

    public boolean isLoaded(BlockPos pos) {
        // Only the height range is checked here, so no x or z makes a position unloaded.
        return pos.getY() >= minY && pos.getY() <= getMaxY();
    }

    /** All chunks are always present here, so there is nothing to load. */
    public void getChunk(int chunkX, int chunkZ) {
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos);
        if (s != null) return s;
        int i = pos.getY() - minY;
        // Outside the height range this gives plain air, where Minecraft gives void air.
        return i >= 0 && i < layers.length ? layers[i] : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored in this stub: no neighbour updates or shape checks run, whatever
        // bits are passed.
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos at = pos.immutable();
        changed.put(at, state);
        onBlockChanged(at, old, state);
        return true;
    }

    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {
    }

    /** Top of the column: one above the highest block that blocks motion (leaves skipped for NO_LEAVES). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, getMaxY(), z);
        for (; p.getY() >= minY; p.move(0, -1, 0)) {
            BlockState s = getBlockState(p);
            boolean blocks = s.getBlock().properties().hasCollision || !s.getFluidState().isEmpty();
            // Every type other than MOTION_BLOCKING_NO_LEAVES acts like MOTION_BLOCKING here, so
            // WORLD_SURFACE also passes over plants, snow and fire, which Minecraft's world
            // surface counts.
            if (blocks && !(type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES && s.is(BlockTags.LEAVES))) return p.getY() + 1;
        }
        return minY;
    }

    /** Counts the blocks of one kind in a box. */
    public int count(Block block, BlockPos a, BlockPos b) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            if (getBlockState(p).is(block)) n++;
        }
        return n;
    }

    /** Walks the ray cell by cell and stops at the first block that the context says is solid. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.from(), to = ctx.to(), d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState s = getBlockState(p);
            boolean fluid = ctx.fluid() == ClipContext.Fluid.ANY && !s.getFluidState().isEmpty();
            // Each cell counts as a full cube here, while Minecraft tests the block's collision or
            // outline shape.
            boolean solid = !s.isAir() && s.getFluidState().isEmpty()
                    && (ctx.block() == ClipContext.Block.OUTLINE || s.getBlock().properties().hasCollision);
            if (fluid || solid) return new BlockHitResult(from.add(d.scale(t)), face, p, false);
            if (tx <= ty && tx <= tz) {
                t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return new BlockHitResult(to, face, BlockPos.containing(to), true);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) {
            if (filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        particles++;
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z,
                                         double vx, double vy, double vz) {
        particles++;
    }

    public boolean mayInteract(Entity entity, BlockPos pos) {
        return border.isWithinBounds(pos);
    }
}
