/*
 * Shows a forge screen tied to one entity, where the player picks the axe or katana tab, checks
 * the requirements against a spinning preview, and sends a purchase. accept either refreshes an
 * open screen for the same entity or opens a new one. update recomputes the upgrade button's
 * enabled state and every label from the current state and tab; it runs after init, on each tab
 * click and on each refresh. Everything is laid out in a fixed 426×292 canvas, shrunk to fit and
 * centred, and rendering and clicks both map screen coordinates into it. Each tick the screen
 * closes itself once the player or entity is gone or too far away.
 */
package com.ralriren.client;

import com.mojang.math.Axis;
import com.ralriren.client.model.HellforgedAxeGeometry;
import com.ralriren.common.CloakKatana;
import com.ralriren.forge.ForgeNetwork;
import com.ralriren.forge.HellForge;
import com.ralriren.treasure.HellTreasure;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class HellForgeScreen extends Screen {
    /**
     * Replaced whenever accept receives a newer state for the same entity.
     */
    private ForgeNetwork.State state;
    private Button upgrade;
    private Button axeTab;
    private Button katanaTab;
    /**
     * Tab being shown; it is also the weapon sent when the upgrade button is pressed.
     */
    private HellForge.Weapon weapon;
    /**
     * Canvas-space origin, always 0; the translation to the screen is held in ox and oy.
     */
    private int left;
    private int top;
    private int w;
    private int h;
    private int ox;
    private int oy;
    /**
     * Canvas scale, never above 1, so the layout only shrinks.
     */
    private float scale;

    public HellForgeScreen(ForgeNetwork.State state) {
        super(Component.m_237113_("Hell Forge"));
        this.state = state;
        var player = Minecraft.m_91087_().f_91074_;
        // Opens on the katana tab when CloakKatana.selected holds for the local player, otherwise
        // on the axe tab.
        this.weapon = player != null && CloakKatana.selected(player)
                ? HellForge.Weapon.KATANA : HellForge.Weapon.AXE;
    }

    public static void accept(ForgeNetwork.State state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof HellForgeScreen screen
                && screen.state.entity() == state.entity()) {
            screen.state = state;
            screen.update();
        } else {
            minecraft.m_91152_(new HellForgeScreen(state));
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        int viewport = f_96543_ - 20;
        w = 426;
        h = 292;
        // On a 320×240 window: 300 / 426 ≈ 0.704 and 224 / 292 ≈ 0.767, so scale is 0.704. Then ox
        // = (320 − 300) / 2 = 10 and oy = (240 − 205.6) / 2 ≈ 17.
        scale = Math.min(1.0F, Math.min(viewport / (float) w,
                (f_96544_ - 16) / (float) h));
        ox = (int) ((f_96543_ - w * scale) / 2.0F);
        oy = (int) ((f_96544_ - h * scale) / 2.0F);
        left = 0;
        top = 0;
        // Each tab is (426 − 40) / 2 = 193 wide; the second starts at 217, leaving an 8-unit gap.
        axeTab = m_142416_(new ForgeButton(left + 16, top + 46, (w - 40) / 2, 22,
                button -> {
                    weapon = HellForge.Weapon.AXE;
                    update();
                }));
        katanaTab = m_142416_(new ForgeButton(left + 24 + (w - 40) / 2, top + 46, (w - 40) / 2, 22,
                button -> {
                    weapon = HellForge.Weapon.KATANA;
                    update();
                }));
        upgrade = m_142416_(new ForgeButton(left + 16, top + h - 45, w - 32, 25,
                button -> ForgeNetwork.buy(state.entity(), state.token(), weapon)));
        update();
    }

    private boolean katana() {
        return weapon == HellForge.Weapon.KATANA;
    }

    private boolean upgraded() {
        return katana() ? state.katanaUpgraded() : state.upgraded();
    }

    private void update() {
        // Skips the work until init has created the buttons.
        if (upgrade != null) {
            // Enabled only while not yet upgraded, with the axe and recall learned, at least one
            // core, and, on the katana tab, the katana unlocked.
            upgrade.f_93623_ = !upgraded() && state.axe() && state.recall()
                    && state.cores() > 0 && (!katana() || state.katana());
            upgrade.m_93666_(Component.m_237113_(upgraded()
                    ? "HELLFORGED \u2014 PERMANENTLY UPGRADED"
                    : "FORGE WITH 1 HELL CORE"));
            axeTab.m_93666_(Component.m_237113_(katana() ? "CLOAK AXE" : "[ CLOAK AXE ]"));
            katanaTab.m_93666_(Component.m_237113_(katana() ? "[ CLOAK KATANA ]" : "CLOAK KATANA"));
        }
    }

    @Override
    public void m_86600_() {
        var player = f_96541_.f_91074_;
        var entity = f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_6815_(state.entity());
        // Closes when there is no player or level, the entity is missing or fails its m_6084_
        // check, or the squared distance exceeds 36 (6 squared).
        if (player == null || entity == null || !entity.m_6084_()
                || player.m_20280_(entity) > 36.0D) {
            m_7379_();
        }
    }

    private void requirement(GuiGraphics g, String text, boolean completed, int y) {
        // A "+" marks a met requirement and a "-" an unmet one, each in its own colour.
        g.m_280056_(f_96547_, completed ? "+" : "-", left + 146, y,
                completed ? 0xFFAAFF7C : 0xFFB06450, false);
        g.m_280056_(f_96547_, text, left + 161, y, completed ? 0xFFD4D6BC : 0xFFA38C81, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window before the canvas transform, so it covers the full screen.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xB8080608);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox, oy, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        // Mouse converted into canvas space so button hover matches the scaled layout.
        mouseX = (int) ((mouseX - ox) / scale);
        mouseY = (int) ((mouseY - oy) / scale);
        g.m_280024_(left, top, left + w, top + h, 0xFF261416, 0xFF100F12);
        // Three outlines, each growing by 1; the middle one gets the accent colour.
        for (int i = 0; i < 3; i++) {
            g.m_280637_(left - i, top - i, w + i * 2, h + i * 2,
                    i == 1 ? 0xFFB46C3E : 0xFF3F302C);
        }
        for (int side : new int[]{-1, 1}) {
            for (int i = 0; i < 6; i++) {
                // Six bars per side, each stepping 4 inward and 2 down from the last.
                int x = left + w / 2 + side * (w / 2 - i * 4);
                g.m_280509_(x - 2, top - 11 + i * 2, x + 2, top + 9 + i * 2,
                        0xFF7A3427);
            }
        }

        g.m_280137_(f_96547_, "H E L L   F O R G E", left + w / 2, top + 13, 0xFFF2BB75);
        g.m_280137_(f_96547_, "A living weapon. Reborn in hellfire.",
                left + w / 2, top + 31, 0xFFB6A296);
        int previewLeft = left + 12;
        int previewRight = left + 129;
        g.m_280509_(previewLeft, top + 77, previewRight, top + h - 79, 0xFF111317);
        g.m_280637_(previewLeft, top + 77, previewRight - previewLeft, h - 156,
                0xFF694B39);
        g.m_280168_().m_85836_();
        // Moves the preview to its panel centre at depth 150, then scales and tilts it.
        g.m_280168_().m_252880_(left + 70, top + 156, 150.0F);
        g.m_280168_().m_85841_(26.0F, 26.0F, 26.0F);
        g.m_280168_().m_252781_(Axis.f_252436_.m_252977_(-20.0F));
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-15.0F));
        // Uses the player's tick count plus the partial tick so the preview spins smoothly; it
        // stays at 0 when there is no player.
        float angle = f_96541_.f_91074_ == null ? 0.0F
                : f_96541_.f_91074_.f_19797_ + partialTick;
        if (katana()) {
            // Only the katana's pose is flipped in Y and Z; the axe renderer receives the
            // unflipped pose.
            g.m_280168_().m_85841_(1.0F, -1.0F, -1.0F);
            KatanaRenderer.render(g.m_280168_(), g.m_280091_(), 0xF000F0,
                    OverlayTexture.f_118083_, angle);
        } else {
            HellforgedAxeGeometry.render(g.m_280168_(), g.m_280091_(), 0xF000F0, 1.0F,
                    angle, SpawnSuitRenderer.TEXTURE);
        }
        g.m_280262_();
        g.m_280168_().m_85849_();

        g.m_280056_(f_96547_, katana() ? "HELLFORGED CLOAK KATANA" : "HELLFORGED CLOAK AXE",
                left + 144, top + 81, 0xFFE9C798, false);
        requirement(g, "Cloak Axe learned", state.axe(), top + 103);
        requirement(g, "Hell Recall learned", state.recall(), top + 119);
        if (katana()) {
            requirement(g, "Cloak Katana unlocked", state.katana(), top + 135);
        }
        requirement(g, "Hell Core  " + state.cores() + " / 1", state.cores() > 0, top + 151);

        g.m_280480_(new ItemStack(HellTreasure.CORE.get()), left + 146, top + 174);
        g.m_280056_(f_96547_, katana()
                        ? "7 > 10 damage. Counter + vertical slash."
                        : "10 > 13 damage. Hellcleave.",
                left + 167, top + 178, 0xFF9BDB8D, false);
        String message = state.message().isEmpty()
                ? "Keep the original look through Cosmetics [U]." : state.message();
        g.m_280554_(f_96547_, Component.m_237113_(message), left + 16,
                top + h - 68, w - 32, 0xFFBAA794);
        g.m_280137_(f_96547_, "Esc: leave the forge", left + w / 2,
                top + h - 12, 0xFF897A71);
        // Buttons draw inside the scaled frame with the converted mouse; the pop below matches the
        // push made at the start of render.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Clicks use the same mapping as render, so button hit tests run in canvas coordinates.
        return super.m_6375_((mouseX - ox) / scale, (mouseY - oy) / scale, button);
    }

    /**
     * Starts with an empty label, which update fills in. Its fill is brightest when active and
     * hovered and greyed when inactive.
     */
    private static class ForgeButton extends Button {
        ForgeButton(int x, int y, int width, int height, OnPress action) {
            super(x, y, width, height, Component.m_237119_(), action, f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_,
                    m_252907_() + f_93619_, f_93623_
                            ? (m_274382_() ? 0xFF704328 : 0xFF4B2A20) : 0xFF292426,
                    0xFF171317);
            g.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_,
                    f_93623_ ? 0xFFB88145 : 0xFF554438);
            g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                    m_252754_() + f_93618_ / 2, m_252907_() + 7,
                    f_93623_ ? 0xFFFFD699 : 0xFF9A8D7E);
        }
    }
}
