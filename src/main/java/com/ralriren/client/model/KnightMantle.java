/*
 * Draws a red mantle of collar and shoulder panels over the body of a knight-suit model. The mesh
 * is built once by bake() into YOKE, where q() and tri() wrap raw corner coordinates as vectors
 * for the builder. render() skips drawing unless the knight suit is on and growth is above 0.01.
 * It binds the player's selected suit texture, follows the body part with a small age-driven bob,
 * and draws the mesh with growth in all three colour channels.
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

/** Collar and shoulder panels worn over the knight suit. */
public final class KnightMantle {
    /**
     * Four colour ints, one of which is passed with each face in bake().
     */
    private static final int RED = 0xBD2027;
    private static final int HIGHLIGHT = 0xD92C2D;
    private static final int SHADE = 0x761016;
    private static final int FOLD = 0x9D191F;
    /**
     * Baked once when the class loads and shared by every render call.
     */
    private static final SuitMesh YOKE = bake();

    private KnightMantle() {}

    public static void render(PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            AbstractClientPlayer player,
            SpawnSuitModel model,
            float growth,
            float age) {
        // Growth at or below 0.01 draws nothing, which also avoids drawing an almost black mantle.
        if (!model.knightSuit || growth <= 0.01F) {
            return;
        }
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(
                CosmeticVisuals.texture(player, "suit")));
        pose.m_85836_();
        model.f_102810_.m_104299_(pose);
        // The vertical offset comes from age * 0.055, scaled by 0.009. The mantle moves slightly
        // against the body part as age advances.
        pose.m_252880_(0.0F, Mth.m_14031_(age * 0.055F) * 0.009F, 0.0F);
        // growth fills the three channel arguments and alpha stays at 1.0F, so the mantle's tint
        // grows with growth.
        YOKE.render(pose, out, light, overlay, growth, growth, growth, 1.0F);
        pose.m_85849_();
    }

    /**
     * Builds 7 quads: three stepped neck-guard bands at positive z, then four cloth panels at
     * negative z. It also builds 8 shoulder triangles, 4 per side, made by mirroring x through
     * sign. The two sides take different colours except for the last triangle, which is SHADE on
     * both.
     */
    private static SuitMesh bake() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // low heavy neck guard
        q(b, -4.8F, -2.2F, 2.65F, 4.8F, -2.2F, 2.65F, 5.70F, 1.20F, 3.70F,
                -5.70F, 1.20F, 3.70F, SHADE);
        q(b, -5.20F, -1.65F, 3.72F, 5.20F, -1.65F, 3.72F, 6.25F, 1.95F, 4.55F,
                -6.25F, 1.95F, 4.55F, RED);
        q(b, -5.55F, .40F, 3.95F, 5.55F, .40F, 3.95F, 7.55F, 3.20F, 4.90F,
                -7.55F, 3.20F, 4.90F, FOLD);
        // broad front and rear cloth panels
        q(b, -5.85F, -.40F, -2.35F, 4.70F, -.35F, -2.30F, 3.55F, 1.14F,
                -3.55F, -6.50F, 1.38F, -3.55F, RED);
        q(b, -6.54F, 1.13F, -3.61F, -3.25F, 1.07F, -3.66F, -3.86F, 4.80F,
                -3.79F, -7.35F, 4.02F, -3.53F, HIGHLIGHT);
        q(b, -6.52F, 2.07F, -3.79F, -3.90F, 2.39F, -3.86F, -5.46F, 5.82F,
                -3.59F, -7.79F, 5.33F, -3.49F, FOLD);
        q(b, 3.43F, .51F, -3.27F, 5.60F, .78F, -3.14F, 6.17F, 2.83F, -3.06F,
                4.57F, 2.16F, -3.49F, SHADE);
        for (int sign : new int[] {-1, 1}) {
            // shoulder panels, mirrored on each side
            tri(b, sign * 4.15F, -.80F, -2.75F, sign * 8.30F, .55F, -1.90F,
                    sign * 7.05F, 4.50F, -2.00F,
                    sign < 0 ? HIGHLIGHT : RED);
            tri(b, sign * 4.65F, -.40F, 2.55F, sign * 8.75F, 1.22F, 2.30F,
                    sign * 7.65F, 6.15F, 3.90F,
                    sign < 0 ? FOLD : SHADE);
            tri(b, sign * 6.55F, 2.30F, 3.50F, sign * 8.90F, 4.12F, 3.90F,
                    sign * 7.75F, 7.55F, 4.70F,
                    sign < 0 ? RED : HIGHLIGHT);
            tri(b, sign * 7.05F, 3.15F, -1.97F, sign * 8.30F, 4.04F,
                    -1.25F, sign * 7.55F, 6.20F, -.50F, SHADE);
        }
        return b.build();
    }

    /**
     * Corners are passed on in the order a, b, c, d, with c as the colour of the face.
     */
    private static void q(SuitMesh.Builder b,
            float ax,
            float ay,
            float az,
            float bx,
            float by,
            float bz,
            float cx,
            float cy,
            float cz,
            float dx,
            float dy,
            float dz,
            int c) {
        b.quad(new Vector3f(ax, ay, az), new Vector3f(bx, by, bz),
                new Vector3f(cx, cy, cz), new Vector3f(dx, dy, dz), c);
    }

    /**
     * Corners are passed on in the order a, b, c, with c as the colour of the face.
     */
    private static void tri(SuitMesh.Builder b,
            float ax,
            float ay,
            float az,
            float bx,
            float by,
            float bz,
            float cx,
            float cy,
            float cz,
            int c) {
        b.triangle(new Vector3f(ax, ay, az), new Vector3f(bx, by, bz),
                new Vector3f(cx, cy, cz), c);
    }
}
