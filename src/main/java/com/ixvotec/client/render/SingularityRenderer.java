/*
 * Draws a singularity entity in one of two phases, chosen by sinceBurst. While sinceBurst is
 * negative and the radius is above 0.02, it draws an end-portal sphere, a camera-facing lensed
 * shell with halos, and a tilted spinning accretion disc with rune rings. Once sinceBurst is
 * non-negative, it draws expanding rings and a fading flash instead. extractRenderState runs
 * before submit and turns this entity's ClientDebris pieces into positioned, spun and scaled
 * moving-block states, which submit draws after the effects in either phase. The disc and the
 * lensed shell both colour themselves through heat and tone, so they show the same swirling field
 * for a given spin time.
 */
package com.ixvotec.client.render;

import com.ixvotec.client.ClientDebris;
import com.ixvotec.entity.SingularityEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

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
import net.minecraft.util.Mth;

import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The singularity: a void sphere with an accretion disc, and the block debris it swallows. */
public class SingularityRenderer extends EntityRenderer<SingularityEntity, SingularityRenderer.State> {

    // The disc (the spinning accretion plate) sits at this fixed tilt.
    private static final float TILT = 14.0f;

    public SingularityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected boolean affectedByCulling(SingularityEntity entity) {
        // Returning false stops the renderer from skipping this entity when its box is out of
        // view; the violet halo alone reaches 5.5 times the radius.
        return false;
    }

    @Override
    public void submit(State s, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        float age = s.ageInTicks;
        float R = s.radius;
        float burst = s.sinceBurst;
        Vector3f right = Draw.right(camera.orientation);
        Vector3f up = Draw.up(camera.orientation);

        // If the radius falls to 0.02 or below before the burst, only debris is drawn.
        if (burst < 0 && R > 0.02f) {
            // the void itself
            collector.submitCustomGeometry(pose, RenderTypes.endPortal(),
                    (e, b) -> sphere(e.pose(), b, R));

            // The effects fade in over the first 14 ticks and fade out as closing rises; at age 7
            // with closing 0.5, on is 0.5 × 0.75 = 0.375. At closing 1 the spin runs eight times
            // faster.
            float on = Math.min(1, age / 14f) * (1 - s.closing * s.closing);
            float spinT = age / 20f * (1 + s.closing * 7f);
            collector.submitCustomGeometry(pose, RenderTypes.lightning(), (e, b) -> {
                Matrix4fc m = e.pose();
                // lensed image of the disc around the rim
                lensed(m, b, right, up, R, spinT, on);
                // a bright rim ring and a wide, faint violet bloom
                Draw.halo(m, b, right, up, 0, 0, 0, R * 1.0f, R * 1.12f, 64,
                        new float[]{1.0f, 0.92f, 0.8f, 0.9f * on}, new float[]{1.0f, 0.7f, 0.5f, 0.0f});
                // The bloom spans 1.1R to 5.5R and starts just inside the rim ring, so no gap
                // shows between them.
                Draw.halo(m, b, right, up, 0, 0, 0, R * 1.1f, R * 5.5f, 48,
                        new float[]{0.5f, 0.2f, 0.9f, 0.18f * on}, new float[]{0.2f, 0.05f, 0.5f, 0.0f});
            });

            // ---- ACCRETION DISC — a wide, hot, spinning plate, tilted up --
            pose.pushPose();
            // Yaw first and tilt second, the same order as the quaternion in extractRenderState,
            // so the debris orbit plane lines up with the disc.
            pose.rotateDegrees(Axis.YP, s.yaw);
            pose.rotateDegrees(Axis.XP, TILT);
            collector.submitCustomGeometry(pose, RenderTypes.lightning(), (e, b) -> {
                Matrix4fc m = e.pose();
                disc(m, b, R, spinT, on);
                // inscribed rune rings far out on the disc
                Runes.circle(m, b, 0, R * SingularityEntity.DISC * 1.14f, age * 0.012f, 7,
                        Math.min(1, age / 26f), 3.3f, 0.75f, 0.40f, 1.0f, 0.8f * on);
                // The disc ends at 4.4R, so these rings sit beyond it, at about 5.02R and 6.25R.
                // The outer ring turns the other way and more slowly.
                Runes.circle(m, b, 0.02f, R * SingularityEntity.DISC * 1.42f, -age * 0.008f, 5,
                        Math.min(1, age / 40f), 8.1f, 0.60f, 0.30f, 1.0f, 0.45f * on);
            });
            // Popping here keeps the disc rotation off the debris transforms below.
            pose.popPose();

        } else if (burst >= 0) {
            // ------------------------------------------------------ RELEASE
            collector.submitCustomGeometry(pose, RenderTypes.lightning(), (e, b) -> {
                Matrix4fc m = e.pose();
                // Both rings fade linearly and reach zero alpha at 60 ticks, while the radius
                // grows 2.2 per tick from 2. At burst 10, r is 24, the outer band spans 22.4 to
                // 24, and its alpha is 0.9 × 5/6 = 0.75.
                float k = burst / 60f;
                float r = 2f + burst * 2.2f;
                Draw.ring(m, b, 0, Math.max(0, r - 1.6f), r, 96, 0.85f, 0.7f, 1.0f, 0.9f * (1 - k));
                Draw.ring(m, b, 0, Math.max(0, r * 0.8f - 0.8f), r * 0.8f, 96, 0.6f, 0.4f, 1.0f, 0.5f * (1 - k));
                // The central flash grows by 1.4 per tick, and its core alpha reaches zero after 8
                // ticks.
                Draw.halo(m, b, right, up, 0, 0, 0, 0, 6f + burst * 1.4f, 32,
                        new float[]{1.0f, 0.95f, 1.0f, Math.max(0, 1.0f - burst / 8f)},
                        new float[]{0.6f, 0.4f, 1.0f, 0.0f});
            });
        }

        // ---- block debris, orbiting / collapsing -----------------------
        for (Piece d : s.pieces) {
            pose.pushPose();
            // The transforms act on the block in reverse order: shift by -0.5 to centre the unit
            // block, then scale, spin and place it. This makes each block turn and shrink about
            // its own centre.
            pose.translate(d.x, d.y, d.z);
            pose.rotate(d.spin);
            pose.scale(d.scale, d.scale, d.scale);
            pose.translate(-0.5f, -0.5f, -0.5f);
            collector.submitMovingBlock(pose, d.block, 0);
            pose.popPose();
        }

        super.submit(s, pose, collector, camera);
    }

