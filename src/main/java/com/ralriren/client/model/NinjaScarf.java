/*
 * Draws a fixed polygon scarf on the body of a player wearing the ninja suit. It uses two meshes
 * built once from hand-placed quads: a collar, and a crossed wrap that fades out as chainsMode
 * rises. Both meshes fade together with the suit's formation and the gather and absorb effects,
 * and they bob slightly with age.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.CosmeticVisuals;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class NinjaScarf {
    /**
     * Colors are packed as 0xRRGGBB ints passed to each quad.
     */
    private static final int RED = 0xB72B37;
    private static final int LIGHT = 0xD83843;
    private static final int DARK = 0x771927;
    private static final int FOLD = 0x8D1D29;
    /**
     * Built once when the class initializes and shared by every render call.
     */
    private static final SuitMesh COLLAR = collar();
    private static final SuitMesh CROSS_WRAP = crossWrap();

    private NinjaScarf() {
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                              AbstractClientPlayer player, SpawnSuitModel model, float gather,
                              float absorbed, float age) {
        if (!model.ninjaSuit) return;
        // Presence ramps up only as formation goes from about 0.567 to 0.9; for example, 0.7 gives
        // 0.4. It is then reduced by gather and absorbed, each clamped to 0..1.
        float presence = Mth.m_14036_(model.formation * 3.0F - 1.7F, 0.0F, 1.0F)
                * (1.0F - Mth.m_14036_(gather, 0.0F, 1.0F))
                * (1.0F - Mth.m_14036_(absorbed, 0.0F, 1.0F));
        if (presence <= 0.01F) return;
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(
                CosmeticVisuals.texture(player, "suit")));
        pose.m_85836_();
        model.f_102810_.m_104299_(pose);
        // A small vertical bob of at most 0.013, applied after the body transform so it moves with
        // the body.
        pose.m_85837_(0.0, Math.sin(age * 0.065F) * 0.013F, 0.0);
        COLLAR.render(pose, out, light, overlay, presence, presence, presence, 1.0F);
        // Full chains mode removes the cross wrap entirely, while the collar stays.
        float cross = presence * (1.0F - model.chainsMode);
        if (cross > 0.01F) {
            CROSS_WRAP.render(pose, out, light, overlay, cross, cross, cross, 1.0F);
        }
        pose.m_85849_();
    }

    private static SuitMesh collar() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // The first three bands span the front across x, from about -5.1 to 4.85.
        front(b, -4.30F, -0.88F, -2.67F, 4.30F, -0.88F, -2.67F,
                4.85F, 1.02F, -2.32F, -4.85F, 1.02F, -2.32F, RED);
        front(b, -4.85F, 0.90F, -2.34F, 4.85F, 0.90F, -2.34F,
                3.85F, 2.16F, -2.42F, -3.85F, 2.16F, -2.42F, DARK);
        front(b, -4.35F, -0.24F, -2.78F, 3.51F, -0.19F, -2.82F,
                4.72F, 0.48F, -2.66F, -5.10F, 0.42F, -2.67F, LIGHT);
        // The side of -1 or 1 mirrors each flap across x, and the first flap takes RED on the
        // negative side and LIGHT on the positive.
        for (int side : new int[]{-1, 1}) {
            b.quad(new Vector3f(side * 3.63F, -0.82F, -2.63F),
                    new Vector3f(side * 5.80F, -0.14F, -1.75F),
                    new Vector3f(side * 6.42F, 2.75F, -1.22F),
                    new Vector3f(side * 3.98F, 1.99F, -2.47F),
                    side < 0 ? RED : LIGHT);
            b.quad(new Vector3f(side * 4.72F, 0.74F, -1.12F),
                    new Vector3f(side * 6.43F, 2.74F, -1.16F),
                    new Vector3f(side * 5.78F, 3.27F, 0.24F),
                    new Vector3f(side * 4.44F, 1.49F, 1.23F), DARK);
        }
        return b.build();
    }

    private static SuitMesh crossWrap() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // Overlapping strips sit at slightly different z depths, between -2.56 and -3.22, with a
        // single red triangle added at the end.
        front(b, -5.72F, -0.06F, -3.06F, 4.79F, 0.18F, -3.06F,
                3.95F, 2.99F, -3.10F, -4.86F, 3.64F, -3.10F, RED);
        front(b, -5.58F, 2.14F, -3.14F, 3.44F, 1.84F, -3.14F,
                2.91F, 4.79F, -3.08F, -3.65F, 4.45F, -3.08F, LIGHT);
        front(b, -4.73F, 3.55F, -3.16F, 2.83F, 4.43F, -3.16F,
                2.09F, 6.25F, -2.97F, -2.89F, 5.20F, -2.97F, DARK);
        front(b, -5.47F, 0.37F, -2.89F, -3.73F, -0.44F, -3.04F,
                4.10F, 4.91F, -2.59F, 2.82F, 6.08F, -2.56F, RED);
        front(b, -5.50F, 1.17F, -2.97F, -4.31F, 0.55F, -3.12F,
                2.84F, 5.58F, -2.68F, 3.94F, 4.93F, -2.69F, LIGHT);
        front(b, -4.12F, 0.83F, -3.18F, -2.54F, 1.13F, -3.20F,
                3.48F, 5.04F, -2.72F, 2.93F, 5.64F, -2.71F, FOLD);
        front(b, 4.92F, 0.63F, -2.92F, 3.68F, -0.23F, -3.11F,
                -2.93F, 3.91F, -2.64F, -1.79F, 4.92F, -2.59F, RED);
        front(b, 4.89F, 1.11F, -3.03F, 3.39F, 0.38F, -3.20F,
                -2.27F, 4.18F, -2.72F, -3.09F, 3.91F, -2.72F, DARK);
        front(b, 4.65F, 2.15F, -3.08F, 2.84F, 1.54F, -3.20F,
                -1.58F, 4.25F, -2.75F, -1.77F, 5.11F, -2.75F, LIGHT);
        front(b, -3.29F, 1.62F, -3.22F, -2.99F, 1.67F, -3.22F,
                3.05F, 5.31F, -2.78F, 2.91F, 5.58F, -2.78F, DARK);
        b.triangle(new Vector3f(3.88F, 4.93F, -2.73F),
                new Vector3f(4.98F, 5.65F, -2.30F),
                new Vector3f(5.76F, 8.58F, -1.49F), RED);
        return b.build();
    }

    /**
     * Packs twelve coordinates into the four corners a, b, c and d, passed to quad in that order.
     */
    private static void front(SuitMesh.Builder b, float ax, float ay, float az,
                              float bx, float by, float bz, float cx, float cy,
                              float cz, float dx, float dy, float dz, int color) {
        b.quad(new Vector3f(ax, ay, az), new Vector3f(bx, by, bz),
                new Vector3f(cx, cy, cz), new Vector3f(dx, dy, dz), color);
    }
}
