/*
 * Draws the whole suit HUD from one texture atlas whenever visible() allows, replacing the vanilla
 * overlay as decided by replacesVanilla(). render pushes one pose that shifts the HUD 8 units in
 * from the corner and scales it by a fit factor. It then draws the frame, the partial bars, the
 * mode icons and the centred labels, and pops the pose. Every position in render is therefore in
 * unscaled frame pixels (the frame is 1280x426). piece copies atlas rectangles one to one, fill
 * crops them to a fraction of their width, and text shrinks strings to fit their boxes.
 */
package com.ralriren.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.SuitModes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;

/** The complete suit interface: artwork plus live values, drawn as one scalable HUD. */
public final class SuitHud {
    private static final ResourceLocation ART =
            new ResourceLocation("ralriren", "textures/gui/hud/reference_hud.png");
    /**
     * Atlas size in pixels, passed as the texture size so that the source rectangles map to the
     * right UVs; these must change if the image size changes.
     */
    private static final int AW = 2048, AH = 512;

    private SuitHud() {}

    /**
     * Needs a local player, so this is false before a world is loaded, and it also requires the
     * Bonding check and both negated player and option flags.
     */
    public static boolean replacesVanilla() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && Bonding.active(mc.f_91074_) && !mc.f_91074_.m_5833_()
                && !mc.f_91066_.f_92062_;
    }

    /**
     * Adds a second option flag on top of replacesVanilla; render draws nothing when this is
     * false.
     */
    public static boolean visible() {
        return replacesVanilla() && !Minecraft.m_91087_().f_91066_.f_92063_;
    }

    public static void render(GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        if (!visible()) return;
        // full interface is 1280x426 in the atlas; scale it to fit the window
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // The smallest of three limits wins: a 0.30 cap, 54% of the width after a 16 px margin,
        // and 37% of the height after a 20 px margin. At 1920x1080 the limits are about 0.80 and
        // 0.88, so the cap applies; at 640x360 they are 0.263 and 0.281, giving 0.263.
        float fit = Math.min(0.30f,
                Math.min(Math.max(1, screenWidth - 16) * 0.54f / 1280f,
                        Math.max(1, screenHeight - 20) * 0.37f / 448f));
        int offsetX = 8, offsetY = 8;
        // Dividing by at least 1 avoids a zero or near-zero divisor, and the clamp keeps the bar
        // width inside 0..1.
        float healthPct = Mth.m_14036_(player.m_21223_() / Math.max(1f, player.m_21233_()), 0f, 1f);
        float armorPct = Mth.m_14036_(player.m_21230_() / 20f, 0f, 1f);
        int power = SuitModes.necroplasm(player);
        int mode = SuitModes.current(player);

        // Everything up to the matching pop at the end is drawn in scaled frame coordinates.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(offsetX, offsetY, 0f);
        g.m_280168_().m_85841_(fit, fit, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1f, 1f, 1f, 1f);

        // base frame and illuminated displays
        piece(g, 0, 0, 0, 0, 1280, 426);
        // The bar strips are stacked in the atlas column that starts at x 1280, at y 0, 36, 72 and
        // 108, and each is drawn over its slot in the frame.
        fill(g, 266, 100, 1280, 0, 665, 26, healthPct);
        fill(g, 264, 149, 1280, 36, 665, 25, armorPct);
        fill(g, 267, 198, 1280, 72, 664, 28, power / (float) SuitModes.maximum(player));
        fill(g, 381, 58, 1280, 108, 318, 14, Mth.m_14036_(player.f_36080_, 0f, 1f));
        // A 3-unit-high line whose length is 640 units times the extra value divided by the
        // maximum used for the health bar, clamped to 0..1.
        if (player.m_6103_() > 0f)
            g.m_280509_(280, 130, 280 + (int) (640f * Mth.m_14036_(player.m_6103_()
                    / Math.max(1f, player.m_21233_()), 0f, 1f)), 133, 0xffe8c675);

        // three mode icons; the current mode uses its lit variant
        for (int slot = 0; slot < 3; slot++) {
            int centerX = switch (slot) { case 0 -> 79; case 1 -> 79; default -> 81; };
            int centerY = switch (slot) { case 0 -> 214; case 1 -> 282; default -> 347; };
            // The lit icons are at atlas indices 0-2 and the unlit ones at 3-5, spaced 120 px
            // apart from x 1280. For example, mode 1 draws slot 0 from index 3, at x 1640. Any
            // mode outside 0-2 leaves all three icons unlit.
            int source = slot == mode ? slot : slot + 3;
            piece(g, centerX - 58, centerY - 58, 1280 + source * 120, 140, 116, 116);
        }

        // readable replacements for every portion of the vanilla interface
        String health = (int) Math.ceil(player.m_21223_()) + " / "
                + (int) Math.ceil(player.m_21233_());
        if (player.m_6103_() > 0f) health += " +" + (int) Math.ceil(player.m_6103_());
        // The first matching effect takes priority over the second; with neither effect present
        // the default colour is used.
        int healthColor = player.m_21023_(MobEffects.f_19614_) ? 0xffa6d276
                : player.m_21023_(MobEffects.f_19615_) ? 0xffc3accb : 0xffff5660;
        text(g, health, 1009, 101, 152, 3f, healthColor);
        text(g, Integer.toString(player.m_21230_()), 1009, 151, 113, 3f, 0xffe7e7df);
        text(g, power + " / " + SuitModes.maximum(player), 1008, 200, 117, 3f, 0xff39ef91);
        text(g, "Lv. " + player.f_36078_, 265, 43, 93, 3f, 0xffe3e2d7);

        String activeBind = ClientRegistration.MODE.m_90863_().getString();
        // Shows the key currently bound to the mode mapping unless battle mode is engaged.
        String status = BattleMode.engaged(player) ? "BATTLE" : activeBind;
        text(g, status, 18, 427, 132, 2.1f, 0xffc4c8bc);

        // Resets the colour before popping so that later GUI drawing is not tinted.
        g.m_280246_(1f, 1f, 1f, 1f);
        g.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }

    private static void piece(GuiGraphics g, int dx, int dy, int sx, int sy, int sw, int sh) {
        // Destination and source sizes are the same, so the art is never stretched here; all
        // scaling comes from the pose.
        g.m_280411_(ART, dx, dy, sw, sh, sx, sy, sw, sh, AW, AH);
    }

    private static void fill(GuiGraphics g, int dx, int dy, int sx, int sy, int sw, int sh,
            float fraction) {
        // Rounds the width up and clamps it to 0..sw, so 665 × 0.5 = 332.5 draws 333 px from the
        // left edge of the strip. A zero width skips the draw.
        int visible = Mth.m_14045_((int) Math.ceil(sw * fraction), 0, sw);
        if (visible > 0) piece(g, dx, dy, sx, sy, visible, sh);
    }

    /** Text centered within a box starting at x, shrunk to fit its width. */
    private static void text(GuiGraphics g, String value, int x, int y, int maxWidth,
            float preferredScale, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Never enlarges text beyond preferredScale; a 60 px string in a 152 box scales by 152/60
        // ≈ 2.53 instead of 3. The max(1, …) guards against empty strings.
        float scale = Math.min(preferredScale, (float) maxWidth / Math.max(1, font.m_92895_(value)));
        g.m_280168_().m_85836_();
        // Centres the scaled text horizontally within maxWidth and vertically within a 27-unit
        // row, using the font's line height.
        g.m_280168_().m_252880_(x + (maxWidth - font.m_92895_(value) * scale) / 2f,
                y + (27 - font.f_92710_ * scale) / 2f, 0f);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280056_(font, value, 0, 0, color, true);
        g.m_280168_().m_85849_();
    }
}
