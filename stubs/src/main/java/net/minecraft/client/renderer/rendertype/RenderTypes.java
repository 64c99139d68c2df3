/* Stand-in for Minecraft's RenderTypes. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType lightning() { return new RenderType("lightning"); }
    public static RenderType endPortal() { return new RenderType("end_portal"); }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        // A missing texture throws here, whereas Minecraft draws its missing-texture placeholder.
        if (RenderTypes.class.getClassLoader().getResource("assets/" + texture.namespace() + "/" + texture.path()) == null) {
            throw new IllegalStateException("Missing texture " + texture);
        }
        return new RenderType("entity_translucent_emissive(" + texture + ")");
    }
}
