/* Stand-in for Minecraft's Block: properties, states with global ids, and the hooks the stand-in world calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    /**
     * The flag values 1, 2 and 16 and UPDATE_ALL as 3 match Minecraft.
     */
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    public static int getId(BlockState state) {
        return state.id();
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < BlockState.BY_ID.size() ? BlockState.BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /** Called by the level for each entity whose box overlaps this block. */
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    @Override
    public String toString() {
        Object id = BuiltInRegistries.BLOCK.getKey(this);
        // Only the id is printed here, where Minecraft wraps it as Block{id}.
        return id == null ? "Block{unregistered}" : id.toString();
    }
}
