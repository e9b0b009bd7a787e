/*
 * Draws four animated chains from the player's body while Fury is active or recovering, faded in
 * and out by an eased weight. render works out the weight, age and body angles, then for each
 * chain calls path to sample up to three time-lagged cubic Bezier curves into the shared static
 * PATH buffer. It draws translucent ribbons between neighbouring curves and spaces LINK meshes
 * along the first curve by arc length held in LENGTH. Each chain ends in a skull model turned
 * along its last segment. PATH, LENGTH, DIRECTION and ROTATION are reused for every chain and
 * every call, so each chain's data is overwritten by the next.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.Fury;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FuryVisuals {
    /**
     * Number of curve intervals per chain; each curve holds SAMPLES + 1 points, index 0 at the
     * root and SAMPLES at the tip.
     */
    private static final int SAMPLES = 40;
    /**
     * PATH[line][i] is the x, y, z of sample i on curve line, in sixteenths of a pose-stack unit
     * (all uses divide by 16).
     */
    private static final float[][][] PATH = new float[3][SAMPLES + 1][3];
    /**
     * LENGTH[i] is the running arc length of PATH[0] from the root up to sample i.
     */
    private static final float[] LENGTH = new float[SAMPLES + 1];
    private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
    /**
     * Scratch vector and quaternion, overwritten for each link and skull rather than allocated per
     * frame.
     */
    private static final Vector3f DIRECTION = new Vector3f();
    private static final Vector3f FORWARD = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Quaternionf ROTATION = new Quaternionf();
    private static final SuitMesh LINK = link();

    private FuryVisuals() {
    }

    private static SuitMesh link() {
        SuitMesh.Builder builder = new SuitMesh.Builder();
        // render turns the mesh's Y axis onto each segment direction and stretches it along Y.
        builder.link(0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.4F, 0.68F, 0.12F, 0xBAC4BB);
        return builder.build();
    }

    public static float age(Player player, float partialTick) {
        // While Fury is active the stored FuryAge grows by client time since the recorded start;
        // otherwise only the stored value is used.
        return Bonding.data(player).m_128451_("FuryAge")
                + (Fury.active(player) ? ClientCombatState.since(player, partialTick) : 0.0F);
    }

    public static float weight(Player player, float partialTick) {
        // Active: the argument (age + 1) / 8 reaches 1 at age 7. Inactive: the FuryRecovery
        // cooldown over the same span of 8 drives the fade.
        return Fury.active(player)
                ? ClientCombatState.ease((age(player, partialTick) + 1.0F) / 8.0F)
                : ClientCombatState.ease(ClientCombatState.cooldown(player, "FuryRecovery", partialTick) / 8.0F);
    }

    public static boolean render(PoseStack poseStack, MultiBufferSource buffer, int light,
            AbstractClientPlayer player, float partialTick, boolean firstPerson) {
        float weight = weight(player, partialTick);
        // Weight at or below zero means nothing is drawn, and false tells the caller so.
        if (weight <= 0.0F) {
            return false;
        }
        float age = age(player, partialTick);
        // FuryRange 6 gives spread 1; range 12 doubles the outward reach of the targets and
        // control points.
        float spread = Bonding.data(player).m_128457_("FuryRange") / 6.0F;
        // Only in third person with a camera entity, past a squared distance of 576 (24 squared).
        // Far chains use one curve, no ribbons and fewer links.
        boolean far = !firstPerson && Minecraft.m_91087_().m_91288_() != null
                && player.m_20280_(Minecraft.m_91087_().m_91288_()) > 576.0D;
        // Difference of two interpolated angle pairs, converted from degrees to radians.
        float bodyTurn = (Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_())
                - Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_)) * 0.017453292F;
        float bodyPitch = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_()) * 0.017453292F;
        int emissiveLight = ChainGlow.light(player, light);
        float red = ChainGlow.red(player);
        float green = ChainGlow.green(player);
        float blue = ChainGlow.blue(player);

        for (int chain = 0; chain < 4; chain++) {
            for (int line = 0; line < (far ? 1 : 3); line++) {
                // Curves 1 and 2 are sampled 0.65 and 1.3 age units earlier, so they trail the
                // main curve. In first person the turn is dropped and the pitch is used, negated,
                // only on the battlefield.
                path(PATH[line], chain, age - line * 0.65F, weight, spread, firstPerson,
                        firstPerson ? 0.0F : bodyTurn, firstPerson ? (Fury.isBattlefield(player) ? -bodyPitch : 0.0F) : bodyPitch,
                        Fury.isBattlefield(player));
            }

            VertexConsumer soft = buffer.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
            // Ribbons need all three curves, so they are skipped when far. They start at age 9 and
            // fade in from age 8 over 5 units; at age 10.5 the fade factor is the eased value of
            // 0.5.
            if (!far && age > 9.0F) {
                for (int line = 0; line < 2; line++) {
                    for (int i = 3; i < SAMPLES; i++) {
                        float alpha = (line == 0 ? 0.30F : 0.085F) * weight
                                * ClientCombatState.ease((age - 8.0F) / 5.0F) * i / SAMPLES;
                        vertex(poseStack, soft, PATH[line][i], alpha);
                        vertex(poseStack, soft, PATH[line][i + 1], alpha);
                        // The far edge of each quad lies on the next curve at 15% alpha, which
                        // gives a gradient across the ribbon.
                        vertex(poseStack, soft, PATH[line + 1][i + 1], alpha * 0.15F);
                        vertex(poseStack, soft, PATH[line + 1][i], alpha * 0.15F);
                    }
                }
            }

            VertexConsumer links = buffer.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
            LENGTH[0] = 0.0F;
            for (int i = 1; i <= SAMPLES; i++) {
                float[] a = PATH[0][i - 1];
                float[] b = PATH[0][i];
                float dx = b[0] - a[0];
                float dy = b[1] - a[1];
                float dz = b[2] - a[2];
                LENGTH[i] = LENGTH[i - 1] + Mth.m_14116_(dx * dx + dy * dy + dz * dz);
            }
            float length = LENGTH[SAMPLES];
            // About one link per 1.24 units of length (2.2 when far), clamped to 1..112 (1..30
            // far). A length of 62 gives 50 links near and 28 far.
            int segments = Math.min(far ? 30 : 112, Math.max(1, (int) (length / (far ? 2.2F : 1.24F))));
            int sample = 1;
            for (int segment = 0; segment < segments; segment++) {
                // Links sit at fractions (segment + 0.4) / segments along the curve.
                float distance = length * (segment + 0.4F) / segments;
                // distance only increases, so sample only moves forward and the search is one
                // linear pass, stopping at SAMPLES.
                while (sample < SAMPLES && LENGTH[sample] < distance) {
                    sample++;
                }
                // Fraction of the way through the chosen interval; the 0.001 floor avoids dividing
                // by zero where two samples coincide.
                float t = (distance - LENGTH[sample - 1]) / Math.max(0.001F, LENGTH[sample] - LENGTH[sample - 1]);
                float[] a = PATH[0][sample - 1];
                float[] b = PATH[0][sample];
                DIRECTION.set(b[0] - a[0], b[1] - a[1], b[2] - a[2]).normalize();
                // Every other link is turned 90 degrees about its own axis.
                ROTATION.rotationTo(UP, DIRECTION).rotateY((segment & 1) == 0 ? 0.0F : 1.5707964F);
                poseStack.m_85836_();
                poseStack.m_252880_(Mth.m_14179_(t, a[0], b[0]) / 16.0F, Mth.m_14179_(t, a[1], b[1]) / 16.0F,
                        Mth.m_14179_(t, a[2], b[2]) / 16.0F);
                poseStack.m_252781_(ROTATION);
                // The segment cap can leave links longer than 1.24. A near length of 200 gives 112
                // links, each stretched to 200 / 112 / 1.24 ≈ 1.44.
                poseStack.m_85841_(1.0F, Math.max(1.0F, length / segments / 1.24F), 1.0F);
                LINK.render(poseStack, links, emissiveLight, OverlayTexture.f_118083_, red, green, blue, 1.0F);
                poseStack.m_85849_();
            }

            // The skull sits on the tip, its -Z axis turned onto the last segment direction and
            // scaled to 0.7.
            float[] end = PATH[0][SAMPLES];
            float[] before = PATH[0][SAMPLES - 1];
            DIRECTION.set(end[0] - before[0], end[1] - before[1], end[2] - before[2]).normalize();
            poseStack.m_85836_();
            poseStack.m_252880_(end[0] / 16.0F, end[1] / 16.0F, end[2] / 16.0F);
            poseStack.m_252781_(ROTATION.rotationTo(FORWARD, DIRECTION));
            poseStack.m_85841_(0.7F, 0.7F, 0.7F);
            CosmeticVisuals.chainSkull(player).render(poseStack, CosmeticVisuals.chainSkullBuffer(player, buffer),
                    emissiveLight, OverlayTexture.f_118083_, red, green, blue, 1.0F);
            poseStack.m_85849_();
        }
        return true;
    }

    /** Samples one chain as a cubic Bezier curve starting at its root on the body. */
    private static void path(float[][] out, int chain, float age, float weight, float spread, boolean firstPerson,
            float bodyTurn, float bodyPitch, boolean battlefield) {
        // Even chains go to side -1 and odd chains to +1. Chains 0 and 1 use the chest roots,
        // chains 2 and 3 the second root pair.
        int side = (chain & 1) == 0 ? -1 : 1;
        boolean chest = chain < 2;
        float x0 = side * (firstPerson ? (chest ? 8 : 6) : (chest ? 3.43F : 1.4F));
        float y0 = firstPerson ? (chest ? 2 : 12) : (chest ? 0.8F : 10.8F);
        float z0 = firstPerson ? -13.0F : -3.35F;
        // Deploy runs from age 7 over 7 units, times weight. At 0 the curve keeps its folded
        // near-body shape; at 1 it reaches the swinging targets.
        float deploy = ClientCombatState.ease((age - 7.0F) / 7.0F) * weight;
        // Chains are offset by 1.57 radians (about a quarter turn) so they swing out of step.
        float phase = (age - 8.0F) * 0.63F + chain * 1.57F;
        float jabX = side * (14.0F + Mth.m_14031_(phase * 0.5F) * 3.0F);
        float jabY = y0 + 14.0F;
        float jabZ = firstPerson ? -16.0F : -7.0F;
        float targetX = Mth.m_14179_(deploy, side * 9, Mth.m_14089_(phase) * 57.0F * spread);
        float targetY = Mth.m_14179_(deploy, y0 + 14.0F, 5.0F + Mth.m_14031_(phase) * 18.0F);
        float targetZ = Mth.m_14179_(deploy, -8.0F, -(48.0F + 16.0F * Mth.m_14031_(phase + 0.8F)) * spread);
        float controlX = side * 26 + Mth.m_14089_(phase - 1.0F) * 19.0F * deploy;
        float controlY = Mth.m_14179_(deploy, y0 + 22.0F, 4.0F + Mth.m_14031_(phase - 0.9F) * 22.0F);
        float controlZ = Mth.m_14179_(deploy, -7.0F, -40.0F * spread);
        // On the battlefield the targets orbit on a circle of radius 240 × deploy, a quarter turn
        // apart per chain. Each control point trails its target by 0.52 radians at 72% of the
        // radius. Third-person pitch is ignored here.
        if (battlefield) {
            float angle = (age - 8.0F) * 0.22F + chain * 1.5707964F;
            float radius = 240.0F * deploy;
            targetX = Mth.m_14089_(angle) * radius;
            targetZ = Mth.m_14031_(angle) * radius;
            targetY = Mth.m_14179_(deploy, y0 + 14.0F, 5.0F + Mth.m_14031_(angle * 2.0F) * 14.0F);
            controlX = Mth.m_14089_(angle - 0.52F) * radius * 0.72F;
            controlZ = Mth.m_14031_(angle - 0.52F) * radius * 0.72F;
            controlY = Mth.m_14179_(deploy, y0 + 22.0F, 5.0F + Mth.m_14031_(angle * 2.0F - 0.8F) * 20.0F);
            if (!firstPerson) {
                bodyPitch = 0.0F;
            }
        }
        for (int i = 0; i <= SAMPLES; i++) {
            float t = i / (float) SAMPLES;
            float inverse = 1.0F - t;
            // Bernstein form with root, jab, control and target as the four control points; at t =
            // 0.5 their weights are 1/8, 3/8, 3/8 and 1/8.
            float x = inverse * inverse * inverse * x0 + 3.0F * inverse * inverse * t * jabX
                    + 3.0F * inverse * t * t * controlX + t * t * t * targetX;
            float y = inverse * inverse * inverse * y0 + 3.0F * inverse * inverse * t * jabY
                    + 3.0F * inverse * t * t * controlY + t * t * t * targetY;
            float z = inverse * inverse * inverse * z0 + 3.0F * inverse * inverse * t * jabZ
                    + 3.0F * inverse * t * t * controlZ + t * t * t * targetZ;
            // The blend toward the body-rotated shape grows over the first half of the curve, so
            // the root stays fixed in body space.
            float aim = ClientCombatState.ease(t * 2.0F);
            // Pitch rotates y and z about a pivot at y = 2; the result is then turned about the
            // vertical axis by bodyTurn.
            float localZ = (y - 2.0F) * Mth.m_14031_(bodyPitch) + z * Mth.m_14089_(bodyPitch);
            float localY = (y - 2.0F) * Mth.m_14089_(bodyPitch) - z * Mth.m_14031_(bodyPitch) + 2.0F;
            float localX = x * Mth.m_14089_(bodyTurn) - localZ * Mth.m_14031_(bodyTurn);
            localZ = x * Mth.m_14031_(bodyTurn) + localZ * Mth.m_14089_(bodyTurn);
            out[i][0] = Mth.m_14179_(aim, x, localX);
            out[i][1] = Mth.m_14179_(aim, y, localY);
            out[i][2] = Mth.m_14179_(aim, z, localZ);
            // Weight below 1 pulls every point toward the root; weight 0.5 places each point
            // halfway there.
            if (weight < 1.0F) {
                out[i][0] = Mth.m_14179_(weight, x0, out[i][0]);
                out[i][1] = Mth.m_14179_(weight, y0, out[i][1]);
                out[i][2] = Mth.m_14179_(weight, z0, out[i][2]);
            }
        }
    }

    private static void vertex(PoseStack poseStack, VertexConsumer buffer, float[] point, float alpha) {
        // Every vertex gets the same colour and texture coordinate, so ribbon shading comes only
        // from the alpha passed in.
        buffer.m_252986_(poseStack.m_85850_().m_252922_(), point[0] / 16.0F, point[1] / 16.0F,
                point[2] / 16.0F).m_85950_(0.72F, 0.88F, 0.78F, alpha).m_7421_(0.99609375F, 0.99609375F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(poseStack.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
    }
}
