/*
 * Draws the first-person axe from one animation frame. Each forearm is placed from a fixed elbow
 * toward a hand point on the handle, then the hand chains are drawn, then the weapon and its
 * charge glow under the grip transform. Hand points are computed in view space before any pose
 * push: offsets along the handle axis are rotated by the grip rotation and added to the grip
 * position.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.AxePhotonVfx;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.client.animation.AxeAnimation;
import com.ralriren.common.CloakKatana;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FirstPersonAxe {
    private static final float SCALE = 0.61f;

    private FirstPersonAxe() {
    }

    public static void render(
            AbstractClientPlayer player, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        float viewScale = SCALE * CosmeticVisuals.weaponViewScale(player);
        var animated = AxeAnimation.pose(player, partial);
        Vector3f grip = animated.position("view");
        Vector3f angles = animated.rotation("view");
        Vector3f hands = animated.position("hands");
        var rotation = new Quaternionf().rotationZYX(
                angles.z, angles.y, angles.x);
        // The x and y of the "hands" channel hold the upper and lower hand offsets along the
        // handle, in sixteenths that are then scaled by viewScale.
        float upperY = hands.x;
        float lowerY = hands.y;
        // wind is 0 until grip.y drops below -0.35 and reaches 1 near -1.02. hit is 0 until grip.z
        // drops below -1.12 and reaches 1 at -1.62. Both shift the elbows in forearm.
        float wind = Mth.m_14036_((-grip.y - 0.35f) * 1.5f, 0.0f, 1.0f);
        float hit = Mth.m_14036_((-grip.z - 1.12f) * 2f, 0.0f, 1.0f);
        Vector3f upper = rotation.transform(
                new Vector3f(0, upperY / 16f * viewScale, 0)).add(grip);
        Vector3f lower = rotation.transform(
                new Vector3f(0, lowerY / 16f * viewScale, 0)).add(grip);
        if (AxeAnimation.oneHand(player)) {
            // The free hand returns to the handle near the end of a one-handed swing.
            float recover = Mth.m_14036_((animated.time() - 18f) / 6f, 0.0f, 1.0f);
            if (recover > 0) {
                forearm(player, pose, buffers, light,
                        new Vector3f(0.8f, -1.2f, -0.3f).lerp(upper, recover),
                        true, wind, hit);
            }
        } else {
            forearm(player, pose, buffers, light, upper, true, wind, hit);
        }
        forearm(player, pose, buffers, light, lower, false, wind, hit);
        KatanaHandChains.firstPerson(pose, buffers, light, player,
                upper, wind, hit, partial);
        pose.m_85836_();
        pose.m_252880_(grip.x, grip.y, grip.z);
        pose.m_252781_(rotation);
        pose.m_85841_(viewScale, viewScale, viewScale);
        WeaponFacing.apply(pose);
        AxePhotonVfx.capture(player, pose, true, partial);
        float growth = ArsenalVisuals.blade(player, partial);
        if (CloakKatana.drawAction(ClientSuitState.action(player))) {
            float age = ClientSuitState.elapsed(player, partial);
            // Take A as the eased value of (age - 1) / 2 and B as the eased value of the time past
            // sheathedUntil. Growth is scaled by 1 - A(1 - B), so with A = 1 and B = 0 the blade
            // is hidden, and B reaching 1 restores full growth.
            growth *= 1 - ClientCombatState.ease(
                    (age - 1) / 2) * (1 - ClientCombatState.ease(
                            (age - CloakKatana.sheathedUntil(
                                    ClientSuitState.action(player))) / 1));
        }
        CapeAxeGeometry.weapon(pose, buffers, light, growth,
                player.f_19797_ + partial);
        AxeChargeGlow.render(pose, buffers, player, partial);
        pose.m_85849_();
    }

    public static void forearm(
            AbstractClientPlayer player, PoseStack pose,
            MultiBufferSource buffers, int light,
            Vector3f palm, boolean right,
            float wind, float hit) {
        var elbow = new Vector3f(
                right ? 0.67f : -0.56f, -0.96f + 0.06f * wind, -0.31f - 0.1f * hit);
        // The length must be read before normalising, since it sets the stretch below.
        var direction = new Vector3f(palm).sub(elbow);
        float length = direction.length();
        direction.normalize();
        var orientation = new Quaternionf().rotationTo(
                new Vector3f(0, 1, 0), direction);
        pose.m_85836_();
        pose.m_252880_(elbow.x, elbow.y, elbow.z);
        pose.m_252781_(orientation);
        // Stretch the arm model so it spans from elbow to palm.
        pose.m_85841_(0.84f, length / 0.353125f, 0.84f);
        pose.m_252880_((right ? 1 : -1) / 16f, 0, 0);
        CosmeticVisuals.renderForearm(player, right, pose, buffers,
                light, Minecraft.m_91087_().m_91296_());
        pose.m_85849_();
    }

    private static float ease(float t) {
        t = Mth.m_14036_(t, 0.0f, 1.0f);
        // Rises from 0 to 1 with zero slope at both ends: t = 0.25 gives 0.15625 and t = 0.5 gives
        // 0.5.
        return t * t * (3.0f - 2.0f * t);
    }
}
