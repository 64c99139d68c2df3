/*
 * Registers the mod's five items in the item registry as a static initialiser. Calling the empty
 * init() loads the class, which runs that registration.
 */
package com.ixvotec.registry;

import com.ixvotec.IxvoTec;
import com.ixvotec.item.AnnihilatorItem;
import com.ixvotec.item.NovaRodItem;
import com.ixvotec.item.RiftKeyItem;
import com.ixvotec.item.SingularityCoreItem;
import com.ixvotec.item.StormCallerItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class ModItems {
    private ModItems() {}

    public static final Item ANNIHILATOR = register("annihilator", AnnihilatorItem::new);
    public static final Item NOVA_ROD = register("nova_rod", NovaRodItem::new);
    public static final Item SINGULARITY_CORE = register("singularity_core", SingularityCoreItem::new);
    public static final Item STORM_CALLER = register("storm_caller", StormCallerItem::new);
    public static final Item RIFT_KEY = register("rift_key", RiftKeyItem::new);

    private static Item register(String path, Function<Item.Properties, Item> factory) {
        // The same id goes into the properties and the registry, so the item's own key matches its
        // registry entry.
        Item.Properties props = new Item.Properties().setId(ResourceKey.create(Registries.ITEM, IxvoTec.id(path)));
        return Registry.register(BuiltInRegistries.ITEM, IxvoTec.id(path), factory.apply(props));
    }

    /**
     * Empty on purpose: calling it is what triggers the static registration above.
     */
    public static void init() {}
}
