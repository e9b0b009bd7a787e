/*
 * Builds the suit's fixed meshes once, when the class initialises, by feeding corner points and
 * packed colour values into a SuitMesh.Builder and keeping each result in a public static field.
 * Most parts are made by loft, which stacks octagonal cross-sections, joins neighbouring rows with
 * quads and fans a cap over each end. Band, skull and the limb methods are built on loft, and face
 * and torsoPatch add flat decal plates. The torso has its own ring shape, so torsoRing, frontAtRow
 * and torsoPoint describe its front surface and place chest markings onto it. prepareFormation
 * then sums prepareGrowth over nine of the finished meshes.
 */
package com.ralriren.client.model;

import org.joml.Vector3f;

public final class SuitGeometry {
    private static final int BLACK = 0x171E23, PANEL = 0x222A2E, EDGE = 0x30383A;
    private static final int IVORY = 0xD7D9C8, BONE_SHADE = 0xB8C0B2, METAL = 0xB5BFBE, DARK_METAL = 0x586362;
    private static final int RED = 0x901729, RED_EDGE = 0xAD2A38, RED_SHADOW = 0x671623, SOCKET = 0x070B0D;
    /**
     * Parallel tables with one entry per torso ring; all four have ten entries. TORSO_Y must rise
     * strictly, because torsoPoint searches and interpolates along it. These arrays are not
     * compile-time constants, so they must stay above the mesh fields: static initialisers run in
     * textual order, and body() reads them.
     */
    private static final float[] TORSO_Y = {0f, .8f, 2.35f, 4.1f, 5.35f, 6.9f, 8.5f, 10.05f, 11.35f, 12.12f};
    private static final float[] TORSO_W = {7.58f, 8.15f, 8.42f, 8.05f, 7.42f, 7.16f, 6.98f, 7.18f, 7.86f, 7.94f};
    private static final float[] TORSO_FRONT = {2.02f, 2.12f, 2.18f, 2.08f, 2.03f, 2.02f, 2.01f, 1.97f, 2.02f, 2.04f};
    private static final float[] TORSO_MUSCLE = {0.07f, 0.20f, 0.46f, 0.28f, 0.20f, 0.20f, 0.13f, 0.07f, 0.035f, 0f};

    /**
     * Every factory creates its own Builder, so the meshes share no builder state. BODY and
     * BATTLE_BODY differ only in whether the chain hardware is merged into the torso.
     */
    public static final SuitMesh CHAIN_SKULL = chainSkull();
    public static final SuitMesh CHAIN_HARDWARE = chainHardware();
    public static final SuitMesh HEAD = head();
    public static final SuitMesh BODY = body(true);
    public static final SuitMesh BATTLE_BODY = body(false);
    /**
     * The side argument, -1 or 1, mirrors a limb across x. Only LEFT_FOREARM and RIGHT_SHIN get
     * the heavy variant with red armour.
     */
    public static final SuitMesh RIGHT_UPPER_ARM = upperArm(-1);
    public static final SuitMesh LEFT_UPPER_ARM = upperArm(1);
    public static final SuitMesh RIGHT_FOREARM = forearm(-1, false);
    public static final SuitMesh LEFT_FOREARM = forearm(1, true);
    public static final SuitMesh THIGH = thigh();
    public static final SuitMesh RIGHT_SHIN = shin(-1, true);
    public static final SuitMesh LEFT_SHIN = shin(1, false);

    private SuitGeometry() {}

