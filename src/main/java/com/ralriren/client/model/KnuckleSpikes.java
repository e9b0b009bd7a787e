/*
 * Draws knuckle spikes and an oversized spiked fist on the forearms of the bonded suit model. A
 * static block prebuilds a spike mesh per tier and per hand and a fist mesh per hand, with index 0
 * the right hand (x sign -1) to match the render loop. Each frame, render first draws chain fists,
 * then derives the spike tier and visibility from the heavy_hitter skill rank and the arsenal and
 * hellbreaker fade values. It draws on each requested arm in that arm's forearm space.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.HellbreakerVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.Bonding;
import com.ralriren.skill.SkillProgress;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

/** Knuckle spikes drawn on the forearms: four spikes per hand whose length grows
 *  with the skill tier, plus an enlarged spiked fist that scales in on top. */
public final class KnuckleSpikes {
    private static final SuitMesh[][] SMALL = new SuitMesh[3][2];
    private static final SuitMesh[] FIST = new SuitMesh[2];

    static {
        for (int hand = 0; hand < 2; hand++) {
            float sign = hand == 0 ? -1.0f : 1.0f;
            for (int tier = 0; tier < 3; tier++) {
                SuitMesh.Builder b = new SuitMesh.Builder();
                for (int i = 0; i < 4; i++) {
                    // The four spikes sit at offsets -1.26, -0.42, 0.42 and 1.26 around the hand's
                    // sign; the outer two are lowered to y 5.825, the inner two to 5.955.
                    float x = sign + (i - 1.5f) * 0.84f;
                    float y = 6.02f - 0.13f * Math.abs(i - 1.5f);
                    float z = -0.72f;
                    b.bevelBox(x, y - 0.14f, z, 0.73f, 0.52f, 1.08f, 0.16f, 0x454B4C);
                    // Spike length is 1.45 + 0.32 per tier, so tier index 0 reaches 1.45 and index
                    // 2 reaches 2.09.
                    b.cone(x, y, z, x + (i - 1.5f) * 0.05f,
                            y + 1.45f + tier * 0.32f, z - 0.2f, 0.29f, 5, 0xB9C4B9);
                }
                SMALL[tier][hand] = b.build();
            }

            SuitMesh.Builder b = new SuitMesh.Builder();
            // Enlarged fist shell with two rings of radial spikes and four knuckle spikes on top.
            b.bevelBox(sign, 5.12f, 0f, 5.5f, 4.0f, 5.35f, 0.65f, 0x151B20);
            b.bevelBox(sign, 5.0f, -2.58f, 4.45f, 2.9f, 0.47f, 0.16f, 0x343C42);
            for (int ring = 0; ring < 2; ring++) {
                for (int k = 0; k < 7; k++) {
                    // Seven spikes per ring; the second ring is shifted by half a step (0.68 -
                    // 0.18 = 0.5 of 2π/7) so its spikes fall between the first ring's.
                    float angle = (k + (ring == 0 ? 0.18f : 0.68f)) * 3.1415927f * 2f / 7f;
                    float ux = (float)Math.cos(angle);
                    float uz = (float)Math.sin(angle);
                    // Lengths cycle 3.15, 3.70, 4.25 with k; ring 0 tips droop 0.75 and ring 1
                    // tips rise 1.1.
                    float length = 3.15f + (k % 3) * 0.55f;
                    float y = ring == 0 ? 4.0f : 6.05f;
                    b.cone(sign + ux * 2.38f, y, uz * 2.3f,
                            sign + ux * (2.4f + length), y + (ring == 0 ? -0.75f : 1.1f),
                            uz * (2.3f + length), 0.59f, 5, 0x9FAEAA);
                }
            }
            for (int i = 0; i < 4; i++) {
                b.cone(sign + (i - 1.5f) * 1.12f, 6.8f, -0.6f,
                        sign + (i - 1.5f) * 1.35f, 10.4f - (i % 2) * 0.4f,
                        -1.0f, 0.52f, 5, 0xCAD2C3);
            }
            FIST[hand] = b.build();
        }
    }

    public static void render(PoseStack pose, MultiBufferSource buffers,
            AbstractClientPlayer player, SpawnSuitModel model, int light, HumanoidArm only) {
        // Chain fists are drawn before any early return, so they show even when the spikes are
        // hidden.
        ChainFists.render(pose, buffers, player, model, light, only);
        float partial = Minecraft.m_91087_().m_91296_();
        float raw = ArsenalVisuals.spikes(player, partial);
        float visible = raw * (1f - HellbreakerVisuals.absorbed(player, partial));
        // The rank is capped at 3 and used as tier - 1 below; rank 0 exits, which keeps that index
        // in range.
        int tier = Math.min(3, SkillProgress.rank(player, "heavy_hitter"));
        if (tier == 0 || visible <= 0f || !Bonding.active(player)) return;
        float fist = ArsenalVisuals.fist(player, partial) * visible;
        for (int side = 0; side < 2; side++) {
            HumanoidArm arm = side == 0 ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            // A null only draws both arms.
            if (only != null && only != arm) continue;
            pose.m_85836_();
            ModelPart upperArm = side == 0 ? model.f_102811_ : model.f_102812_;
            ModelPart forearm = side == 0 ? model.rightForearm : model.leftForearm;
            // The upper arm transform is applied, then the forearm's, so the spikes follow both.
            upperArm.m_104299_(pose);
            forearm.m_104299_(pose);
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
            pose.m_85836_();
            // 0.3625 is 5.8 / 16, near the spikes' base height, so scaling y by visible grows the
            // spikes out of the knuckles rather than toward the origin.
            pose.m_252880_(0f, 0.3625f, 0f);
            pose.m_85841_(1f, visible, 1f);
            pose.m_252880_(0f, -0.3625f, 0f);
            // Once the fist is almost fully grown (0.95 or more) the small spikes are skipped
            // because the fist covers them.
            if (fist < 0.95f) {
                SMALL[tier - 1][side].render(pose, vc, light, OverlayTexture.f_118083_,
                        1f, 1f, 1f, 1f);
            }
            // Popping here drops the visibility squash before the fist is drawn, so the fist
            // scales only by fist, which already includes visible.
            pose.m_85849_();
            if (fist > 0f) {
                float sign = side == 0 ? -1f : 1f;
                // The pivot (sign / 16, 0.32) is mesh point (sign, 5.12), the centre of the fist
                // shell, so the fist swells from its own middle.
                pose.m_252880_(sign / 16f, 0.32f, 0f);
                pose.m_85841_(fist, fist, fist);
                pose.m_252880_(-sign / 16f, -0.32f, 0f);
                FIST[side].render(pose, vc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
            }
            pose.m_85849_();
        }
    }
}
