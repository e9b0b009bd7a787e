/*
 * Animates a katana being drawn into the player and shrinking away, both in the world against the
 * model's body and in first person. progress turns the stored start tick into a 0..1 fraction of
 * KatanaBond.DURATION, and both entry points draw nothing when it reports -1. sword applies the
 * shared spin, tilt and shrink, then hands off to KatanaRelicRenderer.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.Bonding;
import com.ralriren.common.KatanaBond;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public final class KatanaAbsorption {
	// Progress of the absorption from 0 to 1, or -1 when none is running
	public static float progress(AbstractClientPlayer player, float partial) {
		var tag = Bonding.data(player);
		// Elapsed time counts only while KatanaAbsorbTicks is positive; e.g. 10 ticks into a
		// 20-tick duration gives 0.5.
		return tag.m_128451_("KatanaAbsorbTicks") > 0 ? Mth.m_14036_((player.m_9236_().m_46467_() - tag.m_128454_("KatanaAbsorbAt") + partial) / KatanaBond.DURATION, 0, 1) : -1;
	}

	public static void world(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, SpawnSuitModel model, float partial) {
		var t = progress(player, partial);
		if (t < 0) {
			return;
		}
		pose.m_85836_();
		model.f_102810_.m_104299_(pose);
		// The blade moves along z from -18/16 at t=0 to -4/16 at t=1.
		pose.m_85837_(0.0, 0.375, (-18.0F + 14.0F * t) / 16.0F);
		pose.m_85841_(1.0F, -1.0F, -1.0F);
		sword(pose, buffers, light, player, t, 0.60F);
		pose.m_85849_();
	}

	public static void firstPerson(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float partial) {
		var t = progress(player, partial);
		if (t < 0) {
			return;
		}
		pose.m_85836_();
		pose.m_85837_(0.0, -0.24, -0.9 + 0.5 * t);
		sword(pose, buffers, light, player, t, 0.19F);
		pose.m_85849_();
	}

	private static void sword(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float t, float scale) {
		// The ease input stays negative until t passes 0.55 and reaches 1 at t = 1, so all
		// shrinking happens in the last 45%.
		var shrink = 1.0F - ClientCombatState.ease((t - 0.55F) / 0.45F);
		pose.m_252781_(Axis.f_252403_.m_252977_(-30.0F + 150.0F * t));
		pose.m_252781_(Axis.f_252436_.m_252977_(15.0F + t * 40.0F));
		pose.m_85841_(scale * shrink, scale * shrink, scale * shrink);
		// This offset comes after the scale, so it shrinks together with the blade.
		pose.m_252880_(0.0F, -0.9375F, 0.0F);
		KatanaRelicRenderer.render(pose, buffers, light, OverlayTexture.f_118083_, player.f_19797_ + t);
	}
}
