/*
 * Computes cape vertex positions from parametric coordinates: u runs across the cloth from -1 to
 * 1, and v runs from the top edge at 0 to the hem at 1. flight and camouflage each write one point
 * into a caller's three-float array. folds fills this instance's vertex grid for one lobe at a
 * time and emits it as quads before the next lobe overwrites it.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

public final class CloakForms {
    private static final int W = 12;
    private static final int H = 16;
    /**
     * Scratch grid of 13 by 17 points, indexed row * (W + 1) + col and shared by every folds call
     * on this instance.
     */
    private final float[][] vertices = new float[(W + 1) * (H + 1)][3];
    /**
     * Each array has one entry per lobe. WIDTH and OFFSET are indexed by the same counter that
     * loops over LENGTH, so all three must keep the same length.
     */
    private static final float[] LENGTH = {35f, 49f, 41f, 55f, 38f};
    private static final float[] WIDTH = {14f, 18f, 21f, 16f, 13f};
    private static final float[] OFFSET = {-23f, -12f, 0f, 14f, 26f};

    public static void flight(float[] p, float u, float v, float age) {
        // The ratio (v - 0.12) / 0.88 is 0 at v = 0.12 and 1 at the hem, so sway and spread grow
        // toward the bottom.
        float anchor = Mth.m_14036_((v - 0.12f) / 0.88f, 0.0f, 1.0f);
        float spread = Mth.m_14031_(anchor * (float) Math.PI * 0.83f);
        float jag = (float) (Math.sin(u * 23.0f + 1.2) + 0.65 * Math.sin(u * 41.0f - 2.0f));
        float tail = Mth.m_14036_((v - 0.65f) / 0.35f, 0.0f, 1.0f);
        float wave = Mth.m_14031_(age * 0.19f - v * 8.5f + u * 3.1f);
        p[0] = u * (6.0f + 31.0f * spread) + Mth.m_14031_(age * 0.115f - v * 6.0f + u * 4.0f) * 3.0f * anchor;
        p[1] = -1.0f + v * 36.0f + tail * tail * (jag * 8.0f + u * 4.0f) + wave * 2.8f * anchor;
        p[2] = 4.0f + anchor * (8.0f + 4.0f * Mth.m_14031_(u * 10.5f + v * 5.0f) + 2.0f
                * Mth.m_14031_(age * 0.14f - v * 11.0f + u * 3.0f));
        // The top band replaces all three coordinates set above with a collar shape. At u = ±1 and
        // v = 0 the collar's y is -1 - 10 = -11, rising to -1 as v reaches 0.16.
        if (v < 0.16f) {
            p[0] = Mth.m_14031_(u * 2.2f) * 5.8f;
            p[1] = -1.0f - 10.0f * (float) Math.pow(Math.abs(u), 4) * (1.0f - v / 0.16f);
            p[2] = Mth.m_14089_(u * 2.2f) * 4.7f;
        }
    }

    // Piecewise-linear lookup of a profile row keyed by WRAP_V.
    private static float profile(float v, float[] rows) {
        // WRAP_V must ascend and each row array must have as many entries as WRAP_V. For v = 0.30
        // the loop stops at the 0.22 to 0.40 segment with fraction 0.08 / 0.18 ≈ 0.44, and any v
        // above 1.00 falls through to the last row.
        float[] at = WRAP_V;
        for (int i = 0; i < at.length - 1; i++) {
            if (v <= at[i + 1]) {
                return Mth.m_14179_((v - at[i]) / (at[i + 1] - at[i]), rows[i], rows[i + 1]);
            }
        }
        return rows[rows.length - 1];
    }

    private static final float[] WRAP_V = {0.00f, 0.09f, 0.22f, 0.40f, 0.64f, 0.84f, 1.00f};
    private static final float[] WRAP_Y = {-7.8f, -5.5f, -0.5f, 5.5f, 13.5f, 20.6f, 24.2f};
    private static final float[] WRAP_X = {0.18f, 6.8f, 9.3f, 12.6f, 12.5f, 11.5f, 13.5f};
    private static final float[] WRAP_Z = {0.18f, 6.4f, 8.0f, 9.5f, 9.5f, 8.5f, 10.8f};

    public static void camouflage(float[] p, float u, float v, float age, float wrap) {
        float angle = u * 3.25f + (1.0f - v) * 0.52f + Mth.m_14031_(wrap * (float) Math.PI) * 1.2f;
        // The ratio v / 0.06 reaches 1 at v = 0.06. Nearer the top, the fold and diagonal ripples
        // are scaled down and x is shifted by up to -1.6 at v = 0.
        float crown = Mth.m_14036_(v / 0.06f, 0.0f, 1.0f);
        float lower = Mth.m_14036_((v - 0.79f) / 0.21f, 0.0f, 1.0f);
        float fold = Mth.m_14031_(angle * 4.0f + v * 15.0f) * (0.32f + v * 0.90f) * crown;
        float diagonal = Mth.m_14031_(v * 18.0f + u * 4.0f) * 0.65f * crown;
        p[0] = Mth.m_14031_(angle) * (profile(v, WRAP_X) + fold) + (1.0f - crown) * -1.6f;
        p[1] = profile(v, WRAP_Y) + diagonal + lower * (1.0f + Mth.m_14031_(u * 24.0f)) * -0.50f;
        p[2] = Mth.m_14089_(angle) * (profile(v, WRAP_Z) + fold) + lower * 1.5f;
    }

    public void folds(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float age, float weight,
            int step) {
        if (weight <= 0.01f) {
            return;
        }
        VertexConsumer out = buffers.m_6299_(RenderType.m_110452_(SpawnSuitRenderer.TEXTURE));
        for (int lobe = 0; lobe < LENGTH.length; lobe++) {
            for (int row = 0; row <= H; row += step) {
                for (int col = 0; col <= W; col += step) {
                    float v = row / (float) H;
                    float u = col / (float) W * 2.0f - 1.0f;
                    float width = WIDTH[lobe] * Mth.m_14031_(v * (float) Math.PI * 0.91f);
                    float end = Mth.m_14036_((v - 0.70f) / 0.30f, 0.0f, 1.0f);
                    // Columns 0, 4, 8 and 12 push the hem out and columns 2, 6 and 10 pull it
                    // back, from v = 0.70 on. With step 4 every sampled column is a multiple of 4,
                    // so the points no longer alternate.
                    float tip = (col % 4 == 0 ? 1.0f : col % 4 == 2 ? -0.65f : 0.0f) * end * end;
                    float[] p = this.vertices[row * (W + 1) + col];
                    float wave = Mth.m_14031_(age * (0.13f + lobe * 0.009f) - v * 9.0f + lobe * 1.90f);
                    // weight scales every displacement but not the base values 2 and 4, so as
                    // weight nears zero each lobe shrinks toward (0, 2, 4). At 0.01 or below the
                    // early return skips drawing.
                    p[0] = (OFFSET[lobe] * v + u * width + wave * v * 3.4f) * weight;
                    p[1] = 2.0f + (v * LENGTH[lobe]
                            + tip * (5.0f + lobe * 1.70f)
                            + wave * v * 3.0f) * weight;
                    p[2] = 4.0f + (4.0f + Mth.m_14031_(v * (float) Math.PI) * 9.0f
                            + Mth.m_14031_(u * 4.0f + v * 8.0f + lobe) * 2.5f + wave * v * 3.0f + lobe * 0.50f) * v * weight;
                }
            }
            // step must divide both 12 and 16 (1, 2 or 4) so that row + step and col + step land
            // on points filled above. With step 3, the last row would reach row 18 and index past
            // the 221-entry grid.
            for (int row = 0; row < H; row += step) {
                for (int col = 0; col < W; col += step) {
                    float[] a = this.vertices[row * (W + 1) + col];
                    float[] b = this.vertices[row * (W + 1) + col + step];
                    float[] c = this.vertices[(row + step) * (W + 1) + col + step];
                    float[] d = this.vertices[(row + step) * (W + 1) + col];
                    // Tint runs from 0.73 for lobe 0 to 0.95 for lobe 4. Each quad is sent a
                    // second time with its corners reversed and the last argument true.
                    float tint = 0.73f + lobe * 0.055f;
                    CloakSurface.quad(pose, out, a, b, c, d, light, overlay, tint, false);
                    CloakSurface.quad(pose, out, d, c, b, a, light, overlay, tint, true);
                }
            }
        }
    }
}
