/*
 * Draws a tornado entity as four stacked effects: rune circles that write on and burst during its
 * first 64 ticks, a layered scrolling-texture funnel that reaches down from height 46 as its
 * descent value grows, a lid of camera-facing cloud puffs with lightning flashes, and orbiting
 * debris blocks. extractRenderState copies per-frame values from the entity into State and
 * computes every debris position, which submit then draws. The axis and radius functions define
 * one bent funnel shape shared by the funnel, halos, lid and debris, so all of them line up.
 * Debris motion is recomputed each frame from each piece's age and seeds, so the renderer keeps no
 * motion state of its own.
 */
package com.ixvotec.client.render;

import com.ixvotec.IxvoTec;
import com.ixvotec.client.ClientDebris;
import com.ixvotec.entity.TornadoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class TornadoRenderer extends EntityRenderer<TornadoEntity, TornadoRenderer.State> {

    private static final Identifier STREAK = IxvoTec.id("textures/fx/streak.png");
    private static final Identifier PUFF = IxvoTec.id("textures/fx/puff.png");

    /**
     * Heights of the stacked rune rings, paired by index with RING_R; runes loops over
     * RING_Y.length, so both arrays must keep the same length.
     */
    private static final float[] RING_Y = {12f, 24f, 36f};
    private static final float[] RING_R = {6f, 9f, 12f};

    public TornadoRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Culling is turned off because the funnel, lid and debris reach tens of blocks from the
     * entity origin.
     */
    @Override
    protected boolean affectedByCulling(TornadoEntity entity) {
        return false;
    }

    // centreline (axis x/z) at height h: bent by travel, plus the natural whirl wobble
    static float[] axis(State s, float h) {
        float k = h / TornadoEntity.HEIGHT;
        float lean = (float) Math.pow(k, 1.5);
        float t = s.ageInTicks;
        return new float[]{
                s.leanX * lean + Mth.sin(t * 0.07f + h * 0.08f) * 1.6f * k,
                s.leanZ * lean + Mth.cos(t * 0.06f + h * 0.07f) * 1.6f * k
        };
    }

    // funnel radius at height h: widens toward the top, with a flare at the ground
    static float radius(float h) {
        // Example: h=0 gives 2.6+0+2.2=4.8 (the ground flare), h=46 gives 2.6+10.4+~0=13.0, and at
        // h=5 the flare term is already only about 0.3.
        float k = h / TornadoEntity.HEIGHT;
        return 2.6f + 10.4f * (float) Math.pow(k, 1.8) + 2.2f * (float) Math.exp(-h / 2.5);
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        float t = s.ageInTicks;
        // Camera basis vectors, used to turn halos and cloud cards to face the viewer.
        Vector3f right = Draw.right(camera.orientation);
        Vector3f up = Draw.up(camera.orientation);

        // glowing rune circles while it forms
        if (t < 64f) {
            collector.submitCustomGeometry(pose, RenderTypes.lightning(), (p, b) -> runes(p.pose(), b, t));
        }

        // down is the descent fraction; below 0.01 neither the funnel nor the halos are drawn.
        if (s.down > 0.01f) {
            // 3D whirling funnel, reaching further down from the top as it descends
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(STREAK),
                    (p, b) -> funnel(p, b, s));

            // glowing halos along the funnel (fire kind)
            if (s.kind == TornadoEntity.KIND_FIRE) {
                collector.submitCustomGeometry(pose, RenderTypes.lightning(), (p, b) -> {
                    // Halos start at the funnel's current bottom, e.g. down=0.5 gives bottom=23
                    // and halos at 23, 26, …, 41.
                    float bottom = TornadoEntity.HEIGHT * (1f - s.down);
                    for (float h = bottom; h < 42f; h += 3f) {
                        float[] a = axis(s, h);
                        Draw.halo(p.pose(), b, right, up, a[0], h, a[1], 0, radius(h) * 0.9f,
                                16, new float[]{1f, 0.45f, 0.1f, 0.12f}, new float[]{1f, 0.2f, 0.05f, 0f});
                    }
                });
            }
        }

        // storm-cloud lid above the funnel, local to the entity, sorted back to front
        if (s.storm > 0.01f) {
            // Camera position relative to the entity origin, the same frame as the card
            // coordinates, so lid can sort by distance; the cards are built once here, outside the
            // lambda.
            Vector3f eye = new Vector3f((float) (camera.pos.x - s.x), (float) (camera.pos.y - s.y), (float) (camera.pos.z - s.z));
            List<float[]> cards = lid(s, eye);
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(PUFF), (p, b) -> {
                for (float[] c : cards) {
                    Draw.card(p, b, right, up, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8]);
                }
            });
        }

        // swirling debris blocks
        for (Piece d : s.pieces) {
            // Translate, rotate, scale, then shift by -0.5 so the unit block spins about its
            // centre rather than its corner; this order matters.
            pose.pushPose();
            pose.translate(d.x, d.y, d.z);
            pose.rotate(d.spin);
            pose.scale(0.85f, 0.85f, 0.85f);
            pose.translate(-0.5f, -0.5f, -0.5f);
            collector.submitMovingBlock(pose, d.block, 0);
            pose.popPose();
        }

        super.submit(s, pose, collector, camera);
    }

    /* ---------------- ritual circles ---------------- */

    private static void runes(Matrix4fc m, VertexConsumer b, float t) {
        // k draws on over 50 ticks, then burst rises 0→1 over ticks 50–64; at t=57, burst=0.5,
        // alpha factor a=0.5 and growth=1.375.
        float k = Math.min(1f, t / 50f);
        float burst = t < 50f ? 0f : (t - 50f) / 14f;
        float a = 1f - burst;

        // ground circle: draws on, then fades
        Runes.circle(m, b, 0.12f, 9.5f, t * 0.04f, 6, Math.min(1f, k * 1.6f),
                2.2f, 0.65f, 0.85f, 1f, 0.85f * a);

        // stacked rings write on one after another, then widen and fade
        float growth = 1f + 1.5f * burst * burst;
        for (int i = 0; i < RING_Y.length; i++) {
            // Ring i writes on from tick 10+10i over 14 ticks (0: 10–24, 1: 20–34, 2: 30–44); even
            // rings turn one way, odd rings the other.
            float written = Mth.clamp((t - 10 - i * 10) / 14f, 0f, 1f);
            float R = RING_R[i] * growth;
            Runes.circle(m, b, RING_Y[i], R, t * (i % 2 == 0 ? 0.05f : -0.05f), 4 + i,
                    written, 5.5f + i, 0.6f, 0.8f, 1f, 0.75f * a);
        }
    }

    /* ---------------- funnel: concentric layers of a bent, textured cylinder ----------------
       The texture scrolls around and along the axis to suggest airspeed. */

    private static void funnel(PoseStack.Pose pose, VertexConsumer b, State s) {
        // Each layer is NH height bands by NS segments, 34×30=1020 quads, 3060 for the three
        // layers.
        float t = s.ageInTicks, w = TornadoEntity.HEIGHT, bottom = w * (1f - s.down);
        int NH = 34, NS = 30;

        // layers: radius scale, alpha, spin rate, v scroll per tick, texture repeats around
        float[][] layers = {
                {1.35f, 0.20f, 0.012f, -0.025f, 2f},
                {1.00f, 0.62f, 0.022f, -0.045f, 3f},
                {0.55f, 0.45f, -0.040f, -0.070f, 2f}
        };
        // bottom -> top colour ramp per kind
        float[] lo, hi;
        if (s.kind == TornadoEntity.KIND_FIRE) { lo = new float[]{1f, 0.5f, 0.12f}; hi = new float[]{0.25f, 0.12f, 0.10f}; }
        else if (s.kind == TornadoEntity.KIND_WATER) { lo = new float[]{0.80f, 0.90f, 1.00f}; hi = new float[]{0.55f, 0.60f, 0.68f}; }
        else { lo = new float[]{0.60f, 0.56f, 0.50f}; hi = new float[]{0.38f, 0.38f, 0.42f}; }

        // Scratch arrays whose contents are overwritten for every quad.
        float[] p = new float[12];
        float[] uv = new float[8];
        for (float[] L : layers) {
            for (int i = 0; i < NH; i++) {
                // Bands always span bottom to top, so as the funnel descends the same quad count
                // stretches over a longer column.
                float h0 = Mth.lerp(i / (float) NH, bottom, w);
                float h1 = Mth.lerp((i + 1) / (float) NH, bottom, w);
                float[] a0 = axis(s, h0), a1 = axis(s, h1);
                float r0 = radius(h0) * L[0], r1 = radius(h1) * L[0];
                float k = ((h0 + h1) * 0.5f) / w;
                // One Draw.smooth factor is keyed on distance above the bottom edge and the other
                // on k between 0.82 and 1, tapering the layer's alpha at both ends.
                float alpha = L[1] * Draw.smooth(0f, 0.06f, (h0 - bottom) / w + 0.02f) * (1f - Draw.smooth(0.82f, 1f, k));
                float cr = Mth.lerp(k, lo[0], hi[0]), cg = Mth.lerp(k, lo[1], hi[1]), cb = Mth.lerp(k, lo[2], hi[2]);
                // texture spins faster near the bottom
                float spin0 = t * L[2] * (1.6f - 0.8f * h0 / w);
                float spin1 = t * L[2] * (1.6f - 0.8f * h1 / w);

                for (int j = 0; j < NS; j++) {
                    float s0 = Mth.TWO_PI * j / NS;
                    float s1 = Mth.TWO_PI * (j + 1) / NS;
                    float ca0 = Mth.cos(s0), sa0 = Mth.sin(s0);
                    float ca1 = Mth.cos(s1), sa1 = Mth.sin(s1);

                    // Two corners on the h0 ring around a0 and two on the h1 ring around a1, wound
                    // j→j+1 below and back above.
                    p[0] = a0[0] + ca0 * r0; p[1] = h0; p[2] = a0[1] + sa0 * r0;
                    p[3] = a0[0] + ca1 * r0; p[4] = h0; p[5] = a0[1] + sa1 * r0;
                    p[6] = a1[0] + ca1 * r1; p[7] = h1; p[8] = a1[1] + sa1 * r1;
                    p[9] = a1[0] + ca0 * r1; p[10] = h1; p[11] = a1[1] + sa0 * r1;

                    float u0 = j / (float) NS * L[4], u1 = (j + 1) / (float) NS * L[4];
                    // The texture repeats twice over the full 46-block height and scrolls along by
                    // t*L[3].
                    float v0 = h0 / w * 2f + t * L[3], v1 = h1 / w * 2f + t * L[3];
                    uv[0] = u0 + spin0; uv[1] = v0;
                    uv[2] = u1 + spin0; uv[3] = v0;
                    uv[4] = u1 + spin1; uv[5] = v1;
                    uv[6] = u0 + spin1; uv[7] = v1;

                    // Multiplying by down fades the whole funnel in as it descends.
                    Draw.texQuad(pose, b, p, uv, cr, cg, cb, alpha * s.down);
                }
            }
        }
    }

    /* ---------------- cloud lid: rings of camera-facing puffs ---------------- */

    private static List<float[]> lid(State s, Vector3f eye) {
        List<float[]> out = new ArrayList<>();
        float t = s.ageInTicks, storm = s.storm;
        float[] top = axis(s, TornadoEntity.HEIGHT);

        // bolt changes every 4 ticks, so whether there is a flash and its x/z centre stay fixed
        // for 4 ticks at a time.
        int bolt = (int) (t / 4f);
        boolean flash = Draw.hash(bolt * 1.31f) > 0.86f;
        float fx = (Draw.hash(bolt * 2.7f) - 0.5f) * 50f, fz = (Draw.hash(bolt * 5.3f) - 0.5f) * 50f;

        int ring = 0;
        // Rings sit every 5.5 blocks out to 54*(0.4+0.6*storm): storm=1 gives 10 rings (r=4 to
        // 53.5), storm=0.5 a limit of 37.8 and 7 rings.
        for (float r = 4f; r < 54f * (0.4f + 0.6f * storm); r += 5.5f, ring++) {
            // At least 6 puffs per ring, growing with radius: r=4 gives 6, r=53.5 gives 48.
            int n = Math.max(6, (int) (r * 0.9f));
            // Dividing by r+6 makes inner rings turn faster than outer ones.
            float spin = t * 0.25f / (r + 6f);
            for (int i = 0; i < n; i++) {
                float a = spin + i * Mth.TWO_PI / n + ring * 0.7f;
                float wob = Draw.noise(i * 0.7f, ring, t * 0.01f);
                float x = top[0] + Mth.cos(a) * r;
                float z = top[1] + Mth.sin(a) * r;
                // Puffs sit near 48, drop slightly outward, and start 12 blocks higher at storm=0,
                // settling as storm grows.
                float y = 48f + wob * 4f - r * 0.06f + (1f - storm) * 12f;

                // Flash light falls linearly from 1 at the flash centre to 0 at 24 blocks
                // horizontal distance.
                float lit = flash ? Math.max(0f, 1f - Mth.sqrt((x - fx) * (x - fx) + (z - fz) * (z - fz)) / 24f) : 0f;
                float g = 0.17f + 0.12f * wob + 0.6f * lit;
                float size = 5.5f + r * 0.12f + wob * 2f;

                // Card layout is position, size, an angle, three colour channels and alpha, in
                // Draw.card's order; alpha fades over the outermost 12 blocks, e.g. r=53.5 gives a
                // factor of about 0.04.
                out.add(new float[]{x, y, z, size, a + wob * 3f, g, g, g + 0.04f + 0.2f * lit, 0.9f * storm * Math.min(1f, (54f - r) / 12f)});
            }
        }
        // The comparator is reversed, so farthest cards come first and nearer translucent puffs
        // blend over those behind.
        out.sort((p1, q1) -> Float.compare(dist(q1, eye), dist(p1, eye)));
        return out;
    }

    /**
     * Squared distance is enough for ordering and skips the square root.
     */
    private static float dist(float[] c, Vector3f eye) {
        float dx = c[0] - eye.x, dy = c[1] - eye.y, dz = c[2] - eye.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /* ---------------- render state + deterministic debris motion ---------------- */

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(TornadoEntity e, State s, float partial) {
        super.extractRenderState(e, s, partial);
        s.ageInTicks = e.age(partial);
        s.down = e.down(partial);
        s.storm = e.storm(partial);
        s.kind = e.kind();

        // lean the centreline against the travel direction, clamped
        float vx = (float) (e.getX() - e.xo), vz = (float) (e.getZ() - e.zo);
        s.leanX = Mth.clamp(-vx * 40f, -10f, 10f);
        s.leanZ = Mth.clamp(-vz * 40f, -10f, 10f);

        // Cleared before the level check, so a non-client level leaves no debris to draw.
        s.pieces.clear();
        if (!(e.level() instanceof ClientLevel level)) return;
        float now = level.getGameTime() + partial;
        ClientDebris.prune(e.getId(), now, 220f);
        // Interpolated entity position; debris coordinates are made relative to it because the
        // pose stack is already at the entity.
        double bx = Mth.lerp(partial, e.xo, e.getX());
        double by = Mth.lerp(partial, e.yo, e.getY());
        double bz = Mth.lerp(partial, e.zo, e.getZ());

        for (ClientDebris.Piece d : ClientDebris.of(e.getId())) {
            float age = now - d.born;
            // each piece gets a personal climb rate and top height from its seeds, so the mass
            // rises in waves that reach different altitudes instead of one flat orbit ring
            float climb = 0.3f + 0.22f * d.r1;                   // 0.3..0.52 blocks/tick to the crest
            float topH = TornadoEntity.HEIGHT * (0.6f + 0.25f * d.r2); // tops out 60..85% up the column
            // Ticks to the crest, e.g. r1=r2=0 gives topH=27.6 and topT=92.
            float topT = topH / climb;
            // Starts at the piece's launch direction from the centre and advances 0.3 plus up to
            // 0.2 radians per tick with r3.
            float a = (float) Mth.atan2(d.z - bz, d.x - bx) + age * (0.3f + 0.2f * d.r3);

            float x, y, z;
            if (age < topT) {
                // climbing: orbit the bent funnel centreline, blending in from the launch spot
                // over the first 8 ticks
                float h = age * climb;
                float r = radius(h) * (0.85f + 0.4f * d.r2) + 0.8f;
                float[] ax = axis(s, h);
                x = ax[0] + Mth.cos(a) * r;
                y = h;
                z = ax[1] + Mth.sin(a) * r;
                // u rises 0→1 over 8 ticks; at age 4 the piece is halfway between its launch spot
                // and its orbit slot.
                float u = Math.min(1f, age / 8f);
                x = Mth.lerp(u, (float) (d.x - bx), x);
                y = Mth.lerp(u, (float) (d.y - by), y);
                z = Mth.lerp(u, (float) (d.z - bz), z);
            } else {
                float dt = age - topT;
                if (dt > 60f) continue; // spent
                // past the crest: fly outward at the crest angle, rising briefly then falling
                float aT = (float) Mth.atan2(d.z - bz, d.x - bx) + topT * (0.3f + 0.2f * d.r3);
                float r = radius(topH) + dt * (0.6f + 0.8f * d.r4);
                float[] ax = axis(s, topH);
                x = ax[0] + Mth.cos(aT) * r;
                z = ax[1] + Mth.sin(aT) * r;
                // Height peaks about 0.78 above topH at dt=6.25 and is near topH-57 at dt=60, just
                // before the piece is dropped.
                y = topH + dt * 0.25f - 0.02f * dt * dt;
            }

            Piece p = new Piece();
            p.x = x; p.y = y; p.z = z;
            // The 0.01 keeps the seed vector non-zero when all seeds are 0.5, since normalizing a
            // zero vector yields NaN.
            p.spin = new Quaternionf().rotateAxis(age * (0.1f + 0.2f * d.r4),
                    new Vector3f(d.r1 - 0.5f, d.r2 - 0.5f + 0.01f, d.r3 - 0.5f).normalize());
            // World block position of the piece, used for its biome and light lookups.
            BlockPos at = BlockPos.containing(bx + x, by + y, bz + z);
            MovingBlockRenderState mb = new MovingBlockRenderState();
            mb.blockState = d.state;
            mb.blockPos = at;
            mb.randomSeedPos = at;
            mb.biome = level.getBiome(at);
            mb.cardinalLighting = level.cardinalLighting();
            mb.lightEngine = level.getLightEngine();
            p.block = mb;
            s.pieces.add(p);
        }
    }

    /**
     * Filled by extractRenderState and read by submit and its geometry lambdas; pieces is reused
     * and cleared on every extraction.
     */
    public static class State extends EntityRenderState {
        public float down, storm;
        public int kind;
        public float leanX, leanZ;
        public final List<Piece> pieces = new ArrayList<>();
    }

    /**
     * One debris block: position relative to the entity, its rotation and the block state to draw.
     */
    static class Piece {
        float x, y, z;
        Quaternionf spin;
        MovingBlockRenderState block;
    }
}
