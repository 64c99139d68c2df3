/*
 * Server-side item use with two modes. Sneaking closes the player's own singularities that are not
 * yet closing. Otherwise it aims with Aim.find, spawns a SingularityEntity at the returned point,
 * plays a sound and starts a cooldown. A null target goes to Aim.miss and returns FAIL without a
 * cooldown. Client calls return SUCCESS and change nothing.
 */
package com.ixvotec.item;

import com.ixvotec.entity.SingularityEntity;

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
 * Fires a {@link SingularityEntity} at the aimed target.
 * Shift-use closes all of your own still-open singularities nearby.
 */
public class SingularityCoreItem extends Item {

    /**
     * Aim distance handed to Aim.find on every normal use.
     */
    public static final double RANGE = 120.0;

    public SingularityCoreItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;

        if (player.isSecondaryUseActive()) {
            // Close every own singularity in range that is not already closing.
            List<SingularityEntity> mine = server.getEntitiesOfClass(SingularityEntity.class,
                    new AABB(player.blockPosition()).inflate(256), h -> h.isOwnedBy(player) && h.shutAt() < 0);
            // The search box is the player's block inflated by 256 on each side, about 513 blocks
            // per axis, and it is scanned on every shift-use.
            mine.forEach(SingularityEntity::close);
            // The message appears only when nothing matched; the cast relies on server-side
            // players being ServerPlayer.
            if (mine.isEmpty()) ((ServerPlayer) player).sendSystemMessage(
                    Component.translatable("message.mass_destruction.no_singularity"), true);
            return InteractionResult.SUCCESS;
        }

        Aim.Target target = Aim.find(server, player, RANGE);
        if (target == null) {
            Aim.miss(server, player, stack);
            return InteractionResult.FAIL;
        }
        // The player is passed into the entity; the shift-use branch later finds it again through
        // isOwnedBy(player).
        server.addFreshEntity(new SingularityEntity(server, target.at(), player, target.breaks()));
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 1.0f, 0.5f);
        // 40 ticks, two seconds at the normal tick rate; it applies only after a successful spawn,
        // so a miss leaves the item ready.
        player.getCooldowns().addCooldown(stack, 40);
        return InteractionResult.SUCCESS;
    }
}
