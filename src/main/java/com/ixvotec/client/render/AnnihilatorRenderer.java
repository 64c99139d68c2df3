/*
 * Draws the Annihilator strike effect from a single float, the time since firing, which is copied
 * off the entity into the render state and then replayed inside a deferred custom-geometry
 * callback. Negative time runs the targeting sequence in charge, while times from 0 to 160 run
 * fire. Both phases build every shape from Draw's primitives and Runes.circle, and they animate by
 * mixing the time with the entity age. Once the time reaches 160, nothing is drawn.
 */
package com.ixvotec.client.render;

import com.ixvotec.entity.AnnihilatorStrikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Renders the Annihilator strike: a targeting phase (negative time since fire)
 * followed by the firing phase with the pillar, expanding rings and shock waves.
 */
public class AnnihilatorRenderer
        extends EntityRenderer<AnnihilatorStrikeEntity, AnnihilatorRenderer.State> {

    /** Height of the top of the beam and pillar. */
    private static final float TOP = 420.0f;

    public AnnihilatorRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /** The effect is much larger than the entity's bounding box, so it is never culled. */
    @Override
    protected boolean affectedByCulling(AnnihilatorStrikeEntity entity) {
        return false;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        final float t = s.sinceFire;
        // At 160 the pillar fade in fire has already reached zero (98 + 62), so later frames skip
        // geometry entirely.
        if (t >= 160.0f) return;
        final float age = s.ageInTicks;
        // Camera axes are computed here, outside the callback, so the deferred geometry closure
        // captures plain vectors for the billboard halos instead of the camera state.
        final Vector3f right = Draw.right(camera.orientation);
        final Vector3f up = Draw.up(camera.orientation);

        collector.submitCustomGeometry(pose, RenderTypes.lightning(), (p, b) -> {
            Matrix4fc m = p.pose();
            if (t < 0) charge(m, b, t, age);
            else fire(m, b, t, age, right, up);
        });
        super.submit(s, pose, collector, camera);
    }

    // -------------------------------------------------------------------------
    // Targeting
    // -------------------------------------------------------------------------

    private static void charge(Matrix4fc m, VertexConsumer b, float t, float age) {
        // ct counts up from 0 at t = -80 to 80 at firing, so k rises 0→1 across the charge; e.g. t
        // = -20 gives ct = 60 and k = 0.75.
        final float ct = t + AnnihilatorStrikeEntity.CHARGE;
        final float k = ct / AnnihilatorStrikeEntity.CHARGE; // 0→1
        final float pulse = 0.75f + 0.25f * Mth.sin(age * (0.3f + k));

        // --- Nested rune rings: written one by one, turning in alternate directions, heating up near the end ---
        for (int i = 0; i < AnnihilatorStrikeEntity.RING_Y.length; i++) {
            float written = Mth.clamp((ct - AnnihilatorStrikeEntity.ringWritten(i)) / 14.0f, 0.0f, 1.0f);
            // Even rings turn one way and odd rings the other, each a bit faster than the one
            // before, and all of them spin up to three times faster as k reaches 1.
            float turn = age * (i % 2 == 0 ? 1 : -1) * (0.02f + i * 0.006f) * (1.0f + 2.0f * k);
            // hot stays 0 until k = 0.75, i.e. the last 20 ticks, then eases to 1, shifting the
            // ring colour toward white.
            float hot = Draw.smooth(0.75f, 1.0f, k);
            Runes.circle(m, b, AnnihilatorStrikeEntity.RING_Y[i], AnnihilatorStrikeEntity.RING_R[i], turn,
                    5 + i % 3, written, i * 1.7f,
                    0.35f + 0.65f * hot, 0.65f + 0.35f * hot, 1.0f, 0.75f * pulse);
        }

        // --- The field: boundary rings, inward-moving rings, spokes and rising pillars ---
        float R = 32.0f;
        Draw.ring(m, b, 0.12f, R - 0.6f, R, 64, 0.2f, 0.55f, 1.0f, 0.7f * pulse);
        Draw.ring(m, b, 0.12f, R + 0.8f, R + 1.1f, 64, 0.2f, 0.55f, 1.0f, 0.4f * pulse);
        for (int i = 0; i < 4; i++) {
            // Four rings a quarter-cycle apart; ph wraps 0→1, so each ring shrinks from the
            // boundary to the centre while its alpha grows, then reappears at the edge.
            float ph = ((age * (0.015f + 0.05f * k)) + i / 4.0f) % 1.0f;
            float r = R * (1.0f - ph);
            Draw.ring(m, b, 0.14f, Math.max(0, r - 0.4f), r, 48, 0.5f, 0.85f, 1.0f, 0.7f * ph);
        }
        float spin = age * (0.02f + 0.12f * k);
        for (int i = 0; i < 4; i++) {
            float a = spin + i * Mth.HALF_PI;
            // Four spokes from radius 2.5 out to just inside the boundary, 0.35 wide, rotating
            // with spin.
            Draw.line(m, b, 0.16f, Mth.cos(a) * 2.5f, Mth.sin(a) * 2.5f,
                    Mth.cos(a) * (R - 1.5f), Mth.sin(a) * (R - 1.5f),
                    0.35f, 0.3f, 0.7f, 1.0f, 0.6f * pulse);
        }
        Runes.circle(m, b, 0.15f, 20.0f, -spin, 6, Math.min(1.0f, k * 2.0f), 9.1f, 0.4f, 0.8f, 1.0f, 0.8f);
        for (int i = 0; i < 8; i++) {
            float a = spin * 0.5f + i * Mth.TWO_PI / 8;
            float x = Mth.cos(a) * R;
            float z = Mth.sin(a) * R;
            // Pillars rise from 3 to 25 blocks as k goes 0→1; each is two crossed vertical quads
            // so it reads from any side.
            float h = 3.0f + 22.0f * k;
            Draw.quad(m, b, x - 0.3f, 0, z, x + 0.3f, 0, z, x + 0.3f, h, z, x - 0.3f, h, z, 0.4f, 0.7f, 1.0f, 0.4f * k);
            Draw.quad(m, b, x, 0, z - 0.3f, x, 0, z + 0.3f, x, h, z + 0.3f, x, h, z - 0.3f, 0.4f, 0.7f, 1.0f, 0.4f * k);
        }

        // --- Targeting beam: widens with charge, flickers once locked ---
        boolean locked = k > 0.8f;
        float flick = locked ? 0.6f + 0.4f * Mth.sin(age * 4.0f) : 1.0f;
        // The core tube widens quadratically with k, from 0.08 to 0.78; the outer glow grows from
        // 0.5 to 3.0 and starts fully transparent.
        Draw.tube(m, b, 0.08f + 0.7f * k * k, -2.0f, TOP, 8, 0.6f, locked ? 1.0f : 0.75f, 1.0f, (0.3f + 0.5f * k) * flick);
        Draw.tube(m, b, 0.5f + 2.5f * k * k, -2.0f, TOP, 12, 0.2f, 0.5f, 1.0f, 0.12f * k * flick);
    }

    // -------------------------------------------------------------------------
    // Fire: detonation, pillar, rings, overpressure waves
    // -------------------------------------------------------------------------

    private static void fire(Matrix4fc m, VertexConsumer b, float t, float age,
                             Vector3f right, Vector3f up) {
        // === THE PILLAR ===
        float grow = Draw.smooth(0, 4, t);
        // Full strength until t = 98, then a linear fall to zero at 160; e.g. t = 129 gives 0.5.
        float fade = t < 98 ? 1.0f : Math.max(0, 1.0f - (t - 98) / 62.0f);
        float w = grow * fade * (0.92f + 0.08f * Mth.sin(age * 2.7f)); // width flicker
        // Adds up to 15% width, eased over the first 60 ticks after firing.
        w *= 1.0f + 0.15f * Draw.smooth(0, 60, t); // widens over time

        if (w > 0.01f) {
            // Concentric columns of light, each with its own scroll and flicker.
            float[][] layer = { // radius, r, g, b, alpha
                    {12.0f, 0.15f, 0.3f, 1.0f, 0.07f}, // outer haze
                    {8.5f, 0.25f, 0.55f, 1.0f, 0.12f},
                    {6.0f, 0.4f, 0.8f, 1.0f, 0.22f},
                    {4.0f, 0.75f, 0.95f, 1.0f, 0.45f},
                    {2.4f, 1.0f, 1.0f, 1.0f, 0.95f},   // white-hot axis
            };
            for (int L = 0; L < layer.length; L++) {
                float[] c = layer[L];
                float rr = c[0] * w;
                int sides = 28;
                float step = 14.0f;
                // Rows 14 high from -18 to TOP: 32 rows, the last clipped by y1 to span 416–420.
                for (float y = -18.0f; y < TOP; y += step) {
                    float y1 = Math.min(TOP, y + step);
                    // Scrolling noise varies brightness along the column.
                    float n = Draw.noise(y * 0.035f + age * 0.55f, L * 3.1f, 0.0f) * 0.8f
                            + Draw.noise(y * 0.11f + age * 1.3f, L, 5.0f) * 0.4f;
                    // Noise modulates brightness, and rows above TOP − 160 = 260 fade linearly to
                    // zero at the top.
                    float a = c[4] * fade * (0.55f + 0.7f * n)
                            * (y > TOP - 160 ? Math.max(0, 1.0f - (y - (TOP - 160)) / 160.0f) : 1.0f);
                    float sstep = Mth.TWO_PI / sides;
                    for (int i = 0; i < sides; i++) {
                        // Alternate layers slowly counter-rotate so the noise bands appear to
                        // shear.
                        float s0 = i * sstep + age * 0.05f * (L % 2 == 0 ? 1 : -1);
                        float s1 = s0 + sstep;
                        Draw.quad(m, b,
                                Mth.cos(s0) * rr, y, Mth.sin(s0) * rr,
                                Mth.cos(s1) * rr, y, Mth.sin(s1) * rr,
                                Mth.cos(s1) * rr, y1, Mth.sin(s1) * rr,
                                Mth.cos(s0) * rr, y1, Mth.sin(s0) * rr,
                                c[1], c[2], c[3], a);
                    }
                }
            }
            // Twin helices of light spiraling up the column.
            for (int h = 0; h < 2; h++) {
                float rr = 9.5f * w;
                for (int i = 0; i < 90; i++) {
                    float y0 = i * 2.4f;
                    float y1 = y0 + 2.4f;
                    // Two strands offset by π, rising 216 blocks in 2.4-block steps, each ribbon
                    // 1.2 tall, and fading toward the top.
                    float a0 = h * Mth.PI + y0 * 0.11f + age * 0.35f;
                    float a1 = h * Mth.PI + y1 * 0.11f + age * 0.35f;
                    float al = 0.5f * fade * (1.0f - i / 90.0f);
                    Draw.quad(m, b,
                            Mth.cos(a0) * rr, y0 - 0.6f, Mth.sin(a0) * rr,
                            Mth.cos(a1) * rr, y1 - 0.6f, Mth.sin(a1) * rr,
                            Mth.cos(a1) * rr, y1 + 0.6f, Mth.sin(a1) * rr,
                            Mth.cos(a0) * rr, y0 + 0.6f, Mth.sin(a0) * rr,
                            0.6f, 0.9f, 1.0f, al);
                }
            }
            // Thin bright collars descending along the column.
            for (int i = 0; i < 9; i++) {
                // The modulo wraps each collar between 150 and -2; adding age moves it downward,
                // and the 17-block spacing across 9 collars nearly fills the 152 period.
                float y = 150.0f - ((age * 5.0f + i * 17.0f) % 152.0f);
                float rr = (8.0f + 2.0f * Mth.sin(age * 0.3f + i)) * w;
                Draw.ring(m, b, y, rr - 0.7f, rr, 40, 0.6f, 0.9f, 1.0f, 0.55f * fade);
            }
            // Camera-facing glow at the base of the column.
            Draw.halo(m, b, right, up, 0, 1.5f, 0, 0, 16.0f * w, 32,
                    new float[]{1f, 1f, 1f, 0.8f * fade}, new float[]{0.3f, 0.6f, 1f, 0});
            Draw.halo(m, b, right, up, 0, 1.5f, 0, 0, 32.0f * w, 32,
                    new float[]{0.4f, 0.7f, 1f, 0.25f * fade}, new float[]{0.2f, 0.4f, 1f, 0});
        }

        // === DETONATION RINGS: rune rings burning white, expanding and fading ===
        for (int i = 0; i < AnnihilatorStrikeEntity.RING_Y.length; i++) {
            // Each ring starts 1.5 ticks after the previous one and grows to 2.4× its radius over
            // 22 ticks; e.g. ring 2 at t = 14 has k = 0.5, radius ×1.35, alpha 0.45.
            float k = Mth.clamp((t - i * 1.5f) / 22.0f, 0.0f, 1.0f); // staggered per ring
            if (k >= 1.0f) continue;
            float R = AnnihilatorStrikeEntity.RING_R[i] * (1.0f + 1.4f * k * k);
            Runes.circle(m, b, AnnihilatorStrikeEntity.RING_Y[i], R, age * 0.08f,
                    5 + i % 3, 1.0f, i * 1.7f,
                    1.0f, 1.0f, 1.0f, (1 - k) * 0.9f);
        }

        // === THE GROUND: scorch rings + shock waves ===
        Draw.ring(m, b, 0.25f, 0, 16.199999f * grow, 48, 1.0f, 0.45f, 0.1f, 0.4f * fade);
        // While grow is below about 0.74, the outer radius is smaller than 16.2, so Draw.arc skips
        // this band.
        Draw.ring(m, b, 0.30f, 16.199999f, 22.0f * grow, 48, 1.0f, 0.3f, 0.05f, 0.25f * fade);
        shock(m, b, t, 0.0f, 12, 56, 2.2f, 1.0f);
        shock(m, b, t, 3.0f, 18, 72, 1.4f, 0.7f);
        shock(m, b, t, 30.0f, 24, 42, 1.0f, 0.45f); // lingering pressure front
    }

    /** One expanding collar along the ground. */
    private static void shock(Matrix4fc m, VertexConsumer b, float t, float start, float dur,
                              float max, float width, float a) {
        // p is progress through the wave; outside (0, 1) it has not started or has ended.
        float p = (t - start) / dur;
        if (p <= 0 || p >= 1) return;
        // The square root makes the front move fast at first and then slow down; e.g. p = 0.5 with
        // max 56 gives radius ≈ 39.6.
        float r = Mth.sqrt(p) * max;
        Draw.ring(m, b, 0.4f, Math.max(0, r - width), r, 64, 0.75f, 0.9f, 1.0f, a * (1 - p));
        // A dimmer trailing band three widths deep sits behind the bright edge, at 30% of its
        // alpha.
        Draw.ring(m, b, 0.4f, Math.max(0, r - width * 4), r - width, 64, 0.4f, 0.6f, 1.0f, a * 0.3f * (1 - p));
    }

    // -------------------------------------------------------------------------

    public static class State extends EntityRenderState {
        /**
         * Ticks relative to firing: negative while targeting, 0 at the moment of fire.
         */
        public float sinceFire;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AnnihilatorStrikeEntity entity, State state, float partial) {
        super.extractRenderState(entity, state, partial);
        // Copies the one value submit needs, so rendering reads only the state and never the
        // entity.
        state.sinceFire = entity.sinceFire(partial);
    }
}
