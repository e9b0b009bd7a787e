/*
 * Decides when a bonded player visibly holds the katana and poses the blade together with both
 * arms, in the world and in first person. held() is the gate: world() returns early when it is
 * false. swing() turns the swing progress into a 0-to-1 curve, and every pose here is built from
 * it. solve() works out two grip points on the blade in model space and hands them to
 * AxePose.solve for the right and left arm. world() draws the blade under the same transform.
 * firstPerson() builds its own rotation and position, and places both forearms before drawing the
 * blade.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.RalriRen;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.KatanaRelicRenderer;
import com.ralriren.client.PullAnimation;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Fury;
import com.ralriren.common.Rooted;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.SuitActions;
import com.ralriren.common.TightGrip;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Binds the katana into both arms using the axe's attached-part projection. */
public final class KatanaPose {
    /**
     * Cooldown keys that held() checks. Any of these with a cooldown above zero hides the held
     * pose, so a new timed action that should hide the katana needs its key added here.
     */
    private static final String[] ACTION_POSES = {
        "GripRetract",
        "GripThrowPose",
        "JumpPose",
        "BlastPose",
        "ShockCharge",
        "ShockRelease",
        "PierceTicks",
        "ParryVisual"
    };

    /**
     * Returns true only when every one of the listed conditions passes and no ACTION_POSES
     * cooldown is running. The checks short-circuit, so the first one that fails returns false.
     */
    public static boolean held(AbstractClientPlayer player) {
        if (!Bonding.active(player)
                || !player.m_21205_().m_150930_(RalriRen.HELLSPAWN_KATANA.get())
                || !player.m_21206_().m_41619_()
                || player.m_6117_()
                || Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0
                || player.m_21255_()
                || Rooted.locked(player)
                || Fury.active(player)
                || SlashingFlurry.active(player)
                || AbilityCharge.active(player)
                || TightGrip.active(player)
                || BattleMode.changing(player)
                || ClientSuitState.action(player) != SuitActions.Action.NONE
                || ClientCombatState.dodgeWeight(player, 0) > 0
                || PullAnimation.weight(player, 0) > 0) {
            return false;
        }
        for (String key : ACTION_POSES) {
            if (ClientCombatState.cooldown(player, key, 0) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the progress p through sin(p·π). A p of 0 or 1 gives 0 and a p of 0.5 gives the peak of
     * 1, so the slash rises and then settles back to the rest pose.
     */
    private static float swing(AbstractClientPlayer player, float partial) {
        return (float) Math.sin(player.m_21324_(partial) * Math.PI);
    }

    /**
     * Each Euler angle is a rest value plus a swing term. At swing 0 the angles are (-0.12, -0.15,
     * -0.28); at swing 1 they are (-1.72, 0.50, 0.62). The half turn about Y follows. Both solve()
     * and world() use this rotation, so the arms and the drawn blade stay in step.
     */
    private static Quaternionf rotation(AbstractClientPlayer player, float partial) {
        float swing = swing(player, partial);
        // Point the blade downward and slash with the swing.
        return new Quaternionf()
                .rotationXYZ(-0.12F - swing * 1.60F, -0.15F + swing * 0.65F, -0.28F + swing * 0.90F)
                .rotateY(3.1415927F);
    }

    /**
     * The grip at blade height 2.6 goes to the right arm and the one at 7.15 to the left. Both are
     * first turned by the blade rotation and moved by (0, -0.5, -6.6). That offset is world()'s
     * (0, -0.03125, -0.4125) translation times 16, so if one changes the other must change too.
     */
    public static void solve(AbstractClientPlayer player, SpawnSuitModel model, float partial) {
        Quaternionf local = rotation(player, partial);
        Quaternionf global = new Quaternionf()
                .rotationZYX(model.f_102810_.f_104205_, model.f_102810_.f_104204_, model.f_102810_.f_104203_);
        Vector3f right = local.transform(new Vector3f(-0.0624F, 2.6F, 0.0F))
                .add(0.0F, -0.5F, -6.6F);
        Vector3f left = local.transform(new Vector3f(-0.4719F, 7.1499996F, 0.0F))
                .add(0.0F, -0.5F, -6.6F);
        // This repeats world()'s stack order: blade offset and rotation first, then the body
        // part's rotation, then its position. Swapping these steps would put the hands off the
        // rendered blade.
        global.transform(right);
        global.transform(left);
        right.add(model.f_102810_.f_104200_, model.f_102810_.f_104201_, model.f_102810_.f_104202_);
        left.add(model.f_102810_.f_104200_, model.f_102810_.f_104201_, model.f_102810_.f_104202_);
        // The -1 and 1 tell AxePose which side each arm is on.
        AxePose.solve(model.f_102811_, model.rightForearm, right, -1);
        AxePose.solve(model.f_102812_, model.leftForearm, left, 1);
    }

    public static void world(PoseStack pose,
            MultiBufferSource buffers,
            int light,
            AbstractClientPlayer player,
            SpawnSuitModel model,
            float partial) {
        if (!held(player) || model.bodyConcealed) {
            return;
        }
        pose.m_85836_();
        model.f_102810_.m_104299_(pose);
        pose.m_85837_(0.0, -0.03125D, -0.4125D);
        pose.m_252781_(rotation(player, partial));
        // Scaling Y and Z by -0.65 equals a half turn about X at scale 0.65.
        pose.m_85841_(0.65F, -0.65F, -0.65F);
        KatanaRelicRenderer.render(pose,
                buffers,
                light,
                OverlayTexture.f_118083_,
                player.f_19797_ + partial);
        pose.m_85849_();
    }

    /**
     * Uses its own angles, with a steeper rest tilt on X of -0.64, and WeaponFacing.TURN in place
     * of π. The position moves with the swing as well: at swing 1 it is (-0.05, -0.24, -1.15).
     */
    public static void firstPerson(AbstractClientPlayer player,
            float partial,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        float swing = swing(player, partial);
        Quaternionf rotation = new Quaternionf()
                .rotationXYZ(-0.64F - swing * 1.25F, -0.10F + swing * 0.65F, -0.32F + swing * 0.75F)
                .rotateY(WeaponFacing.TURN);
        Vector3f position = new Vector3f(0.25F - swing * 0.30F, -0.18F - swing * 0.06F, -0.95F - swing * 0.20F);
        float scale = 0.5F;
        // The grip points are scaled by scale/16 = 0.03125. For example, (-0.096, -4, 0) becomes
        // (-0.003, -0.125, 0) before rotation, and (-0.726, -11, 0) becomes (-0.0227, -0.344, 0).
        Vector3f upper = rotation.transform(new Vector3f(-0.096F, -4.0F, 0.0F).mul(scale / 16.0F)).add(position);
        Vector3f lower = rotation.transform(new Vector3f(-0.726F, -11.0F, 0.0F).mul(scale / 16.0F)).add(position);
        // The forearms get their points already in pose-stack space, so they are drawn before the
        // blade's push and pop.
        FirstPersonAxe.forearm(player, pose, buffers, light, upper, true, 0, swing);
        FirstPersonAxe.forearm(player, pose, buffers, light, lower, false, 0, swing);
        pose.m_85836_();
        pose.m_252880_(position.x, position.y, position.z);
        pose.m_252781_(rotation);
        pose.m_85841_(scale, scale, scale);
        KatanaRelicRenderer.render(pose,
                buffers,
                light,
                OverlayTexture.f_118083_,
                player.f_19797_ + partial);
        pose.m_85849_();
    }
}
