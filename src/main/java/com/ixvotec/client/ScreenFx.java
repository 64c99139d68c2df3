/*
 * Turns nearby effect entities into full-screen tint, flash and camera shake. Each HUD frame, draw
 * calls update, which zeroes the static state and walks the entities being rendered. Tints blend
 * through tint, while flash and shake keep the largest value any effect asks for. draw then fills
 * the screen with tint and flash; shake is read only through shake().
 */
package com.ixvotec.client;

import com.ixvotec.entity.AnnihilatorStrikeEntity;
import com.ixvotec.entity.EffectEntity;
import com.ixvotec.entity.NovaEntity;
import com.ixvotec.entity.SingularityEntity;
import com.ixvotec.entity.TornadoEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Whole-screen reactions to nearby effect entities: colour tints, white
 * flashes and camera shake.
 */
public final class ScreenFx {

    private ScreenFx() {
    }

    /** Accumulated overlay tint colour and alpha (alpha capped at 0.85). */
    private static float tr, tg, tb, ta;

    /** A short blinding flash near a detonation, 0..1. */
    private static float flash;

    /** Camera shake strength requested by close blasts. */
    private static float shake;

    /** Accumulates tints as alpha-weighted means, so overlapping effects compose. */
    private static void tint(float r, float g, float b, float a) {
        // Non-positive alpha is ignored, which also keeps negative ramps, such as the strike's
        // tint more than 80 ticks before firing, from subtracting colour.
        if (a <= 0.0F) {
            return;
        }
        // Example: red 1 at alpha 0.3, then blue 1 at alpha 0.3, leaves tr and tb at 0.5 each with
        // ta 0.6.
        float total = ta + a;
        tr = (tr * ta + r * a) / total;
        tg = (tg * ta + g * a) / total;
        tb = (tb * ta + b * a) / total;
        ta = Math.min(0.85F, total);
    }

    /** Closeness of a blast: 1 at its position, 0 at {@code range} or beyond. */
    private static float near(Vec3 eye, Entity e, double range) {
        // Linear falloff: with range 220, an eye 110 blocks away gives 0.5.
        return (float) Mth.clamp(1.0 - eye.distanceTo(e.position()) / range, 0.0, 1.0);
    }

    /** Current camera shake strength. */
    public static float shake() {
        return shake;
    }

