/*
 * Builds rune geometry into a VertexConsumer under a given matrix, using Draw's arc, ring and line
 * helpers plus direct quads, and keeps no state. circle lays out concentric arcs, star and inner
 * polygon lines, and glyphs in a horizontal plane at height y, and reveals them in stages as
 * written goes from 0 to 1. wall wraps bands of strokes around a vertical cylinder. Both methods
 * pick glyph strokes from Draw.hash of integer ids built from the seed and the cell index, so the
 * same inputs always give the same runes; only turn, written and alpha change from frame to frame.
 */
package com.ixvotec.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

import org.joml.Matrix4fc;

/**
 * Geometry for the Nova's runes: horizontal rune circles and a vertical rune
 * wall, built from arcs, lines and quads.
 */
public final class Runes {

    /**
     * The class holds only static helpers.
     */
    private Runes() {
    }

    /**
     * One rune circle at height {@code y}, radius {@code R}: rotating rings, an
     * outer star and an inner polygon, and a band of hashed glyphs.
     * {@code written} (0..1) draws the circle in progressively.
     */
    public static void circle(Matrix4fc m, VertexConsumer b, float y, float R,
                              float turn, int sides, float written, float seed,
                              float r, float g, float bl, float a) {
        // Unwritten or practically invisible circles produce no geometry.
        if (written <= 0f || a <= 0.003f) return;
        // For R = 10 the stroke width is 0.12.
        float w = Math.max(0.06f, R * 0.012f);          // minimum stroke width
        // rim reaches 1 when written is 0.4, so the rings finish sweeping on during the first 40%
        // of writing.
        float rim = Math.min(1f, written * 2.5f);
        float full = Mth.TWO_PI;

        // The outer rings, sweeping on as the circle is written.
        int seg = Math.max(24, (int) (R * 6f));
        Draw.arc(m, b, y, R * 0.985f, R, turn, turn + full * rim, seg, r, g, bl, a);
        Draw.arc(m, b, y, R * 0.940f, R * 0.940f + w, -turn, -turn + full * rim, seg, r, g, bl, a * 0.8f);
        // Inner ring, and a faint fill of the band between it and the outer rings.
        Draw.arc(m, b, y, R * 0.620f, R * 0.620f + w, turn * 1.3f, turn * 1.3f + full * rim, seg, r, g, bl, a * 0.8f);
        // The fill is set slightly below the stroke plane.
        Draw.ring(m, b, y - 0.01f, R * 0.620f, R * 0.940f, seg, r, g, bl, a * 0.05f * rim);

        // The star: with 5 or more sides every other point is joined (a star
        // polygon), otherwise the plain polygon. Lines grow in after the rings.
        float star = Mth.clamp(written * 2.5f - 0.6f, 0f, 1f);
        if (star > 0f && sides >= 3) {
            // With 5 sides and step 2, the lines join every other vertex and form a pentagram.
            int step = sides >= 5 ? 2 : 1;
            float rs = R * 0.93f;
            for (int i = 0; i < sides; i++) {
                float a0 = turn * 0.6f + i * full / sides;
                float a1 = turn * 0.6f + (i + step) * full / sides;
                float x0 = Mth.cos(a0) * rs, z0 = Mth.sin(a0) * rs;
                // Each line grows from its start vertex toward its target as star goes from 0 to
                // 1.
                float x1 = Mth.lerp(star, x0, Mth.cos(a1) * rs);
                float z1 = Mth.lerp(star, z0, Mth.sin(a1) * rs);
                Draw.line(m, b, y, x0, z0, x1, z1, w * 1.2f, r, g, bl, a);
            }
            // Counter-rotating inner polygon.
            float ri = R * 0.60f;
            for (int i = 0; i < sides; i++) {
                float a0 = -turn + i * full / sides;
                float a1 = -turn + (i + 1) * full / sides;
                Draw.line(m, b, y, Mth.cos(a0) * ri, Mth.sin(a0) * ri,
                        Mth.lerp(star, Mth.cos(a0), Mth.cos(a1)) * ri,
                        Mth.lerp(star, Mth.sin(a0), Mth.sin(a1)) * ri,
                        w, r, g, bl, a * 0.8f);
            }
        }

        // Glyphs written one by one into the band between the rings.
        int count = Math.max(8, (int) (R * 2.4f));
        // glyphs starts at written 0.25 and is full at 0.875. With count = 24 and written = 0.5 it
        // is 9.6: nine glyphs are whole and a tenth is drawn at fade 0.6.
        float glyphs = Mth.clamp(written * 1.6f - 0.4f, 0f, 1f) * count;
        float inner = R * 0.68f, outer = R * 0.88f;
        float cell = full / count;
        // The float comparison lets the partly written glyph through the loop.
        for (int i = 0; i < glyphs; i++) {
            float fade = Math.min(1f, glyphs - i);   // the glyph being written fades in
            // Gentle whole-glyph twinkle keyed to the rotation.
            float flicker = 0.7f + 0.3f * Mth.sin(i * 2.4f + seed + turn * 9f);
            // The id comes from the seed, so rings with different seeds show different glyph
            // sequences; each glyph takes 72% of its cell.
            glyph(m, b, y, turn * 0.8f + i * cell, cell * 0.72f, inner, outer,
                    (int) (seed * 97f) + i * 31, w, r, g, bl, a * fade * flicker);
        }
    }

