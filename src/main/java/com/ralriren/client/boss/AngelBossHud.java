/*
 * Replaces the boss bar for Angel bosses found in BossVisualCache: the overlay event is cancelled
 * and the handler draws a scaled frame texture, a health rail filled by the bar's progress, tick
 * marks, the boss name and a current/max health readout. It then raises the vertical increment so
 * the next bar sits below the frame. Bars for other bosses are left untouched.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralriren.boss.AngelBoss;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Boss bar for the Angel, replacing the vanilla bar with a framed, segmented health rail. */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class AngelBossHud {
	private static final ResourceLocation FRAME = new ResourceLocation("ralriren",
			"textures/gui/angel_boss_frame_alpha.png");

	@SubscribeEvent
	public static void render(CustomizeGuiOverlayEvent.BossEventProgress e) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null || mc.f_91073_ == null)
			return;
		// A bar is matched by comparing the boss event's UUID with each cached Angel's
		// bossEventId; with no match the event stays uncancelled.
		AngelBoss angel = null;
		for (AngelBoss candidate : BossVisualCache.angels())
			if (e.getBossEvent().m_18860_().equals(candidate.bossEventId())) {
				angel = candidate;
				break;
			}
		if (angel == null)
			return;
		e.setCanceled(true);
		GuiGraphics g = e.getGuiGraphics();
		int screen = mc.m_91268_().m_85445_();
		// The frame is 350 wide, or narrower to leave 7 pixels per side, and all art coordinates
		// are 2172-wide texture pixels times scale; at a scaled width of 427 this gives width 350,
		// scale about 0.1611, height 78 and x 39.
		float width = Math.min(350F, screen - 14F);
		float scale = width / 2172F;
		int height = Math.round(485F * scale);
		int x = Math.round((screen - width) / 2F), y = Math.max(0, e.getY() - 8), cropTop = 115;
		int artY = y + 11;
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(x, artY, 0);
		g.m_280168_().m_85841_(scale, scale, 1);
		// Frame art is a 2172x485 region starting cropTop pixels down a 2172x724 texture
		g.m_280163_(FRAME, 0, 0, 0, cropTop, 2172, 485, 2172, 724);
		g.m_280168_().m_85849_();
		RenderSystem.disableBlend();
		// Rail edges are texture columns 550 and 1621 and rows 299 and 372, shifted up by the 115
		// cropped rows; the example gives left 128, right 300, top artY+29, bottom artY+41.
		int left = x + Math.round(550F * scale), right = x + Math.round(1621F * scale), top = artY + Math.round(299F * scale) - Math.round(cropTop * scale),
				bottom = artY + Math.round(372F * scale) - Math.round(cropTop * scale);
		// Progress is clamped to 0..1 so the fill stays inside the rail; half health fills to 214
		// in the example.
		float fraction = Mth.m_14036_(e.getBossEvent().m_142717_(), 0F, 1F);
		int fill = left + Math.round((right - left) * fraction);
		g.m_280509_(left, top, right, bottom, 0xFF17130E);
		if (fill > left) {
			g.m_280024_(left, top, fill, bottom, 0xFFFFEBAE, 0xFFB9822B);
			g.m_280509_(left, top, fill, top + 1, 0xFFFFF8DD);
			g.m_280509_(left, bottom - 1, fill, bottom, 0xFF8E622A);
			if (fill < right)
				g.m_280509_(fill - 1, top, fill, bottom, 0xFFFFF9DF);
		}
		// Four marks split the rail into fifths.
		for (int i = 1; i < 5; i++) {
			int tick = left + Math.round((right - left) * i / 5F);
			g.m_280509_(tick, bottom - 2, tick + 1, bottom, 0x99584527);
		}
		String name = e.getBossEvent().m_18861_().getString();
		g.m_280137_(mc.f_91062_, name, screen / 2, y, 0xFFFFEDD0);
		// Current health is rounded up so a boss with a fraction of a point left does not read 0.
		String health = (int) Math.ceil(angel.m_21223_()) + " / " + (int) angel.m_21233_();
		g.m_280168_().m_85836_();
		float textScale = 0.80F * width / 350F;
		g.m_280168_().m_252880_(screen / 2, artY + Math.round(299F * scale), 0);
		g.m_280168_().m_85841_(textScale, textScale, 1);
		g.m_280137_(mc.f_91062_, health, 0, 0, 0xFF49301A);
		g.m_280168_().m_85849_();
		// The frame height plus 16, e.g. 94, never lowers a larger increment already set.
		e.setIncrement(Math.max(e.getIncrement(), height + 16));
	}

	/**
	 * Utility class; not instantiable.
	 */
	private AngelBossHud() { }
}
