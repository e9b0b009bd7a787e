/*
 * Draws one status-effect icon, for both the inventory list and the in-game HUD, from a single
 * shared texture sheet. Both overrides call draw with their own offsets and return true to report
 * that the icon was drawn. draw scales a sheet cell down inside a pose push and pop, then resets
 * the tint, so nothing leaks into later GUI drawing.
 */
package com.ralriren.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class IncubationIcon implements IClientMobEffectExtensions {
	private static final ResourceLocation SHEET = new ResourceLocation("ralriren", "textures/gui/status_icon_sheet.png");

	private static void draw(GuiGraphics g, int x, int y, float z, float alpha) {
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(x, y, z);
		// Shrink the 174px sheet cell down to an 18px icon
		g.m_280168_().m_85841_(18.0F / 174.0F, 18.0F / 174.0F, 1.0F);
		g.m_280246_(1.0F, 1.0F, 1.0F, alpha);
		// Takes the 174x174 cell at u=24, v=61 of the 1536x1024 sheet, which the scale above
		// shrinks to 18px.
		g.m_280163_(SHEET, 0, 0, 24.0F, 61.0F, 174, 174, 1536, 1024);
		// Resets the tint to opaque white so the HUD alpha doesn't carry into whatever draws next.
		g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
		g.m_280168_().m_85849_();
	}

	@Override
	public boolean renderInventoryIcon(MobEffectInstance effect, EffectRenderingInventoryScreen<?> screen, GuiGraphics g, int x, int y, int z) {
		draw(g, x, y + 7, z, 1.0F);
		return true;
	}

	@Override
	public boolean renderGuiIcon(MobEffectInstance effect, Gui gui, GuiGraphics g, int x, int y, float z, float alpha) {
		draw(g, x + 3, y + 3, z, alpha);
		return true;
	}
}
