/* Stand-in for Fabric API's PlayerLookup. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Players in the entity's level within its type's tracking range (in chunks of 16 blocks). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) return out;
        double range = entity.getType().clientTrackingRange() * 16.0;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(entity) <= range * range) out.add(p);
        }
        return out;
    }
}
