/*
 * Geometry builders and value noise used by the effect renderers, each writing position and colour
 * vertices directly into a VertexConsumer through a pose matrix. Most builders reduce to quad,
 * which emits every face in both windings so it stays visible from either side, and which drops
 * faces that are almost transparent. The ring, arc, line and tube builders lay flat or vertical
 * bands in local space. halo and card instead build faces in the camera plane from right and up
 * vectors obtained through right() and up(). card and texQuad also write UV, overlay, full light
 * and a fixed up normal for textured render types.
 */
package com.ixvotec.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Geometry builders and procedural noise shared by the effect renderers.
 */
public final class Draw {
    /**
     * Packed light coordinate at maximum block and sky light, so textured faces ignore world
     * lighting.
     */
    public static final int FULL_BRIGHT = 0xF000F0;

    private Draw() {
    }

    // --- Procedural noise (value noise) ----------------------------------------

    /** Deterministic hash in [0,1]. */
    private static float hash(int x, int y, int z) {
        int h = x * 374761393 + y * 668265263 + z * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        // Keeps the low 24 bits and divides by their maximum, so the result spans [0, 1]
        // inclusive.
        return ((h ^ (h >>> 16)) & 0xFFFFFF) / 16777215.0f;
    }

    public static float hash(float a) {
        // Hashes the raw float bits, so nearly equal inputs give unrelated values.
        return hash(Float.floatToIntBits(a), 7, 13);
    }

    public static float noise(float x, float y, float z) {
        int ix = Mth.floor(x), iy = Mth.floor(y), iz = Mth.floor(z);
        float fx = x - ix, fy = y - iy, fz = z - iz;
        // Each fractional part is eased with 3f² − 2f³ so the gradient is zero at lattice points;
        // e.g. x = 2.25 gives ix = 2 and an eased fx of 0.15625.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        fz = fz * fz * (3 - 2 * fz);
        // Trilinear blend of the eight corner hashes; the result stays in [0, 1].
        float a = Mth.lerp(fx, hash(ix, iy, iz), hash(ix + 1, iy, iz));
        float b = Mth.lerp(fx, hash(ix, iy + 1, iz), hash(ix + 1, iy + 1, iz));
        float c = Mth.lerp(fx, hash(ix, iy, iz + 1), hash(ix + 1, iy, iz + 1));
        float d = Mth.lerp(fx, hash(ix, iy + 1, iz + 1), hash(ix + 1, iy + 1, iz + 1));
        return Mth.lerp(fz, Mth.lerp(fy, a, b), Mth.lerp(fy, c, d));
    }

