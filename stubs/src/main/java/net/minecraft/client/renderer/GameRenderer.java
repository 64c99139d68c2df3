/* Stand-in for Minecraft's GameRenderer: only the method the mod's mixin hooks; the stand-in applies no mixins. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GameRenderer {
    private void bobHurt(CameraRenderState camera, PoseStack pose) {
    }
}
