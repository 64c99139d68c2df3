/* Stand-in for Minecraft's PoiManager: an index of positions whose block is bound to a POI type. */
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new HashMap<>();

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }

    /** Keeps the index in step with a block change. */
    public void updateBlock(BlockPos pos, BlockState now) {
        records.remove(pos);
        for (PoiType type : BuiltInRegistries.POINT_OF_INTEREST_TYPE.values()) {
            if (type.matchingStates().contains(now)) {
                Identifier id = BuiltInRegistries.POINT_OF_INTEREST_TYPE.getKey(type);
                records.put(pos, new Holder<>(ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, id), type));
            }
        }
    }

    /** Everything is loaded here; validating drops records whose block no longer matches. */
    public void ensureLoadedAndValid(Level level, BlockPos centre, int radius) {
        // Centre and radius are ignored in this stub, so every record is checked; Minecraft loads
        // and checks only the sections around the centre.
        records.entrySet().removeIf(e -> !e.getValue().value().matchingStates().contains(level.getBlockState(e.getKey())));
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos centre,
                                          int radius, Occupancy occupancy) {
        // The occupancy argument is ignored in this stub, so HAS_SPACE keeps occupied records,
        // unlike Minecraft, which filters records by their free tickets.
        return records.entrySet().stream()
                .filter(e -> type.test(e.getValue()))
                .map(Map.Entry::getKey)
                .filter(p -> Math.abs(p.getX() - centre.getX()) <= radius && Math.abs(p.getY() - centre.getY()) <= radius
                        && Math.abs(p.getZ() - centre.getZ()) <= radius && pos.test(p))
                .min(Comparator.comparingDouble(p -> sq(p.getX() - centre.getX()) + sq(p.getY() - centre.getY()) + sq(p.getZ() - centre.getZ())));
    }

    private static double sq(double v) {
        return v * v;
    }
}
