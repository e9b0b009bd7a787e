/*
 * Builds every mesh of the bevelled suit once, as static fields created during class
 * initialisation, from bevelled boxes, cones and flat plates. Each part is modelled for one side
 * and mirrored in x by the panel and face helpers, which also reverse vertex order. The arm and
 * leg builders take -1 for the right limb and 1 for the left. The head combines a lathed helmet
 * shell, a mask backing, bone brow strips and an eye socket. prepareFormation then runs
 * prepareGrowth on each of those meshes except the eyes and returns the total.
 */
package com.ralriren.client.model;

import org.joml.Vector3f;

/** The bevelled suit's shared part meshes, built once when the class loads. */
public final class KnightSuitGeometry {

    private KnightSuitGeometry() {}

    /**
     * Colours are packed 0xRRGGBB integers passed straight to the builder calls; hex literals
     * elsewhere are one-off shades.
     */
    private static final int BLACK   = 0x101315;
    private static final int IRON    = 0x454B4B;
    private static final int EDGE    = 0x89908A;
    private static final int RED     = 0xA5232B;
    private static final int LIGHT   = 0xD04535;
    private static final int DARK    = 0x61151D;
    private static final int BONE    = 0xD3D1BD;
    private static final int SHADE   = 0xAAA995;
    private static final int LEATHER = 0x6B4430;
    private static final int GREEN   = 0xC3FF71;

    /**
     * These initialisers run in declaration order when the class loads, so touching any field (or
     * prepareFormation) builds all eleven meshes.
     */
    public static final SuitMesh HEAD            = head();
    public static final SuitMesh EYES            = eyes();
    public static final SuitMesh BODY            = body();
    /**
     * The argument is the mirror sign: -1 pushes side pieces toward negative x for the right limb,
     * 1 toward positive x for the left.
     */
    public static final SuitMesh RIGHT_UPPER_ARM = upperArm(-1);
    public static final SuitMesh LEFT_UPPER_ARM  = upperArm(1);
    public static final SuitMesh RIGHT_FOREARM   = forearm(-1);
    public static final SuitMesh LEFT_FOREARM    = forearm(1);
    public static final SuitMesh RIGHT_THIGH     = thigh(-1);
    public static final SuitMesh LEFT_THIGH      = thigh(1);
    public static final SuitMesh RIGHT_SHIN      = shin(-1);
    public static final SuitMesh LEFT_SHIN       = shin(1);

