/* Stand-in for Minecraft's item cooldowns: ticks left per item. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> left = new HashMap<>();

    public void addCooldown(ItemStack stack, int ticks) {
        // Keyed by item in this stub, where Minecraft keys cooldowns by the stack's cooldown
        // group.
        left.put(stack.getItem(), ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return left.getOrDefault(stack.getItem(), 0) > 0;
    }

    public void tick() {
        left.replaceAll((item, t) -> t - 1);
        left.values().removeIf(t -> t <= 0);
    }
}
