/*
 * Draws a NovaEntity as custom geometry driven only by its interpolated age in ticks, which
 * extractRenderState copies into State. On each frame, submit sends one lightning-type batch built
 * by glow for the rune rings, halos and ground rings. Once age reaches 70 it also builds the
 * cloud's card list and sends it as a translucent emissive batch textured with PUFF. radius and
 * height give the cap's size from seconds after age 70; glow and cloud both use them, so the halos
 * follow the cloud. Card randomness comes from SEEDS, filled once from a fixed seed, so the
 * cloud's layout repeats identically on every frame and for every bomb.
 */
package com.ixvotec.client.render;

import com.ixvotec.IxvoTec;
import com.ixvotec.entity.NovaEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * Renders the Nova Bomb in two phases.
 * <p>
 * FIRE PHASE (age &lt; 70): rune rings are written in around the bomb, a rune
 * wall rises from the ground, and a spark descends from above the top ring and
 * strikes at age 70.
 * <p>
 * MUSHROOM PHASE (age &ge; 70): the rings blow outward and fade, glowing halos
 * and ground shock rings spread, and a mushroom cloud of camera-facing cards
 * (cap, stem and ground surge) is built every frame and drawn back to front.
 */
public class NovaRenderer extends EntityRenderer<NovaEntity, NovaRenderer.State> {

    /**
     * The texture used for every cloud card.
     */
    private static final Identifier PUFF =
            IxvoTec.id("textures/fx/puff.png");

    /** Card counts for the cap, the stem and the ground surge. */
    private static final int CAP = 170, STEM = 70, SURGE = 80;
    /** Per-card random seeds, five per card, fixed at class load. */
    private static final float[][] SEEDS = new float[CAP + STEM + SURGE][5];

    static {
        // A fixed seed makes SEEDS the same on every run. The cap uses rows 0 to 169, the stem
        // uses rows 170 to 239 and the surge uses rows 240 to 319.
        Random r = new Random(658188L);
        // nextFloat fills every seed value with a number in [0, 1).
        for (float[] s : SEEDS) for (int i = 0; i < s.length; i++) s[i] = r.nextFloat();
    }

    public NovaRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected boolean affectedByCulling(NovaEntity entity) {
        // Culling is turned off so the effect is never dropped with the entity's own box, even
        // though the ground shockwave alone reaches 84 units out.
        return false;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // This is the fractional age in ticks, including the partial tick.
        float t = s.ageInTicks;
        // The camera's right and up axes let halos and cards be drawn facing the viewer.
        Vector3f right = Draw.right(camera.orientation);
        Vector3f up = Draw.up(camera.orientation);

        // Rings, halos and shock rings.
        collector.submitCustomGeometry(pose, RenderTypes.lightning(), (p, b) ->
                glow(p.pose(), b, t, right, up));

        if (t >= NovaEntity.BOOM) {
            // At 20 ticks per second, t = 110 gives sec = 2.
            float sec = (t - NovaEntity.BOOM) / 20f;

            // Camera position relative to the entity, for depth sorting.
            Vector3f eye = new Vector3f(
                    (float) (camera.pos.x - s.x),
                    (float) (camera.pos.y - s.y),
                    (float) (camera.pos.z - s.z));
            // The cards are built once per frame, before submission, and the geometry callback
            // only reads the captured list.
            List<float[]> cards = cloud(sec, eye);
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(PUFF),
                    (p, b) -> {
                        // The list is already sorted far to near, so translucent cards blend over
                        // the ones behind them in the right order.
                        for (float[] c : cards)
                            Draw.card(p, b, right, up, c[0], c[1], c[2], c[3],
                                    c[4], c[5], c[6], c[7], c[8]);
                    });
        }