    /** The event-horizon void, drawn double-sided. */
    private static void sphere(Matrix4fc m, VertexConsumer b, float R) {
        // There are 14 latitude bands by 24 longitude segments, so 336 quads in all, and each is
        // emitted twice.
        int la = 14;
        int lo = 24;
        for (int i = 0; i < la; i++) {
            float phi0 = Mth.PI * i / la, phi1 = Mth.PI * (i + 1) / la;
            for (int j = 0; j < lo; j++) {
                float t0 = Mth.TWO_PI * j / lo, t1 = Mth.TWO_PI * (j + 1) / lo;
                float[][] v = {pt(R, phi0, t0), pt(R, phi1, t0), pt(R, phi1, t1), pt(R, phi0, t1)};
                for (int k = 0; k < 4; k++) {
                    b.addVertex(m, v[k][0], v[k][1], v[k][2]);
                }
                // The reversed vertex order flips the winding, so the sphere shows from inside and
                // outside.
                for (int k = 3; k >= 0; k--) {
                    b.addVertex(m, v[k][0], v[k][1], v[k][2]);
                }
            }
        }
    }

    private static float[] pt(float R, float phi, float th) {
        // Spherical to Cartesian with y as the polar axis: phi 0 gives (0, R, 0) and phi π gives
        // (0, -R, 0).
        return new float[]{R * Mth.sin(phi) * Mth.cos(th), R * Mth.cos(phi), R * Mth.sin(phi) * Mth.sin(th)};
    }

