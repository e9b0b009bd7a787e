/*
 * Swaps in a player renderer that, as much as ClientBondState's arm weight says, pulls the arm
 * into a fixed raised pose, turns the head with it and grows three spikes from the arm by the
 * spike extension. The model subclass blends the pose and keeps the outer skin layers matched to
 * it. A render layer draws the spikes on the posed arm. renderHand draws the same arm and spikes
 * in first person. The spike mesh is built once and shared by every instance.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.model.SuitMesh;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderHandEvent;

public final class IncubationScene extends PlayerRenderer {
	private static final SuitMesh SPIKES = spikes();

	public IncubationScene(EntityRendererProvider.Context context, boolean slim) {
		super(context, slim);
		// Blends toward the target pose by weight: at weight 0 the vanilla animation is left as
		// is, and at weight 1 the arm angles are fully replaced.
		f_115290_ = new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim) {
			@Override
			public void m_6973_(AbstractClientPlayer player, float limb, float amount, float age, float yaw, float pitch) {
				super.m_6973_(player, limb, amount, age, yaw, pitch);
				// Recovers the partial tick as age minus the whole tick count, clamped to 0..1.
				var weight = ClientBondState.armWeight(player, Mth.m_14036_(age - player.f_19797_, 0.0F, 1.0F));
				f_102811_.f_104203_ = Mth.m_14179_(weight, f_102811_.f_104203_, -1.25F);
				f_102811_.f_104204_ = Mth.m_14179_(weight, f_102811_.f_104204_, -0.55F);
				f_102811_.f_104205_ = Mth.m_14179_(weight, f_102811_.f_104205_, -0.14F);
				// The head turn is added to the look direction instead of replacing it.
				f_102808_.f_104203_ += weight * 0.35F;
				f_102808_.f_104204_ -= weight * 0.22F;
				// Copies the changed arm and head onto their overlay parts so the outer skin layer
				// stays aligned.
				f_103375_.m_104315_(f_102811_);
				f_102809_.m_104315_(f_102808_);
			}
		};
		m_115326_(new RenderLayer<>(this) {
			@Override
			public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limb, float amount, float partial, float age, float yaw, float pitch) {
				pose.m_85836_();
				// Applies the arm's transform first so the spikes follow the arm wherever the
				// animation puts it.
				m_117386_().f_102811_.m_104299_(pose);
				renderSpikes(pose, buffers, light, ClientBondState.spikes(player, partial), -1.0F);
				pose.m_85849_();
			}
		});
	}

	private static SuitMesh spikes() {
		var mesh = new SuitMesh.Builder();
		for (var i = 0; i < 3; i += 1) {
			var y = 5.8F + i * 1.15F;
			// Three cones stacked 1.15 units apart, each with a small dark box at its base; each
			// tip's x shifts by 0.27.
			mesh.cone(-2.05F, y, -1.15F, -5.2F + i * 0.27F, y - 1.05F, -1.75F, 0.48F, 7, 0xB7C8AB);
			mesh.bevelBox(-2, y, -1.1F, 0.28F, 0.75F, 1.0F, 0.12F, 0x25342E);
		}
		return mesh.build();
	}

	private static void renderSpikes(PoseStack pose, MultiBufferSource buffers, int light, float extension, float xOrigin) {
		if (extension <= 0.0F) {
			return;
		}
		pose.m_85836_();
		// Scale the spikes out from the arm's side
		pose.m_252880_(xOrigin / 16.0F, 0.0F, 0.0F);
		pose.m_85841_(extension, 1.0F, extension);
		pose.m_252880_(-xOrigin / 16.0F, 0.0F, 0.0F);
		SPIKES.render(pose, buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)), light,
				OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		pose.m_85849_();
	}

	public static void renderHand(RenderHandEvent event) {
		var mc = Minecraft.m_91087_();
		var player = mc.f_91074_;
		var weight = ClientBondState.armWeight(player, event.getPartialTick());
		// Every hand event is cancelled, so the vanilla hands never draw; only the main-hand event
		// goes on to draw the arm.
		event.setCanceled(true);
		if (event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		// The arm parts belong to the renderer's shared model, so their third-person pose is saved
		// here and restored in the finally block.
		var renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
		var skin = renderer.m_7200_();
		var arm = skin.f_102811_;
		var sleeve = skin.f_103375_;
		var x = arm.f_104200_;
		var y = arm.f_104201_;
		var z = arm.f_104202_;
		var xr = arm.f_104203_;
		var yr = arm.f_104204_;
		var zr = arm.f_104205_;
		var pose = event.getPoseStack();
		pose.m_85836_();
		try {
			// At weight 1 the arm sits at (0.36, -0.27); at weight 0 it drops away to (0.61,
			// -0.75).
			pose.m_85837_(0.36 + (1.0F - weight) * 0.25, -0.27 - (1.0F - weight) * 0.48, -0.73);
			pose.m_252781_(Axis.f_252403_.m_252977_(58.0F));
			pose.m_252781_(Axis.f_252529_.m_252977_(140.0F));
			pose.m_252781_(Axis.f_252436_.m_252977_(-18.0F));
			pose.m_85841_(1.0F, -1.0F, -1.0F);
			// Zeroes the part's own position and rotation so the pose stack alone places the arm.
			arm.m_104227_(0.0F, 0.0F, 0.0F);
			arm.f_104205_ = 0.0F;
			arm.f_104204_ = 0.0F;
			arm.f_104203_ = 0.0F;
			sleeve.m_104315_(arm);
			var out = event.getMultiBufferSource().m_6299_(RenderType.m_110458_(player.m_108560_()));
			arm.m_104301_(pose, out, event.getPackedLight(), OverlayTexture.f_118083_);
			sleeve.m_104301_(pose, out, event.getPackedLight(), OverlayTexture.f_118083_);
			// Spikes scale from x = -2 here, in arm-local space with no part transform applied.
			renderSpikes(pose, event.getMultiBufferSource(), event.getPackedLight(), ClientBondState.spikes(player, event.getPartialTick()), -2.0F);
		} finally {
			// Restore the shared model's arm pose
			arm.m_104227_(x, y, z);
			arm.f_104203_ = xr;
			arm.f_104204_ = yr;
			arm.f_104205_ = zr;
			sleeve.m_104315_(arm);
			pose.m_85849_();
		}
	}
}
