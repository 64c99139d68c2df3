/* Stand-in for Minecraft's StateDefinition: every combination of a block's property values, as states. */
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {
    private final List<BlockState> states;

    private StateDefinition(List<BlockState> states) {
        this.states = states;
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) states.get(0);
    }

    public List<BlockState> getPossibleStates() {
        // The list is returned as built and can be changed by callers, unlike Minecraft's, which
        // is immutable.
        return states;
    }

    public static final class Builder<O, S> {
        private final Block owner;
        private final List<EnumProperty<?>> properties = new ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        /**
         * Adding the same property twice is accepted here, unlike Minecraft's builder, which
         * throws on a duplicate property name.
         */
        public Builder<O, S> add(EnumProperty<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create() {
            List<Map<EnumProperty<?>, Enum<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (EnumProperty<?> p : properties) {
                List<Map<EnumProperty<?>, Enum<?>>> next = new ArrayList<>();
                for (Map<EnumProperty<?>, Enum<?>> c : combos) {
                    for (Enum<?> v : p.values()) {
                        Map<EnumProperty<?>, Enum<?>> m = new LinkedHashMap<>(c);
                        m.put(p, v);
                        next.add(m);
                    }
                }
                combos = next;
            }
            List<BlockState> states = new ArrayList<>();
            for (Map<EnumProperty<?>, Enum<?>> c : combos) {
                states.add(new BlockState(owner, c));
            }
            return new StateDefinition<>(states);
        }
    }
}
