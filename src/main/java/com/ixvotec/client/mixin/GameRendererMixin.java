/*
 * Tilts the camera by a jittering roll and pitch whenever ScreenFx reports a shake strength above
 * 0.01, hooked at the head of GameRenderer.bobHurt so the rotation is applied before that method's
 * own work.
 */
package com.ixvotec.client.mixin;

import com.ixvotec.client.ScreenFx;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds camera shake driven by the current ScreenFx shake strength. */
@Mixin(GameRenderer.class)
public class GameRendererMixin {

    @Inject(method = "bobHurt", at = @At("HEAD"))
    private void ixvotec$shake(CameraRenderState camera, PoseStack pose, CallbackInfo ci) {
        float s = ScreenFx.shake();
        if (s <= 0.01F) return;
        // Wall-clock seconds, not game ticks, so the jitter keeps moving between ticks; a and b
        // each mix two sines weighted 0.6 and 0.4, staying within [-1, 1], so roll peaks at 1.2·s
        // degrees and pitch at 0.8·s.
        double t = System.nanoTime() / 1.0e9;
        float a = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0 + 1.3) * 0.4);
        float b = (float) (Math.sin(t * 43.0 + 2.1) * 0.6 + Math.sin(t * 71.0) * 0.4);
        pose.rotateDegrees(Axis.ZP, a * s * 1.2f);
        pose.rotateDegrees(Axis.XP, b * s * 0.8f);
    }
}
