/* Stand-in for Minecraft's BlockState: a block with property values, each state holding a global id. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    /** Every state of every block, indexed by its id. */
    public static final List<BlockState> BY_ID = new ArrayList<>();

    private final Block block;
    private final Map<EnumProperty<?>, Enum<?>> values;
    final int id;

    BlockState(Block block, Map<EnumProperty<?>, Enum<?>> values) {
        this.block = block;
        this.values = values;
        this.id = BY_ID.size();
        BY_ID.add(this);
    }

    public int id() {
        return id;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block); }
    public boolean isAir() { return block.properties().air; }
    public boolean canBeReplaced() { return block.properties().replaceable; }
    /**
     * Always false in this stub, unlike Minecraft, where blocks such as chests carry a block
     * entity.
     */
    public boolean hasBlockEntity() { return false; }
    public FluidState getFluidState() { return block.properties().fluid.state; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }
    public boolean canSurvive(Level level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> Optional<T> getOptionalValue(EnumProperty<T> p) {
        return Optional.ofNullable((T) values.get(p));
    }

    public <T extends Enum<T>> T getValue(EnumProperty<T> p) {
        return getOptionalValue(p).orElseThrow(() -> new IllegalArgumentException(p.name() + " is not a property of " + block));
    }

    /** The state of the same block that differs only in this property. */
    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> p, T value) {
        getValue(p);
        Map<EnumProperty<?>, Enum<?>> wanted = new LinkedHashMap<>(values);
        wanted.put(p, value);
        for (BlockState s : block.getStateDefinition().getPossibleStates()) {
            if (s.values.equals(wanted)) return s;
        }
        throw new IllegalArgumentException(value + " is not a value of " + p.name());
    }

    @Override
    public String toString() {
        // Printed as the block's id and a braced map here, where Minecraft prints Block{id}
        // followed by [name=value] pairs.
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