        super.submit(s, pose, collector, camera);
    }

    // ================= FIRE PHASE: the rune rings =================

    private static void glow(Matrix4fc m, VertexConsumer b, float t, Vector3f right, Vector3f up) {
        // The last entry of RING_Y is taken as the top ring's height, and the spark starts 4 units
        // above it.
        float top = NovaEntity.RING_Y[NovaEntity.RING_Y.length - 1];

        if (t < NovaEntity.BOOM) {
            // k ramps from 0 to 1 over the first 64 ticks and fades in the wall, the ground edge
            // and the spark.
            float k = Math.min(1f, t / NovaEntity.GATHER);
            // The spark starts descending at t=64 and reaches the ground at t=70.
            float fall = t < NovaEntity.GATHER ? -1f : (t - NovaEntity.GATHER) / NovaEntity.FALL;
            // While fall is -1, Math.max holds the spark at top + 4. With top = 44 at t = 67, fall
            // is 0.5 and sparkY is 48 - 24 = 24; at t = 70 it reaches 0.
            float sparkY = top + 4f - (top + 4f) * Math.max(0f, fall);

            // Each ring is written in over 12 ticks and flares as the spark
            // passes its level.
            for (int i = 0; i < NovaEntity.RING_Y.length; i++) {
                // This is 0 before the ring's start tick from ringWritten(i), and 1 from 12 ticks
                // after it.
                float written = Mth.clamp((t - NovaEntity.ringWritten(i)) / 12f, 0f, 1f);
                // A ring flares only once the spark is at most 1 unit above it. The flare is about
                // 1.07 at that point, 1 at the ring's level, and fades linearly to 0 when the
                // spark is 14 units below.
                float flare = fall >= 0f && sparkY <= NovaEntity.RING_Y[i] + 1f
                        ? Math.max(0f, 1f - (NovaEntity.RING_Y[i] - sparkY) / 14f) : 0f;
                // Even rings turn one way and odd rings the other, faster for higher indices; ring
                // 2 at t = 50 has turned 50 × 0.03 = 1.5 rad.
                float turn = t * (i % 2 == 0 ? 1 : -1) * (0.02f + 0.005f * i);
                Runes.circle(m, b, NovaEntity.RING_Y[i], NovaEntity.RING_R[i], turn,
                        NovaEntity.RING_SIDES[i], written, i * 2.3f,
                        1f, 0.25f + 0.7f * flare, 0.05f + 0.8f * flare, 0.8f + 0.4f * flare);
            }

            // The rune wall rising around the outer ring.
            Runes.wall(m, b, NovaEntity.RING_R[0], 0f, 3f + 9f * k, t * 0.03f, 4.4f,
                    1f, 0.25f, 0.05f, 0.75f * k);

            // Glowing edge on the ground at the outer ring's radius.
            Draw.ring(m, b, 0.1f, NovaEntity.RING_R[0] - 0.3f, NovaEntity.RING_R[0],
                    64, 1f, 0.3f, 0.05f, 0.8f * k);

            // The spark: a bright core halo and a wider orange glow.
            float star = fall < 0f ? k : 1f;
            // Before the descent the spark hovers at top + 4 and grows with k; after that it
            // follows sparkY at full size.
            Draw.halo(m, b, right, up, 0f, fall < 0f ? top + 4f : sparkY, 0f, 0f, 1f + 3f * star, 20,
                    new float[]{1f, 0.95f, 0.85f, star}, new float[]{1f, 0.4f, 0.1f, 0f});
            Draw.halo(m, b, right, up, 0f, fall < 0f ? top + 4f : sparkY, 0f, 0f, 3f + 9f * star, 20,
                    new float[]{1f, 0.4f, 0.1f, 0.35f * star}, new float[]{1f, 0.2f, 0.05f, 0f});

            // The trail runs from the spark back up to its starting height.
            if (fall >= 0f) {
                // The spark's trail while it descends.
                Draw.tube(m, b, 0.25f, sparkY, top + 4f, 8, 1f, 0.8f, 0.5f, 0.6f);
            }
            // The fire phase returns here, so nothing from the mushroom phase is drawn before t =
            // 70.
            return;
        }

        // ---- Mushroom phase: the rings blow outward and fade, one after another.
        float s = t - NovaEntity.BOOM;
        // Here s counts ticks since detonation and sec counts seconds.
        float sec = s / 20f;
        for (int i = 0; i < NovaEntity.RING_Y.length; i++) {
            // Ring i starts blowing out i ticks after detonation and is finished 18 ticks later,
            // so ring 0 is gone at s = 18 and ring 3 at s = 21.
            float k = Mth.clamp((s - i) / 18f, 0f, 1f);
            // A fully expanded ring would have zero alpha, so it is skipped.
            if (k >= 1f) continue;
            // The radius grows quadratically with k, up to 2.6 times larger at k = 1.
            Runes.circle(m, b, NovaEntity.RING_Y[i], NovaEntity.RING_R[i] * (1f + 1.6f * k * k),
                    t * 0.06f, NovaEntity.RING_SIDES[i], 1f, i * 2.3f,
                    1f, 0.9f, 0.7f, 1f - k);
        }
        // These are the same R and H the cloud uses, so the halos sit on the cap.
        float R = radius(sec);
        float H = height(sec);
        // hot decays exponentially; at sec = 2 it is about 0.50.
        float hot = (float) Math.exp(-sec * 0.35);
        // Glow around the cap and at the ground, cooling over time.
        Draw.halo(m, b, right, up, 0f, H, 0f, R * 0.5f, R * 2.2f, 32,
                new float[]{1f, 0.55f, 0.15f, 0.35f * hot}, new float[]{1f, 0.25f, 0.05f, 0f});
        Draw.halo(m, b, right, up, 0f, 2f, 0f, 0f, R * 2.6f, 32,
                new float[]{1f, 0.5f, 0.15f, 0.25f * hot}, new float[]{1f, 0.2f, 0.05f, 0f});
        // Shock ring expanding from the cap between 0.2 and 3 seconds.
        if (sec > 0.2f && sec < 3f) {
            // k runs from 0 to 1 across the 0.2 to 3 second window.
            float k = (sec - 0.2f) / 2.8f;
            Draw.ring(m, b, H * 0.55f, R * (1f + 2.6f * k), R * (1.15f + 2.9f * k),
                    64, 1f, 0.95f, 0.9f, 0.5f * (1f - k));
        }
        // The ground shockwave racing outward.
        float wr = s * NovaEntity.WAVE_SPEED;
        // The front moves 2.2 units per tick and stops being drawn at 84, which it reaches after
        // about 38 ticks. The fade drops linearly to 0 at that point.
        if (wr < 84f) {
            float fade = 1f - wr / 84f;
            // There is a bright band 2.5 units wide at the front and a dimmer band behind it out
            // to 9 units back. Math.max keeps the inner radii from going negative while the front
            // is small.
            Draw.ring(m, b, 0.35f, Math.max(0f, wr - 2.5f), wr, 72, 1f, 0.75f, 0.45f, 0.8f * fade);
            Draw.ring(m, b, 0.3f, Math.max(0f, wr - 9f), wr - 2.5f, 72, 1f, 0.4f, 0.1f, 0.25f * fade);
        }
        // Scorched ground glow under the cloud.
        Draw.ring(m, b, 0.2f, 0f, 24f, 48, 1f, 0.3f, 0.05f, 0.3f * hot);
    }

    // ================= MUSHROOM PHASE: the cloud =================

    /** Cap radius over time, in seconds after detonation. */
    public static float radius(float sec) {
        // The radius rises from 4 toward 24; at sec = 1 it is about 4 + 20 × 0.798 ≈ 19.96.
        return 4f + 20f * (1f - (float) Math.exp(-sec * 1.6));
    }

    /** Cap height over time, in seconds after detonation. */
    public static float height(float sec) {
        // The height starts at 2.8 at sec = 0 and approaches 0.7 × 24 + 32 = 48.8.
        return radius(sec) * 0.7f + 32f * (1f - (float) Math.exp(-sec * 0.33));
    }

    /**
     * Builds the cloud's cards, sorted back to front from {@code eye}. Each card
     * is [x, y, z, size, spin, r, g, b, alpha].
     */
    private static List<float[]> cloud(float sec, Vector3f eye) {
        // The capacity is the exact card count, 320.
        List<float[]> out = new ArrayList<>(CAP + STEM + SURGE);

        float R = radius(sec);
        float H = height(sec);
        // How far the cap has morphed from a ball into a torus.
        float m = Draw.smooth(0.4f, 2.8f, sec);
        float hot = (float) Math.exp(-sec * 0.35);
        // Early flash: every card runs hot for the first 0.4 seconds.
        float calm = Draw.smooth(0f, 0.4f, sec);
        // The cloud fades out over the last 4.5 seconds before sec 16.
        float end = 16f;
        float gone = 1f - Draw.smooth(end - 4.5f, end, sec);
        // Once the fade-out completes, the list is empty and the cloud batch draws nothing.
        if (gone <= 0f) return out;
        // After 6 seconds the cloud rises and spreads.
        float drift = Math.max(0f, sec - 6f) * 0.6f;

        // --- THE CAP: a ball of cards that rolls into a torus. ---
        for (int i = 0; i < CAP; i++) {
            float[] s = SEEDS[i];
            // yy steps evenly from near 1 to near -1 across the 170 cards, and rad is the unit
            // sphere's radius at that height. Spinning by th spreads the cards evenly over the
            // ball, and depth pulls each card in by up to 30%.
            float yy = 1f - 2f * (i + 0.5f) / CAP;
            float rad = Mth.sqrt(1f - yy * yy);
            float th = i * 2.39996f;                             // golden angle
            float depth = 0.7f + 0.3f * s[0];
            float bx = Mth.cos(th) * rad * depth;
            float by = yy * depth / (1f + 0.45f * m);            // crown flattens as it rises
            float bz = Mth.sin(th) * rad * depth;
            // Position on the torus, rolling with time.
            float psi = s[1] * Mth.TWO_PI - sec * 0.8f;
            float major = 0.85f, minor = 0.5f * (0.7f + 0.3f * s[2]);
            float tx = Mth.cos(th) * (major + minor * Mth.cos(psi));
            float ty = minor * Mth.sin(psi) * 0.8f;
            float tz = Mth.sin(th) * (major + minor * Mth.cos(psi));
            // The blend stops at 0.85, so the cap never becomes a pure torus.
            float k = m * 0.85f;
            // Unit-scale positions are scaled by R and lifted by H and by the drift.
            float x = Mth.lerp(k, bx, tx) * R, y = H + Mth.lerp(k, by, ty) * R + drift * 4f, z = Mth.lerp(k, bz, tz) * R;
            float spread = 1f + drift * 0.08f;
            x *= spread; z *= spread;

            // This is measured from the ball position, so cards deep in the ball and on its
            // underside burn hotter.
            float inner = 1f - Mth.sqrt(bx * bx + by * by + bz * bz);   // 0 rim -> 1 core
            float under = Mth.lerp(k, -by, -ty);
            // Hotter toward the core and underside, cooling over time.
            float temp = hot * (0.45f + 0.75f * Draw.noise(s[4] * 40f, sec * 0.7f, i * 0.13f)
                    + 0.5f * inner + 0.25f * under) + (1f - calm);
            float size = R * (0.42f + 0.35f * s[3]) * (1f + 0.15f * sec) + drift;
            // Spin starts from the seed and turns slowly, each card at its own rate and direction.
            out.add(card(x, y, z, size, s[2] * 6f + sec * (s[0] - 0.5f), temp, gone));
        }

        // --- THE STEM: a column from the ground to the cap, widest at the base. ---
        for (int j = 0; j < STEM; j++) {
            float[] s = SEEDS[CAP + j];
            // Stem cards sit anywhere from the ground up to 95% of the cap height.
            float y = s[0] * H * 0.95f;
            // The radius narrows with height: the factor is 0.5 at the base and tends to 0.18 high
            // up, scaled by a jitter of 0.5 to 1. With R = 20 at the base, the radius is 10 ×
            // jitter.
            float sr = R * (0.18f + 0.32f * (float) Math.exp(-y / (R * 0.35f))) * (0.5f + 0.5f * s[1]);
            float th = s[2] * Mth.TWO_PI + sec * 0.4f;
            float temp = hot * (0.35f + 0.7f * Draw.noise(s[4] * 40f, sec * 0.8f, j * 0.2f) + 0.3f * (1f - y / H))
                    + (1f - calm) * 0.5f;
            float size = R * (0.25f + 0.2f * s[3]) + drift * 0.6f;
            out.add(card(Mth.cos(th) * sr, y + drift * 2f, Mth.sin(th) * sr, size, s[3] * 6f, temp, gone * m)); // stem fades in as the cap forms
        }

        // --- THE SURGE: a ring of dust racing outward along the ground. ---
        float sr = Math.min(64f, 6f + sec * 16f);
        float surge = gone * (1f - Draw.smooth(4f, 10f, sec));
        for (int k = 0; k < SURGE; k++) {
            float[] s = SEEDS[CAP + STEM + k];
            float th = s[0] * Mth.TWO_PI;
            float r = sr * (0.75f + 0.35f * s[1]);
            float size = 3f + sec * 1.6f + s[3] * 3f;
            float[] c = card(Mth.cos(th) * r, 1f + s[2] * 3f + size * 0.3f, Mth.sin(th) * r,
                    size, s[3] * 6f, hot * 0.25f * s[2], surge * 0.85f);
            // Each channel is pulled 60% of the way toward a fixed dust colour.
            c[5] = Mth.lerp(0.6f, c[5], 0.42f); // dust-tinted
            c[6] = Mth.lerp(0.6f, c[6], 0.36f);
            c[7] = Mth.lerp(0.6f, c[7], 0.30f);
            out.add(c);
        }

        // Back to front: farthest cards first.
        out.sort((a, x) -> Float.compare(dist(x, eye), dist(a, eye)));
        return out;
    }

    /**
     * This is the squared distance; skipping the square root keeps the ordering the same.
     */
    private static float dist(float[] c, Vector3f eye) {
        float dx = c[0] - eye.x, dy = c[1] - eye.y, dz = c[2] - eye.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** A card colored by temperature: dark smoke → crimson → orange → yellow → near-white. */
    private static float[] card(float x, float y, float z, float size, float spin, float temp, float alpha) {
        // Starting from dark smoke, each mix blends toward the next colour with a weight from
        // Draw.smooth over a narrow temp window, so the colours change in bands.
        float[] c = {0.10f, 0.085f, 0.08f};
        c = mix(c, new float[]{0.5f, 0.06f, 0.02f}, Draw.smooth(0.1f, 0.16f, temp));
        c = mix(c, new float[]{1f, 0.24f, 0.04f}, Draw.smooth(0.25f, 0.32f, temp));
        c = mix(c, new float[]{1f, 0.58f, 0.12f}, Draw.smooth(0.45f, 0.52f, temp));
        c = mix(c, new float[]{1f, 0.93f, 0.72f}, Draw.smooth(0.7f, 0.8f, temp));
        // Alpha is clamped to [0, 1] and scaled to at most 0.92. The returned array uses the
        // layout that submit passes to Draw.card.
        return new float[]{x, y, z, size, spin, c[0], c[1], c[2], Mth.clamp(alpha, 0f, 1f) * 0.92f};
    }

    private static float[] mix(float[] a, float[] b, float k) {
        return new float[]{Mth.lerp(k, a[0], b[0]), Mth.lerp(k, a[1], b[1]), Mth.lerp(k, a[2], b[2])};
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(NovaEntity entity, State state, float partial) {
        super.extractRenderState(entity, state, partial);
        // Age is the only value the renderer needs from the entity.
        state.ageInTicks = entity.age(partial);
    }

    public static class State extends EntityRenderState {
    }
}
