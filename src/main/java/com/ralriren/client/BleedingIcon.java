/*
 * Draws a small drop-shaped bleeding icon from five filled rectangles, both in the inventory
 * effect list and on the HUD, fading with the given alpha.
 */
package com.ralriren.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class BleedingIcon implements IClientMobEffectExtensions {
    private static void draw(GuiGraphics g, int x, int y, float alpha) {
        // alpha 0–1 becomes the top byte of ARGB; for example, 1.0 gives 255 << 24.
        int alphaBits = (int) (alpha * 255.0F) << 24;
        g.m_280509_(x + 8, y + 2, x + 10, y + 5, alphaBits | 0xcc263d);
        g.m_280509_(x + 6, y + 5, x + 12, y + 8, alphaBits | 0xcc263d);
        g.m_280509_(x + 4, y + 8, x + 14, y + 14, alphaBits | 0xb91c33);
        g.m_280509_(x + 6, y + 14, x + 12, y + 16, alphaBits | 0x761525);
        g.m_280509_(x + 6, y + 8, x + 8, y + 12, alphaBits | 0xf07974);
    }

    @Override
    public boolean renderInventoryIcon(MobEffectInstance effect, EffectRenderingInventoryScreen<?> screen,
            GuiGraphics g, int x, int y, int z) {
        // Returning true tells Forge the icon was drawn, so the default one is not.
        draw(g, x, y + 7, 1.0F);
        return true;
    }

    @Override
    public boolean renderGuiIcon(MobEffectInstance effect, Gui gui, GuiGraphics g, int x, int y, float z, float alpha) {
        draw(g, x + 3, y + 3, alpha);
        return true;
    }
}
