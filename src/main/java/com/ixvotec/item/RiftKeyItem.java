/*
 * Server-side item use that seeds RiftPortals.tryLight with the block cell in front of the clicked
 * face. When no frame lights, it shows an action-bar message to the player and returns FAIL. On
 * the client it returns SUCCESS without checking anything.
 */
package com.ixvotec.item;

import com.ixvotec.world.RiftPortals;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Lights a rift portal in the crying-obsidian frame next to the clicked face. */
public class RiftKeyItem extends Item {

    public RiftKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (ctx.getLevel() instanceof ServerLevel level) {
            // The seed is the neighbour across the clicked face, so clicking the inner face of a
            // frame block seeds its interior.
            boolean lit = RiftPortals.tryLight(level, ctx.getClickedPos().relative(ctx.getClickedFace()));
            if (!lit && ctx.getPlayer() != null) {
                ((ServerPlayer) ctx.getPlayer()).sendSystemMessage(
                        Component.translatable("message.mass_destruction.no_frame"), true);
            }
            return lit ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }
}
