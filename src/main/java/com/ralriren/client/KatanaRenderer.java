/*
 * Loads binary katana meshes through the resource manager and streams them as raw vertices, for
 * this item and for KatanaRelicRenderer, which passes its own texture. Each mesh has three layers:
 * a solid layer lit normally, and two fullbright layers, one pulsing in tint and one fading and
 * wobbling over time. Meshes load on first draw into static caches that reload clears. Any read or
 * format failure surfaces as IllegalStateException.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.model.WeaponFacing;

import java.io.DataInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class KatanaRenderer extends BlockEntityWithoutLevelRenderer {
	private static float[][] mesh;
	private static float[][] sheath;
	private static float[][] hilt;
	private static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/item/hellspawn_katana.png");

	public KatanaRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	public static void reload() {
		mesh = null;
		sheath = null;
		hilt = null;
	}

	// Reads three layers of packed vertices, eight floats each: position, normal, uv
	public static float[][] load(String name) {
		// Try-with-resources closes the stream even when a check below throws.
		try (var in = new DataInputStream(Minecraft.m_91087_().m_91098_().m_215595_(new ResourceLocation("ralriren", "models/entity/" + name + ".bin")))) {
			var layers = in.readInt();
			// Only three layers are accepted, since draw indexes parts 0 to 2 without checking.
			if (layers != 3) {
				throw new IOException("Katana layers");
			}
			var loaded = new float[layers][];
			for (var j = 0; j < layers; j += 1) {
				var n = in.readInt();
				// Counts must be whole multiples of 32 floats, i.e. quads of four 8-float
				// vertices, and at most 200,000, which caps the allocation before any data is
				// read.
				if (n < 0 || n > 200_000 || n % 32 != 0) {
					throw new IOException("Katana vertices");
				}
				loaded[j] = new float[n];
				for (var i = 0; i < n; i += 1) {
					loaded[j][i] = in.readFloat();
				}
			}
			return loaded;
		} catch (IOException e) {
			// Wrapped unchecked so render paths need no handling; the cache field stays null, so
			// the next draw retries the load.
			throw new IllegalStateException("Cannot load katana model " + name, e);
		}
	}

	public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float time) {
		if (mesh == null) {
			mesh = load("hellspawn_katana");
		}
		draw(mesh, pose, buffers, light, overlay, time);
	}

	public static void sheathed(PoseStack pose, MultiBufferSource buffers, int light, float time, boolean stowed) {
		if (sheath == null) {
			sheath = load("hellspawn_katana_sheath");
		}
		draw(sheath, pose, buffers, light, OverlayTexture.f_118083_, time);
		if (stowed) {
			if (hilt == null) {
				hilt = load("hellspawn_katana_hilt");
			}
			draw(hilt, pose, buffers, light, OverlayTexture.f_118083_, time);
		}
	}

	public static void draw(float[][] data, PoseStack pose, MultiBufferSource buffers, int light, int overlay, float time) {
		draw(data, pose, buffers, light, overlay, time, TEXTURE);
	}

	public static void draw(float[][] data, PoseStack pose, MultiBufferSource buffers, int light, int overlay, float time, ResourceLocation texture) {
		for (var part = 0; part < 3; part += 1) {
			// Empty layers are skipped, so no buffer is requested for them.
			if (data[part].length == 0) {
				continue;
			}
			// Layer 0 is solid, layer 1 pulses, layer 2 is a translucent wobbling aura; the upper layers are fullbright
			var out = buffers.m_6299_(part == 0 ? RenderType.m_110458_(texture) : RenderType.m_234338_(texture));
			// Aura alpha swings between 0.17 and 0.43; pulse dips red and blue to 0.86 while green
			// stays at 1, tinting the layer green at its low point.
			var alpha = part == 2 ? 0.30F + 0.13F * (float) Math.sin(time * 0.16) : 1.0F;
			var pulse = part == 1 ? 0.93F + 0.07F * (float) Math.sin(time * 0.12) : 1.0F;
			pose.m_85836_();
			if (part == 2) {
				// The aura drifts up to 0.014 on x and 0.020 on y and is stretched 1% on x, so it
				// sits just off the solid blade.
				pose.m_85837_(Math.sin(time * 0.19) * 0.014, Math.sin(time * 0.13) * 0.020, 0);
				pose.m_85841_(1.01F, 1, 1);
			}
			var vertices = data[part];
			// Each vertex is position xyz, normal xyz, then uv; positions are in pixels and
			// divided by 16 into block units, and only layer 0 uses the passed light.
			for (var i = 0; i < vertices.length; i += 8) {
				out.m_252986_(pose.m_85850_().m_252922_(), vertices[i] / 16.0F, vertices[i + 1] / 16.0F, vertices[i + 2] / 16.0F)
						.m_85950_(pulse, 1, pulse, alpha).m_7421_(vertices[i + 6], vertices[i + 7]).m_86008_(overlay)
						.m_85969_(part == 0 ? light : 15_728_880)
						.m_252939_(pose.m_85850_().m_252943_(), vertices[i + 3], vertices[i + 4], vertices[i + 5]).m_5752_();
			}
			pose.m_85849_();
		}
	}

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		var mc = Minecraft.m_91087_();
		pose.m_85836_();
		pose.m_85837_(0.5, 0.5, 0.5);
		// Held contexts get WeaponFacing once, and a second time when ctx.m_269069_() is false.
		if (WeaponFacing.hand(ctx)) {
			WeaponFacing.apply(pose);
			if (!ctx.m_269069_()) {
				WeaponFacing.apply(pose);
			}
		}
		// Uses game time plus partial tick for the pulse and wobble, or 0 with no level loaded.
		render(pose, buffers, light, overlay, mc.f_91073_ == null ? 0.0F : mc.f_91073_.m_46467_() + mc.m_91296_());
		pose.m_85849_();
	}
}