    /** Works out the frame's overlay and shake; runs from the HUD pass. */
    public static void update(float partial) {
        // Reset every frame, so an effect that vanishes stops showing at once.
        ta = tr = tg = tb = 0.0F;
        flash = 0.0F;
        shake = 0.0F;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.getCameraEntity() == null) {
            return;
        }
        Vec3 eye = mc.getCameraEntity().getEyePosition(partial);

        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof EffectEntity)) {
                continue;
            }
            if (e instanceof AnnihilatorStrikeEntity s) {
                float t = s.sinceFire(partial);
                float n = near(eye, s, 220.0);
                if (t < 0.0F) {
                    // Before firing: a dark blue tint that grows toward the shot.
                    float k = 1.0F + t / AnnihilatorStrikeEntity.CHARGE;
                    // k is 0 at 80 ticks before firing and 1 at the shot, so alpha climbs to 0.35
                    // times n.
                    tint(0.02F, 0.04F, 0.15F, 0.35F * k * n);
                } else if (t < AnnihilatorStrikeEntity.BEAM) {
                    // The flash fades to nothing 6 ticks after firing; scaling closeness by 1.6
                    // gives full flash from n 0.625 up.
                    flash = Math.max(flash, Math.max(0.0F, 1.0F - t / 6.0F) * Math.min(1.0F, n * 1.6F));
                    // Strong shake for the first 20 ticks, weaker after, all fading to zero at
                    // 140.
                    shake = Math.max(shake, n * (t < 20.0F ? 2.2F : 0.9F) * (1.0F - t / AnnihilatorStrikeEntity.BEAM));
                    tint(0.3F, 0.6F, 1.0F, 0.12F * n * (1.0F - t / AnnihilatorStrikeEntity.BEAM));
                }
            } else if (e instanceof NovaEntity nv) {
                float t = nv.age(partial);
                float n = near(eye, nv, 260.0);
                if (t < NovaEntity.GATHER) {
                    // Charging: a red tint that builds up until the burst.
                    tint(0.35F, 0.03F, 0.0F, 0.45F * (t / NovaEntity.GATHER) * n);
                } else if (t < NovaEntity.BOOM) {
                    tint(0.35F, 0.03F, 0.0F, 0.5F * n);
                } else {
                    float s = t - NovaEntity.BOOM;
                    // 1.2 - s/8 holds full flash for 1.6 ticks after the burst at age 70, then
                    // fades out by 9.6.
                    flash = Math.max(flash, Mth.clamp(1.2F - s / 8.0F, 0.0F, 1.0F) * Math.min(1.0F, n * 2.0F));
                    shake = Math.max(shake, n * 3.0F * (float) Math.exp(-s / 30.0));
                    tint(1.0F, 0.35F, 0.05F, 0.3F * n * (float) Math.exp(-s / 60.0));
                }
            } else if (e instanceof SingularityEntity h) {
                float n = near(eye, h, 140.0);
                float burst = h.sinceBurst(partial);
                if (burst < 0.0F) {
                    float grip = h.grip(partial);
                    float k = h.closing(partial);
                    // Grip is capped at 1, so it adds at most 0.35 alpha; closing adds up to 0.4
                    // more.
                    tint(0.12F, 0.0F, 0.25F, (0.35F * Math.min(1.0F, grip) + 0.4F * k) * n);
                    if (k > 0.0F) {
                        // The black tint grows with the square of closing: k 0.5 gives 0.125 times
                        // n.
                        tint(0.0F, 0.0F, 0.0F, 0.5F * k * k * n);
                    }
                    shake = Math.max(shake, n * (0.25F * grip + 2.0F * k));
                } else {
                    // Flash is zero from 7 ticks after the burst.
                    flash = Math.max(flash, Mth.clamp(1.0F - burst / 7.0F, 0.0F, 1.0F) * n);
                    shake = Math.max(shake, n * 2.5F * (float) Math.exp(-burst / 12.0));
                }
            } else if (e instanceof TornadoEntity td) {
                float n = near(eye, td, 160.0);
                // A grey tint scaled by the storm's strength.
                tint(0.12F, 0.12F, 0.14F, 0.4F * td.storm(partial) * n);
                // Tornado shake uses raw distance instead of n, reaching zero at 30 blocks, and
                // applies only while live() holds.
                float d = (float) eye.distanceTo(td.position());
                if (td.live() && d < 30.0F) {
                    shake = Math.max(shake, 0.8F * (1.0F - d / 30.0F));
                }
                float t = td.age(partial) - TornadoEntity.GATHER;
                if (t >= 0.0F && t < 4.0F) {
                    flash = Math.max(flash, (1.0F - t / 4.0F) * n);
                }
            }
        }
    }

    /** Draws the overlay quads; runs from the HUD pass. */
    public static void draw(GuiGraphicsExtractor g, DeltaTracker delta) {
        update(delta.getGameTimeDeltaPartialTick(false));
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Near-zero alphas skip the fill entirely.
        if (ta > 0.003F) {
            g.fill(0, 0, w, h, argb(ta, tr, tg, tb));
        }
        if (flash > 0.003F) {
            // The flash is a warm near-white, never fully opaque: its alpha tops out at 0.92.
            g.fill(0, 0, w, h, argb(Math.min(1.0F, flash) * 0.92F, 1.0F, 0.97F, 0.92F));
        }
    }

    private static int argb(float alpha, float red, float green, float blue) {
        // Alpha is clamped to 0..1 before scaling to 0..255 and packing into the top byte; colour
        // channels are packed as given.
        return ((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255) << 24)
                | ((int) (red * 255) << 16)
                | ((int) (green * 255) << 8)
                | (int) (blue * 255);
    }
}
