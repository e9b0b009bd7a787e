/*
 * Shows the katana hand chain only for players who meet the cape-axe and cosmetic checks, in two
 * ways: attached to the model's right palm in the world, or oriented along a computed forearm in
 * first person.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.BaseKatanaRenderer;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.common.CapeAxe;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class KatanaHandChains {
    public static boolean visible(AbstractClientPlayer p) {
        // All three checks must hold: the cape axe has been consumed, the held item is an axe, and
        // the selected axe cosmetic model is "cloak_katana".
        return CapeAxe.consumed(p) && CapeAxe.isAxe(p.m_21205_()) && CosmeticVisuals.selected(p, "axe").model().equals("cloak_katana");
    }

    public static void world(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p, SpawnSuitModel model, float partial) {
        if (!visible(p) || model.bodyConcealed) return;
        pose.m_85836_();
        // When the body is concealed nothing is drawn. Otherwise the chain animates on tick count
        // plus the partial tick.
        model.translateToPalm(HumanoidArm.RIGHT, pose);
        BaseKatanaRenderer.hand(pose, buffers, light, p.f_19797_ + partial);
        pose.m_85849_();
    }

    public static void firstPerson(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p, Vector3f palm, float wind, float hit, float partial) {
        if (!visible(p)) return;
        // The elbow moves upward with wind and backward with hit, so the chain's angle follows
        // those animations.
        var elbow = new Vector3f(.67f, -.96f + .06f * wind, -.31f - .1f * hit);
        // Point the chain along the forearm, from elbow to palm
        var orientation = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(palm).sub(elbow).normalize());
        pose.m_85836_();
        pose.m_252880_(palm.x, palm.y, palm.z);
        pose.m_252781_(orientation);
        pose.m_85841_(.84f, .84f, .84f);
        BaseKatanaRenderer.hand(pose, buffers, light, p.f_19797_ + partial);
        pose.m_85849_();
    }
}