    /** Differentially-rotating, turbulent heat of the accretion plasma. */
    private static float heat(float rr, float ang, float spinT) {
        // Maps the disc's radial range 1.35 to 4.4 onto u from 0 to 1.
        float u = (rr - SingularityEntity.INNER) / (SingularityEntity.DISC - SingularityEntity.INNER);
        // The angle shift scales with rr to the power -1.5: about 2.04 × spinT at rr 1.35 against
        // 0.35 × spinT at rr 4.4.
        float a = ang + spinT * 3.2f / (float) Math.pow(rr, 1.5);   // inner spins faster
        // Sampling noise at the cosine and sine of the angle, not the raw angle, keeps the field
        // seamless where the angle wraps past 2π.
        float cx = Mth.cos(a), cz = Mth.sin(a);
        // FBM turbulence gives the plasma its filamentary, churning structure
        float n = Draw.noise(cx * 1.3f + 10.0f, cz * 1.3f, rr * 2.2f) * 0.50f
                + Draw.noise(cx * 3.1f + 5.0f, cz * 3.1f, rr * 5.0f) * 0.32f
                + Draw.noise(cx * 7.0f + 9.0f, cz * 7.0f, rr * 11.0f) * 0.18f;
        // The three octave weights sum to 1, and (1 - u) dims the heat toward the outer edge.
        return (1 - u) * (0.28f + 1.45f * n);
    }

    /** Colour ramp for the plane glow: deep blue → violet → rose → orange → white-hot. */
    private static float[] tone(float t, float u, float on) {
        // Each stop blends in over a narrow window of t and overrides the ones before it, so heat
        // steps through the ramp in order.
        float[] c = {0.16f, 0.05f, 0.62f};
        c = lerp(c, new float[]{0.70f, 0.25f, 1.00f}, Draw.smooth(0.20f, 0.26f, t));
        c = lerp(c, new float[]{1.00f, 0.40f, 0.60f}, Draw.smooth(0.30f, 0.36f, t));
        c = lerp(c, new float[]{1.00f, 0.62f, 0.20f}, Draw.smooth(0.36f, 0.43f, t));
        c = lerp(c, new float[]{1.00f, 0.96f, 0.88f}, Draw.smooth(0.62f, 0.72f, t));
        // Alpha cuts away the cold regions and fades both radial edges of u. It then rises with
        // heat through the (0.6 + t) factor, capped at 1.
        float a = Draw.smooth(0.08f, 0.17f, t) * Draw.smooth(0.0f, 0.06f, u)
                * Draw.smooth(1.0f, 0.85f, u) * on;
        return new float[]{c[0], c[1], c[2], Math.min(1, a * (0.6f + t))};
    }

    private static float[] lerp(float[] a, float[] b, float k) {
        return new float[]{Mth.lerp(k, a[0], b[0]), Mth.lerp(k, a[1], b[1]), Mth.lerp(k, a[2], b[2])};
    }

    /** The accretion plate itself: ~1700 additive quads whose colour IS the heat field. */
    private static void disc(Matrix4fc m, VertexConsumer b, float R, float spinT, float on) {
        // The plate has 12 rings by 144 segments, which gives 1728 quads.
        int nr = 12, na = 144;
        // Colours are computed once per grid vertex, 13 × 145 = 1885 of them. Neighbouring quads
        // share their corner colours, so the field blends without seams.
        float[][][] cols = new float[nr + 1][na + 1][];
        float[] radii = new float[nr + 1];
        for (int i = 0; i <= nr; i++) {
            // rr runs from 1.35 to 4.4 in units of R.
            float rr = SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * i / nr;
            radii[i] = rr * R;
            for (int j = 0; j <= na; j++) {
                cols[i][j] = tone(heat(rr, Mth.TWO_PI * j / na, spinT), (float) i / nr, on);
            }
        }
        // One array is reused for every quad, and each iteration rewrites all twelve entries. The
        // corner order is inner a0, outer a0, outer a1, inner a1, matching the colour arguments.
        float[] quad = new float[12];
        for (int i = 0; i < nr; i++) {
            for (int j = 0; j < na; j++) {
                float a0 = Mth.TWO_PI * j / na, a1 = Mth.TWO_PI * (j + 1) / na;
                quad[0] = Mth.cos(a0) * radii[i];
                quad[1] = 0;
                quad[2] = Mth.sin(a0) * radii[i];
                quad[3] = Mth.cos(a0) * radii[i + 1];
                quad[4] = 0;
                quad[5] = Mth.sin(a0) * radii[i + 1];
                quad[6] = Mth.cos(a1) * radii[i + 1];
                quad[7] = 0;
                quad[8] = Mth.sin(a1) * radii[i + 1];
                quad[9] = Mth.cos(a1) * radii[i];
                quad[10] = 0;
                quad[11] = Mth.sin(a1) * radii[i];
                Draw.quad4(m, b, quad, cols[i][j], cols[i + 1][j], cols[i + 1][j + 1], cols[i][j + 1]);
            }
        }
    }

