/* Stand-in for Minecraft's ItemStack. */
package net.minecraft.world.item;

import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final @Nullable Item item;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    public @Nullable Item getItem() { return item; }
    /**
     * Empty only without an item here; Minecraft also counts air and a count of zero or less as
     * empty.
     */
    public boolean isEmpty() { return item == null; }
    public boolean is(Item other) { return item == other; }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : item.toString();
    }
}