    public static float smooth(float edge0, float edge1, float x) {
        // Hermite easing of x between the two edges, clamped; e.g. smooth(0, 4, 1) → t = 0.25 →
        // 0.15625.
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    // --- Geometry builders ------------------------------------------------------

    /** Emits a quad in both windings so it renders from either side. */
    public static void quad(Matrix4fc m, VertexConsumer b,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float x2, float y2, float z2, float x3, float y3, float z3,
                            float r, float g, float bl, float a) {
        // Alpha at or below 0.002 emits nothing, which lets callers fade shapes out without their
        // own checks.
        if (a <= 0.002f) return;
        b.addVertex(m, x0, y0, z0).setColor(r, g, bl, a);
        b.addVertex(m, x1, y1, z1).setColor(r, g, bl, a);
        b.addVertex(m, x2, y2, z2).setColor(r, g, bl, a);
        b.addVertex(m, x3, y3, z3).setColor(r, g, bl, a);
        // reverse winding
        b.addVertex(m, x3, y3, z3).setColor(r, g, bl, a);
        b.addVertex(m, x2, y2, z2).setColor(r, g, bl, a);
        b.addVertex(m, x1, y1, z1).setColor(r, g, bl, a);
        b.addVertex(m, x0, y0, z0).setColor(r, g, bl, a);
    }

    /** Quad with per-vertex colors, positions packed as 4 xyz triples, drawn in both windings. */
    public static void quad4(Matrix4fc m, VertexConsumer b, float[] p, float[] c0, float[] c1, float[] c2, float[] c3) {
        b.addVertex(m, p[0], p[1], p[2]).setColor(c0[0], c0[1], c0[2], c0[3]);
        b.addVertex(m, p[3], p[4], p[5]).setColor(c1[0], c1[1], c1[2], c1[3]);
        b.addVertex(m, p[6], p[7], p[8]).setColor(c2[0], c2[1], c2[2], c2[3]);
        b.addVertex(m, p[9], p[10], p[11]).setColor(c3[0], c3[1], c3[2], c3[3]);
        // reverse winding
        b.addVertex(m, p[9], p[10], p[11]).setColor(c3[0], c3[1], c3[2], c3[3]);
        b.addVertex(m, p[6], p[7], p[8]).setColor(c2[0], c2[1], c2[2], c2[3]);
        b.addVertex(m, p[3], p[4], p[5]).setColor(c1[0], c1[1], c1[2], c1[3]);
        b.addVertex(m, p[0], p[1], p[2]).setColor(c0[0], c0[1], c0[2], c0[3]);
    }

    /** Horizontal annulus sector between angles a0 and a1. */
    public static void arc(Matrix4fc m, VertexConsumer b, float y, float rInner, float rOuter,
                           float a0, float a1, int segments, float r, float g, float bl, float a) {
        // Bands with no thickness are skipped, which callers rely on when a radius shrinks below
        // the inner edge.
        if (rOuter <= rInner || a <= 0.002f) return;
        float step = (a1 - a0) / segments;
        for (int i = 0; i < segments; i++) {
            float s = a0 + i * step;
            float e = s + step;
            float cs = Mth.cos(s), ss = Mth.sin(s), ce = Mth.cos(e), se = Mth.sin(e);
            // Each segment is a flat trapezoid from the inner to the outer radius in the XZ plane
            // at height y.
            quad(m, b, cs * rInner, y, ss * rInner, cs * rOuter, y, ss * rOuter,
                    ce * rOuter, y, se * rOuter, ce * rInner, y, se * rInner, r, g, bl, a);
        }
    }

    /** Full horizontal ring as a band. */
    public static void ring(Matrix4fc m, VertexConsumer b, float y, float rInner, float rOuter,
                            int segments, float r, float g, float bl, float a) {
        arc(m, b, y, rInner, rOuter, 0, Mth.TWO_PI, segments, r, g, bl, a);
    }

    /** Horizontal line segment with given width. */
    public static void line(Matrix4fc m, VertexConsumer b, float y, float x0, float z0,
                            float x1, float z1, float width, float r, float g, float bl, float a) {
        float dx = x1 - x0, dz = z1 - z0;
        float len = Mth.sqrt(dx * dx + dz * dz);
        if (len < 0.0001f) return;
        // Offsets by half the width along the unit perpendicular (-dz, dx); e.g. (0,0)→(10,0) with
        // width 0.35 gives offset (0, 0.175).
        float px = -dz / len * width * 0.5f, pz = dx / len * width * 0.5f;
        quad(m, b, x0 + px, y, z0 + pz, x1 + px, y, z1 + pz,
                x1 - px, y, z1 - pz, x0 - px, y, z0 - pz, r, g, bl, a);
    }

    /** Vertical open-ended tube with ring cross-section. */
    public static void tube(Matrix4fc m, VertexConsumer b, float radius, float yBot, float yTop,
                            int sides, float r, float g, float bl, float a) {
        // The tube has no caps; each side quad spans from yBot to yTop.
        if (radius <= 0.001f || a <= 0.002f) return;
        float step = Mth.TWO_PI / sides;
        for (int i = 0; i < sides; i++) {
            float s = i * step, e = s + step;
            float x0 = Mth.cos(s) * radius, z0 = Mth.sin(s) * radius;
            float x1 = Mth.cos(e) * radius, z1 = Mth.sin(e) * radius;
            quad(m, b, x0, yBot, z0, x1, yBot, z1, x1, yTop, z1, x0, yTop, z0, r, g, bl, a);
        }
    }

    // --- Camera-facing (billboard) geometry ------------------------------------

    /** Camera-facing ring with inner/outer colors. */
    public static void halo(Matrix4fc m, VertexConsumer b, Vector3f right, Vector3f up,
                            float cx, float cy, float cz, float rInner, float rOuter, int segments,
                            float[] cIn, float[] cOut) {
        float step = Mth.TWO_PI / segments;
        // One buffer is reused for every segment because quad4 reads it immediately.
        float[] p = new float[12];
        for (int i = 0; i < segments; i++) {
            float s = i * step, e = s + step;
            float cs = Mth.cos(s), ss = Mth.sin(s), ce = Mth.cos(e), se = Mth.sin(e);
            put(p, 0, cx, cy, cz, right, up, cs * rInner, ss * rInner);
            put(p, 3, cx, cy, cz, right, up, cs * rOuter, ss * rOuter);
            put(p, 6, cx, cy, cz, right, up, ce * rOuter, se * rOuter);
            put(p, 9, cx, cy, cz, right, up, ce * rInner, se * rInner);
            // Inner corners take cIn and outer corners take cOut, so colour fades radially across
            // the ring.
            quad4(m, b, p, cIn, cOut, cOut, cIn);
        }
    }

    private static void put(float[] p, int o, float cx, float cy, float cz,
                            Vector3f right, Vector3f up, float u, float v) {
        // Maps 2D offsets (u, v) onto the camera plane around the centre.
        p[o] = cx + right.x * u + up.x * v;
        p[o + 1] = cy + right.y * u + up.y * v;
        p[o + 2] = cz + right.z * u + up.z * v;
    }

    public static Vector3f right(Quaternionf camera) {
        // Rotates the unit X axis by the camera orientation to get the screen-right direction in
        // world space; a new vector on each call.
        return camera.transform(new Vector3f(1, 0, 0));
    }

    public static Vector3f up(Quaternionf camera) {
        return camera.transform(new Vector3f(0, 1, 0));
    }

    /** Camera-facing textured quad rotated by spin, at full light. */
    public static void card(PoseStack.Pose pose, VertexConsumer b, Vector3f right, Vector3f up,
                            float cx, float cy, float cz, float size, float spin,
                            float r, float g, float bl, float a) {
        if (a <= 0.003f || size <= 0.01f) return;
        // Corners are (±1, ±1)·size rotated by spin; with spin = 0 the first corner is (-size,
        // -size) and gets UV (0, 1).
        float c = Mth.cos(spin) * size, s = Mth.sin(spin) * size;
        float[][] k = {{-c + s, -s - c}, {c + s, s - c}, {c - s, s + c}, {-c - s, -s + c}};
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            float u = k[i][0], v = k[i][1];
            // A single winding only, unlike texQuad.
            b.addVertex(pose, cx + right.x * u + up.x * v, cy + right.y * u + up.y * v,
                            cz + right.z * u + up.z * v)
                    .setColor(r, g, bl, a)
                    .setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT)
                    .setNormal(pose, 0, 1, 0);
        }
    }

    /** Double-sided textured quad at full light; positions as 4 xyz triples, UVs as 4 pairs. */
    public static void texQuad(PoseStack.Pose pose, VertexConsumer b, float[] p, float[] uv,
                               float r, float g, float bl, float a) {
        if (a <= 0.003f) return;
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < 4; k++) {
                // The second pass walks the corners backwards to emit the reverse-facing copy with
                // matching UVs.
                int i = pass == 0 ? k : 3 - k;
                b.addVertex(pose, p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                        .setColor(r, g, bl, a)
                        .setUv(uv[i * 2], uv[i * 2 + 1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(FULL_BRIGHT)
                        .setNormal(pose, 0, 1, 0);
            }
        }
    }
}