    /** The plate lensed over the top/bottom of the void into a shell hugging the rim.
     *  This is the trick that makes a black hole read as a black hole. */
    private static void lensed(Matrix4fc m, VertexConsumer b, Vector3f right, Vector3f up,
                               float R, float spinT, float on) {
        // The shell lies in the camera plane and spans 1.1R to 2R in 6 by 96 quads. Each quad
        // computes its four corner colours itself.
        int nr = 6, na = 96;
        float[] quad = new float[12];
        for (int i = 0; i < nr; i++) {
            float u0 = (float) i / nr, u1 = (float) (i + 1) / nr;
            float r0 = R * (1.1f + 0.9f * u0), r1 = R * (1.1f + 0.9f * u1);
            for (int j = 0; j < na; j++) {
                float a0 = Mth.TWO_PI * j / na, a1 = Mth.TWO_PI * (j + 1) / na;
                // lensing concentrates light where the plate crosses the horizon's axis
                float w0 = 0.35f + 0.65f * Math.abs(Mth.sin(a0));
                float w1 = 0.35f + 0.65f * Math.abs(Mth.sin(a1));
                // This samples only the inner 60% of the disc's heat range. The tone's u stays
                // between 0.08 and 0.68, which keeps the edge fade from blanking the shell.
                float[] c00 = tone(heat(SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * u0 * 0.6f,
                        a0, spinT), u0 * 0.6f + 0.08f, on * 0.75f * w0);
                float[] c10 = tone(heat(SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * u1 * 0.6f,
                        a0, spinT), u1 * 0.6f + 0.08f, on * 0.75f * w0);
                float[] c11 = tone(heat(SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * u1 * 0.6f,
                        a1, spinT), u1 * 0.6f + 0.08f, on * 0.75f * w1);
                float[] c01 = tone(heat(SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * u0 * 0.6f,
                        a1, spinT), u0 * 0.6f + 0.08f, on * 0.75f * w1);
                set(quad, 0, right, up, Mth.cos(a0) * r0, Mth.sin(a0) * r0);
                set(quad, 3, right, up, Mth.cos(a0) * r1, Mth.sin(a0) * r1);
                set(quad, 6, right, up, Mth.cos(a1) * r1, Mth.sin(a1) * r1);
                set(quad, 9, right, up, Mth.cos(a1) * r0, Mth.sin(a1) * r0);
                Draw.quad4(m, b, quad, c00, c10, c11, c01);
            }
        }
    }

