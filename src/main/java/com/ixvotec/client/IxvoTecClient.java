/*
 * Client entry point: registers renderers for the four effect entities, a receiver that stores
 * incoming debris in ClientDebris, and the screen-effects HUD layer. Two clean-up hooks keep
 * ClientDebris from outliving the effects or the connection.
 */
package com.ixvotec.client;

import com.ixvotec.DebrisPayload;
import com.ixvotec.IxvoTec;
import com.ixvotec.client.render.AnnihilatorRenderer;
import com.ixvotec.client.render.NovaRenderer;
import com.ixvotec.client.render.SingularityRenderer;
import com.ixvotec.client.render.TornadoRenderer;
import com.ixvotec.registry.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class IxvoTecClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(ModEntities.ANNIHILATOR_STRIKE, AnnihilatorRenderer::new);
        EntityRendererRegistry.register(ModEntities.NOVA, NovaRenderer::new);
        EntityRendererRegistry.register(ModEntities.SINGULARITY, SingularityRenderer::new);
        EntityRendererRegistry.register(ModEntities.TORNADO, TornadoRenderer::new);

        // The handler passes the work to the client's executor, so ClientDebris's map is changed
        // on the client thread, where the tick clean-up below also runs.
        ClientPlayNetworking.registerGlobalReceiver(DebrisPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> ClientDebris.receive(payload)));

        // addFirst puts this overlay ahead of the other HUD elements, so they are drawn over it.
        HudElementRegistry.addFirst(IxvoTec.id("screen_fx"), ScreenFx::draw);

        // Every 40 ticks, drop debris of effects that no longer exist on the
        // client, so the map doesn't grow for the length of a session.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (mc.level != null && mc.level.getGameTime() % 40L == 0L) {
                ClientDebris.retain(id -> mc.level.getEntity(id) != null);
            }
        });

        // Entity ids mean nothing once the connection ends, so every record is dropped on
        // disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> ClientDebris.clear());
    }
}
