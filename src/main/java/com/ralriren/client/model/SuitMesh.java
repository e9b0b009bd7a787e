/*
 * Holds a quad mesh as one flat float array of 11 floats per vertex, four vertices per quad, which
 * Builder fills from primitives such as boxes, cones and links. painted and textured make copies
 * with new colours or texture coordinates, and render draws every vertex. renderGrowing and
 * renderUncovered split the mesh at a moving front: the first draws the reached part as a dark
 * coating and the second draws the rest in the mesh's own colours. Both use a subdivided copy with
 * a threshold per vertex, built on first use from vertical bounds that matchGrowth can borrow from
 * another mesh, and so must be called before that first use. ray and nearest query the original
 * quads, split into two triangles each.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SuitMesh {
    /** Floats per vertex: position (3), normal (3), colour (3), uv (2). */
    private static final int STRIDE = 11;
    /**
     * Quads in order, so quad n starts at n * 44 (4 * STRIDE); every loop that steps by 44 relies
     * on the length being a multiple of 44.
     */
    private final float[] data;
    /**
     * Lazily built subdivided mesh of 12 floats per vertex: the 11 mesh floats plus a growth
     * threshold in [0.025, 0.975]; once built it is never rebuilt.
     */
    private float[] growthData;
    /**
     * NaN marks bounds as not yet computed; findGrowthBounds and matchGrowth fill both fields.
     */
    private float growthLow = Float.NaN, growthHigh;
    /**
     * Per-instance work buffers for clipping one cell, reused on every cell and every call instead
     * of allocating; a clipped quad needs at most 5 of the 8 rows.
     */
    private final float[][] scratchA = new float[8][12];
    private final float[][] scratchB = new float[8][12];

    private SuitMesh(float[] data) { this.data = data; }

    public int vertexCount() { return data.length / STRIDE; }

    /**
     * Returns a new mesh whose colours are all white and whose texture coordinates come from uv,
     * two per vertex in vertex order; the new mesh starts with no growth data or bounds of its
     * own.
     */
    public SuitMesh painted(float[] uv) {
        if (uv.length != vertexCount() * 2) throw new IllegalArgumentException("Paint UV count does not match mesh");
        // Any out-of-range or non-finite pair throws partway through, and since only the clone has
        // been written, this mesh is left untouched.
        float[] copy = data.clone();
        for (int i = 0, j = 0; i < copy.length; i += STRIDE, j += 2) {
            if (!Float.isFinite(uv[j]) || !Float.isFinite(uv[j + 1])
                    || uv[j] < 0 || uv[j] > 1 || uv[j + 1] < 0 || uv[j + 1] > 1) {
                throw new IllegalArgumentException("Invalid paint UV");
            }
            copy[i + 6] = copy[i + 7] = copy[i + 8] = 1;
            copy[i + 9] = uv[j];
            copy[i + 10] = uv[j + 1];
        }
        return new SuitMesh(copy);
    }

    /**
     * Same as painted, but the existing vertex colours are kept, so they still tint the new
     * texture coordinates.
     */
    public SuitMesh textured(float[] uv) {
        if (uv.length != vertexCount() * 2) throw new IllegalArgumentException("Skin UV count mismatch");
        float[] copy = data.clone();
        for (int i = 0, j = 0; i < copy.length; i += STRIDE, j += 2) {
            if (!Float.isFinite(uv[j]) || !Float.isFinite(uv[j + 1])
                    || uv[j] < 0 || uv[j] > 1 || uv[j + 1] < 0 || uv[j + 1] > 1) {
                throw new IllegalArgumentException("Skin UV range");
            }
            copy[i + 9] = uv[j];
            copy[i + 10] = uv[j + 1];
        }
        return new SuitMesh(copy);
    }

    /**
     * Emits the vertices in stored order, four per quad, with the vertex colours multiplied by r,
     * g, b and a single alpha.
     */
    public void render(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        for (int i = 0; i < data.length; i += STRIDE) emitVertex(data, i, pose, out, light, overlay, r, g, b, a);
    }

    /**
     * Reads 11 floats from offset i, so it also accepts a 12-float growth vertex at offset 0;
     * positions are divided by 16 before they are passed on, while normals and texture coordinates
     * go through unchanged.
     */
    private static void emitVertex(float[] a, int i, PoseStack pose, VertexConsumer out,
                                   int light, int overlay, float r, float g, float b, float alpha) {
        out.m_252986_(pose.m_85850_().m_252922_(), a[i] / 16F, a[i + 1] / 16F, a[i + 2] / 16F)
                .m_85950_(a[i + 6] * r, a[i + 7] * g, a[i + 8] * b, alpha)
                .m_7421_(a[i + 9], a[i + 10])
                .m_86008_(overlay).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), a[i + 3], a[i + 4], a[i + 5]).m_5752_();
    }

    /**
     * Uses resolve 1, so a fully grown mesh draws exactly as render does.
     */
    public void renderGrowing(PoseStack pose, VertexConsumer out, int light, int overlay,
                              float progress, boolean upward, float r, float g, float b, float a) {
        renderGrowing(pose, out, light, overlay, progress, upward, 1, r, g, b, a);
    }

    /** Renders the part already reached by the growth front; resolve blends the dark coating into the vertex colour. */
    public void renderGrowing(PoseStack pose, VertexConsumer out, int light, int overlay,
                              float progress, boolean upward, float resolve, float r, float g, float b, float a) {
        // Nothing is reached yet, so renderUncovered draws the whole mesh in this case.
        if (progress <= 0) return;
        // At full progress, no clipping is needed; with resolve below 1 every original vertex is
        // drawn through emitCoating with no front highlight.
        if (progress >= 1) {
            if (resolve >= 1) { render(pose, out, light, overlay, r, g, b, a); return; }
            for (int i = 0; i < data.length; i += STRIDE) {
                emitCoating(data, i, pose, out, light, overlay, resolve, 0F, r, g, b, a);
            }
            return;
        }
        // Builds the subdivided mesh once; any matchGrowth call must come before this point to
        // take effect.
        if (growthData == null) bakeGrowth();
        // Each cell is one subdivided quad of 4 vertices × 12 floats = 48.
        for (int cell = 0; cell < growthData.length; cell += 48) {
            for (int i = 0; i < 4; i++) {
                System.arraycopy(growthData, cell + i * 12, scratchA[i], 0, 12);
                // Flipping to 1 - t makes the vertices that otherwise fill last fill first; the
                // flip applies only to the scratch copy, so growthData stays unchanged.
                if (upward) scratchA[i][11] = 1 - scratchA[i][11];
            }
            // Clips the quad to the part whose threshold is at most progress: each vertex inside
            // is kept, and each edge that crosses the front adds one interpolated vertex.
            int count = 0;
            for (int i = 0; i < 4; i++) {
                float[] a0 = scratchA[i], a1 = scratchA[(i + 1) % 4];
                boolean in0 = a0[11] <= progress, in1 = a1[11] <= progress;
                if (in0) System.arraycopy(a0, 0, scratchB[count++], 0, 12);
                if (in0 != in1) {
                    // The edge crosses the front, so the two thresholds differ and t lies in [0,
                    // 1]. Example: thresholds 0.4 and 0.6 with progress 0.5 give t = 0.5, the
                    // midpoint of every one of the 12 floats.
                    float t = (progress - a0[11]) / (a1[11] - a0[11]);
                    float[] v = scratchB[count++];
                    for (int k = 0; k < 12; k++) v[k] = a0[k] + t * (a1[k] - a0[k]);
                }
            }
            // Fans the clipped polygon from its first vertex. Each triangle goes out as four
            // vertices with the last repeated, so it arrives as a degenerate quad; count 5 yields
            // 3 triangles, and count below 3 emits nothing.
            for (int i = 1; i < count - 1; i++) {
                emitFront(scratchB[0], pose, out, light, overlay, progress, resolve, r, g, b, a);
                emitFront(scratchB[i], pose, out, light, overlay, progress, resolve, r, g, b, a);
                emitFront(scratchB[i + 1], pose, out, light, overlay, progress, resolve, r, g, b, a);
                emitFront(scratchB[i + 1], pose, out, light, overlay, progress, resolve, r, g, b, a);
            }
        }
    }

    private static void emitFront(float[] v, PoseStack pose, VertexConsumer out,
                                  int light, int overlay, float progress, float resolve,
                                  float r, float g, float b, float a) {
        // edge falls linearly from 1 on the front to 0 at 0.055 threshold units away. Example:
        // progress 0.5 and threshold 0.47 give 1 - 0.03/0.055 ≈ 0.45.
        float edge = Math.max(0F, 1F - Math.abs(progress - v[11]) / 0.055F);
        emitCoating(v, 0, pose, out, light, overlay, resolve, edge, r, g, b, a);
    }

    private static void emitCoating(float[] v, int i, PoseStack pose, VertexConsumer out,
                                    int light, int overlay, float resolve, float edge,
                                    float r, float g, float b, float alpha) {
        // Picks a delay from the vertex colour: green above 0.35 gives 0.34, red above 1.55 ×
        // green gives 0.18, and anything else gives 0. A higher value needs a higher resolve
        // before the vertex colour shows through.
        float material = v[i + 7] > 0.35F ? 0.34F : v[i + 6] > v[i + 7] * 1.55F ? 0.18F : 0F;
        // Position-based wave in [-1, 1] that varies both the blend point and the coating
        // brightness across the surface.
        float ripple = (float) Math.sin(v[i] * 1.3F + v[i + 1] * 0.82F - v[i + 2] * 0.6F);
        // The argument rises with resolve over a width of 0.48; the result goes through
        // SuitFormation.smooth and is used as the weight of the vertex colour against the coating.
        float mix = SuitFormation.smooth((resolve - material - 0.06F * ripple) / 0.48F);
        // Pushes vertices near the front outward along the normal, by up to 0.1 units before the
        // division by 16, which raises a ridge at the front.
        float ridge = edge * edge * 0.1F;
        float wet = 0.85F + 0.15F * ripple;
        // The coating colour is about (0.027, 0.037, 0.048) scaled by wet and brightened by edge.
        // It blends toward the vertex colour by mix, then is tinted by r, g, b.
        float cr = (0.027F * wet + 0.032F * edge) * (1F - mix) + v[i + 6] * mix;
        float cg = (0.037F * wet + 0.047F * edge) * (1F - mix) + v[i + 7] * mix;
        float cb = (0.048F * wet + 0.055F * edge) * (1F - mix) + v[i + 8] * mix;
        out.m_252986_(pose.m_85850_().m_252922_(),
                (v[i] + v[i + 3] * ridge) / 16F, (v[i + 1] + v[i + 4] * ridge) / 16F,
                (v[i + 2] + v[i + 5] * ridge) / 16F)
                .m_85950_(cr * r, cg * g, cb * b, alpha).m_7421_(v[i + 9], v[i + 10])
                .m_86008_(overlay).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), v[i + 3], v[i + 4], v[i + 5]).m_5752_();
    }

    /**
     * Copies the shell's vertical bounds so both meshes map height to the same thresholds and
     * their fronts line up. It computes the shell's bounds if needed and returns this mesh for
     * chaining; after growthData is built it has no effect.
     */
    public SuitMesh matchGrowth(SuitMesh shell) {
        shell.findGrowthBounds();
        growthLow = shell.growthLow;
        growthHigh = shell.growthHigh;
        return this;
    }

    private void findGrowthBounds() {
        // Bounds are computed once; values already set by matchGrowth are kept.
        if (!Float.isNaN(growthLow)) return;
        growthLow = Float.MAX_VALUE;
        growthHigh = -Float.MAX_VALUE;
        for (int i = 0; i < data.length; i += STRIDE) {
            growthLow = Math.min(growthLow, data[i + 1]);
            growthHigh = Math.max(growthHigh, data[i + 1]);
        }
    }

    /** Renders the part not yet reached by the growth front, in the mesh's own colours. */
    public void renderUncovered(PoseStack pose, VertexConsumer out, int light, int overlay,
                                float progress, boolean upward) {
        // Everything is covered at full progress, so nothing is drawn.
        if (progress >= 1) return;
        if (progress <= 0) { render(pose, out, light, overlay, 1, 1, 1, 1); return; }
        if (growthData == null) bakeGrowth();
        // Puts the clip boundary 0.015 below the front, so this part overlaps the coated part
        // slightly instead of meeting it exactly on one edge.
        float boundary = Math.max(0F, progress - 0.015F);
        for (int cell = 0; cell < growthData.length; cell += 48) {
            for (int i = 0; i < 4; i++) {
                System.arraycopy(growthData, cell + i * 12, scratchA[i], 0, 12);
                if (upward) scratchA[i][11] = 1 - scratchA[i][11];
            }
            int count = 0;
            for (int i = 0; i < 4; i++) {
                float[] a = scratchA[i], b = scratchA[(i + 1) % 4];
                // Keeps the side at or above the boundary, the opposite of renderGrowing, and
                // draws it untinted in the mesh's own colours.
                boolean ina = a[11] >= boundary, inb = b[11] >= boundary;
                if (ina) System.arraycopy(a, 0, scratchB[count++], 0, 12);
                if (ina != inb) {
                    float t = (boundary - a[11]) / (b[11] - a[11]);
                    float[] v = scratchB[count++];
                    for (int k = 0; k < 12; k++) v[k] = a[k] + t * (b[k] - a[k]);
                }
            }
            for (int i = 1; i < count - 1; i++) {
                emitVertex(scratchB[0], 0, pose, out, light, overlay, 1, 1, 1, 1);
                emitVertex(scratchB[i], 0, pose, out, light, overlay, 1, 1, 1, 1);
                emitVertex(scratchB[i + 1], 0, pose, out, light, overlay, 1, 1, 1, 1);
                emitVertex(scratchB[i + 1], 0, pose, out, light, overlay, 1, 1, 1, 1);
            }
        }
    }

    /** @return number of vertices in the subdivided growth mesh. */
    public int prepareGrowth() {
        // Builds the subdivided mesh if needed; each growth vertex is 12 floats.
        if (growthData == null) bakeGrowth();
        return growthData.length / 12;
    }

    /**
     * Picks how many pieces to split each side of a quad into, from its longest edge. Example: a
     * longest edge of 4 gives ceil(4 / 0.9) = 5, so 5 × 5 sub-quads; the result is clamped to
     * 1..8.
     */
    private int subdivisions(int cell) {
        float longest = 0;
        for (int i = 0; i < 4; i++) {
            int v = cell + i * STRIDE;
            int w = cell + ((i + 1) % 4) * STRIDE;
            float dx = data[v] - data[w], dy = data[v + 1] - data[w + 1], dz = data[v + 2] - data[w + 2];
            longest = Math.max(longest, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
        }
        return Math.max(1, Math.min(8, (int) Math.ceil(longest / 0.9F)));
    }

    /** Subdivides each quad and stores a growth threshold as the twelfth float of every vertex. */
    private void bakeGrowth() {
        // First pass only sizes the array: s × s sub-quads of 48 floats per quad. The second pass
        // recomputes the same subdivision counts, so cursor ends exactly at length.
        int length = 0;
        for (int cell = 0; cell < data.length; cell += 44) {
            int s = subdivisions(cell);
            length += s * s * 48;
        }
        growthData = new float[length];
        findGrowthBounds();
        // span is at least 1 to avoid dividing by zero on a flat mesh; a mesh less than 1 unit
        // tall therefore never reaches the top of the 0.84 range.
        float low = growthLow, span = Math.max(1F, growthHigh - growthLow);
        int cursor = 0;
        for (int cell = 0; cell < data.length; cell += 44) {
            // Corners a, b, c, d take the bilinear weights (0,0), (1,0), (1,1) and (0,1).
            int a = cell, b = cell + STRIDE, c = cell + STRIDE * 2, d = cell + STRIDE * 3;
            int subdivisions = subdivisions(cell);
            for (int row = 0; row < subdivisions; row++) {
                for (int column = 0; column < subdivisions; column++) {
                    for (int corner = 0; corner < 4; corner++) {
                        // Sub-quad corners follow the same order as a, b, c, d, so each sub-quad
                        // keeps the winding and facing of its parent quad.
                        float u = (column + (corner == 1 || corner == 2 ? 1 : 0)) / (float) subdivisions;
                        float v = (row + (corner >= 2 ? 1 : 0)) / (float) subdivisions;
                        for (int k = 0; k < STRIDE; k++) {
                            // Every one of the 11 floats is blended, so position, normal, colour
                            // and texture coordinates vary smoothly inside the quad.
                            growthData[cursor + k] = (data[a + k] * (1 - u) + data[b + k] * u) * (1 - v)
                                    + (data[d + k] * (1 - u) + data[c + k] * u) * v;
                        }
                        // y is height as a fraction of the bounds: 0 at growthLow, and 1 at
                        // growthHigh when the span is at least 1.
                        float y = (growthData[cursor + 1] - low) / span;
                        float x = growthData[cursor], z = growthData[cursor + 2], localY = growthData[cursor + 1];
                        // Two crossing sine waves with a combined amplitude of at most 0.165 make
                        // the front wander instead of staying level.
                        float winding = (float) (Math.sin(x * 2.5 + z * 1.4 + localY * 0.85) * 0.1
                                + Math.sin(x * 4.3 - z * 2.1 + localY * 1.55) * 0.065);
                        // The base rises from 0.08 at y 0 to 0.92 at y 1 and drops slightly with
                        // z; the wave is weighted by sin(πy), so it vanishes at both ends.
                        // Clamping to [0.025, 0.975] means every vertex is reached before progress
                        // hits 1.
                        growthData[cursor + 11] = Math.max(0.025F, Math.min(0.975F,
                                0.08F + 0.84F * y - z * 0.018F + winding * (float) Math.sin(y * Math.PI)));
                        cursor += 12;
                    }
                }
            }
        }
    }

    /**
     * distance is the ray parameter for ray, and the squared distance for nearest.
     */
    public record Hit(float distance, Vector3f point, Vector3f normal) {}

    /** Nearest ray intersection closer than 48 units; null when there is none. */
    public Hit ray(Vector3f origin, Vector3f direction) {
        // Hits at parameter 48 or beyond are ignored; the parameter is in multiples of the
        // direction's length, so it is a true distance only for a unit direction.
        float best = 48;
        int face = -1;
        // Each quad is tested as triangles (a, b, c) and (a, c, d) with the Möller–Trumbore
        // ray–triangle test.
        for (int q = 0; q < data.length; q += 44) {
            for (int k = 0; k < 2; k++) {
                int a = q, b = q + (k == 0 ? 1 : 2) * STRIDE, c = q + (k == 0 ? 2 : 3) * STRIDE;
                float ex = data[b] - data[a], ey = data[b + 1] - data[a + 1], ez = data[b + 2] - data[a + 2];
                float fx = data[c] - data[a], fy = data[c + 1] - data[a + 1], fz = data[c + 2] - data[a + 2];
                float hx = direction.y * fz - direction.z * fy, hy = direction.z * fx - direction.x * fz,
                        hz = direction.x * fy - direction.y * fx;
                float det = ex * hx + ey * hy + ez * hz;
                // A near-zero determinant means the ray runs parallel to the triangle's plane.
                if (Math.abs(det) < 1.0e-6F) continue;
                float inv = 1 / det, sx = origin.x - data[a], sy = origin.y - data[a + 1], sz = origin.z - data[a + 2];
                float u = (sx * hx + sy * hy + sz * hz) * inv;
                if (u < 0 || u > 1) continue;
                float qx = sy * ez - sz * ey, qy = sz * ex - sx * ez, qz = sx * ey - sy * ex;
                float v = (direction.x * qx + direction.y * qy + direction.z * qz) * inv;
                // u and v are barycentric coordinates, and a point is inside the triangle only
                // when both are non-negative and their sum is at most 1.
                if (v < 0 || u + v > 1) continue;
                // Both faces of a triangle can be hit, but only hits with t ≥ 0 count, so surfaces
                // behind the origin are ignored.
                float t = (fx * qx + fy * qy + fz * qz) * inv;
                if (t >= 0 && t < best) { best = t; face = a; }
            }
        }
        // The reported normal is the stored normal of the quad's first vertex, not one recomputed
        // for the triangle hit.
        return face < 0 ? null : new Hit(best, new Vector3f(origin).fma(best, direction),
                new Vector3f(data[face + 3], data[face + 4], data[face + 5]));
    }

    /** Closest point on faces turned against the incoming direction; distance is squared. */
    public Hit nearest(Vector3f p, Vector3f incoming) {
        Hit best = null;
        for (int q = 0; q < data.length; q += 44) {
            for (int k = 0; k < 2; k++) {
                int a = q, b = q + (k == 0 ? 1 : 2) * STRIDE, c = q + (k == 0 ? 2 : 3) * STRIDE;
                // Skips triangles whose normal does not point against incoming by more than 0.05,
                // which rules out back faces and faces seen edge-on.
                if (data[a + 3] * incoming.x + data[a + 4] * incoming.y + data[a + 5] * incoming.z >= -0.05F) continue;
                // Returns the nearest point by squared distance over the remaining triangles, or
                // null if all were skipped.
                Vector3f point = closest(p, position(a), position(b), position(c));
                float d = point.distanceSquared(p);
                if (best == null || d < best.distance)
                    best = new Hit(d, point, new Vector3f(data[a + 3], data[a + 4], data[a + 5]));
            }
        }
        return best;
    }

    private Vector3f position(int i) { return new Vector3f(data[i], data[i + 1], data[i + 2]); }

    /**
     * Finds the closest point on triangle abc by testing in turn which region p projects into: a
     * corner, an edge, or the interior, each answered from dot products.
     */
    private static Vector3f closest(Vector3f p, Vector3f a, Vector3f b, Vector3f c) {
        Vector3f ab = new Vector3f(b).sub(a), ac = new Vector3f(c).sub(a), ap = new Vector3f(p).sub(a);
        float d1 = ab.dot(ap), d2 = ac.dot(ap);
        // p lies behind a along both edges, so corner a is closest; the corner vector itself is
        // returned rather than a copy.
        if (d1 <= 0 && d2 <= 0) return a;
        Vector3f bp = new Vector3f(p).sub(b);
        float d3 = ab.dot(bp), d4 = ac.dot(bp);
        if (d3 >= 0 && d4 <= d3) return b;
        // vc is the barycentric weight for c; when it is not positive and p projects onto segment
        // ab, the answer lies on that edge.
        float vc = d1 * d4 - d3 * d2;
        if (vc <= 0 && d1 >= 0 && d3 <= 0) return new Vector3f(a).fma(d1 / (d1 - d3), ab);
        Vector3f cp = new Vector3f(p).sub(c);
        float d5 = ab.dot(cp), d6 = ac.dot(cp);
        if (d6 >= 0 && d5 <= d6) return c;
        float vb = d5 * d2 - d1 * d6;
        if (vb <= 0 && d2 >= 0 && d6 <= 0) return new Vector3f(a).fma(d2 / (d2 - d6), ac);
        float va = d3 * d6 - d5 * d4;
        if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0)
            return new Vector3f(b).lerp(c, (d4 - d3) / Math.max(1.0e-6F, (d4 - d3) + (d5 - d6)));
        // In the interior case the weights vb and vc give the point a + ab·vb/denom + ac·vc/denom.
        float denom = va + vb + vc;
        // A near-zero denominator means the triangle is degenerate, so a is used.
        if (Math.abs(denom) < 1.0e-6F) return a;
        return new Vector3f(a).fma(vb / denom, ab).fma(vc / denom, ac);
    }

    /**
     * Collects vertices in a boxed list until build copies them into a SuitMesh; every primitive
     * adds whole quads of 11 floats per vertex.
     */
    public static final class Builder {
        private final ArrayList<Float> vertices = new ArrayList<>();
        /**
         * Scales positions in the texture-coordinate projection for every vertex emitted after it
         * is set; vertices emitted earlier keep their values.
         */
        private float materialScale = 1;

        public Builder materialScale(float scale) {
            materialScale = scale;
            return this;
        }

        public SuitMesh build() {
            float[] result = new float[vertices.size()];
            for (int i = 0; i < result.length; i++) result[i] = vertices.get(i);
            return new SuitMesh(result);
        }

        /**
         * The normal comes from (b - a) × (c - a), so the corners must wind counter-clockwise as
         * seen from the side the face should point to.
         */
        public void quad(Vector3f a, Vector3f b, Vector3f c, Vector3f d, int color) {
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
            // Faces too small or with collinear corners are dropped entirely, not emitted with a
            // zero normal.
            if (normal.lengthSquared() < 1.0e-6F) return;
            normal.normalize();
            emit(a, normal, color);
            emit(b, normal, color);
            emit(c, normal, color);
            emit(d, normal, color);
        }

        /**
         * Stored as a quad whose last corner repeats c, so it still fills a four-vertex slot.
         */
        public void triangle(Vector3f a, Vector3f b, Vector3f c, int color) {
            quad(a, b, c, c, color);
        }

        private void emit(Vector3f p, Vector3f normal, int color) {
            // Projects the position onto the plane the face mostly lies in: the u axis is z for
            // faces mostly facing x and x otherwise, and the v axis is z for faces mostly facing y
            // and y otherwise.
            float u = Math.abs(normal.x) > 0.65F ? p.z : p.x;
            float v = Math.abs(normal.y) > 0.65F ? p.z : p.y;
            // Maps a coordinate into the clamp range [0.505, 0.979]. Example: with scale 1, a
            // coordinate of 0 gives 0.508 + 12 × 0.0125 = 0.658, and -12 gives 0.508.
            u = 0.508F + (u * materialScale + 12) * 0.0125F;
            v = 0.508F + (v * materialScale + 12) * 0.0125F;
            // Varies brightness by up to ±4.5% with position. Colour channels come from the low 24
            // bits of color as 8-bit red, green and blue, and each is capped at 1 after shading.
            float shade = 1 + (float) Math.sin(p.x * 0.47 + p.y * 0.23 + p.z * 0.51) * 0.045F;
            for (float value : new float[] {p.x, p.y, p.z, normal.x, normal.y, normal.z,
                    Math.min(1, ((color >> 16) & 255) / 255F * shade), Math.min(1, ((color >> 8) & 255) / 255F * shade),
                    Math.min(1, (color & 255) / 255F * shade), Math.max(0.505F, Math.min(0.979F, u)),
                    Math.max(0.505F, Math.min(0.979F, v))}) vertices.add(value);
        }

        /**
         * Adds the six faces of a box grown by inflate on every side. Texture coordinates follow a
         * box unwrap whose pixel positions start at (u, v) and are divided by 64; inflate changes
         * only the geometry.
         */
        public void skinBox(float x, float y, float z, float w, float h, float d, int u, int v, int fullHeight,
                            int yOffset, float inflate) {
            float x0 = x - inflate, x1 = x + w + inflate, y0 = y - inflate, y1 = y + h + inflate,
                    z0 = z - inflate, z1 = z + d + inflate;
            // The four side faces start their texture rows at v + d + yOffset and span h pixels,
            // while the y0 and y1 faces use rows v to v + d without yOffset.
            float top = v + d + yOffset, bottom = top + h;
            skinQuad(new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0), new Vector3f(x1, y1, z0), new Vector3f(x1, y0, z0), u + d, top, u + d + w, bottom);
            skinQuad(new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1), new Vector3f(x0, y1, z1), new Vector3f(x0, y0, z1), u + d + w + d, top, u + d + w + d + w, bottom);
            skinQuad(new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1), new Vector3f(x0, y1, z0), new Vector3f(x0, y0, z0), u, top, u + d, bottom);
            skinQuad(new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0), new Vector3f(x1, y1, z1), new Vector3f(x1, y0, z1), u + d + w, top, u + d + w + d, bottom);
            skinQuad(new Vector3f(x0, y0, z1), new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1), u + d, v, u + d + w, v + d);
            skinQuad(new Vector3f(x0, y1, z0), new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0), u + d + w, v + d, u + d + w + w, v);
        }

        /**
         * Corners take texture coordinates (u0,v0), (u0,v1), (u1,v1) and (u1,v0) in order. Unlike
         * quad, this never skips a degenerate face.
         */
        private void skinQuad(Vector3f a, Vector3f b, Vector3f c, Vector3f d, float u0, float v0, float u1, float v1) {
            Vector3f normal = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a)).normalize();
            skinVertex(a, normal, u0, v0);
            skinVertex(b, normal, u0, v1);
            skinVertex(c, normal, u1, v1);
            skinVertex(d, normal, u1, v0);
        }

        private void skinVertex(Vector3f p, Vector3f n, float u, float v) {
            // Vertex colour is white, so only the texture shows.
            for (float value : new float[] {p.x, p.y, p.z, n.x, n.y, n.z, 1, 1, 1, u / 64, v / 64}) vertices.add(value);
        }

        /**
         * Fans a polygon from points[0], each point holding at least x, y and z. Each triangle's
         * winding is chosen from the z component of its cross product so the stored normal's z
         * component is never positive, whatever order the points come in.
         */
        public void plate(float[][] points, int color) {
            Vector3f a = vector(points[0]);
            for (int i = 1; i < points.length - 1; i++) {
                Vector3f b = vector(points[i]), c = vector(points[i + 1]);
                float nz = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
                if (nz > 0) triangle(a, c, b, color);
                else triangle(a, b, c, color);
            }
        }

        private static Vector3f vector(float[] p) { return new Vector3f(p[0], p[1], p[2]); }

        private static Vector3f[] ring(float x, float y, float z, float width, float depth, float corner) {
            // Builds an octagon in the horizontal plane at height y, listed in order around it.
            // The cut-off corner size is capped at 0.8 × the smaller half extent so opposite cuts
            // cannot overlap.
            float w = width / 2, d = depth / 2, c = Math.min(corner, Math.min(w, d) * 0.8F);
            return new Vector3f[] {
                    new Vector3f(x - w + c, y, z - d), new Vector3f(x + w - c, y, z - d),
                    new Vector3f(x + w, y, z - d + c), new Vector3f(x + w, y, z + d - c),
                    new Vector3f(x + w - c, y, z + d), new Vector3f(x - w + c, y, z + d),
                    new Vector3f(x - w, y, z + d - c), new Vector3f(x - w, y, z - d + c)
            };
        }

        public void bevelBox(float x, float y, float z, float w, float h, float d, float bevel, int color) {
            // The bevel is capped at 35% of the smallest dimension. Example: w 4, h 1, d 2 with
            // bevel 1 gives 0.35.
            float b = Math.min(bevel, Math.min(h, Math.min(w, d)) * 0.35F);
            // The rings run from bottom to top: an inset bottom cap outline, two full-size rings
            // one bevel in from each end, and an inset top cap outline.
            Vector3f[][] rings = {
                    ring(x, y - h / 2, z, w - b * 2, d - b * 2, b * 0.45F),
                    ring(x, y - h / 2 + b, z, w, d, b),
                    ring(x, y + h / 2 - b, z, w, d, b),
                    ring(x, y + h / 2, z, w - b * 2, d - b * 2, b * 0.45F)
            };
            for (int row = 0; row < 3; row++) {
                for (int i = 0; i < 8; i++) {
                    int j = (i + 1) % 8;
                    quad(rings[row][i], rings[row + 1][i], rings[row + 1][j], rings[row][j], color);
                }
            }
            for (int i = 0; i < 8; i++) {
                int j = (i + 1) % 8;
                triangle(new Vector3f(x, y - h / 2, z), rings[0][i], rings[0][j], color);
                // The top fan lists j before i, the reverse of the bottom fan, so the two caps
                // wind in opposite directions.
                triangle(new Vector3f(x, y + h / 2, z), rings[3][j], rings[3][i], color);
            }
        }

        /**
         * Builds a cone from a base circle centred on (x, y, z) to a tip at (tx, ty, tz), with
         * sides triangles on the side and sides on the base; sides 0 adds nothing.
         */
        public void cone(float x, float y, float z, float tx, float ty, float tz, float radius, int sides, int color) {
            Vector3f origin = new Vector3f(x, y, z), end = new Vector3f(tx, ty, tz);
            Vector3f direction = new Vector3f(end).sub(origin).normalize();
            // Turns the +Y axis onto the cone axis, so the circle laid out in the local xz plane
            // ends up perpendicular to that axis.
            Quaternionf rotate = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), direction);
            for (int i = 0; i < sides; i++) {
                double a = i * Math.PI * 2 / sides, b = (i + 1) * Math.PI * 2 / sides;
                Vector3f pa = new Vector3f((float) Math.cos(a) * radius, 0, (float) Math.sin(a) * radius).rotate(rotate).add(origin);
                Vector3f pb = new Vector3f((float) Math.cos(b) * radius, 0, (float) Math.sin(b) * radius).rotate(rotate).add(origin);
                triangle(pa, end, pb, color);
                // Base triangles run pa to pb, so the base faces away from
                // the tip.
                triangle(origin, pa, pb, color);
            }
        }

        /**
         * Builds one chain link: a closed loop of 10 segments whose tube has a 4-sided
         * cross-section, 40 quads in all.
         */
        public void link(float x, float y, float z, float dx, float dy, float dz, float roll,
                         float width, float length, float tube, int color) {
            // Roll is applied around the link's own local Y axis before that axis is turned to
            // point along (dx, dy, dz).
            Quaternionf rotate = new Quaternionf()
                    .rotationTo(new Vector3f(0, 1, 0), new Vector3f(dx, dy, dz).normalize())
                    .rotateY(roll);
            Vector3f[][] ring = new Vector3f[10][4];
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 4; j++) {
                    double a = i * Math.PI * 2 / 10, b = j * Math.PI * 2 / 4;
                    // The centre line is an ellipse with half-axis width across and length along
                    // the axis. Each of the 4 tube corners, 90° apart, moves the point by tube
                    // along the ellipse radius or out of its plane, giving a square cross-section
                    // standing on one corner.
                    ring[i][j] = new Vector3f((float) Math.cos(a) * (width + tube * (float) Math.cos(b)),
                            (float) Math.sin(a) * (length + tube * (float) Math.cos(b)),
                            tube * (float) Math.sin(b)).rotate(rotate).add(x, y, z);
                }
            }
            // Joins neighbouring rings and tube corners with wrap-around, so the surface closes
            // both along the loop and around the tube.
            for (int i = 0; i < 10; i++)
                for (int j = 0; j < 4; j++)
                    quad(ring[i][j], ring[(i + 1) % 10][j], ring[(i + 1) % 10][(j + 1) % 4], ring[i][(j + 1) % 4], color);
        }
    }
}
