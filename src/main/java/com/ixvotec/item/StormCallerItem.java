/*
 * Server-side item use with two modes. Sneaking dismisses the player's own tornadoes that are
 * still active. Otherwise it aims with Aim.find, spawns a TornadoEntity at the returned point,
 * plays a sound and starts a cooldown. A null target goes to Aim.miss and returns FAIL with no
 * cooldown. The client side returns SUCCESS and does nothing.
 */
package com.ixvotec.item;

import com.ixvotec.entity.TornadoEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Anchors a {@link TornadoEntity} on the aimed target.
 * Shift-use dismisses all of your own still-active tornadoes nearby.
 */
public class StormCallerItem extends Item {

    /**
     * Aim distance handed to Aim.find; same value as the singularity item.
     */
    public static final double RANGE = 120.0;

    public StormCallerItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        if (player.isSecondaryUseActive()) {
            // Box reaches 256 blocks each way from the player's block; a negative liftAt() keeps
            // only tornadoes that are still active, so repeated shift-use does not dismiss one
            // twice.
            List<TornadoEntity> mine = server.getEntitiesOfClass(TornadoEntity.class,
                    new AABB(player.blockPosition()).inflate(256), t -> t.isOwnedBy(player) && t.liftAt() < 0);
            mine.forEach(TornadoEntity::dismiss);
            // Only an empty match produces the action-bar notice; the cast assumes a server-side
            // player.
            if (mine.isEmpty()) ((ServerPlayer) player).sendSystemMessage(
                    Component.translatable("message.mass_destruction.no_tornado"), true);
            return InteractionResult.SUCCESS;
        }

        Aim.Target target = Aim.find(server, player, RANGE);
        if (target == null) {
            Aim.miss(server, player, stack);
            return InteractionResult.FAIL;
        }
        // The player goes into the entity so a later shift-use can match it with
        // isOwnedBy(player).
        server.addFreshEntity(new TornadoEntity(server, target.at(), player, target.breaks()));
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 1.0f, 0.5f);
        // 60 ticks, three seconds, set only after a successful spawn.
        player.getCooldowns().addCooldown(stack, 60);
        return InteractionResult.SUCCESS;
    }
}