    /** A hashed rune: 2-4 strokes over a 3x3 lattice inside the given band. */
    private static void glyph(Matrix4fc m, VertexConsumer b, float y,
                              float a, float aw, float ri, float ro, int id,
                              float w, float r, float g, float bl, float al) {
        int strokes = 2 + (int) (Draw.hash(id * 1.37f) * 3f);
        for (int s = 0; s < strokes; s++) {
            int p = (int) (Draw.hash(id * 7.1f + s * 3.3f) * 9f);
            int q = (int) (Draw.hash(id * 3.7f + s * 5.9f + 1f) * 9f);
            // Equal points would make a zero-length stroke, so q moves 4 places around the 9-point
            // lattice.
            if (p == q) q = (q + 4) % 9;
            // The lattice column gives u = -0.5, 0 or 0.5 across the cell and the row gives v = 0,
            // 0.5 or 1 from the inner to the outer radius; p = 5 gives u = 0.5 and v = 0.5.
            float u0 = (p % 3) / 2f - 0.5f, v0 = (p / 3) / 2f;
            float u1 = (q % 3) / 2f - 0.5f, v1 = (q / 3) / 2f;
            float a0 = a + u0 * aw, r0 = Mth.lerp(v0, ri, ro);
            float a1 = a + u1 * aw, r1 = Mth.lerp(v1, ri, ro);
            Draw.line(m, b, y, Mth.cos(a0) * r0, Mth.sin(a0) * r0,
                    Mth.cos(a1) * r1, Mth.sin(a1) * r1, w, r, g, bl, al);
        }
    }

