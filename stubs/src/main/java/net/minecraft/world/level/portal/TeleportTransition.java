/* Stand-in for Minecraft's TeleportTransition: where an entity goes and what runs after. */
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 PostTeleportTransition postTeleportTransition) {

    public static final PostTeleportTransition PLAY_PORTAL_SOUND = e -> e.level().playSound(null, e.getX(), e.getY(),
            e.getZ(), SoundEvents.PORTAL_TRAVEL, SoundSource.MASTER, 0.25f, 1f);
    /** Chunks never unload in the stand-in world, so a portal ticket has nothing to keep loaded. */
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = e -> { };

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return e -> {
                onTransition(e);
                next.onTransition(e);
            };
        }
    }
}
