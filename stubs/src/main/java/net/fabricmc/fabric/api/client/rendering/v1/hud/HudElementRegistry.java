/* Stand-in for Fabric API's HUD element registry: elements in draw order. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private HudElementRegistry() {}

    public static final List<Identifier> IDS = new ArrayList<>();
    public static final List<HudElement> ELEMENTS = new ArrayList<>();

    public static void addFirst(Identifier id, HudElement element) {
        IDS.add(0, id);
        ELEMENTS.add(0, element);
    }
}