    private static SuitMesh head() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        helmet(b);
        maskBacking(b);
        // Four rows of three points run down the brow, from the top (y -8.58) to just above the
        // eye (y -4.43); column 0 is nearest the centre line.
        float[][][] brow = {
                {{3.5f, -8.58f, -2.93f},  {3.87f, -8.66f, -3.18f}, {4.15f, -8.73f, -2.64f}},
                {{2.98f, -6.79f, -3.73f}, {3.64f, -6.99f, -4.01f}, {4.26f, -6.96f, -3.00f}},
                {{1.12f, -4.91f, -4.48f}, {2.76f, -5.38f, -4.62f}, {3.97f, -5.45f, -3.93f}},
                {{1.45f, -4.43f, -4.55f}, {2.55f, -4.77f, -4.65f}, {3.54f, -4.85f, -4.24f}}
        };
        // The whole face detail is emitted twice, once per side; panel and face negate x for s =
        // -1.
        for (int s : new int[]{-1, 1}) {
            float[] tip = {3.85f, -10.12f, -2.28f};
            // Three triangles fan from the shared tip to the top brow row, closing the strip's
            // upper end.
            panel(b, s, 0xE7E4D3, tip, brow[0][0], brow[0][1]);
            panel(b, s, SHADE, tip, brow[0][1], brow[0][2]);
            // offset only adds to z, and the helmet front faces negative z, so an offset copy lies
            // behind the surface; pairing a point with its copy gives the brow visible thickness.
            panel(b, s, 0x777967, tip, brow[0][2], offset(brow[0][2], 0.32f));
            // Each pass joins row i to row i+1: two surface quads across the three columns, then
            // the outer and inner side walls and a back face at depth 0.27.
            for (int i = 0; i < brow.length - 1; i++) {
                panel(b, s, 0xE7E4D3, brow[i][0], brow[i + 1][0], brow[i + 1][1], brow[i][1]);
                panel(b, s, BONE, brow[i][1], brow[i + 1][1], brow[i + 1][2], brow[i][2]);
                panel(b, s, SHADE, brow[i][2], brow[i + 1][2],
                        offset(brow[i + 1][2], 0.35f), offset(brow[i][2], 0.35f));
                panel(b, s, SHADE, brow[i][0], offset(brow[i][0], 0.24f),
                        offset(brow[i + 1][0], 0.24f), brow[i + 1][0]);
                panel(b, s, SHADE, offset(brow[i][0], 0.27f), offset(brow[i][2], 0.27f),
                        offset(brow[i + 1][2], 0.27f), offset(brow[i + 1][0], 0.27f));
            }
            // Dark eye socket at z -4.68; the green eye plate built in eyes() sits at -4.73, 0.05
            // further forward.
            face(b, s, 0x050909, -4.68f, new float[][]{
                    {0.91f, -4.47f}, {3.43f, -4.96f}, {3.50f, -4.20f},
                    {2.86f, -3.67f}, {1.16f, -3.72f}});
            panel(b, s, BONE, new float[]{1.17f, -3.75f, -4.65f}, new float[]{2.77f, -3.85f, -4.54f},
                    new float[]{3.55f, -4.27f, -4.31f}, new float[]{3.43f, -3.39f, -4.16f},
                    new float[]{2.72f, -2.78f, -4.43f}, new float[]{1.83f, -3.12f, -4.68f});
            panel(b, s, 0xE7E4D3, new float[]{1.83f, -3.12f, -4.68f}, new float[]{2.72f, -2.78f, -4.43f},
                    new float[]{1.41f, -0.12f, -3.72f}, new float[]{1.59f, -2.10f, -4.56f});
            panel(b, s, SHADE, new float[]{3.43f, -3.39f, -4.16f}, new float[]{3.12f, -2.21f, -3.73f},
                    new float[]{1.41f, -0.12f, -3.72f}, new float[]{2.72f, -2.78f, -4.43f});
            panel(b, s, 0x737668, new float[]{3.14f, -6.26f, -4.06f},
                    new float[]{3.30f, -6.58f, -4.07f}, new float[]{3.50f, -5.77f, -4.21f});
            panel(b, s, 0x777A6C, new float[]{2.78f, -3.04f, -4.49f},
                    new float[]{2.41f, -2.99f, -4.59f}, new float[]{2.57f, -2.55f, -4.40f});
        }
        return b.build();
    }

    /**
     * Lathes the helmet: each ring is {y, x radius, z radius} and is sampled at 16 points every
     * 22.5 degrees.
     */
    private static void helmet(SuitMesh.Builder b) {
        float[][] rings = {
                {-8.30f, 1.43f, 1.55f}, {-7.79f, 3.17f, 3.17f}, {-6.85f, 3.89f, 3.90f},
                {-4.51f, 4.04f, 4.07f}, {-2.65f, 3.55f, 3.69f}, {-0.40f, 2.56f, 2.84f},
                {0.06f, 2.10f, 2.38f}
        };
        Vector3f[][] p = new Vector3f[rings.length][16];
        for (int y = 0; y < rings.length; y++) {
            for (int x = 0; x < 16; x++) {
                double a = x * Math.PI / 8.0;
                // At x = 0 the angle is 0, giving (0, y, -zRadius), so the first sample is the
                // front centre; at x = 4 on ring 3 the point is (4.04, -4.51, about 0).
                p[y][x] = new Vector3f((float) Math.sin(a) * rings[y][1], rings[y][0],
                        -(float) Math.cos(a) * rings[y][2]);
            }
        }
        for (int y = 0; y < p.length - 1; y++) {
            for (int x = 0; x < 16; x++) {
                // The modulo wraps the last column back to column 0 so the shell closes with no
                // seam gap.
                int x1 = (x + 1) % 16;
                b.quad(p[y][x], p[y + 1][x], p[y + 1][x1], p[y][x1], BLACK);
            }
        }
        for (int x = 0; x < 16; x++) {
            int x1 = (x + 1) % 16;
            // Triangle fans cap the top (apex y -8.48) and bottom (y 0.06); the bottom fan lists
            // x1 before x so its winding is reversed relative to the top.
            b.triangle(new Vector3f(0f, -8.48f, 0f), p[0][x], p[0][x1], BLACK);
            b.triangle(new Vector3f(0f, 0.06f, 0f), p[p.length - 1][x1], p[p.length - 1][x], BLACK);
        }
    }

    private static void maskBacking(SuitMesh.Builder b) {
        // Each row is {y, half width, centre z, edge z, rim z}; it yields four columns at x = 0,
        // 0.55 width, width and width + 0.1.
        float[][] r = {
                {-6.90f, 3.1f, -3.88f, -3.52f, -1.9f}, {-5.40f, 3.98f, -4.41f, -3.76f, -2.0f},
                {-4.27f, 3.58f, -4.52f, -4.05f, -2.0f}, {-2.85f, 2.95f, -4.26f, -4.10f, -1.5f},
                {-0.12f, 1.41f, -3.69f, -3.58f, -1.0f}
        };
        for (int s : new int[]{-1, 1}) {
            float[][][] g = new float[r.length][4][3];
            for (int y = 0; y < r.length; y++) {
                float[] p = r[y];
                g[y][0] = new float[]{0f, p[0], p[2]};
                g[y][1] = new float[]{p[1] * 0.55f, p[0], p[2]};
                g[y][2] = new float[]{p[1], p[0], p[3]};
                g[y][3] = new float[]{p[1] + 0.1f, p[0], p[4]};
            }
            // Four row gaps by three column gaps give twelve black quads per side.
            for (int y = 0; y < g.length - 1; y++) {
                for (int x = 0; x < 3; x++) {
                    panel(b, s, BLACK, g[y][x], g[y + 1][x], g[y + 1][x + 1], g[y][x + 1]);
                }
            }
        }
    }

    private static float[] offset(float[] p, float dz) { return new float[]{p[0], p[1], p[2] + dz}; }

    /**
     * Mirroring a polygon in x reverses its winding, so for side <= 0 the points are read backward
     * to keep the same facing after negation.
     */
    private static void panel(SuitMesh.Builder b, int side, int color, float[]... profile) {
        float[][] out = new float[profile.length][3];
        for (int i = 0; i < out.length; i++) {
            float[] p = profile[side > 0 ? i : out.length - 1 - i];
            out[i] = new float[]{side * p[0], p[1], p[2]};
        }
        b.plate(out, color);
    }

    private static SuitMesh eyes() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        for (int s : new int[]{-1, 1}) {
            face(b, s, GREEN, -4.73f,
                    new float[][]{{1.19f, -4.18f}, {3.27f, -4.73f}, {2.92f, -4.15f}, {1.50f, -3.99f}});
        }
        return b.build();
    }

    /**
     * Torso: a black core, a dark belt and iron plate, mirrored red chest plates at z near -2.2,
     * then a leather collar, a buckle with a skull, and two red cones running upward from y 11.32
     * to 15.42.
     */
    private static SuitMesh body() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0f, 5.90f, 0f, 8.20f, 11.90f, 4.15f, 0.34f, BLACK);
        b.bevelBox(0f, 1.60f, -0.10f, 8.86f, 2.00f, 4.58f, 0.32f, DARK);
        b.bevelBox(0f, 0.48f, -1.01f, 6.42f, 1.18f, 3.75f, 0.24f, IRON);
        for (int s : new int[]{-1, 1}) {
            // Plate depths differ by a few hundredths (-2.18 to -2.32) so overlapping plates sit
            // at distinct depths.
            face(b, s, RED, -2.18f, new float[][]{
                    {0.48f, 1.22f}, {2.62f, 0.62f}, {3.75f, 2.04f},
                    {3.21f, 4.66f}, {1.68f, 5.70f}, {0.33f, 4.71f}});
            face(b, s, LIGHT, -2.23f, new float[][]{
                    {1.04f, 1.25f}, {2.63f, 0.85f}, {3.40f, 1.98f},
                    {2.80f, 2.45f}, {1.30f, 2.34f}});
            face(b, s, DARK, -2.25f, new float[][]{
                    {2.88f, 2.49f}, {3.40f, 2.08f}, {3.11f, 4.55f},
                    {1.69f, 5.33f}, {2.25f, 4.06f}});
            face(b, s, RED, -2.20f, new float[][]{
                    {0.34f, 5.20f}, {1.78f, 5.91f}, {3.00f, 5.72f},
                    {2.53f, 7.42f}, {0.51f, 7.78f}});
            face(b, s, DARK, -2.25f, new float[][]{
                    {0.48f, 8.04f}, {2.33f, 7.67f}, {3.06f, 8.86f},
                    {2.35f, 9.82f}, {0.46f, 9.40f}});
            face(b, s, BONE, -2.31f, new float[][]{
                    {0.30f, 0.55f}, {0.82f, 0.75f}, {1.30f, 3.57f}, {0.39f, 4.83f}});
            face(b, s, SHADE, -2.32f, new float[][]{
                    {0.42f, 5.02f}, {1.59f, 5.94f}, {0.87f, 8.64f}, {0.37f, 9.42f}});
            b.bevelBox(s * 3.65f, 4.51f, -2.17f, 0.53f, 6.00f, 0.43f, 0.10f, EDGE);
            b.cone(s * 3.63f, 2.35f, -2.40f, s * 4.47f, 2.02f, -2.95f, 0.32f, 5, IRON);
        }
        b.bevelBox(0f, 10.61f, 0f, 8.62f, 1.18f, 4.75f, 0.22f, LEATHER);
        b.bevelBox(0f, 10.58f, -2.57f, 2.06f, 1.55f, 0.58f, 0.15f, IRON);
        skull(b, 0f, 10.48f, -2.93f, 0.86f);
        for (int s : new int[]{-1, 1}) {
            b.bevelBox(s * 3.02f, 10.22f, -2.53f, 1.64f, 1.75f, 0.62f, 0.13f, LEATHER);
            b.bevelBox(s * 2.82f, 11.21f, -2.36f, 1.98f, 1.13f, 0.36f, 0.09f, DARK);
            b.cone(s * 0.75f, 11.32f, -2.65f, s * 1.10f, 15.42f, -2.59f, 0.42f, 4, RED);
        }
        return b.build();
    }

    private static SuitMesh upperArm(int s) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0f, 1.46f, 0f, 3.95f, 6.80f, 4.10f, 0.29f, BLACK);
        // s * offsets shift the shoulder plates outward toward the limb's own side.
        b.bevelBox(s * 0.92f, -0.94f, 0f, 5.90f, 2.00f, 5.90f, 0.39f, DARK);
        b.bevelBox(s * 1.12f, -1.61f, -0.12f, 5.36f, 1.48f, 5.60f, 0.30f, RED);
        b.bevelBox(s * 0.89f, -0.20f, -2.73f, 4.82f, 0.67f, 0.83f, 0.17f, LIGHT);
        b.bevelBox(s * 0.76f, 1.15f, -2.47f, 4.42f, 0.50f, 0.59f, 0.13f, RED);
        // Three iron cones step outward by 0.72 and up by 0.52 each, e.g. i = 2 on the left starts
        // at x 2.69, y -0.99 and ends 0.38 further out and 1.34 lower.
        for (int i = 0; i < 3; i++) {
            float x = s * (1.25f + i * 0.72f), y = -2.03f + i * 0.52f;
            b.cone(x, y, -0.82f, x + s * 0.38f, y - 1.34f, -1.22f, 0.40f, 5, IRON);
        }
        b.cone(s * 3.49f, -0.55f, 0.64f, s * 4.69f, -1.47f, 0.79f, 0.52f, 5, EDGE);
        b.bevelBox(0f, 2.20f, -2.03f, 3.93f, 2.86f, 0.41f, 0.12f, RED);
        return b.build();
    }

    private static SuitMesh forearm(int s) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0f, 2.95f, 0f, 3.92f, 5.95f, 3.96f, 0.29f, BLACK);
        b.bevelBox(0f, 2.74f, -0.18f, 4.61f, 4.78f, 4.51f, 0.25f, DARK);
        b.bevelBox(0f, 2.57f, -2.47f, 4.25f, 2.92f, 0.49f, 0.20f, RED);
        b.bevelBox(0f, 0.66f, -2.35f, 4.45f, 0.71f, 0.50f, 0.17f, LIGHT);
        b.bevelBox(0f, 4.70f, -2.37f, 4.33f, 0.79f, 0.50f, 0.17f, RED);
        b.bevelBox(0f, 5.58f, -2.40f, 3.88f, 0.57f, 0.45f, 0.14f, IRON);
        // These edge cones are emitted for both sides whatever s is; only the iron cone below
        // depends on which forearm is built.
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 3; i++) {
                float y = 1.45f + i * 1.22f;
                b.cone(side * 2.08f, y, -0.39f, side * 2.91f, y - 0.57f, -0.70f,
                        0.31f, 5, EDGE);
            }
        }
        b.cone(s * 0.90f, 4.17f, -2.63f, s * 1.12f, 3.43f, -3.42f, 0.36f, 5, IRON);
        return b.build();
    }

    private static SuitMesh thigh(int s) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0f, 2.96f, 0f, 3.98f, 6.00f, 4.05f, 0.27f, BLACK);
        b.bevelBox(0f, 0.73f, -2.17f, 4.07f, 1.18f, 0.56f, 0.16f, LEATHER);
        b.bevelBox(s * 0.15f, 2.91f, -2.36f, 3.48f, 3.06f, 0.59f, 0.17f, DARK);
        face(b, s, RED, -2.68f, new float[][]{
                {0.30f, 1.53f}, {1.52f, 1.69f}, {1.64f, 4.32f}, {0.43f, 5.63f}});
        b.bevelBox(0f, 5.55f, -2.15f, 3.92f, 0.64f, 0.56f, 0.15f, RED);
        return b.build();
    }

    private static SuitMesh shin(int s) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0f, 2.99f, 0f, 3.91f, 6.00f, 4.08f, 0.28f, BLACK);
        b.bevelBox(0f, 0.65f, -2.12f, 4.69f, 1.47f, 0.67f, 0.22f, DARK);
        face(b, s, RED, -2.49f, new float[][]{
                {0.25f, 1.45f}, {1.70f, 1.33f}, {1.75f, 5.75f},
                {0.72f, 5.96f}, {0.21f, 4.38f}});
        b.bevelBox(0f, 3.16f, -2.57f, 3.61f, 0.39f, 0.47f, 0.10f, LIGHT);
        b.bevelBox(0f, 5.56f, -2.47f, 4.15f, 0.67f, 0.64f, 0.16f, RED);
        for (int side : new int[]{-1, 1}) {
            b.cone(side * 1.75f, 0.65f, -1.47f, side * 2.51f, 0.16f, -1.94f,
                    0.29f, 5, EDGE);
            b.cone(side * 1.60f, 5.43f, -2.31f, side * 1.81f, 4.86f, -3.09f,
                    0.23f, 5, IRON);
        }
        return b.build();
    }

    /**
     * Like panel but for flat 2D profiles: every point gets the same z, x is negated for side <= 0
     * and the order reversed to keep winding.
     */
    private static void face(SuitMesh.Builder b, int side, int color, float z, float[][] profile) {
        float[][] out = new float[profile.length][3];
        for (int i = 0; i < out.length; i++) {
            int index = side > 0 ? i : out.length - 1 - i;
            out[i] = new float[]{side * profile[index][0], profile[index][1], z};
        }
        b.plate(out, color);
    }

    /**
     * All offsets and sizes are multiplied by scale so the skull can be placed at any size; the
     * body uses 0.86.
     */
    private static void skull(SuitMesh.Builder b, float x, float y, float z, float scale) {
        b.bevelBox(x, y, z, 1.42f * scale, 1.31f * scale, 0.38f * scale, 0.12f * scale, BONE);
        for (int side : new int[]{-1, 1}) {
            b.plate(new float[][]{
                    {x + side * 0.12f * scale, y - 0.20f * scale, z - 0.23f * scale},
                    {x + side * 0.58f * scale, y - 0.25f * scale, z - 0.23f * scale},
                    {x + side * 0.39f * scale, y + 0.10f * scale, z - 0.23f * scale}
            }, BLACK);
            b.cone(x + side * 0.35f * scale, y + 0.28f * scale, z - 0.25f * scale,
                    x + side * 0.22f * scale, y + 0.86f * scale, z - 0.27f * scale, 0.12f * scale, 5, SHADE);
        }
    }

    /** Prepares growth data for every part except the eyes; returns the summed count. */
    public static int prepareFormation() {
        // EYES is deliberately left out of the array, so its growth data is never prepared here.
        int n = 0;
        for (SuitMesh mesh : new SuitMesh[]{
                HEAD, BODY, RIGHT_UPPER_ARM, LEFT_UPPER_ARM,
                RIGHT_FOREARM, LEFT_FOREARM, RIGHT_THIGH, LEFT_THIGH,
                RIGHT_SHIN, LEFT_SHIN
        }) {
            n += mesh.prepareGrowth();
        }
        return n;
    }
}