    private static SuitMesh chainSkull() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        skull(b, 0, 0f, 0f, 1.08f);
        return b.build();
    }

    private static SuitMesh head() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The face plates below use z values between -4.015 and -4.075, each a few hundredths past
        // -4 and each different, so overlapping plates get distinct depths. The socket plate at
        // -4.075 is the outermost.
        b.bevelBox(0f, -4f, 0f, 8f, 8f, 8f, .35f, BLACK);
        for (int side : new int[]{-1, 1}) {
            face(b, side, IVORY, -4.025f, new float[][]{{.72f, -7.64f}, {1.56f, -7.70f}, {2.22f, -6.49f}, {1.59f, -5.03f}, {1.12f, -5.36f}});
            face(b, side, IVORY, -4.040f, new float[][]{{1.57f, -6.09f}, {2.74f, -6.16f}, {3.62f, -5.34f}, {3.48f, -4.52f}, {2.81f, -4.43f}, {1.43f, -4.65f}});
            face(b, side, SOCKET, -4.075f, new float[][]{{.94f, -4.41f}, {3.44f, -4.61f}, {3.40f, -3.47f}, {1.00f, -3.50f}});
            face(b, side, IVORY, -4.040f, new float[][]{{1.48f, -3.46f}, {3.46f, -3.73f}, {3.39f, -2.50f}, {2.82f, -1.68f}, {2.27f, -2.52f}});
            face(b, side, IVORY, -4.045f, new float[][]{{2.29f, -2.71f}, {2.84f, -1.68f}, {1.63f, -0.33f}, {1.19f, -0.24f}, {1.93f, -1.74f}});
            face(b, side, PANEL, -4.035f, new float[][]{{.13f, -2.98f}, {.49f, -2.58f}, {.81f, -.64f}, {.49f, -.34f}});
            face(b, side, EDGE, -4.043f, new float[][]{{.82f, -7.55f}, {.92f, -7.45f}, {1.34f, -6.25f}, {1.25f, -6.31f}});
            // Bends the ivory piece round the corner. It joins the plate edge near |x| 3.4 at z
            // -4.015 to points at |x| 3.995, z -3.64.
            b.quad(new Vector3f(side * 3.47f, -3.73f, -4.015f), new Vector3f(side * 3.41f, -2.52f, -4.015f),
                    new Vector3f(side * 3.995f, -2.76f, -3.640f), new Vector3f(side * 3.995f, -3.86f, -3.640f), IVORY);
        }
        return b.build();
    }

    private static void face(SuitMesh.Builder b, int side, int color, float z, float[][] outline) {
        float[][] p = new float[outline.length][3];
        for (int i = 0; i < p.length; i++) {
            // Negating x reverses a polygon's turning direction, so for side < 0 the outline is
            // read backwards to keep the same vertex order after mirroring. With five points, p[0]
            // comes from outline[4].
            int index = side > 0 ? i : p.length - 1 - i;
            p[i] = new float[]{side * outline[index][0], outline[index][1], z};
        }
        b.plate(p, color);
    }

    private static SuitMesh body(boolean hardware) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        Vector3f[][] rings = new Vector3f[TORSO_Y.length][];
        for (int row = 0; row < rings.length; row++) rings[row] = torsoRing(row);
        for (int row = 0; row < rings.length - 1; row++) {
            for (int i = 0; i < rings[row].length; i++) {
                int j = (i + 1) % rings[row].length;
                // Panel colour goes only on front strips 1, 2, 5 and 6 of the four lowest bands
                // (rows 0 to 3). Strips 3 and 4 straddle the centre line and are forced back to
                // black.
                int color = i >= 1 && i <= 6 && row <= 3 ? PANEL : BLACK;
                if (i == 3 || i == 4) color = BLACK;
                b.quad(rings[row][i], rings[row + 1][i], rings[row + 1][j], rings[row][j], color);
            }
        }
        // The first and last rings are closed by fans around a centre point on the axis. The flag
        // gives the two ends opposite windings.
        cap(b, rings[0], new Vector3f(0f, TORSO_Y[0], 0f), false, BLACK);
        cap(b, rings[rings.length - 1], new Vector3f(0f, TORSO_Y[TORSO_Y.length - 1], 0f), true, BLACK);
        // Loft rows are {y, width, depth, z centre, bevel}. This one is centred on x = 0 and spans
        // y -0.36 to 0.63.
        loft(b, 0f, new float[][]{{-.36f, 3.08f, 3.15f, 0f, .43f}, {.18f, 4.52f, 3.62f, 0f, .53f}, {.63f, 5.26f, 3.97f, 0f, .55f}}, BLACK, PANEL, BLACK);
        for (int side : new int[]{-1, 1}) {
            chestMark(b, side);
            torsoPatch(b, side, PANEL, new float[][]{{.19f, 3.75f}, {.31f, 4.09f}, {.31f, 8.80f}, {.15f, 9.57f}});
            torsoPatch(b, side, EDGE, new float[][]{{2.43f, 4.56f}, {3.47f, 4.20f}, {3.28f, 4.47f}, {2.32f, 4.91f}});
            torsoPatch(b, side, PANEL, new float[][]{{2.09f, 6.31f}, {3.16f, 5.58f}, {3.14f, 5.89f}, {2.05f, 6.57f}});
            torsoPatch(b, side, PANEL, new float[][]{{1.89f, 7.96f}, {3.02f, 7.16f}, {2.99f, 7.48f}, {1.85f, 8.23f}});
            // Small skulls at scale 0.83, one per side at x ±3.43, y 0.80, z -3.00.
            skull(b, side * 3.43f, .80f, -3.00f, .83f);
        }
        // Chain links are added to the same builder only for BODY. BATTLE_BODY is built without
        // them.
        if (hardware) chainHardware(b);
        loft(b, 0f, new float[][]{{10.49f, 7.79f, 4.32f, 0f, .42f}, {10.68f, 8.02f, 4.47f, 0f, .45f}, {11.10f, 8.11f, 4.44f, 0f, .43f}, {11.25f, 7.97f, 4.31f, 0f, .39f}}, DARK_METAL, DARK_METAL, METAL);
        skull(b, 0f, 10.68f, -3.06f, 1.08f);
        return b.build();
    }

    private static SuitMesh chainHardware() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        chainHardware(b);
        return b.build();
    }

    private static void chainHardware(SuitMesh.Builder b) {
        // Fifteen links follow an arch from x -3.40 to 3.40. Their y is 1 + 1.15·sin(tπ), so it
        // peaks at 2.15 in the middle. Every fourth link (0, 4, 8, 12) is dark metal.
        for (int i = 0; i < 15; i++) {
            float t = i / 14f;
            // The second triple (6.8, 3.61·cos(tπ), 0) equals the derivative of the position with
            // respect to t, since 1.15·π ≈ 3.61. Odd links pass 1.5708 (about π/2) where even
            // links pass 0.
            b.link(-3.40f + 6.8f * t, 1f + (float) Math.sin(t * Math.PI) * 1.15f, -3.35f,
                    6.8f, (float) Math.cos(t * Math.PI) * 3.61f, 0f,
                    (i & 1) == 0 ? 0f : 1.5708f, .24f, .34f, .075f,
                    i % 4 == 0 ? DARK_METAL : METAL);
        }
        for (int side : new int[]{-1, 1}) {
            // Per side, seven links run outward from |x| 1 to 4.22 near y 11.05, rising to 11.65
            // at the middle. Links 0, 3 and 6 are dark metal.
            for (int i = 0; i < 7; i++) {
                float t = i / 6f;
                b.link(side * (1f + 3.22f * t), 11.05f + (float) Math.sin(t * Math.PI) * .6f, -2.65f,
                        side, (float) Math.cos(t * Math.PI) * .6f, 0f,
                        (i & 1) == 0 ? .08f : 1.62f, .26f, .34f, .08f,
                        i % 3 == 0 ? DARK_METAL : METAL);
            }
            // Per side, five links run along z from -2.30 to 2.20 at |x| 4.24, arching up to y
            // 12.25 at t = 0.5.
            for (int i = 0; i < 5; i++) {
                float t = i / 4f;
                b.link(side * 4.24f, 11.00f + (float) Math.sin(t * Math.PI) * 1.25f, -2.30f + 4.5f * t,
                        0f, (float) Math.cos(t * Math.PI) * .85f, 1f, (i & 1) == 0 ? 0f : 1.5708f,
                        .23f, .34f, .07f, METAL);
            }
        }
    }

    /**
     * Returns 15 points in loop order. Points 0 to 8 run across the front from left to right, 9
     * and 10 go down the right side, 11 and 12 cross the flat back at z 2.015, and 13 and 14 come
     * up the left side. The body loop closes the ring with (i + 1) % 15.
     */
    private static Vector3f[] torsoRing(int row) {
        float y = TORSO_Y[row], w = TORSO_W[row] / 2f, c = .52f, back = 2.015f;
        Vector3f[] p = new Vector3f[15];
        for (int i = 0; i < 9; i++) {
            // The nine front points are evenly spaced over ±(w - c), so the 0.52 chamfer is left
            // for the corners. In row 0, w = 3.79 and the front spans x ±3.27.
            float x = (i / 4f - 1f) * (w - c);
            p[i] = new Vector3f(x, y, torsoFront(row, i / 4f - 1f));
        }
        // These side points sit at ±w, one chamfer behind the front depth. Because sin(π) is
        // effectively zero, they join the outermost front points diagonally.
        p[9] = new Vector3f(w, y, -TORSO_FRONT[row] + c);
        p[10] = new Vector3f(w, y, back - c);
        p[11] = new Vector3f(w - c, y, back);
        p[12] = new Vector3f(-w + c, y, back);
        p[13] = new Vector3f(-w, y, back - c);
        p[14] = new Vector3f(-w, y, -TORSO_FRONT[row] + c);
        return p;
    }

    private static float torsoFront(int row, float u) {
        // The bulge sin(|u|π) is zero at the centre and at both edges and peaks at |u| = 0.5,
        // giving two bumps. In row 2, z is -2.18 at u = 0 and -2.64 at u = ±0.5.
        return -TORSO_FRONT[row] - TORSO_MUSCLE[row] * (float) Math.sin(Math.abs(u) * Math.PI);
    }

    private static float frontAtRow(int row, float x) {
        // Maps x onto the 0..8 index of the front columns and clamps it, so x beyond the front
        // span takes the edge column. In row 0, x = 1.635 gives (0.5 + 1)·4 = 6, which is exactly
        // column 6.
        float f = Math.max(0f, Math.min(8f, (x / (TORSO_W[row] / 2f - .52f) + 1f) * 4f));
        // Capping the cell at 7 keeps cell + 1 in range. At f = 8 the result is cell 7 with mix 1,
        // which is column 8.
        int cell = Math.min(7, (int) f);
        float mix = f - cell;
        return torsoFront(row, cell / 4f - 1f) * (1f - mix)
                + torsoFront(row, (cell + 1) / 4f - 1f) * mix;
    }

    private static Vector3f torsoPoint(float x, float y, float lift) {
        // The search stops at row 8 at most, so row + 1 is a valid index. For y = 3.0 it passes
        // 0.8 and 2.35 and stops at row 2, because 4.1 is not below 3.0.
        int row = 0;
        while (row < TORSO_Y.length - 2 && y > TORSO_Y[row + 1]) row++;
        // Clamping t holds y outside 0 to 12.12 at the end rows. With y = 3.0, t = 0.65 / 1.75 ≈
        // 0.371.
        float t = Math.max(0f, Math.min(1f, (y - TORSO_Y[row]) / (TORSO_Y[row + 1] - TORSO_Y[row])));
        // Subtracting lift moves the point further toward -z, which is the same direction as the
        // front depth, so decals float just off the surface.
        return new Vector3f(x, y, frontAtRow(row, x) * (1f - t) + frontAtRow(row + 1, x) * t - lift);
    }

    private static void chestMark(SuitMesh.Builder b, int side) {
        // Each row is {y, inner x, outer x}, giving eight bands between nine rows across the
        // chest.
        float[][] shape = {
                {.76f, 1.31f, 3.36f}, {1.18f, 1.19f, 3.51f}, {2.35f, .94f, 3.46f},
                {3.35f, 1.03f, 2.87f}, {4.10f, 1.18f, 2.20f}, {5.35f, .99f, 1.76f},
                {6.90f, .73f, 1.54f}, {8.50f, .57f, 1.38f}, {10.49f, .38f, 1.13f}
        };
        for (int row = 0; row < shape.length - 1; row++) {
            for (int col = 0; col < 6; col++) {
                float u = col / 6f, v = (col + 1) / 6f;
                // Each band is split into six columns across x, and every corner is projected onto
                // the torso with a 0.035 lift.
                Vector3f a = torsoPoint(side * mix(shape[row][1], shape[row][2], u), shape[row][0], .035f);
                Vector3f d = torsoPoint(side * mix(shape[row][1], shape[row][2], v), shape[row][0], .035f);
                Vector3f bb = torsoPoint(side * mix(shape[row + 1][1], shape[row + 1][2], u), shape[row + 1][0], .035f);
                Vector3f c = torsoPoint(side * mix(shape[row + 1][1], shape[row + 1][2], v), shape[row + 1][0], .035f);
                // The outermost column (col 5) uses a slightly darker bone tone.
                frontQuad(b, a, bb, c, d, col == 5 ? 0xC3C9B9 : IVORY);
            }
        }
        // The detail patches use torsoPatch's 0.05 lift, which puts them in front of the 0.035
        // chest mark.
        torsoPatch(b, side, 0xA8B2A5, new float[][]{{3.04f, 1.38f}, {3.16f, 1.45f}, {2.98f, 1.94f}, {2.99f, 1.64f}});
        torsoPatch(b, side, 0xB4BDAE, new float[][]{{1.00f, 7.26f}, {1.07f, 7.41f}, {1.00f, 7.75f}});
    }

    private static float mix(float a, float b, float t) { return a + (b - a) * t; }

    private static void torsoPatch(SuitMesh.Builder b, int side, int color, float[][] points) {
        float[][] p = new float[points.length][3];
        for (int i = 0; i < p.length; i++) {
            // Only x is mirrored by side; y is taken as given. The depth comes from the torso
            // surface plus a 0.05 lift.
            Vector3f v = torsoPoint(side * points[i][0], points[i][1], .05f);
            p[i] = new float[]{v.x, v.y, v.z};
        }
        b.plate(p, color);
    }

    private static void frontQuad(SuitMesh.Builder b, Vector3f a, Vector3f bb, Vector3f c, Vector3f d, int color) {
        // This is the z component of (bb - a) × (c - a) in the xy plane. Flipping the order when
        // it is positive gives mirrored and unmirrored quads the same turning direction.
        float z = (bb.x - a.x) * (c.y - a.y) - (bb.y - a.y) * (c.x - a.x);
        if (z > 0f) b.quad(a, d, c, bb, color); else b.quad(a, bb, c, d, color);
    }

    private static void skull(SuitMesh.Builder b, float x, float y, float z, float s) {
        // The skull is centred at (x, y, z), and every offset scales with s. The first loft spans
        // y - 0.77s to y + 0.59s and is widest, 2.21s, near the middle. The second, narrower loft
        // continues toward +y.
        loft(b, x, new float[][]{
                {y - .77f * s, 1.55f * s, .55f * s, z, .16f * s},
                {y - .49f * s, 2.21f * s, .83f * s, z, .24f * s},
                {y + .18f * s, 2.16f * s, .89f * s, z - .02f * s, .19f * s},
                {y + .59f * s, 1.38f * s, .70f * s, z - .06f * s, .13f * s}
        }, IVORY, BONE_SHADE, IVORY);
        loft(b, x, new float[][]{
                {y + .44f * s, 1.27f * s, .60f * s, z - .075f * s, .11f * s},
                {y + .80f * s, 1.10f * s, .63f * s, z - .080f * s, .10f * s},
                {y + 1.00f * s, .76f * s, .46f * s, z - .055f * s, .10f * s}
        }, BONE_SHADE, IVORY, IVORY);
        for (int side : new int[]{-1, 1}) {
            // Socket plates sit at z - 0.474s, just in front of the widest loft face, whose front
            // is at z - 0.02s - 0.445s = z - 0.465s.
            float sx = x + side * .52f * s, front = z - .474f * s;
            b.plate(new float[][]{
                    {sx - side * .31f * s, y - .17f * s, front}, {sx + side * .31f * s, y - .27f * s, front},
                    {sx + side * .28f * s, y + .15f * s, front}, {sx - side * .22f * s, y + .26f * s, front}
            }, SOCKET);
            // One five-sided cone per side leans outward and toward +y, from y + 0.47s to y +
            // 1.62s.
            b.cone(x + side * .67f * s, y + .47f * s, z - .23f * s, x + side * .57f * s, y + 1.62f * s, z - .38f * s,
                    .20f * s, 5, IVORY);
        }
        b.plate(new float[][]{{x, y + .10f * s, z - .48f * s}, {x + .17f * s, y + .46f * s, z - .47f * s}, {x - .17f * s, y + .46f * s, z - .47f * s}}, SOCKET);
        // Three thin slots at x offsets of -0.23s, 0 and 0.23s. They narrow slightly and lean back
        // in z from y + 0.73s to y + 0.96s.
        for (int i = -1; i <= 1; i++) {
            b.plate(new float[][]{
                    {x + i * .23f * s - .033f * s, y + .73f * s, z - .405f * s},
                    {x + i * .23f * s + .033f * s, y + .73f * s, z - .405f * s},
                    {x + i * .21f * s + .025f * s, y + .96f * s, z - .305f * s},
                    {x + i * .21f * s - .025f * s, y + .96f * s, z - .305f * s}
            }, SOCKET);
        }
    }

    private static SuitMesh upperArm(int side) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The x argument is side, so the arm's axis sits one unit out at x = ±1. The outline of
        // face is mirrored by the same side.
        loft(b, side, new float[][]{
                {-2.03f, 3.86f, 3.97f, 0f, .44f}, {-1.35f, 4.20f, 4.18f, -.03f, .57f},
                {.40f, 4.12f, 4.29f, -.10f, .58f}, {2.09f, 3.98f, 4.21f, -.08f, .57f},
                {3.43f, 3.70f, 3.95f, 0f, .48f}, {4.10f, 3.78f, 3.98f, 0f, .42f}
        }, BLACK, PANEL, BLACK);
        face(b, side, 0x2B3335, -2.17f, new float[][]{{.33f, -.79f}, {1.43f, -.98f}, {1.97f, .43f}, {1.24f, 2.43f}, {.80f, 2.67f}, {1.16f, .51f}});
        return b.build();
    }

    private static SuitMesh forearm(int side, boolean heavy) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The base forearm is the same for both variants. The heavy variant adds a red shell loft,
        // two red-edged decals and two dark bands; the other gets three thin red or metal bands.
        loft(b, side, new float[][]{
                {-.06f, 3.73f, 3.98f, 0f, .43f}, {1.26f, 4.03f, 4.05f, -.04f, .55f},
                {3.30f, 3.69f, 3.85f, -.02f, .49f}, {4.71f, 3.40f, 3.70f, -.02f, .42f},
                {5.17f, 4.01f, 3.98f, -.01f, .32f}, {6.03f, 3.95f, 3.97f, 0f, .32f}
        }, BLACK, PANEL, BLACK);
        if (heavy) {
            loft(b, side, new float[][]{
                    {.18f, 4.04f, 4.21f, -.05f, .49f}, {.65f, 4.50f, 4.57f, -.04f, .59f},
                    {1.65f, 4.40f, 4.62f, -.11f, .61f}, {3.68f, 4.02f, 4.28f, -.03f, .51f},
                    {4.41f, 3.76f, 4.06f, -.02f, .39f}
            }, RED, RED_SHADOW, RED_EDGE);
            face(b, side, RED_EDGE, -2.445f, new float[][]{{.80f, .76f}, {1.16f, .52f}, {1.42f, 2.26f}, {1.18f, 3.94f}, {.85f, 3.32f}});
            face(b, side, 0x742333, -2.451f, new float[][]{{1.25f, 1.39f}, {1.61f, 1.48f}, {1.30f, 1.64f}});
            band(b, side, .78f, .30f, 4.56f, 4.65f, -.05f, DARK_METAL);
            band(b, side, 4.30f, .31f, 3.94f, 4.18f, -.03f, DARK_METAL);
        } else {
            band(b, side, 3.38f, 1.48f, 4.12f, 4.19f, -.03f, RED);
            band(b, side, 2.72f, .26f, 4.25f, 4.30f, -.03f, RED_EDGE);
            band(b, side, 4.03f, .25f, 4.12f, 4.17f, -.03f, DARK_METAL);
        }
        band(b, side, 4.85f, .40f, 4.03f, 4.09f, -.03f, METAL);
        // Blades pointing outward from the arm's outer side.
        for (int i = 0; i < (heavy ? 3 : 2); i++) {
            // Both variants step 1.11 between blades. Heavy blades start at y 0.97 (0.97, 2.08,
            // 3.19); light blades at 2.96 (2.96, 4.07).
            float y = (heavy ? .97f : 2.96f) + i * (heavy ? 1.11f : 1.11f);
            float x = side * (heavy ? 3.12f : 3.03f);
            b.cone(x, y, 0f, x + side * (heavy ? 1.99f : 1.44f), y - .25f, -.22f, .33f, 5, METAL);
        }
        for (int i = -1; i <= 1; i++) {
            // The three slots are centred on the arm axis x = side. At z -2.006 they are about
            // 0.02 in front of the loft's front face, which is at z -2.0 near y 5.17.
            float x = side + i * .78f;
            b.plate(new float[][]{{x - .033f, 5.36f, -2.006f}, {x + .033f, 5.36f, -2.006f}, {x + .033f, 5.90f, -2.006f}, {x - .033f, 5.90f, -2.006f}}, SOCKET);
        }
        return b.build();
    }

    private static SuitMesh thigh() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The thigh loft is centred at x = 0. The side loop mirrors one decal outline to both
        // sides.
        loft(b, 0f, new float[][]{
                {-.03f, 3.96f, 4.06f, 0f, .37f}, {.75f, 4.08f, 4.20f, -.04f, .46f},
                {2.29f, 4.04f, 4.37f, -.08f, .53f}, {4.26f, 3.71f, 4.14f, -.04f, .48f},
                {5.34f, 3.56f, 3.99f, 0f, .41f}, {6.10f, 3.76f, 4.06f, 0f, .36f}
        }, BLACK, PANEL, BLACK);
        for (int side : new int[]{-1, 1}) face(b, side, 0x293235, -2.255f, new float[][]{{.26f, 1.02f}, {.50f, 1.36f}, {.82f, 2.58f}, {.60f, 3.66f}, {.40f, 3.22f}});
        return b.build();
    }

    private static SuitMesh shin(int side, boolean heavy) {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The shin loft is centred at x = 0, so side only affects which way the blade cones point.
        loft(b, 0f, new float[][]{
                {-.03f, 3.79f, 4.08f, 0f, .35f}, {1.18f, 3.97f, 4.23f, .04f, .47f},
                {2.91f, 3.78f, 4.13f, .03f, .47f}, {4.36f, 3.42f, 3.87f, 0f, .38f},
                {5.15f, 3.97f, 4.59f, -.28f, .43f}, {6.06f, 4.03f, 4.73f, -.32f, .37f}
        }, BLACK, PANEL, BLACK);
        if (heavy) {
            loft(b, 0f, new float[][]{
                    {.08f, 4.09f, 4.32f, -.02f, .39f}, {.72f, 4.38f, 4.65f, -.12f, .50f},
                    {2.52f, 4.31f, 4.58f, -.10f, .55f}, {4.47f, 3.95f, 4.17f, -.08f, .44f},
                    {5.34f, 4.30f, 4.84f, -.31f, .47f}, {5.85f, 4.24f, 4.81f, -.31f, .35f}
            }, RED, RED_SHADOW, RED_EDGE);
            b.plate(new float[][]{{0f, .16f, -2.46f}, {1.09f, .78f, -2.49f}, {.78f, 3.73f, -2.33f}, {0f, 4.70f, -2.23f}, {-.78f, 3.73f, -2.33f}, {-1.09f, .78f, -2.49f}}, RED_EDGE);
            b.plate(new float[][]{{-.18f, .64f, -2.50f}, {.04f, .88f, -2.51f}, {.22f, 3.65f, -2.35f}, {.03f, 4.17f, -2.30f}}, 0x8C2331);
        }
        for (int i = 0; i < 2; i++) {
            // Two bands sit at y 1.12 and 3.66. Each carries rivets at x ±1.5 and one outward
            // cone.
            float y = 1.12f + i * 2.54f;
            band(b, 0f, y, .68f, heavy ? 4.49f : 4.28f, heavy ? 4.76f : 4.47f, -.08f,
                    heavy ? DARK_METAL : RED);
            for (int rivet : new int[]{-1, 1}) {
                b.bevelBox(rivet * 1.50f, y, heavy ? -2.49f : -2.37f, .25f, .27f, .15f, .055f, METAL);
            }
            b.cone(side * (heavy ? 2.30f : 2.17f), y, -.2f, side * (heavy ? 4.16f : 3.69f), y - .23f, -.33f, .32f, 5, METAL);
        }
        // A dark band at the far end, y 5.91, shifted to z -0.30 to follow the forward slant of
        // the last loft rows.
        band(b, 0f, 5.91f, .27f, 4.36f, 4.91f, -.30f, SOCKET);
        return b.build();
    }

    private static void band(SuitMesh.Builder b, float x, float y, float h, float w, float d, float z, int color) {
        // The loft has four rows: full size between y ± (h/2 - 0.09), with the end rows 0.16
        // narrower and 0.14 shallower. For h = 0.40 at y 4.85, the rows fall at 4.65, 4.74, 4.96
        // and 5.05.
        float c = .42f;
        loft(b, x, new float[][]{{y - h / 2f, w - .16f, d - .14f, z, c}, {y - h / 2f + .09f, w, d, z, c}, {y + h / 2f - .09f, w, d, z, c}, {y + h / 2f, w - .16f, d - .14f, z, c}}, color, color, color);
    }

    private static void loft(SuitMesh.Builder b, float x, float[][] rows, int front, int side, int bevel) {
        Vector3f[][] rings = new Vector3f[rows.length][];
        for (int row = 0; row < rows.length; row++) {
            // Row format is {y, width, depth, z centre, bevel}, and width and depth are halved to
            // extents.
            float y = rows[row][0], w = rows[row][1] / 2f, d = rows[row][2] / 2f;
            float z = rows[row][3];
            // The chamfer is limited to 80% of the smaller half-extent, so opposite chamfer points
            // never cross. For example, width 1.0, depth 0.5 and bevel 0.42 give c = min(0.42,
            // 0.2) = 0.2.
            float c = Math.min(rows[row][4], Math.min(w, d) * .80f);
            // Points 0 and 1 are the front edge (z - d), 2 and 3 the right (x + w), 4 and 5 the
            // back, and 6 and 7 the left. The odd-to-even steps between them cut the corners.
            rings[row] = new Vector3f[]{
                    new Vector3f(x - w + c, y, z - d), new Vector3f(x + w - c, y, z - d),
                    new Vector3f(x + w, y, z - d + c), new Vector3f(x + w, y, z + d - c),
                    new Vector3f(x + w - c, y, z + d), new Vector3f(x - w + c, y, z + d),
                    new Vector3f(x - w, y, z + d - c), new Vector3f(x - w, y, z - d + c)};
        }
        for (int row = 0; row < rows.length - 1; row++) {
            for (int i = 0; i < 8; i++) {
                int j = (i + 1) % 8;
                // Quads 0 and 4 are the front and back faces, quads 2 and 6 the left and right
                // faces, and odd quads are the chamfers. For example, loft(..., RED, RED_SHADOW,
                // RED_EDGE) paints the sides with RED_SHADOW.
                int color = (i == 0 || i == 4) ? front : (i % 2 == 0 ? side : bevel);
                b.quad(rings[row][i], rings[row + 1][i], rings[row + 1][j], rings[row][j], color);
            }
        }
        // The first row is capped in the front colour and the last in the side colour. Each cap is
        // centred on that row's y and z centre.
        cap(b, rings[0], new Vector3f(x, rows[0][0], rows[0][3]), false, front);
        int end = rows.length - 1;
        cap(b, rings[end], new Vector3f(x, rows[end][0], rows[end][3]), true, side);
    }

    private static void cap(SuitMesh.Builder b, Vector3f[] ring, Vector3f center, boolean bottom, int color) {
        // Fans one triangle per ring edge from the centre, wrapping from the last point back to
        // the first. An empty ring adds nothing.
        for (int i = 0; i < ring.length; i++) {
            int j = (i + 1) % ring.length;
            if (bottom) b.triangle(center, ring[j], ring[i], color);
            else b.triangle(center, ring[i], ring[j], color);
        }
    }

    /** Prepares growth data for the suit meshes and returns the summed count. */
    public static int prepareFormation() {
        // Only nine meshes are summed. BATTLE_BODY, CHAIN_SKULL and CHAIN_HARDWARE are left out,
        // so prepareGrowth is not called on them here.
        int count = 0;
        for (SuitMesh mesh : new SuitMesh[]{HEAD, BODY, RIGHT_UPPER_ARM, LEFT_UPPER_ARM,
                RIGHT_FOREARM, LEFT_FOREARM, THIGH, RIGHT_SHIN, LEFT_SHIN}) {
            count += mesh.prepareGrowth();
        }
        return count;
    }
}
