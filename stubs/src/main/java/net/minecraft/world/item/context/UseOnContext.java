/* Stand-in for Minecraft's UseOnContext: a player using an item on a block face. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record UseOnContext(Level getLevel, @Nullable Player getPlayer, InteractionHand getHand,
                           BlockPos getClickedPos, Direction getClickedFace) {
}
