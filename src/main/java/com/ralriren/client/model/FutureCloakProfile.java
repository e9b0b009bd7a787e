/*
 * Supplies cloak shape data. ROW_Y maps each row to a height by piecewise-linear interpolation
 * through the seven (V, Y) knots. TAIL gives each column's lower-edge offset from 20.6 using
 * bottom. flight computes a time-animated offset for a surface point. Both tables are filled once,
 * from CloakSurface.ROWS and COLUMNS.
 */
package com.ralriren.client.model;

import net.minecraft.util.Mth;

public final class FutureCloakProfile {
    private static final float[] V = {
            0F, 0.16F, 0.24F, 0.38F, 0.55F, 0.82F, 1F
    };
    private static final float[] Y = {
            -1.3F, -0.8F, -0.2F, 5F, 10.6F, 15.2F, 20.6F
    };

    public static final float[] ROW_Y = new float[CloakSurface.ROWS + 1];
    public static final float[] TAIL = new float[CloakSurface.COLUMNS + 1];

    static {
        for (int r = 0; r < ROW_Y.length; r++) {
            float v = r / (float) CloakSurface.ROWS;
            int i = 0;
            while (i < V.length - 2 && v > V[i + 1]) i++;
            float t = (v - V[i]) / (V[i + 1] - V[i]);
            ROW_Y[r] = Mth.m_14179_(t, Y[i], Y[i + 1]);
        }
        for (int c = 0; c < TAIL.length; c++) {
            // u runs from -1 to 1 across the columns. bottom(0) = 21.4, bottom(±0.5) = 15.6 and
            // bottom(±1) = 20.6, so TAIL is 0.8 at the centre, -5.0 at the quarter points and 0 at
            // the edges.
            float u = c / (float) CloakSurface.COLUMNS * 2F - 1F;
            TAIL[c] = bottom(u) - Y[Y.length - 1];
        }
    }

    private FutureCloakProfile() {}

    public static float bottom(float u) {
        return 20.6F - 5.4F * Math.abs(Mth.m_14031_((float) Math.PI * u))
                + 0.8F * (1F - Math.abs(u));
    }

    /**
     * Writes the animated local-rig cloak offset at (u, v) for the given age
     * into {@code out}.
     */
    public static void flight(float[] out, float u, float v, float age) {
        // t stays 0 up to v = 0.12, so the top rows do not move. fan peaks near t = 0.6, where x
        // reaches 28 times u.
        float t = Mth.m_14036_((v - 0.12F) / 0.88F, 0F, 1F);
        float fan = Mth.m_14031_(t * (float) Math.PI * 0.83F);
        out[0] = u * (6F + 22F * fan)
                + Mth.m_14031_(age * 0.115F - v * 6F + u * 4F)
                * 1.4F * t;
        out[1] = -1F + v * (bottom(u) + 1F)
                + Mth.m_14031_(age * 0.19F - v * 8.5F + u * 3.1F)
                * 1.1F * t;
        out[2] = 4F + t * (8F + 2F * Mth.m_14031_(u * 10.5F + v * 5F)
                + Mth.m_14031_(age * 0.14F - v * 11F + u * 3F));
    }
}
