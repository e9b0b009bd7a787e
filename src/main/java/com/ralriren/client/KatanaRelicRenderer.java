/*
 * Item renderer for a second katana look that reuses KatanaRenderer's load and draw with its own
 * texture. The blade, sheath and hilt meshes load on first use into static caches, and reload
 * drops them so the next draw rereads the files. sheathed draws the sheath, and the hilt as well
 * only when stowed.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.model.WeaponFacing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class KatanaRelicRenderer extends BlockEntityWithoutLevelRenderer {
	public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/item/katana_relics.png");
	private static float[][] mesh;
	private static float[][] sheath;
	private static float[][] hilt;

	public KatanaRelicRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	/**
	 * Nulling is enough, since every draw path checks for null and loads on demand.
	 */
	public static void reload() {
		mesh = null;
		sheath = null;
		hilt = null;
	}

	public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float time) {
		if (mesh == null) {
			mesh = KatanaRenderer.load("reforged_katana");
		}
		KatanaRenderer.draw(mesh, pose, buffers, light, overlay, time, TEXTURE);
	}

	public static void sheathed(PoseStack pose, MultiBufferSource buffers, int light, float time, boolean stowed) {
		if (sheath == null) {
			sheath = KatanaRenderer.load("reforged_katana_sheath");
		}
		KatanaRenderer.draw(sheath, pose, buffers, light, OverlayTexture.f_118083_, time, TEXTURE);
		if (stowed) {
			if (hilt == null) {
				hilt = KatanaRenderer.load("reforged_katana_hilt");
			}
			KatanaRenderer.draw(hilt, pose, buffers, light, OverlayTexture.f_118083_, time, TEXTURE);
		}
	}

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		var mc = Minecraft.m_91087_();
		pose.m_85836_();
		// Moves to the block centre so the facing rotations pivot about the middle of the item.
		pose.m_85837_(0.5, 0.5, 0.5);
		// Hand contexts get WeaponFacing once, and a second time when ctx.m_269069_() is false.
		if (WeaponFacing.hand(ctx)) {
			WeaponFacing.apply(pose);
			if (!ctx.m_269069_()) {
				WeaponFacing.apply(pose);
			}
		}
		// Animation time is the level's game time plus the frame's partial tick, or 0 when no
		// level is loaded.
		render(pose, buffers, light, overlay, mc.f_91073_ == null ? 0.0F : mc.f_91073_.m_46467_() + mc.m_91296_());
		pose.m_85849_();
	}
}
