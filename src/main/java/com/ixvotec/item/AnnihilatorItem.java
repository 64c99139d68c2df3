/*
 * Server-side item use: aims with Aim.find and spawns an orbital strike at the returned point, breaking
 * blocks only where the target allows it. A null target goes to Aim.miss and returns FAIL. The
 * client side returns SUCCESS and does nothing.
 */
package com.ixvotec.item;

import com.ixvotec.entity.AnnihilatorStrikeEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Calls down an {@link AnnihilatorStrikeEntity} on the aimed target.
 */
public class AnnihilatorItem extends Item {

    /**
     * Aim distance handed to Aim.find; same value as the singularity item.
     */
    public static final double RANGE = 120.0;

    public AnnihilatorItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        Aim.Target target = Aim.find(server, player, RANGE);
        if (target == null) {
            Aim.miss(server, player, player.getItemInHand(hand));
            return InteractionResult.FAIL;
        }
        server.addFreshEntity(new AnnihilatorStrikeEntity(server, target.at(), player, target.breaks()));
        return InteractionResult.SUCCESS;
    }
}
