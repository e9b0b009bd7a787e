/*
 * Builds the suit's meshes from hand-placed coordinates once, at class initialisation: each public
 * constant comes from a private method that fills a fresh SuitMesh.Builder and calls build(). Most
 * shapes are authored for one side and drawn with side -1 or 1, which negates x and reverses point
 * order through panel and face so the mirrored copy keeps its winding. Limb methods take the side
 * as a parameter, while head and eyes loop over both sides inside one mesh. prepareFormation calls
 * prepareGrowth on every mesh except EYES and sums the counts.
 */
package com.ralriren.client.model;

import org.joml.Vector3f;

public final class NinjaSuitGeometry
{
    private static final int BLACK = 0x101316;
    private static final int PANEL = 0x20272B;
    private static final int EDGE = 0x343B3D;
    private static final int WHITE = 0xE2E4D9;
    private static final int WHITE_SHADE = 0xAEB7B3;
    private static final int RED = 0xB22332;
    private static final int RED_LIGHT = 0xDA3441;
    private static final int RED_DARK = 0x751624;
    private static final int LEATHER = 0x694333;
    private static final int LEATHER_EDGE = 0x9A6450;
    private static final int METAL = 0xB3BAB7;
    private static final int SHADOW = 0x090C0E;
    private static final int GREEN = 0xB6CC53;

    /**
     * Static initialisation runs once, so each builder method runs a single time and all callers
     * get the same mesh objects.
     */
    public static final SuitMesh HEAD = head();
    public static final SuitMesh EYES = eyes();
    public static final SuitMesh BODY = body();
    /**
     * Right-hand constants pass side -1 and left-hand ones 1; the arms also use that value as the
     * box's x argument.
     */
    public static final SuitMesh RIGHT_UPPER_ARM = upperArm(-1);
    public static final SuitMesh LEFT_UPPER_ARM = upperArm(1);
    public static final SuitMesh RIGHT_FOREARM = forearm(-1);
    public static final SuitMesh LEFT_FOREARM = forearm(1);
    public static final SuitMesh RIGHT_THIGH = thigh(-1);
    public static final SuitMesh LEFT_THIGH = thigh(1);
    public static final SuitMesh RIGHT_SHIN = shin(-1);
    public static final SuitMesh LEFT_SHIN = shin(1);

    private NinjaSuitGeometry()
    {
    }

