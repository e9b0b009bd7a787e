/*
 * Draws a warm daylight wash, a sun glare with flare dots and a periodic green blink while the
 * local player's bonding phase is 1. tick runs once per client tick and eases exposure toward a
 * target built from sky and block light. It keeps the old value in previous, so render can
 * interpolate the two with the partial tick. clear zeroes both values. While the phase is not 1,
 * tick decays exposure by 20% per tick instead of easing it.
 */
package com.ralriren.client;

import com.ralriren.common.Bonding;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;

import org.joml.Vector3f;

public final class IncubationOverlay {
	private static float exposure;
	private static float previous;

	private IncubationOverlay() {
	}

	public static void clear() {
		previous = exposure = 0.0F;
	}

	public static void tick() {
		var mc = Minecraft.m_91087_();
		// Saved before any change, so render's interpolation always spans exactly one tick of
		// movement.
		previous = exposure;
		if (mc.f_91074_ == null || mc.f_91073_ == null || Bonding.phase(mc.f_91074_) != 1) {
			// Decays rather than dropping to zero, e.g. 1.0 falls to about 0.33 after five ticks.
			exposure *= 0.80F;
			return;
		}
		var sky = mc.f_91073_.m_45517_(LightLayer.SKY, mc.f_91074_.m_20183_().m_7494_());
		var block = mc.f_91073_.m_45517_(LightLayer.BLOCK, mc.f_91074_.m_20183_().m_7494_());
		var day = mc.f_91073_.m_104805_(1.0F);
		// Sky light is weighted by the level's factor for this tick, block light is taken as is,
		// and the brighter wins. For example, light 0.7 gives a target of (0.7 - 0.4) / 0.6 = 0.5,
		// and each tick closes 9% of the gap.
		var light = Math.max(sky / 15.0F * day, block / 15.0F);
		// Ease towards the target exposure, which starts above 40% brightness
		exposure += (Mth.m_14036_((light - 0.4F) / 0.6F, 0.0F, 1.0F) - exposure) * 0.09F;
	}

	public static void render(GuiGraphics gfx, float partial, int width, int height) {
		var mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91073_ == null || Bonding.phase(mc.f_91074_) != 1 || mc.f_91074_.m_5833_()) {
			return;
		}
		// Blends the last two tick values so the wash changes smoothly between ticks.
		var lit = Mth.m_14179_(partial, previous, exposure);
		if (lit > 0.005F) {
			// At full exposure the warm fill is only 30/255 opaque; the gradient below adds up to
			// 28 more, fading out down the top half.
			gfx.m_280509_(0, 0, width, height, ((int) (lit * 30.0F) << 24) | 0xFFF2CA);
			gfx.m_280024_(0, 0, width, height / 2, ((int) (lit * 28.0F) << 24) | 0xFFF4DA, 0xFFF4DA);
			var angle = mc.f_91073_.m_46490_(partial);
			var sun = new Vector3f(-Mth.m_14031_(angle), Mth.m_14089_(angle), 0.0F);
			var camera = mc.f_91063_.m_109153_();
			// Positive depth means the sun is in front of the camera; the 0.08 margin also keeps
			// the division below away from zero.
			var depth = sun.dot(camera.m_253058_());
			if (depth > 0.08F && mc.f_91073_.m_45517_(LightLayer.SKY, mc.f_91074_.m_20183_().m_7494_()) > 11
					&& mc.f_91073_.m_45527_(mc.f_91074_.m_20183_().m_7494_())) {
				// Project the sun direction onto the screen using the field of view
				var focal = height * 0.5F / (float) Math.tan(mc.f_91066_.m_231837_().m_231551_() * Math.PI / 360.0);
				// Perspective divide: the sun's components along two camera axes are divided by
				// its forward depth and scaled by focal, measured from the screen centre.
				var x = width * 0.5F - sun.dot(camera.m_252775_()) / depth * focal;
				var y = height * 0.5F - sun.dot(camera.m_253028_()) / depth * focal;
				// Draws only when the projected point is near the screen; the clamp then keeps it
				// within 40px of the edges.
				if (x > -width * 0.4F && x < width * 1.4F && y > -height * 0.5F && y < height * 1.5F) {
					x = Mth.m_14036_(x, -40, width + 40);
					y = Mth.m_14036_(y, -40, height + 40);
					glow(gfx, x, y, height * 0.19F, lit * 0.35F, 0xFFF4C5);
					// Four flare dots step 30% at a time from the sun toward the screen centre,
					// e.g. i=4 sits at t=1.2, just past the centre; even dots are larger and
					// green, odd ones smaller and amber.
					for (var i = 1; i <= 4; i += 1) {
						var t = i * 0.30F;
						glow(gfx, Mth.m_14179_(t, x, width * 0.5F), Mth.m_14179_(t, y, height * 0.5F), height * (i % 2 == 0 ? 0.04F : 0.025F), lit * 0.20F, i % 2 == 0 ? 0xADFFCF : 0xEED49C);
					}
				}
			}
		}
		// The blink clock is the stored Played count plus the ticks since SyncTick, floored at
		// zero so a stale sync can't run it backwards.
		var tag = Bonding.data(mc.f_91074_);
		var time = tag.m_128451_("Played") + Math.max(0L, mc.f_91073_.m_46467_() - tag.m_128454_("SyncTick")) + partial;
		// A blink lasts 58 ticks out of every 410; the +80 offset puts the first one at times 330
		// to 388.
		var blink = (time + 80.0F) % 410.0F;
		if (blink < 58.0F) {
			var eyelid = Mth.m_14031_(blink / 58.0F * 3.1415927F);
			// Squaring the sine makes the lids close and open smoothly, with peak alpha 33 at
			// mid-blink.
			var alpha = (int) ((eyelid * eyelid) * 33.0F);
			gfx.m_280024_(0, 0, width, height / 3, (alpha << 24) | 0x269755, 0x269755);
			gfx.m_280024_(0, height * 2 / 3, width, height, 0x269755, (alpha << 24) | 0x269755);
			gfx.m_280509_(0, 0, width, height, ((int) (eyelid * 7.0F) << 24) | 0x45BD73);
		}
	}

	/**
	 * Draws five concentric discs, largest first, all at the same alpha, so the overlap makes the
	 * centre densest. Each disc is 16 strips whose half-width is sqrt(1 - y²)·r at the strip's
	 * midpoint.
	 */
	private static void glow(GuiGraphics gfx, float x, float y, float radius, float strength, int rgb) {
		for (var ring = 5; ring >= 1; ring -= 1) {
			var r = radius * ring / 5.0F;
			var color = ((int) (strength * 32.0F) << 24) | rgb;
			// Fill a disc out of horizontal strips
			for (var row = -8; row < 8; row += 1) {
				var yy = (row + 0.5F) / 8.0F;
				var span = Mth.m_14116_(Math.max(0.0F, 1.0F - yy * yy)) * r;
				gfx.m_280509_((int) (x - span), (int) (y + row * r / 8.0F), (int) (x + span) + 1,
						(int) (y + (row + 1) * r / 8.0F) + 1, color);
			}
		}
	}
}
