/*
 * Draws an animated chain of torus links that grows out, holds, then shrinks back, driven by a
 * tick count from the caller. A static table holds the position and normal of each ring and tube
 * sample of one link, computed once. render spaces links along the current length with sway and
 * sag, turns odd links by 90 degrees and emits quads from that table, tinted by ChainGlow.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Torus-link chain that extends, holds and retracts over a short animation. */
public final class ChainGeometry {
    private static final ResourceLocation METAL =
        new ResourceLocation("ralriren", "textures/entity/metal.png");
    /**
     * The torus resolution is 12 × 4, giving 48 table entries and 48 quads per link.
     */
    private static final int RING_STEPS = 12;
    private static final int TUBE_STEPS = 4;
    private static final int MAX_LINKS = 30;
    /**
     * Each entry holds x, y, z and then the unit normal; the link centre line is an ellipse of
     * half-width 0.067 and half-height 0.108 with tube radius 0.018.
     */
    private static final float[][] VERTICES = new float[RING_STEPS * TUBE_STEPS][6];

    static {
        for (int ring = 0; ring < RING_STEPS; ring++) {
            double major = 2.0 * Math.PI * ring / RING_STEPS;
            for (int tube = 0; tube < TUBE_STEPS; tube++) {
                double minor = 2.0 * Math.PI * tube / TUBE_STEPS;
                float nx = (float) (Math.cos(major) * Math.cos(minor));
                float ny = (float) (Math.sin(major) * Math.cos(minor));
                float nz = (float) Math.sin(minor);
                VERTICES[ring * TUBE_STEPS + tube] = new float[]{
                    (float) Math.cos(major) * 0.067F + nx * 0.018F,
                    (float) Math.sin(major) * 0.108F + ny * 0.018F,
                    nz * 0.018F,
                    nx,
                    ny,
                    nz};
            }
        }
    }

    private ChainGeometry() {}

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, float ticks, Player player) {
        // Extension eases in over ticks 0 to 9, holds at 1 until 16, then eases out over 14 ticks
        // to reach 0 at 30; e.g. ticks 23 gives ease(0.5) = 0.5, so extension 0.5 and length 2.1.
        float extension = ticks < 9.0F ? ease(ticks / 9.0F)
            : ticks < 16.0F ? 1.0F : 1.0F - ease((ticks - 16.0F) / 14.0F);
        float length = 4.2F * extension;
        // Below 0.08 nothing is drawn; this covers the very start and end and any ticks past 30 or
        // below 0, where the clamp in ease makes extension 0.
        if (length < 0.08F) return;
        // One link per 0.15 of length, at least 1 and at most 30; e.g. length 1.0 gives 6.67,
        // truncated to 6 links.
        int links = Math.min(MAX_LINKS, Math.max(1, (int) (length / 0.15F)));
        float green = ChainGlow.green(player);
        float blue = ChainGlow.blue(player);
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(METAL));
        for (int i = 0; i < links; i++) {
            // Links sit at segment centres, so t runs from 0.5/links to just under 1. Sway grows
            // toward the tip and sag peaks mid-chain, and both offsets shrink to zero as extension
            // falls.
            float t = (i + 0.5F) / links;
            float along = t * length;
            float sway = Mth.m_14031_(t * 5.5F - ticks * 0.22F) * 0.12F * t * extension;
            float sag = 0.25F * Mth.m_14031_(t * (float) Math.PI) * extension;
            pose.m_85836_();
            pose.m_252880_(sway, along, sag);
            // Odd-indexed links are turned 90 degrees relative to even ones, alternating the link
            // planes along the chain.
            pose.m_252781_(Axis.f_252436_.m_252977_((i & 1) == 0 ? 0.0F : 90.0F));
            for (int ring = 0; ring < RING_STEPS; ring++) {
                for (int tube = 0; tube < TUBE_STEPS; tube++) {
                    vertex(out, pose, ring, tube, light, green, blue);
                    // The modulo wraps the last ring and tube back to index 0, closing the torus
                    // without extra table entries.
                    vertex(out, pose, (ring + 1) % RING_STEPS, tube, light, green, blue);
                    vertex(out, pose, (ring + 1) % RING_STEPS, (tube + 1) % TUBE_STEPS, light, green, blue);
                    vertex(out, pose, ring, (tube + 1) % TUBE_STEPS, light, green, blue);
                }
            }
            pose.m_85849_();
        }
    }

    private static void vertex(
        VertexConsumer out, PoseStack pose, int ring, int tube,
        int light, float green, float blue) {
        float[] v = VERTICES[ring * TUBE_STEPS + tube];
        // Red stays 190 while green and blue scale 197 and 202 by the ChainGlow factors. UV is
        // fixed at (0.5, 0.5), so each vertex samples one texel of the metal texture.
        out.m_252986_(pose.m_85850_().m_252922_(), v[0], v[1], v[2])
            .m_6122_(190, (int) (197.0F * green), (int) (202.0F * blue), 255)
            .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
            .m_252939_(pose.m_85850_().m_252943_(), v[3], v[4], v[5]).m_5752_();
    }

    /**
     * Smoothstep on the clamped input: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
     * ends.
     */
    private static float ease(float p) {
        p = Mth.m_14036_(p, 0.0F, 1.0F);
        return p * p * (3.0F - 2.0F * p);
    }
}
