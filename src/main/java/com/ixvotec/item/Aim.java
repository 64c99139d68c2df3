/*
 * Shared aiming for the effect items. find casts the player's look ray up to a range and returns
 * the point it hits, with whether an effect there may break blocks; a ray that hits nothing gives
 * null. miss is the feedback for that case: a sound, and no cooldown, so the item stays ready.
 */
package com.ixvotec.item;

import com.ixvotec.Wreck;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Finds where a player aims. */
public final class Aim {

    private Aim() {}

    /** The aimed point, and whether the effect fired there may break blocks. */
    public record Target(Vec3 at, boolean breaks) {
    }

    /** The block the player looks at within range, or null when the ray hits nothing. */
    public static @Nullable Target find(ServerLevel level, Player player, double range) {
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        if (hit.getType() == HitResult.Type.MISS) return null;
        return new Target(hit.getLocation(), Wreck.mayBreakBlocks(level, player, hit.getBlockPos()));
    }

    /** Tells the player nothing was in range; the item is left without a cooldown. */
    public static void miss(ServerLevel level, Player player, ItemStack stack) {
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 1.0f, 1.2f);
    }
}
