/* Stand-in for the game server: the overworld, the nether and one level per data/<ns>/dimension/<name>.json on the classpath. */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    /** Height of the built-in flat ground: bedrock at the bottom, stone up to y = 63. */
    private static final int GROUND = 128;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();

    public MinecraftServer() {
        // Flat columns over one bedrock block here, blackstone in the nether, rather than the
        // terrain Minecraft generates.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, flat(Blocks.STONE.defaultBlockState())));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, flat(Blocks.BLACKSTONE.defaultBlockState())));
        for (String path : ClasspathResources.list("data")) {
            String[] part = path.split("/");
            if (part.length == 4 && part[2].equals("dimension") && part[3].endsWith(".json")) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                        Identifier.fromNamespaceAndPath(part[1], part[3].substring(0, part[3].length() - 5)));
                levels.put(key, new ServerLevel(this, key, layers(ClasspathResources.json(path))));
            }
        }
    }

    private static BlockState[] flat(BlockState fill) {
        BlockState[] column = new BlockState[GROUND];
        java.util.Arrays.fill(column, fill);
        column[0] = Blocks.BEDROCK.defaultBlockState();
        return column;
    }

    /** The layers of a flat generator, bottom first; no layers make a void. */
    private static BlockState[] layers(JsonObject dimension) {
        List<BlockState> column = new ArrayList<>();
        // Only a flat generator's layers are read and everything else in the file is ignored,
        // whereas Minecraft builds each such dimension from its dimension type and generator.
        JsonObject settings = dimension.getAsJsonObject("generator").getAsJsonObject("settings");
        if (settings != null && settings.has("layers")) {
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                BlockState s = BuiltInRegistries.BLOCK.getValue(Identifier.parse(layer.get("block").getAsString())).defaultBlockState();
                for (int i = 0; i < layer.get("height").getAsInt(); i++) column.add(s);
            }
        }
        return column.toArray(new BlockState[0]);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public void tick() {
        for (ServerLevel level : levels.values()) level.tick();
    }
}