    /**
     * Writes u·right + v·up at offset o, turning a 2D point into one on the camera-facing plane.
     */
    private static void set(float[] quad, int o, Vector3f right, Vector3f up, float u, float v) {
        quad[o] = right.x * u + up.x * v;
        quad[o + 1] = right.y * u + up.y * v;
        quad[o + 2] = right.z * u + up.z * v;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SingularityEntity e, State s, float partial) {
        super.extractRenderState(e, s, partial);
        s.ageInTicks = e.age(partial);
        s.radius = e.radius(partial);
        s.closing = e.closing(partial);
        s.sinceBurst = e.sinceBurst(partial);
        // The yaw is a multiple of 47 degrees from the id; for example, id 5 gives 235.
        s.yaw = e.getId() * 47 % 360;   // disc orientation, fixed per singularity
        // The state object is reused between frames, so the old pieces are cleared first. This
        // also leaves no pieces when the level is not a ClientLevel.
        s.pieces.clear();

        if (!(e.level() instanceof ClientLevel level)) {
            return;
        }
        float now = level.getGameTime() + partial;
        ClientDebris.prune(e.getId(), now, 360f);
        // Builds the same yaw-then-tilt rotation as submit's disc pose.
        Quaternionf tilt = new Quaternionf().rotateY(s.yaw * Mth.DEG_TO_RAD)
                .rotateX(TILT * Mth.DEG_TO_RAD);
        double cx = e.getX(), cy = e.getY(), cz = e.getZ();

        for (ClientDebris.Piece d : ClientDebris.of(e.getId())) {
            float age = now - d.born;
            // The orbit radius is fixed in blocks and does not depend on R: it is 3.90 when r1 is
            // 0 and 12.72 when r1 is 1.
            float rr = SingularityEntity.RH * (SingularityEntity.INNER + (SingularityEntity.DISC - SingularityEntity.INNER) * d.r1) * 0.85f;
            float f = 1.0f;
            float swallow = 150.0f + 90.0f * d.r2;  // after this, shrinks away over 30 ticks
            // With r2 at 0.5, swallow is 195. At age 210, f is 0.5; at age 225, f reaches 0 and
            // the piece is skipped.
            if (age > swallow) {
                f = 1.0f - (age - swallow) / 30.0f;
            }
            if (f <= 0) {
                continue;
            }
            // With closing at 0.5, orbits shrink to a quarter of their size.
            rr *= f * (float) Math.pow(1 - s.closing, 2);   // orbits collapse as R closes

            // The starting angle is taken from the fragment's world position, so it begins
            // orbiting on the side it came from.
            float a0 = (float) Mth.atan2(d.z - cz, d.x - cx);
            // At rr 3.9 the rate is 0.3 / 1.447^1.5, about 0.17 radians per tick. The age cap
            // stops the angle from advancing after the shrink ends.
            float a = a0 + 0.3f / (float) Math.pow(rr / SingularityEntity.RH + 0.3f, 1.5)
                    * Math.min(age, swallow + 30f);   // keplerian: inner spins faster
            // orbital plane, tilted like the disc, with a small vertical wobble
            Vector3f orbit = tilt.transform(new Vector3f(
                    Mth.cos(a) * rr, Mth.sin(a * 3 + d.r3 * 6.0f) * 0.5f, Mth.sin(a) * rr));

            float x, y, z;
            // In the burst, pieces fly straight out along their current angle at sp blocks per
            // tick in the flat plane, without the tilt. They also drift vertically and drop
            // 0.015·sb², which is 6 blocks at sb 20.
            if (s.sinceBurst >= 0) {
                float sb = s.sinceBurst;
                if (sb > 45) {
                    continue;                   // thrown clear; gone
                }
                float sp = 0.9f + 1.2f * d.r2;
                x = Mth.cos(a) * (rr + sb * sp);
                z = Mth.sin(a) * (rr + sb * sp);
                y = orbit.y + (d.r3 - 0.5f) * sb * 0.3f - 0.015f * sb * sb;
            } else {
                // pull from the fragment's true spot into its orbit, then orbit
                float u = Mth.clamp(age / 26.0f, 0, 1);
                // This is a smoothstep over 26 ticks. The sine term lifts the piece up to 3 blocks
                // at the halfway point, so it arcs into orbit.
                float ease = u * u * (3 - 2 * u);
                // d.x to d.z are world coordinates, so they are made relative to the entity before
                // blending.
                x = Mth.lerp(ease, (float) (d.x - cx), orbit.x);
                y = Mth.lerp(ease, (float) (d.y - cy), orbit.y) + Mth.sin(u * Mth.PI) * 3.0f;
                z = Mth.lerp(ease, (float) (d.z - cz), orbit.z);
            }

            Piece p = new Piece();
            p.x = x;
            p.y = y;
            p.z = z;
            // The scale shrinks with f but never drops below 0.1 × 0.9.
            p.scale = 0.9f * Math.max(0.1f, f);
            // The +0.01 on y keeps the axis from becoming a zero vector when r1, r2 and r3 are all
            // 0.5, so normalize has a length to divide by.
            p.spin = new Quaternionf().rotateAxis(age * (0.05f + 0.15f * d.r4),
                    new Vector3f(d.r1 - 0.5f, d.r2 - 0.5f + 0.01f, d.r3 - 0.5f).normalize());

            // The world cell holding the piece supplies its biome, seed position and lighting.
            BlockPos at = BlockPos.containing(cx + x, cy + y, cz + z);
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
     * extractRenderState fills these fields each frame and submit reads them; the pieces list is
     * emptied and refilled every extraction.
     */
    public static class State extends EntityRenderState {

        public float radius;
        public float closing;
        public float sinceBurst;
        public float yaw;
        public final List<Piece> pieces = new ArrayList<>();
    }

    /**
     * x, y and z are offsets from the entity origin, applied as a translation in submit.
     */
    static class Piece {

        float x, y, z;
        float scale;
        Quaternionf spin;
        MovingBlockRenderState block;
    }
}
