/* Stand-in for Minecraft's RenderType: a name for a kind of geometry. */
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
