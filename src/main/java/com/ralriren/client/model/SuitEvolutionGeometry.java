/*
 * Builds two fixed armour meshes when the class loads: a right gauntlet and a left greave. Each is
 * made of slanted bands, plates, bevel boxes, rivets and steel spikes. Each builder method adds
 * pieces to a SuitMesh.Builder and ends with build(). The helpers set shared colours and sizes,
 * such as the socket cone placed under every spike. prepare calls prepareGrowth on both meshes and
 * keeps no other state.
 */
package com.ralriren.client.model;

import org.joml.Vector3f;

public final class SuitEvolutionGeometry {
    private static final int RED = 0x8D1829, EDGE = 0xBA3540, SHADE = 0x58121F,
            LEATHER = 0x29191D, STEEL = 0xCBD0C4, SOCKET = 0x352C30;
    public static final SuitMesh RIGHT_GAUNTLET = gauntlet(), LEFT_GREAVE = greave();

    private SuitEvolutionGeometry() {
    }
    public static void prepare() { RIGHT_GAUNTLET.prepareGrowth(); LEFT_GREAVE.prepareGrowth(); }

    private static SuitMesh gauntlet() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        ring(b, -1.0F, -0.32F, .75F, 4.9F, 4.9F, 0.0F, LEATHER); // wrist cuff
        for (int i = 0; i < 4; i++) {
            // Bands rise 1.48 apart and shrink each step; the top band (i = 3) sits at y 4.79 with
            // width 4.53 and depth 4.38.
            float y = .35F + i * 1.48F, w = 5.25F - i * .24F, d = 4.95F - i * .19F;
            // Band trim alternates between EDGE on even bands and SHADE on odd ones.
            slantedWrap(b, -1, y, w, d, .92F, .31F, RED, i % 2 == 0 ? EDGE : SHADE);
            // one asymmetric bracer plate
            b.plate(new float[][]{{-1-w/2,y-.35F,-1.75F},{-1-w/2-.72F,y-.85F,-1.75F},
                    {-1-w/2-.36F,y+.7F,-1.25F},{-1-w/2,y+.58F,-1.3F}}, SHADE);
            b.plate(new float[][]{{-2.8F,y+.3F,-d/2-.04F},{-.4F,y-.24F,-d/2-.12F},
                    {.7F,y+.55F,-d/2-.06F},{-.7F,y+1.1F,-d/2-.04F}}, i % 2 == 0 ? EDGE : RED);
            // Each band gets a rivet just in front of its -z face.
            rivet(b, .72F, y + .32F, -d / 2 - .17F, .24F);
        }
        b.bevelBox(-1.1F, 5.6F, -2.1F, 3.55F, 1.7F, .8F, .16F, RED); // crest
        b.plate(new float[][]{{-2.9F,5.36F,-2.56F},{.5F,5.06F,-2.56F},{.1F,6.42F,-2.53F},
                {-.75F,6.87F,-2.47F},{-1.6F,6.48F,-2.52F},{-2.8F,6.72F,-2.48F}}, EDGE);
        for (int i = 0; i < 3; i++) {
            // Spikes come in three pairs 1.72 apart. The side spike of each pair shifts .18 along
            // x per row.
            float y=.37F+i*1.72F; spike(b,-3.51F+i*.18F,y,-.13F,-5.65F+i*.18F,y-.67F,-.5F,.48F);
            spike(b,-2.3F,y+.33F,-2.36F,-2.9F,y-.22F,-4.25F,.42F);
        }
        spike(b,-.6F,1.1F,-2.55F,-.5F,.5F,-4.32F,.45F); spike(b,-1.9F,5.43F,-2.5F,-2.1F,5.35F,-3.48F,.3F);
        for (int i = 0; i < 3; i++) {
            float y = 1.1F + i * 1.46F;
            b.plate(new float[][]{{-1.4F,y,-2.55F},
                    {-1.27F,y-.02F,-2.56F},{-.24F,y+.34F,-2.56F},{-.4F,y+.34F,-2.55F}}, SHADE);
        }
        return b.build();
    }

    private static SuitMesh greave() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        ring(b, 0.0F, .1F, .6F, 4.65F, 4.82F, -.1F, LEATHER);
        for (int i = 0; i < 3; i++) {
            // The greave has three bands 1.72 apart; only the middle band (i = 1) has SHADE trim.
            float y=.55F+i*1.72F, w=4.9F-i*.16F, d=4.85F-i*.12F;
            slantedWrap(b, 0, y, w, d, .86F, -.37F, RED, i == 1 ? SHADE : EDGE);
            b.plate(new float[][]{{w/2-.1F,y-.3F,-1.64F},{w/2+.85F,y-.96F,-1.42F},
                    {w/2+.43F,y+.62F,-1.8F},{w/2-.1F,y+.67F,-1.6F}}, RED);
            rivet(b, -1.3F, y + .19F, -d / 2 - .13F, .22F);
            // Each band carries one spike off its +x side and one straight out of its -z face.
            spike(b,w/2-.08F,y+.17F,-.13F,w/2+1.8F,y-.35F,-.45F,.42F);
            spike(b,.45F,y+.25F,-d/2,.7F,y-.13F,-d/2-1.4F,.34F);
        }
        b.plate(new float[][]{{-.45F,.38F,-2.56F},{.2F,-.83F,-2.61F},{1.46F,-.05F,-2.57F},
                {1.25F,1.64F,-2.53F},{.25F,2.04F,-2.51F},{-.85F,1.2F,-2.54F}}, EDGE);
        b.bevelBox(0.0F, 5.23F, -2.4F, 4.43F, .8F, .55F, .14F, RED);
        b.plate(new float[][]{{-2.05F,4.83F,-2.72F},{.18F,4.55F,-2.77F},{2.15F,5.04F,-2.72F},
                {1.58F,5.57F,-2.71F},{.33F,5.37F,-2.74F},{-.55F,5.8F,-2.68F},{-1.67F,5.39F,-2.7F}}, EDGE);
        return b.build();
    }

    private static void rivet(SuitMesh.Builder b, float x, float y, float z, float size) {
        b.bevelBox(x, y, z, size, size, size * .52F, .045F, STEEL);
    }
    /**
     * Each spike is a six-sided steel cone plus a socket cone 1.25 times as wide that covers the
     * first 13 percent of its length; for example, a spike 4 long gets a socket .52 long.
     */
    private static void spike(SuitMesh.Builder b, float x, float y, float z, float tx, float ty, float tz, float r) {
        b.cone(x, y, z, tx, ty, tz, r, 6, STEEL);
        b.cone(x, y, z, x+(tx-x)*.13F, y+(ty-y)*.13F, z+(tz-z)*.13F, r*1.25F, 6, SOCKET);
    }
    /**
     * Arguments come in a different order from bevelBox: h comes before w and d, and the bevel is
     * fixed at .2.
     */
    private static void ring(SuitMesh.Builder b, float x, float y, float h, float w, float d, float z, int color) {
        b.bevelBox(x, y, z, w, h, d, .2F, color);
    }
    private static void slantedWrap(SuitMesh.Builder b, float x, float y, float w, float d, float h,
                                     float slope, int inner, int edge) {
        // Four rings of eight points each. Rows 0 and 3 are pulled in by .13 to form bevels, and
        // rows 1 and 2 are full size, .13 inside the top and bottom.
        Vector3f[][] p = new Vector3f[4][8];
        float c = .42F;
        for (int row = 0; row < 4; row++) {
            float inset = row == 0 || row == 3 ? .13F : 0;
            float hw = w / 2 - inset, hd = d / 2 - inset, yy = y + (row == 0 ? -h / 2
                    : row == 1 ? -h / 2 + .13F : row == 2 ? h / 2 - .13F : h / 2);
            // The octagon is traced in order around the band, with each corner cut by c = .42 on
            // both axes.
            float[][] q = {{-hw+c,-hd},{hw-c,-hd},{hw,-hd+c},{hw,hd-c},
                    {hw-c,hd},{-hw+c,hd},{-hw,hd-c},{-hw,-hd+c}};
            // Height tilts by slope times the local x offset, so the band stays centred on y. For
            // example, w = 4.9 with slope -.37 lowers the +x edge of the middle rows by about .91.
            for (int i = 0; i < 8; i++) p[row][i] = new Vector3f(x+q[i][0], yy+slope*q[i][0], q[i][1]);
        }
        for (int row = 0; row < 3; row++) for (int i = 0; i < 8; i++) {
            // (i + 1) % 8 joins the last side back to the first point. Only the middle strip (row
            // 1) takes the inner colour; the bevel strips take edge.
            int n = (i + 1) % 8; b.quad(p[row][i], p[row + 1][i], p[row + 1][n], p[row][n], row == 1 ? inner : edge);
        }
        for (int i = 0; i < 8; i++) {
            int n = (i + 1) % 8;
            // End caps fan out from centre points at y minus and plus h/2. Their vertex orders are
            // reversed, so the two caps face opposite ways.
            b.triangle(new Vector3f(x, y - h / 2, 0), p[0][i], p[0][n], edge);
            b.triangle(new Vector3f(x, y + h / 2, 0), p[3][n], p[3][i], inner);
        }
    }
}
