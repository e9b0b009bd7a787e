/*
 * Draws animated flames from the eyes of the bonded suit's head. intensity gates the effect and
 * sets its strength. For each eye side, render builds one tongue's centerline into the shared
 * static X, Y, Z and W arrays, then has band draw four layered strips from them before the next
 * tongue overwrites them. Near the camera, small sparks drift out from each eye. Coordinates are
 * in model pixels, which vertex divides by 16, and the squared camera distance sets the level of
 * detail.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.BattleVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.Bonding;
import com.ralriren.common.FightingSpirit;
import com.ralriren.common.NoHandsCanHold;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Flame tongues and drifting sparks streaming from each eye of the bonded suit. Fewer tongues are
 * drawn at a distance, and nothing beyond 64 blocks.
 */
public final class BattleEyeFlames {
    private static final int SEGMENTS = 7;
    /**
     * Per-tongue length and upward rise, indexed by tongue number, which allows at most four
     * tongues.
     */
    private static final float[] LENGTH = {5.4F, 3.0F, 5.9F, 1.4F};
    private static final float[] RISE = {2.8F, 5.4F, 0.8F, 3.1F};
    /**
     * Scratch arrays holding one tongue's SEGMENTS + 1 centerline points and half-widths, reused
     * for every tongue.
     */
    private static final float[] X = new float[SEGMENTS + 1], Y = new float[X.length],
            Z = new float[X.length], W = new float[X.length];
    private static final RenderType FIRE = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);

    private BattleEyeFlames() {}

    public static float intensity(AbstractClientPlayer player, SpawnSuitModel model, float partialTick) {
        // Returns zero when any of these hiding or disabling conditions holds, or while the suit
        // is less than 0.955 formed.
        if (NoHandsCanHold.active(player) || !Bonding.active(player) || !player.m_6084_()
                || player.m_5833_() || player.m_20145_() || model.enclosed || model.bodyConcealed
                || model.formation < 0.955F) return 0F;
        float base = model.futureSuit ? 0.65F : model.shadowSuit ? 1F : BattleVisuals.armor(player, partialTick);
        // Fighting spirit's 1.3 factor can push intensity past 1; vertex clamps each alpha to
        // 0..1.
        return Math.max(base, FightingSpirit.intensity(player, partialTick) * 1.3F);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player,
                              SpawnSuitModel model, float partialTick) {
        float intensity = intensity(player, model, partialTick);
        if (intensity <= 0.001F) return;
        Entity camera = Minecraft.m_91087_().m_91288_();
        // Squared distance, hence the 64*64 and 24*24 comparisons. With no camera entity, the
        // distance counts as zero and full detail is drawn.
        double distance = camera == null ? 0D : camera.m_20280_(player);
        if (distance > 64D * 64D) return;
        // Beyond 24 blocks, only the first two tongues are drawn.
        int tongues = distance > 24D * 24D ? 2 : 4;
        // The entity-id offset keeps different players' flames from pulsing in step.
        float time = player.f_19797_ + partialTick + player.m_19879_() % 97 * 0.73F;
        pose.m_85836_();
        // All points below are in the head part's space.
        model.f_102808_.m_104299_(pose);
        VertexConsumer out = buffers.m_6299_(FIRE);
        for (int side = -1; side <= 1; side += 2) {
            for (int tongue = 0; tongue < tongues; tongue++) {
                float phase = time * (0.17F + tongue * 0.025F) + side * 2.13F + tongue * 1.81F;
                // The breathing factor varies between 0.52 and 1.04.
                float breathe = 0.78F + 0.18F * Mth.m_14031_(phase) + 0.08F * Mth.m_14031_(phase * 2.17F);
                float length = LENGTH[tongue] * breathe * intensity;
                float rise = RISE[tongue] * (0.8F + 0.2F * Mth.m_14031_(phase * 0.73F + 1F)) * intensity;
                for (int i = 0; i <= SEGMENTS; i++) {
                    float z = i / (float) SEGMENTS;
                    float wave = Mth.m_14031_(z * 10F - phase * 2F) * 0.34F * z
                            + Mth.m_14031_(z * 21F - phase * 2.9F) * 0.12F * z;
                    // Each tongue starts 2.04 pixels out from the center and grows outward along X
                    // by length. The wave adds a wobble that grows toward the tip.
                    X[i] = side * (2.04F + length * z + wave * 0.5F);
                    Y[i] = -4F - rise * z + wave + (tongue == 2 ? 0.14F : 0F);
                    Z[i] = -4.38F - (0.45F + tongue * 0.17F) * z + Mth.m_14031_(z * 8F - phase) * 0.17F * z;
                    // The half-width tapers to zero at the tip, where z = 1.
                    W[i] = (0.44F + tongue * 0.04F) * (1F - z)
                            * (1F + 0.35F * Mth.m_14031_(z * 19F - phase * 2.2F)) * intensity;
                }
                // Four layers: a wide faint halo, the main body, a narrow bright core, and a strip
                // turned edge-on along Z.
                band(pose, out, side, 1.85F, 0.15F * intensity, 3604289, false);
                band(pose, out, side, 1F, 0.80F * intensity, 7601945, false);
                band(pose, out, side, 0.34F, 0.92F * intensity, 15138733, false);
                band(pose, out, side, 0.66F,
                        0.35F * intensity, 9961269, true);
            }
            if (distance < 24D * 24D) {
                for (int spark = 0; spark < 3; spark++) {
                    // Java's % keeps the sign of its operand. Adding 1 and taking % again keeps
                    // life in 0..1 when side * 0.12 makes the sum negative.
                    float life = ((time * 0.026F + spark * 0.31F + side * 0.12F) % 1F + 1F) % 1F;
                    float x = side * (2.8F + life * (3F + spark * 0.4F));
                    float y = -4.7F - life * (3F + spark * 0.7F);
                    float z = -4.6F - life * 0.6F;
                    // sin(life·π) makes each spark grow from nothing and shrink back to nothing by
                    // the end of its cycle.
                    float size = (0.08F + 0.035F * Mth.m_14031_(time * 0.4F + spark))
                            * Mth.m_14031_(life * 3.1415927F) * intensity;
                    // A diamond with transparent top and bottom points and semi-opaque sides.
                    vertex(pose, out, x, y - size * 2F, z, 0xcaff6b, 0F);
                    vertex(pose, out, x + size, y, z, 0xcaff6b, 0.55F * intensity);
                    vertex(pose, out, x, y + size * 2F, z, 0xcaff6b, 0F);
                    vertex(pose, out, x - size, y, z, 0xcaff6b, 0.55F * intensity);
                }
            }
        }
        pose.m_85849_();
    }

    private static void band(PoseStack pose, VertexConsumer out, int side, float width,
                             float alpha, int color, boolean slash) {
        // Each segment's two outer edges are offset along the in-plane normal of its XY direction.
        // The 0.001 floor avoids dividing by zero for a zero-length step.
        for (int i = 0; i < SEGMENTS; i++) {
            float dx = X[i + 1] - X[i], dy = Y[i + 1] - Y[i];
            float inv = Mth.m_264536_(Math.max(0.001F, dx * dx + dy * dy));
            float nx = -dy * inv, ny = dx * inv;
            // Slash mode offsets only along Z, giving an edge-on strip. Normal mode spreads in XY
            // with a slight Z tilt by side.
            float ax = slash ? 0F : nx * W[i] * width, ay = slash ? 0F : ny * W[i] * width,
                    az = slash ? W[i] * width : side * W[i] * width * 0.16F;
            float bx = slash ? 0F : nx * W[i + 1] * width, by = slash ? 0F : ny * W[i + 1] * width,
                    bz = slash ? W[i + 1] * width : side * W[i + 1] * width * 0.16F;
            // Alpha falls by 40% along the tongue, from full at point 0 to 0.6 at the tip.
            float aAlpha = alpha * (1F - i / (float) SEGMENTS * 0.4F);
            float bAlpha = alpha * (1F - (i + 1) / (float) SEGMENTS * 0.4F);
            // Each edge forms one quad from a transparent outer rim to the opaque centerline, so
            // the strip fades out sideways.
            for (int edge = -1; edge <= 1; edge += 2) {
                vertex(pose, out, X[i] + edge * ax, Y[i] + edge * ay, Z[i] + edge * az, color, 0F);
                vertex(pose, out, X[i + 1] + edge * bx, Y[i + 1] + edge * by,
                        Z[i + 1] + edge * bz, color, 0F);
                vertex(pose, out, X[i + 1], Y[i + 1], Z[i + 1], color, bAlpha);
                vertex(pose, out, X[i], Y[i], Z[i], color, aAlpha);
            }
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer out, float x, float y, float z,
                               int color, float alpha) {
        // Positions go from pixels to blocks by dividing by 16. Color is unpacked from 0xRRGGBB,
        // alpha is clamped, and every vertex shares one UV point.
        out.m_252986_(pose.m_85850_().m_252922_(), x / 16F, y / 16F, z / 16F)
                .m_85950_(((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F,
                        (color & 255) / 255F, Mth.m_14036_(alpha, 0F, 1F))
                .m_7421_(0.99609375F, 0.99609375F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_252939_(pose.m_85850_().m_252943_(), 0F, 0F, -1F).m_5752_();
    }
}