    /**
     * The rune wall: three counter-rotating bands of hashed rune strokes on a
     * cylinder of radius {@code R} between {@code y0} and {@code y1}, each with a
     * binding ring just below it.
     */
    public static void wall(Matrix4fc m, VertexConsumer b, float R, float y0, float y1,
                            float turn, float seed, float r, float g, float bl, float a) {
        if (a <= 0.003f) return;
        int bands = 3;
        for (int k = 0; k < bands; k++) {
            // Each band fills the middle 70% of its third of the y0 to y1 span.
            float h0 = Mth.lerp((k + 0.15f) / bands, y0, y1);
            float h1 = Mth.lerp((k + 0.85f) / bands, y0, y1);
            // Higher bands are dimmer: band 2 is drawn at 0.44 × a.
            float fade = a * (1f - 0.28f * k);
            // Higher bands have fewer cells, with a minimum of 12; R = 20 gives 64, 58 and 52.
            int count = Math.max(12, (int) (R * 3.2f) - k * 6);
            float cell = Mth.TWO_PI / count;
            // The rotation rates are 0.8, -1.1 and 1.4 for bands 0, 1 and 2.
            float dir = (k % 2 == 0 ? 1 : -1) * (0.8f + 0.3f * k); // counter-rotating layers
            for (int i = 0; i < count; i++) {
                float ca = turn * dir + i * cell;
                int id = (int) (seed * 53f) + i * 17 + k * 101;
                int strokes = 2 + (int) (Draw.hash(id * 1.37f) * 3f);
                float flick = 0.6f + 0.4f * Mth.sin(i * 2.4f + turn * 6f);
                for (int s = 0; s < strokes; s++) {
                    int p = (int) (Draw.hash(id * 7.1f + s * 3.3f) * 9f);
                    int q = (int) (Draw.hash(id * 3.7f + s * 5.9f + 1f) * 9f);
                    if (p == q) q = (q + 4) % 9;
                    // This uses the same 3×3 lattice as glyph, but the row selects a height within
                    // the band instead of a radius.
                    float a0 = ca + (p % 3 / 2f - 0.5f) * cell * 0.7f, y0_ = Mth.lerp(p / 3 / 2f, h0, h1);
                    float a1 = ca + (q % 3 / 2f - 0.5f) * cell * 0.7f, y1_ = Mth.lerp(q / 3 / 2f, h0, h1);
                    stroke(m, b, R, a0, y0_, a1, y1_, Math.max(0.07f, R * 0.008f), r, g, bl, fade * flick);
                }
            }
            // The binding ring below the band.
            for (int i = 0; i < 48; i++) {
                // The 48 quads form a strip 0.07 tall, running from 0.25 to 0.18 below the band's
                // bottom.
                float s0 = i * Mth.TWO_PI / 48f, s1 = s0 + Mth.TWO_PI / 48f;
                Draw.quad(m, b, Mth.cos(s0) * R, h0 - 0.25f, Mth.sin(s0) * R,
                        Mth.cos(s1) * R, h0 - 0.25f, Mth.sin(s1) * R,
                        Mth.cos(s1) * R, h0 - 0.18f, Mth.sin(s1) * R,
                        Mth.cos(s0) * R, h0 - 0.18f, Mth.sin(s0) * R, r, g, bl, fade * 0.6f);
            }
        }
    }

    /** A ribbon between two points on the cylinder at radius {@code R}. */
    private static void stroke(Matrix4fc m, VertexConsumer b, float R, float a0, float y0,
                               float a1, float y1, float w, float r, float g, float bl, float al) {
        float x0 = Mth.cos(a0) * R, z0 = Mth.sin(a0) * R;
        float x1 = Mth.cos(a1) * R, z1 = Mth.sin(a1) * R;
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Strokes shorter than this are skipped, which keeps the ribbon direction defined.
        if (len < 1e-4f) return;
        // Ribbon width axis = stroke direction × outward normal at the mid-angle.
        float nx = Mth.cos((a0 + a1) * 0.5f), nz = Mth.sin((a0 + a1) * 0.5f);
        // This is the cross product of the stroke direction and the horizontal normal (nx, 0, nz).
        float cx = dy * nz, cy = dz * nx - dx * nz, cz = -dy * nx;
        float cl = Mth.sqrt(cx * cx + cy * cy + cz * cz);
        // A stroke running along the normal leaves no width axis, so it is dropped.
        if (cl < 1e-5f) return;
        // The axis is scaled to half the width, so the ribbon extends w / 2 on each side of the
        // stroke.
        cx = cx / cl * w * 0.5f; cy = cy / cl * w * 0.5f; cz = cz / cl * w * 0.5f;
        Draw.quad(m, b, x0 + cx, y0 + cy, z0 + cz, x1 + cx, y1 + cy, z1 + cz,
                x1 - cx, y1 - cy, z1 - cz, x0 - cx, y0 - cy, z0 - cz, r, g, bl, al);
    }

}