    private static SuitMesh head()
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        headShell(b);
        headBacking(b);
        // Both passes draw identical outlines, with side -1 negating x, so the face detail is
        // symmetric about x = 0.
        for (int side : new int[]{-1, 1})
        {
            panel(b, side, WHITE, point(2.0F,-7.41F,-3.0F), point(2.5F,-7.03F,-3.0F), point(3.23F,-6.19F,-3.16F), point(2.64F,-6.22F,-3.9F));
            panel(b, side, WHITE, point(2.64F,-6.22F,-3.9F), point(3.23F,-6.19F,-3.16F), point(3.8F,-4.87F,-3.31F), point(3.02F,-5.02F,-4.17F));
            panel(b, side, WHITE_SHADE, point(3.23F,-6.19F,-3.16F), point(3.53F,-6.07F,-2.67F), point(3.91F,-4.76F,-2.94F), point(3.8F,-4.87F,-3.31F));
            panel(b, side, WHITE, point(3.02F,-5.02F,-4.17F), point(3.8F,-4.87F,-3.31F), point(3.26F,-4.59F,-4.24F), point(1.12F,-4.28F,-4.34F), point(1.58F,-4.73F,-4.31F));
            // The shadow patch sits at z -4.36, just in front of the surrounding white panels
            // (about -4.17 to -4.34), so they never share a plane.
            face(b, side, SHADOW, -4.36F, p(0.96F,-4.32F), p(3.29F,-4.79F), p(3.39F,-4.22F), p(2.82F,-3.68F), p(1.13F,-3.66F));
            panel(b, side, WHITE, point(1.31F,-3.71F,-4.31F), point(2.61F,-3.73F,-4.29F), point(3.27F,-4.12F,-4.21F), point(3.06F,-3.23F,-3.93F), point(2.14F,-2.62F,-4.14F), point(1.67F,-3.15F,-4.31F));
            panel(b, side, WHITE, point(1.67F,-3.15F,-4.31F), point(2.14F,-2.62F,-4.14F), point(1.14F,-0.3F,-3.55F), point(1.45F,-2.08F,-4.05F));
            panel(b, side, WHITE_SHADE, point(3.06F,-3.23F,-3.93F), point(2.65F,-2.39F,-3.51F), point(1.14F,-0.3F,-3.55F), point(2.14F,-2.62F,-4.14F));
        }
        return b.build();
    }

    private static void headShell(SuitMesh.Builder b)
    {
        // Each ring is {y, x radius, z radius}; {-4.4, 3.97, 3.98} is the widest slice, and the
        // first and last rings sit near the top (y -8.1) and bottom (y 0.03).
        float[][] rings = {{-8.1F,1.3F,1.4F},{-7.62F,3.04F,3.1F},{-6.62F,3.8F,3.8F},{-4.4F,3.97F,3.98F},{-2.65F,3.47F,3.65F},{-0.32F,2.6F,2.85F},{0.03F,2.18F,2.4F}};
        Vector3f[][] points = new Vector3f[rings.length][16];
        for (int row = 0; row < rings.length; row++)
        {
            for (int col = 0; col < 16; col++)
            {
                // Sixteen columns step by π/8 around a full turn; col 0 lies at x 0, z -radius,
                // and col 4 (angle π/2) on the widest ring gives x 3.97, z 0.
                double angle = Math.PI * col / 8.0D;
                points[row][col] = new Vector3f((float)Math.sin(angle) * rings[row][1], rings[row][0], -(float)Math.cos(angle) * rings[row][2]);
            }
        }
        for (int row = 0; row < points.length - 1; row++)
        {
            for (int col = 0; col < 16; col++)
            {
                // Wrapping with % 16 joins column 15 back to column 0, closing the shell without a
                // gap.
                int next = (col + 1) % 16;
                b.quad(points[row][col], points[row + 1][col], points[row + 1][next], points[row][next], BLACK);
            }
        }
        for (int col = 0; col < 16; col++)
        {
            int next = (col + 1) % 16;
            // The bottom fan lists next before col, the reverse of the top fan, so the two caps
            // are wound opposite ways because they face opposite ends.
            b.triangle(new Vector3f(0.0F,-8.25F,0.0F), points[0][col], points[0][next], BLACK);
            b.triangle(new Vector3f(0.0F,0.03F,0.0F), points[points.length - 1][next], points[points.length - 1][col], BLACK);
        }
    }

    private static void headBacking(SuitMesh.Builder b)
    {
        // Each row is {y, outer x, z for the centre and 0.65 points, z at the outer point, z just
        // past it}; row 0's second point lands at 2.45 × 0.65 ≈ 1.59.
        float[][] rows = {{-7.1F,2.45F,-3.02F,-2.59F,-1.4F},{-6.15F,3.3F,-3.83F,-3.1F,-1.8F},{-4.65F,3.81F,-4.24F,-3.23F,-1.8F},{-3.23F,3.08F,-4.22F,-3.83F,-1.5F},{-0.3F,1.53F,-3.53F,-3.44F,-1.0F}};
        for (int side : new int[]{-1, 1})
        {
            float[][][] points = new float[rows.length][4][3];
            for (int row = 0; row < rows.length; row++)
            {
                float[] p = rows[row];
                points[row][0] = new float[]{0.0F, p[0], p[2]};
                points[row][1] = new float[]{p[1] * 0.65F, p[0], p[2]};
                points[row][2] = new float[]{p[1], p[0], p[3]};
                points[row][3] = new float[]{p[1] + 0.1F, p[0], p[4]};
            }
            for (int row = 0; row < points.length - 1; row++)
            {
                for (int strip = 0; strip < 3; strip++)
                {
                    // Each pair of adjacent rows gives three strips, so four row gaps yield twelve
                    // plates per side.
                    panel(b, side, BLACK, points[row][strip], points[row + 1][strip], points[row + 1][strip + 1], points[row][strip + 1]);
                }
            }
        }
    }

    /**
     * For side -1 every x is negated and the outline is read backwards, since negating one axis
     * flips a polygon's winding; side also scales x, so only -1 and 1 give a true mirror.
     */
    private static void panel(SuitMesh.Builder b, int side, int color, float[]... outline)
    {
        float[][] points = new float[outline.length][3];
        for (int i = 0; i < points.length; i++)
        {
            // With side -1 and four points, i = 0 reads outline[3] and i = 3 reads outline[0].
            float[] p = outline[side > 0 ? i : points.length - 1 - i];
            points[i] = new float[]{side * p[0], p[1], p[2]};
        }
        b.plate(points, color);
    }

    private static SuitMesh eyes()
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        for (int side : new int[]{-1, 1})
        {
            // Drawn at z -4.4, in front of the head's shadow patch at -4.36, as a mesh of their
            // own apart from HEAD.
            face(b, side, GREEN, -4.4F, p(1.23F,-4.06F), p(3.12F,-4.56F), p(2.79F,-4.1F), p(1.52F,-3.91F));
        }
        return b.build();
    }

    private static SuitMesh body()
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The detail plates that follow each use a distinct z between -2.065 and -2.092, so
        // overlapping outlines stay on separate planes.
        b.bevelBox(0.0F, 5.96F, 0.0F, 7.85F, 11.96F, 4.03F, 0.32F, BLACK);
        for (int side : new int[]{-1, 1})
        {
            face(b, side, WHITE, -2.065F, p(0.43F,0.83F), p(1.06F,0.57F), p(2.68F,0.53F), p(3.49F,1.47F), p(3.1F,3.13F), p(2.22F,4.87F), p(1.76F,6.5F), p(0.66F,4.72F));
            face(b, side, WHITE_SHADE, -2.071F, p(2.75F,1.2F), p(3.39F,1.45F), p(3.03F,3.16F), p(2.22F,4.84F), p(2.04F,4.08F));
            face(b, side, WHITE, -2.067F, p(0.62F,5.8F), p(1.8F,7.18F), p(1.46F,8.72F), p(0.74F,9.93F), p(0.43F,8.37F));
            face(b, side, EDGE, -2.08F, p(2.18F,4.97F), p(2.31F,5.15F), p(1.69F,7.67F), p(1.5F,7.46F));
            face(b, side, PANEL, -2.083F, p(0.91F,6.47F), p(2.17F,6.31F), p(2.78F,6.88F), p(1.95F,7.27F));
            face(b, side, PANEL, -2.084F, p(0.85F,8.22F), p(1.81F,7.72F), p(2.69F,8.03F), p(2.24F,8.77F));
        }
        // Drawn once per side instead of in the loop: the positive-x half uses RED and the
        // negative-x half a different RED_DARK outline, so this front detail is asymmetric.
        face(b, 1, RED, -2.09F, p(0.0F,2.9F), p(0.75F,2.68F), p(1.39F,3.63F), p(1.87F,5.38F), p(1.15F,6.74F), p(0.49F,7.15F), p(0.0F,6.38F));
        face(b, -1, RED_DARK, -2.092F, p(0.0F,3.01F), p(0.71F,3.33F), p(1.18F,4.6F), p(0.78F,6.27F), p(0.0F,6.44F));
        // A diagonal strip from about (-2.9, 0.5) to (2.7, 9.5); the two LEATHER_EDGE boxes below
        // are placed at its two ends.
        b.plate(new float[][]{{-2.94F,0.51F,-2.11F},{-2.52F,0.49F,-2.11F},{2.71F,9.5F,-2.12F},{2.34F,9.51F,-2.12F}}, LEATHER);
        b.bevelBox(-2.7F, 1.03F, -2.21F, 0.62F, 0.78F, 0.27F, 0.08F, LEATHER_EDGE);
        b.bevelBox(2.61F, 9.17F, -2.21F, 0.62F, 0.78F, 0.27F, 0.08F, LEATHER_EDGE);
        b.bevelBox(0.0F, 10.56F, -0.02F, 8.34F, 1.28F, 4.5F, 0.2F, RED_DARK);
        for (int side : new int[]{-1, 1})
        {
            b.bevelBox(side * 2.97F, 10.51F, -2.41F, 1.6F, 1.77F, 0.77F, 0.13F, RED);
            b.bevelBox(side * 3.02F, 10.13F, -2.83F, 1.14F, 0.22F, 0.12F, 0.05F, LEATHER_EDGE);
            b.bevelBox(side * 3.04F, 10.72F, -2.83F, 0.31F, 0.30F, 0.17F, 0.05F, METAL);
        }
        b.bevelBox(0.0F, 10.58F, -2.6F, 1.69F, 1.5F, 0.38F, 0.18F, LEATHER);
        skull(b, 0.0F, 10.48F, -2.88F, 0.68F);
        return b.build();
    }

    private static SuitMesh upperArm(int side)
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // Passing side as x shifts the right arm's box to -1 and the left's to 1, while face
        // mirrors the outlines by the same sign.
        b.bevelBox(side, 1.0F, 0.0F, 3.85F, 6.12F, 3.94F, 0.24F, BLACK);
        face(b, side, EDGE, -2.035F, p(0.09F,-1.39F), p(1.58F,-1.9F), p(2.51F,-0.95F), p(1.64F,1.62F), p(0.48F,2.29F));
        face(b, side, WHITE, -2.05F, p(0.39F,0.51F), p(1.24F,0.14F), p(1.87F,0.69F), p(1.49F,2.23F), p(0.37F,3.29F));
        b.bevelBox(side, 3.67F, 0.0F, 4.0F, 0.45F, 4.01F, 0.11F, RED_DARK);
        return b.build();
    }

    private static SuitMesh forearm(int side)
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(side, 2.91F, 0.0F, 3.73F, 6.01F, 3.82F, 0.25F, BLACK);
        b.bevelBox(side, 1.09F, -0.03F, 4.05F, 1.13F, 4.10F, 0.22F, RED);
        b.bevelBox(side, 2.82F, -0.04F, 4.11F, 0.90F, 4.12F, 0.20F, RED_DARK);
        b.bevelBox(side, 4.33F, -0.05F, 4.01F, 0.90F, 4.03F, 0.20F, RED);
        // Three straps at y 1.0, 2.55 and 4.1 (1.0 + n × 1.55).
        for (int n = 0; n < 3; n++)
        {
            float y = 1.0F + n * 1.55F;
            b.bevelBox(side, y, -2.18F, 2.73F, 0.18F, 0.16F, 0.04F, LEATHER_EDGE);
            for (int sign : new int[]{-1, 1})
            {
                // Cones start 1.35 either side of the arm's x and reach 0.62 further out in the
                // same direction, giving each strap a mirrored pair.
                float x = side + sign * 1.35F;
                b.cone(x, y, 0.02F, x + sign * 0.62F, y - 0.36F, -0.22F, 0.27F, 5, METAL);
            }
        }
        face(b, side, EDGE, -2.14F, p(0.24F,4.96F), p(1.78F,4.96F), p(1.86F,5.93F), p(0.22F,5.93F));
        return b.build();
    }

    private static SuitMesh thigh(int side)
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // Thigh and shin boxes stay at x 0; side only offsets the strap details (side × 1.22) and
        // mirrors the panel outline.
        b.bevelBox(0.0F, 2.98F, 0.0F, 3.88F, 6.0F, 3.93F, 0.27F, BLACK);
        face(b, side, PANEL, -2.055F, p(0.24F,0.43F), p(1.36F,0.77F), p(1.55F,2.92F), p(0.47F,4.89F));
        b.bevelBox(0.0F, 2.56F, 0.0F, 4.19F, 0.56F, 4.30F, 0.14F, RED_DARK);
        b.bevelBox(side * 1.22F, 2.48F, -2.44F, 1.84F, 1.92F, 0.70F, 0.13F, RED);
        b.bevelBox(side * 1.22F, 1.81F, -2.83F, 1.67F, 0.24F, 0.16F, 0.06F, LEATHER_EDGE);
        b.bevelBox(side * 1.20F, 2.57F, -2.83F, 0.35F, 0.35F, 0.19F, 0.06F, METAL);
        return b.build();
    }

    private static SuitMesh shin(int side)
    {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.bevelBox(0.0F, 3.03F, 0.0F, 3.77F, 6.04F, 4.0F, 0.28F, BLACK);
        b.bevelBox(0.0F, 5.23F, -0.22F, 4.12F, 1.28F, 4.52F, 0.16F, RED_DARK);
        b.bevelBox(0.0F, 5.26F, -2.55F, 2.78F, 0.72F, 0.37F, 0.13F, RED);
        b.bevelBox(0.0F, 2.56F, -2.13F, 3.13F, 1.52F, 0.27F, 0.11F, PANEL);
        b.bevelBox(0.0F, 1.11F, -2.14F, 4.01F, 0.65F, 0.37F, 0.11F, RED);
        b.bevelBox(0.0F, 5.92F, -0.1F, 4.49F, 0.44F, 4.85F, 0.13F, RED);
        for (int sign : new int[]{-1, 1})
        {
            float x = sign * 1.82F;
            // Matching cones at x ±1.82 on two bands, y 5.91 and 1.11, each pointing outward by
            // its own sign.
            b.cone(x, 5.91F, -0.1F, x + sign * 0.63F, 5.67F, -0.22F, 0.25F, 5, METAL);
            b.cone(x, 1.11F, -0.1F, x + sign * 0.59F, 0.83F, -0.18F, 0.24F, 5, METAL);
        }
        face(b, side, EDGE, -2.332F, p(0.51F,0.21F), p(1.39F,0.23F), p(1.24F,1.1F), p(0.32F,1.15F));
        return b.build();
    }

    private static float[] point(float x, float y, float z)
    {
        return new float[]{x, y, z};
    }

    private static float[] p(float x, float y)
    {
        return new float[]{x, y};
    }

    /**
     * Flat counterpart of panel: every point takes the given z, x is scaled by side, and order
     * reverses for negative side.
     */
    private static void face(SuitMesh.Builder b, int side, int color, float z, float[]... outline)
    {
        float[][] points = new float[outline.length][3];
        for (int i = 0; i < points.length; i++)
        {
            int j = side > 0 ? i : points.length - 1 - i;
            points[i] = new float[]{side * outline[j][0], outline[j][1], z};
        }
        b.plate(points, color);
    }

    /**
     * Every offset and extent is multiplied by size, so the figure scales about (x, y, z); at size
     * 0.68 the base box width is 1.38 × 0.68 ≈ 0.94.
     */
    private static void skull(SuitMesh.Builder b, float x, float y, float z, float size)
    {
        b.bevelBox(x, y, z, 1.38F * size, 1.25F * size, 0.40F * size, 0.12F * size, WHITE_SHADE);
        for (int side : new int[]{-1, 1})
        {
            b.plate(new float[][]{
                {x + side * 0.12F * size, y - 0.17F * size, z - 0.26F * size},
                {x + side * 0.53F * size, y - 0.28F * size, z - 0.26F * size},
                {x + side * 0.36F * size, y + 0.12F * size, z - 0.26F * size}}, SHADOW);
            b.cone(x + side * 0.43F * size, y + 0.28F * size, z - 0.24F * size,
                x + side * 0.35F * size, y + 0.87F * size, z - 0.27F * size, 0.11F * size, 4, WHITE);
        }
    }

    /**
     * EYES is absent from this array, so its growth count never contributes to the total.
     */
    public static int prepareFormation()
    {
        int count = 0;
        for (SuitMesh mesh : new SuitMesh[]{HEAD,BODY,RIGHT_UPPER_ARM,LEFT_UPPER_ARM,RIGHT_FOREARM,
            LEFT_FOREARM,RIGHT_THIGH,LEFT_THIGH,RIGHT_SHIN,LEFT_SHIN})
        {
            count += mesh.prepareGrowth();
        }
        return count;
    }

}
