/* Stand-in for the Fabric loader and the game's launch: runs the entrypoints that fabric.mod.json names, then plays a
 * flat world with one player whose input is typed on stdin. */
package net.fabricmc.loader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Launcher {
    private static final String USAGE = "commands: give <item> | look <x y z> | use | sneak-use | setblock <x y z block>"
            + " | fill <x1 y1 z1 x2 y2 z2 block> | gamerule tnt_explodes <true|false> | build <on|off> | tp <x y z>"
            + " | summon <entity x y z> | tick <n> | count <x1 y1 z1 x2 y2 z2 block> | entities | messages | sounds"
            + " | where | tab | render | disconnect | quit";
    /** How far the player reaches to use an item on a block. */
    private static final double REACH = 5;
    private static boolean started;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();

    private Launcher() {
        player = new ServerPlayer(server.overworld());
        player.setPos(0.5, 64, 0.5);
        server.overworld().addFreshEntity(player);
        if (client.level != null) client.disconnect();
        client.join(player);
    }

    /** Runs the mod's entrypoints (once per run, as the loader does), then starts a fresh game. */
    public static synchronized Launcher boot() {
        if (!started) {
            JsonObject entrypoints = ClasspathResources.json("fabric.mod.json").getAsJsonObject("entrypoints");
            try {
                for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) create(name)).onInitialize();
                }
                for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) create(name)).onInitializeClient();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create an entrypoint", e);
            }
            started = true;
        }
        return new Launcher();
    }

    private static Object create(JsonElement name) throws ReflectiveOperationException {
        // Only plain class names with a no-argument constructor work here; Fabric also accepts
        // Class::member references and object entries that name a language adapter.
        return Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
    }

    public ServerLevel level() {
        return (ServerLevel) player.level();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            client.tick();
        }
    }

    /** A right click with the main hand: on the block looked at within reach, else in the air. */
    public InteractionResult use(boolean sneak) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        player.setShiftKeyDown(sneak);
        try {
            Vec3 eye = player.getEyePosition();
            // The ray sees only blocks, and the clicked block's own use is never asked; the game
            // also picks entities and lets the block react before the item's useOn.
            BlockHitResult hit = level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(REACH)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            InteractionResult result = InteractionResult.PASS;
            if (hit.getType() == HitResult.Type.BLOCK) {
                result = stack.getItem().useOn(new UseOnContext(level(), player, InteractionHand.MAIN_HAND,
                        hit.getBlockPos(), hit.getDirection()));
            }
            return result == InteractionResult.PASS ? stack.getItem().use(level(), player, InteractionHand.MAIN_HAND) : result;
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    public static void main(String[] args) throws Exception {
        Launcher game = boot();
        System.out.println("mass_destruction started; " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("quit")) break;
            try {
                String out = game.run(w);
                System.out.println(out != null ? out : USAGE);
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
        }
    }

    private String run(String[] w) {
        ServerLevel level = level();
        switch (w[0] + "/" + w.length) {
            case "give/2" -> {
                Item item = BuiltInRegistries.ITEM.getValue(id(w[1]));
                if (item == null) return null;
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                return "holding " + item;
            }
            case "look/4" -> {
                player.lookAt(vec(w, 1));
                return "looking " + player.getLookAngle();
            }
            case "use/1", "sneak-use/1" -> {
                return "use: " + use(w[0].startsWith("sneak"));
            }
            case "setblock/5", "fill/8" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[w.length - 1]));
                if (block == null) return null;
                BlockPos a = pos(w, 1), b = w.length == 5 ? a : pos(w, 4);
                // Unlike the game's /fill, no volume limit applies; every position in the box is
                // set with flags 3, which notify neighbours and clients.
                for (BlockPos p : BlockPos.betweenClosed(a, b)) level.setBlock(p, block.defaultBlockState(), 3);
                return "placed " + level.count(block, a, b) + " " + block;
            }
            case "count/8" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[7]));
                return block == null ? null : level.count(block, pos(w, 1), pos(w, 4)) + " " + block;
            }
            case "gamerule/3" -> {
                @SuppressWarnings("unchecked")
                GameRules.Rule<Boolean> rule = (GameRules.Rule<Boolean>) GameRules.BY_NAME.get(w[1]);
                // Only true or false is accepted, whereas the game's /gamerule also sets integer
                // rules.
                if (rule == null || !w[2].matches("true|false")) return null;
                server.getGameRules().set(rule, Boolean.parseBoolean(w[2]));
                return w[1] + " = " + w[2];
            }
            case "build/2" -> {
                if (!w[1].matches("on|off")) return null;
                player.getAbilities().mayBuild = w[1].equals("on");
                return "may build: " + player.mayBuild();
            }
            case "tp/4" -> {
                Vec3 to = vec(w, 1);
                player.setPos(to.x, to.y, to.z);
                return where();
            }
            case "summon/5" -> {
                var type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(w[1]));
                // No finalizeSpawn call follows, which the game's /summon makes for mobs when no
                // tag data is given.
                Entity e = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
                if (e == null) return null;
                Vec3 at = vec(w, 2);
                e.setPos(at.x, at.y, at.z);
                level.addFreshEntity(e);
                return "summoned " + e;
            }
            case "tick/2" -> {
                tick(Integer.parseInt(w[1]));
                return "game time " + level.getGameTime();
            }
            case "entities/1" -> {
                StringBuilder sb = new StringBuilder(level.dimension().identifier() + ":");
                for (Entity e : level.getAllEntities()) sb.append("\n  ").append(e);
                return sb.toString();
            }
            case "messages/1" -> {
                String out = "messages: " + player.messages;
                player.messages.clear();
                return out;
            }
            case "sounds/1" -> {
                String out = "sounds: " + level.sounds + ", particles: " + level.particles;
                level.sounds.clear();
                return out;
            }
            case "where/1" -> {
                return where();
            }
            case "tab/1" -> {
                StringBuilder sb = new StringBuilder();
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
                    sb.append(tab.getDisplayName().getString()).append(" (icon ").append(tab.getIconItem())
                            .append("): ").append(tab.getDisplayItems());
                }
                return sb.toString();
            }
            case "render/1" -> {
                Minecraft.Frame frame = client.render(1f);
                int debris = 0;
                if (client.level != null) {
                    for (Entity e : client.level.entitiesForRendering()) {
                        debris += com.ixvotec.client.ClientDebris.of(e.getId()).size();
                    }
                }
                return "drawn " + frame.drawn() + ", vertices " + frame.collector().vertices + ", moving blocks "
                        + frame.collector().movingBlocks + ", hud fills " + frame.hud().fills + ", client debris "
                        + debris + ", shake " + com.ixvotec.client.ScreenFx.shake() + ", payloads received " + ClientPlayNetworking.received;
            }
            case "disconnect/1" -> {
                client.disconnect();
                return "disconnected";
            }
            default -> {
                return null;
            }
        }
    }

    private String where() {
        return level().dimension().identifier() + " " + player.position();
    }

    private static Identifier id(String name) {
        // Bare names take the mass_destruction namespace, whereas the game's own commands read a
        // bare name as a minecraft one.
        return Identifier.parse(name.contains(":") ? name : "mass_destruction:" + name);
    }

    private static Vec3 vec(String[] w, int i) {
        return new Vec3(Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }
}
