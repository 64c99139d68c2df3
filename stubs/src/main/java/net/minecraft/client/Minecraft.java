/* Stand-in for the game client: a client level, the client's task queue, ticks, a frame of entity renderers and the HUD. */
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;
import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public @Nullable ClientLevel level;
    private @Nullable Entity camera;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public @Nullable Entity getCameraEntity() {
        return camera;
    }

    /** Runs the task on the client thread, at the next client tick. */
    public void execute(Runnable task) {
        // Always queued until the next tick(); the game's execute runs the task at once when
        // already on the client thread.
        tasks.add(task);
    }

    /** Joins the world as the given (server-side) player, whose view is the camera. */
    public void join(Entity player) {
        camera = player;
        level = new ClientLevel((ServerLevel) player.level());
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(null, this));
        level = null;
        camera = null;
        tasks.clear();
    }

    public void tick() {
        if (level != null && camera != null) {
            if (level.source() != camera.level()) level = new ClientLevel((ServerLevel) camera.level());
            level.tick(camera);
        }
        while (!tasks.isEmpty()) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /** Draws one frame: every mirrored entity through its renderer, then the HUD elements. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Frame render(float partial) {
        // The HUD target is a fixed 854 by 480, whatever the window size or GUI scale would give
        // in the game.
        Frame frame = new Frame(new SubmitNodeCollector(), new GuiGraphicsExtractor(854, 480));
        if (level == null || camera == null) return frame;
        CameraRenderState cam = new CameraRenderState();
        cam.pos = camera.getEyePosition(partial);
        cam.orientation = new Quaternionf().rotationYXZ(Mth.PI - camera.getYRot() * Mth.DEG_TO_RAD, -camera.getXRot() * Mth.DEG_TO_RAD, 0);
        for (Entity e : level.entitiesForRendering()) {
            EntityRenderer r = renderers.computeIfAbsent(e.getType(),
                    t -> ((EntityRendererProvider) EntityRendererRegistry.PROVIDERS.get(t)).create(new EntityRendererProvider.Context()));
            // No frustum is passed, so nothing is culled for lying outside the view, unlike the
            // game's shouldRender.
            if (!r.shouldRender(e, cam.pos.x, cam.pos.y, cam.pos.z)) continue;
            EntityRenderState state = r.createRenderState();
            r.extractRenderState(e, state, partial);
            PoseStack pose = new PoseStack();
            pose.translate(state.x - cam.pos.x, state.y - cam.pos.y, state.z - cam.pos.z);
            r.submit(state, pose, frame.collector(), cam);
            frame.drawn().merge(e.getType().toString(), 1, Integer::sum);
        }
        for (HudElement element : HudElementRegistry.ELEMENTS) element.render(frame.hud(), running -> partial);
        return frame;
    }

    /** What one frame drew. */
    public record Frame(SubmitNodeCollector collector, GuiGraphicsExtractor hud, Map<String, Integer> drawn) {
        Frame(SubmitNodeCollector collector, GuiGraphicsExtractor hud) {
            this(collector, hud, new java.util.TreeMap<>());
        }
    }

}
