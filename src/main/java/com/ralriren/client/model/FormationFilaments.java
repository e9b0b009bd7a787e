/*
 * Draws thin tapering tubes that wind around the torso and arms while a suit forms, and only while
 * model.formation is strictly between 0.01 and 0.83. render chooses which strips to draw and
 * applies the body transform for the torso pair. arm applies the upper-arm and then the forearm
 * transform so the forearm strip inherits both. strip samples a 25-point winding path into the
 * shared PATH array and emits it through point as a four-sided tube of quads. PATH is one static
 * buffer rewritten by every strip call, so strips must be built and emitted one at a time on a
 * single thread.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public final class FormationFilaments {
    /**
     * Scratch path of 25 points (i = 0..24), each holding x, y, z in pixel units; every strip call
     * overwrites it before reading.
     */
    private static final float[][] PATH = new float[25][3];

    private FormationFilaments() {}

    public static void render(PoseStack poseStack, MultiBufferSource buffers, SpawnSuitModel model,
            int lightLevel, int overlayCoord, HumanoidArm onlyArm) {
        float formation = model.formation;
        // Returns early near zero and from 0.83 up, so no filament is drawn before forming begins
        // or late in it.
        if (formation <= 0.01F || formation >= 0.83F) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        // A non-null onlyArm limits the pass to that arm's strips, so the torso pair is skipped.
        if (onlyArm == null) {
            poseStack.m_85836_();
            model.f_102810_.m_104299_(poseStack);
            // Sides -1 and 1 mirror the torso path in x, so the two strips wind on opposite sides
            // of the body.
            for (int side : new int[] { -1, 1 }) {
                strip(poseStack, consumer, lightLevel, overlayCoord, formation,
                        0.01F, 0.56F, 0F, 0F, 4.2F, 2.71F, 10.8F, side, 0F);
            }
            poseStack.m_85849_();
        }
        if (onlyArm == null || onlyArm == HumanoidArm.RIGHT) {
            arm(poseStack, consumer, lightLevel, overlayCoord, formation, model.f_102811_, model.rightForearm, -1);
        }
        if (onlyArm == null || onlyArm == HumanoidArm.LEFT) {
            arm(poseStack, consumer, lightLevel, overlayCoord, formation, model.f_102812_, model.leftForearm, 1);
        }
    }

    /**
     * The upper-arm strip grows over formation 0.09 to 0.49 and the forearm strip over 0.24 to
     * 0.68, so the forearm one starts while the upper one is still growing. The lower part's
     * transform is stacked on the upper one's inside one bracketed pose, because the forearm is
     * posed relative to the upper arm.
     */
    private static void arm(PoseStack poseStack, VertexConsumer consumer, int lightLevel, int overlayCoord,
            float formation, ModelPart upper, ModelPart lower, int side) {
        poseStack.m_85836_();
        upper.m_104299_(poseStack);
        strip(poseStack, consumer, lightLevel, overlayCoord, formation,
                0.09F, 0.49F, side, -1.9F, 2.17F, 2.17F, 5.95F, side, 0.2F);
        lower.m_104299_(poseStack);
        strip(poseStack, consumer, lightLevel, overlayCoord, formation,
                0.24F, 0.68F, side, 0F, 2.19F, 2.19F, 6.0F, side, 1.5F);
        poseStack.m_85849_();
    }

    private static void strip(PoseStack poseStack, VertexConsumer consumer, int lightLevel, int overlayCoord,
            float formation, float start, float end, float centerX, float centerY,
            float radiusX, float radiusZ, float length, int side, float offset) {
        // head is how far along the path the strip has grown: with start 0.09, end 0.49 and
        // formation 0.29, head = 0.2 / 0.4 = 0.5.
        float head = Mth.m_14036_((formation - start) / (end - start), 0F, 1F);
        float visibility = 1F - SuitFormation.smooth((formation - end) / 0.12F);
        if (head <= 0F || visibility <= 0F) {
            return;
        }
        // The tail trails 0.62 behind head, so at most 0.62 of the path is drawn and the drawn
        // span slides toward the far end as head reaches 1.
        float tail = Math.max(0F, head - 0.62F);
        // Tube thickness shrinks together with visibility, so a strip thins out as it fades after
        // its end value.
        float radius = 0.28F * visibility;
        for (int i = 0; i <= 24; i++) {
            float along = Mth.m_14179_(i / 24F, tail, head);
            // Strips longer than 7 pixels (the torso's 10.8) sweep pi radians over the whole path;
            // shorter ones (the arms' 5.95 and 6.0) sweep 1.65 pi, winding tighter.
            float angle = offset + along * (float) Math.PI * (length > 7F ? 1F : 1.65F);
            PATH[i][0] = centerX + side * Mth.m_14031_(angle) * radiusX;
            PATH[i][1] = centerY + along * length;
            PATH[i][2] = Mth.m_14089_(angle) * radiusZ;
        }
        for (int i = 0; i < 24; i++) {
            // The radius follows a half sine over the 24 segments: zero at both ends, full at i =
            // 12, so every strip tapers to points.
            float ra = radius * Mth.m_14031_(i / 24F * (float) Math.PI);
            float rb = radius * Mth.m_14031_((i + 1) / 24F * (float) Math.PI);
            // Each segment becomes four quads, one per side, joining edge and (edge + 1) % 4 at
            // both path points in the fixed order i, i+1, i+1, i.
            for (int edge = 0; edge < 4; edge++) {
                point(poseStack, consumer, PATH[i], edge, ra, lightLevel, overlayCoord);
                point(poseStack, consumer, PATH[i + 1], edge, rb, lightLevel, overlayCoord);
                point(poseStack, consumer, PATH[i + 1], (edge + 1) % 4, rb, lightLevel, overlayCoord);
                point(poseStack, consumer, PATH[i], (edge + 1) % 4, ra, lightLevel, overlayCoord);
            }
        }
    }

    /**
     * Edges 0 to 3 push the point by the radius toward +x, +z, -x and -z, and the same vector
     * serves as the normal. Dividing by 16 converts pixel units to model units. Edge 0 gets the
     * brightest tone (0.080), edge 1 gets 0.052, and edges 2 and 3 get 0.030, with green and blue
     * scaled up by 1.22 and 1.37. Every vertex uses the same texture coordinate.
     */
    private static void point(PoseStack poseStack, VertexConsumer consumer, float[] path, int edge,
            float radius, int lightLevel, int overlayCoord) {
        float nx = edge == 0 ? 1F : edge == 2 ? -1F : 0F;
        float nz = edge == 1 ? 1F : edge == 3 ? -1F : 0F;
        float tone = edge == 0 ? 0.080F : edge == 1 ? 0.052F : 0.030F;
        consumer.m_252986_(poseStack.m_85850_().m_252922_(),
                        (path[0] + nx * radius) / 16F, path[1] / 16F, (path[2] + nz * radius) / 16F)
                .m_85950_(tone, tone * 1.22F, tone * 1.37F, 1F)
                .m_7421_(0.99609375F, 0.99609375F).m_86008_(overlayCoord)
                .m_85969_(lightLevel).m_252939_(poseStack.m_85850_().m_252943_(), nx, 0F, nz).m_5752_();
    }
}
