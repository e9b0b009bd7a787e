/*
 * Runs the cosmetic collection screen: it scales a fixed 470 by 316 panel to fit the window, shows
 * a posed live preview of the local player, and draws one card each for the suit and the cloak
 * weapon, with arrows to cycle entries and a button to equip or unlock. Entry lists come from the
 * player's catalog and are rebuilt only when that catalog map changes. During the preview draw,
 * the player's bond data, held items and the preview fields in CosmeticVisuals are swapped and
 * then restored. Clicks are mapped back into panel coordinates and either change the local
 * selection, set the static feedback text or send a request through CosmeticNetwork.
 */
package com.ralriren.client;

import com.ralriren.RalriRen;
import com.ralriren.common.Bonding;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.CosmeticNetwork;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.Subclasses;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class CosmeticScreen extends Screen
{
    private static final ResourceLocation FUTURE_ICON = new ResourceLocation("ralriren", "textures/gui/cosmetics/spawn_2099.png");
    private static final ResourceLocation NINJA_ICON = new ResourceLocation("ralriren", "textures/gui/cosmetics/ninja_spawn.png");
    private static final ResourceLocation KNIGHT_ICON = new ResourceLocation("ralriren", "textures/gui/cosmetics/knight_spawn.png");
    private static final ResourceLocation SHADOW_ICON = new ResourceLocation("ralriren", "textures/gui/cosmetics/shadow_spawn.png");
    /**
     * Status line text that is shown instead of the default hint while it is non-empty. It is
     * public and static, so it outlives the screen instance, and it is cleared on init and
     * whenever an arrow is clicked.
     */
    public static String feedback = "";
    /**
     * The suit and axe counters are raw cursors that can go negative or grow without bound. They
     * become list indexes only through Math.floorMod. The scale, ox and oy fields map panel
     * coordinates to screen coordinates.
     */
    private int suit; private int axe; private boolean previewWeapon; private float scale; private int ox; private int oy;
    private static final int W = 470; private static final int H = 316;
    /**
     * Holds the catalog map the sorted lists were built from. It is compared by reference to
     * detect when the lists need rebuilding.
     */
    private Map<String, CosmeticCatalog.Entry> cachedCatalog = Map.of();
    private List<CosmeticCatalog.Entry> suits = List.of();
    private List<CosmeticCatalog.Entry> weapons = List.of();

    public CosmeticScreen()
    {
        super(Component.m_237113_("Hellspawn / Cosmetic Collection"));
    }

    @Override protected void m_7856_()
    {
        // Fits the panel into the window with a 6 pixel margin on each side and never enlarges it
        // past 1. For example, a 400 by 300 window gives min(388/470, 288/316), which is about
        // 0.826.
        this.scale = Math.min(1F, Math.min((this.f_96543_ - 12F) / W, (this.f_96544_ - 12F) / H));
        // Centres the scaled panel. With a 400 wide window at scale 0.826 the panel is about 388
        // wide, so ox = (400 - 388) / 2 = 6.
        this.ox = (int)((this.f_96543_ - W * this.scale) / 2F); this.oy = (int)((this.f_96544_ - H * this.scale) / 2F);
        // Clears any old message and sends an initial request before the first frame.
        feedback = ""; CosmeticNetwork.request("");
    }

    private List<CosmeticCatalog.Entry> list(String category)
    {
        Map<String, CosmeticCatalog.Entry> catalog = CosmeticCatalog.entries(this.f_96541_.f_91074_);
        // Compares by reference, not equals, so the lists are rebuilt only when the catalog hands
        // back a different map instance.
        if (this.cachedCatalog != catalog)
        {
            this.cachedCatalog = catalog;
            // False sorts before true, so free entries come first and ties are ordered by id.
            Comparator<CosmeticCatalog.Entry> order = Comparator.comparing((CosmeticCatalog.Entry item) -> !CosmeticCatalog.free(item)).thenComparing(CosmeticCatalog.Entry::id);
            this.suits = catalog.values().stream().filter(item -> item.category().equals("suit")).sorted(order).toList();
            this.weapons = catalog.values().stream().filter(item -> item.category().equals("axe")).sorted(order).toList();
        }
        // Any category other than "suit" returns the weapon list.
        return category.equals("suit") ? this.suits : this.weapons;
    }

    private CosmeticCatalog.Entry entry(String category)
    {
        List<CosmeticCatalog.Entry> list = list(category);
        // floorMod wraps the cursor. With 4 entries a cursor of -1 gives index 3, so stepping left
        // from the first entry lands on the last. Each category needs at least one entry, because
        // floorMod by zero throws ArithmeticException.
        return list.get(Math.floorMod(category.equals("suit") ? this.suit : this.axe, list.size()));
    }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial)
    {
        if (this.f_96541_.f_91074_ == null) return;
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC06090B);
        // Everything up to the matching pop is drawn in panel coordinates, translated by ox/oy and
        // scaled.
        g.m_280168_().m_85836_(); g.m_280168_().m_252880_(this.ox, this.oy, 0F); g.m_280168_().m_85841_(this.scale, this.scale, 1F);
        AbilityHud.frame(g, 0, 0, W, H, 0xFFA3B3A4);
        g.m_280509_(3, 3, W - 3, 40, 0xFF25111B);
        g.m_280056_(this.f_96547_, "HELLSPAWN", 18, 10, 0xFFE2DFCB, false);
        g.m_280056_(this.f_96547_, "COSMETIC COLLECTION", 18, 25, 0xFFBA707E, false);
        g.m_280056_(this.f_96547_, "[Esc]", 425, 17, 0xFFB99D9D, false);
        g.m_280509_(15, 50, 221, 273, 0xFF0A1113); g.m_280637_(15, 50, 206, 223, 0xFF384F48);
        g.m_280137_(this.f_96547_, this.previewWeapon ? "THE LIVING WEAPON" : "THE LIVING SKIN", 118, 61, 0xFF98C1A7);
        // Five stacked bars, each narrowing by 8 pixels per side and moving down 2 pixels, draw
        // the plinth under the preview figure.
        for (int i = 0; i < 5; i++) g.m_280509_(34 + i * 8, 251 + i * 2, 202 - i * 8, 252 + i * 2, 0xFF1C3429);
        LocalPlayer player = this.f_96541_.f_91074_;
        // The preview temporarily swaps in a fully grown suit state, held items and the chosen looks, then restores them.
        CompoundTag saved = Bonding.data(player);
        // The copy is changed rather than the saved tag, so the original can be put back exactly
        // after the draw.
        CompoundTag preview = saved.m_6426_(); preview.m_128405_("Phase", Bonding.ACTIVE); preview.m_128405_("ShadowWalkTicks", 0); preview.m_128405_("HumanityPhase", 0); preview.m_128405_("Mode", 0); preview.m_128405_("BattlePhase", 0); preview.m_128405_("CocoonTicks", 0); preview.m_128405_("AxePhase", this.previewWeapon ? 2 : 0); preview.m_128379_("Disguised", false); preview.m_128405_("CamoProgress", 0); preview.m_128379_("Camouflaged", false); preview.m_128405_("ShieldTicks", 0);
        ItemStack main = player.m_21205_(); ItemStack off = player.m_21206_();
        // Setting previewOwner and the preview entries makes CosmeticVisuals.selected return the
        // cards' current choices for this player only, while the preview is drawn.
        try { player.m_8061_(EquipmentSlot.MAINHAND, this.previewWeapon ? new ItemStack(RalriRen.CAPE_AXE.get()) : ItemStack.f_41583_); player.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_); player.getPersistentData().m_128365_("ralriren_bond", preview); CosmeticVisuals.previewOwner = player.m_20148_(); CosmeticVisuals.previewSuit = entry("suit"); CosmeticVisuals.previewAxe = entry("axe");
            // The look angles come from the mouse position converted to panel space, relative to a
            // point at (117, 160), damped by 0.3. The figure is drawn smaller when the weapon is
            // being previewed.
            InventoryScreen.m_274545_(g, 117, 249, this.previewWeapon ? 50 : 66, (117F - (mouseX - this.ox) / this.scale) * 0.3F, (160F - (mouseY - this.oy) / this.scale) * 0.3F, player);
        } finally { player.m_8061_(EquipmentSlot.MAINHAND, main); player.m_8061_(EquipmentSlot.OFFHAND, off); player.getPersistentData().m_128365_("ralriren_bond", saved); CosmeticVisuals.clear(); }
        card(g, "suit", 52); card(g, "axe", 157);
        g.m_280509_(237, 258, 453, 276, 0xFF263C32);
        SkillDefinitions.Node subclass = Subclasses.definition(player, Subclasses.equipped(player));
        g.m_280137_(this.f_96547_, "Default: " + (subclass == null ? "Hellspawn" : subclass.name()), 345, 263, 0xFFB2DFBF);
        g.m_280480_(new ItemStack(RalriRen.NECO_SHARD.get()), 18, 283); g.m_280056_(this.f_96547_, Cosmetics.shards(player) + " NECRO SHARDS", 40, 287, 0xFF92E3AD, false);
        // With no feedback set, the hint depends on the currently shown weapon entry: katana
        // relic, forge-only upgrade, or shard unlock.
        String note = feedback.isEmpty() ? (entry("axe").id().equals("ralriren:hellspawn_katana_cosmetic") ? "Forge the three relic pieces; use the Katana while suited." : (CosmeticCatalog.forgeOnly(entry("axe")) ? "Visit the Hell Forge with one Hell Core to upgrade." : "Unlock a design with one Necro Shard. Owned looks stay unlocked.")) : feedback;
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(note, 438), 16, 304, 0xFF849E90, false);
        // The pose is popped before the base render, so widgets and the tooltip below draw in raw
        // screen coordinates.
        g.m_280168_().m_85849_(); super.m_88315_(g, mouseX, mouseY, partial);
        // The hover box covers panel x 272 to 422 and the name area of each card, from 23 to 66
        // below its top (52 or 157). The tooltip is placed at the unconverted mouse position
        // because the scale has already been popped.
        int cx = (int)((mouseX - this.ox) / this.scale), cy = (int)((mouseY - this.oy) / this.scale); if (cx >= 272 && cx < 423) { String group = cy >= 75 && cy < 118 ? "suit" : (cy >= 180 && cy < 223 ? "axe" : null); if (group != null) { String description = entry(group).description(); if (!description.isBlank()) g.m_280557_(this.f_96547_, Component.m_237113_(this.f_96547_.m_92834_(description, 250)), mouseX, mouseY); } }
    }

    private void card(GuiGraphics g, String category, int top)
    {
        // The index is recomputed the same way entry does it, for the "n / total" counter.
        CosmeticCatalog.Entry item = entry(category); List<CosmeticCatalog.Entry> entries = list(category); int index = Math.floorMod(category.equals("suit") ? this.suit : this.axe, entries.size());
        boolean owned = Cosmetics.owned(this.f_96541_.f_91074_, item), selected = Cosmetics.selected(this.f_96541_.f_91074_, category).id().equals(item.id());
        AbilityHud.frame(g, 237, top, 216, 95, 0xFF665C63);
        g.m_280056_(this.f_96547_, category.equals("suit") ? "SUIT APPEARANCE" : "CLOAK WEAPON", 248, top + 8, 0xFFAA8088, false); g.m_280056_(this.f_96547_, (index + 1) + " / " + entries.size(), 413, top + 8, 0xFF7D9687, false);
        g.m_280509_(248, top + 26, 267, top + 45, 0xFF283731); g.m_280509_(423, top + 26, 442, top + 45, 0xFF283731);
        g.m_280056_(this.f_96547_, "<", 254, top + 32, 0xFFC7E4CE, false); g.m_280056_(this.f_96547_, ">", 429, top + 32, 0xFFC7E4CE, false);
        // Only these four suit ids have an icon. Their name is shifted right and wrapped to a
        // narrower width to leave room for it.
        if (item.id().equals("ralriren:spawn_2099") || item.id().equals("ralriren:ninja_spawn") || item.id().equals("ralriren:knight_spawn") || item.id().equals("ralriren:shadow_spawn"))
        {
            g.m_280411_(item.id().equals("ralriren:spawn_2099") ? FUTURE_ICON : item.id().equals("ralriren:shadow_spawn") ? SHADOW_ICON : item.id().equals("ralriren:knight_spawn") ? KNIGHT_ICON : NINJA_ICON, 275, top + 23, 25, 25, 0F, 0F, 48, 48, 48, 48);
            g.m_280137_(this.f_96547_, this.f_96547_.m_92834_(item.name(), 115), 360, top + 32, 0xFFE3DFCB);
        }
        else g.m_280137_(this.f_96547_, this.f_96547_.m_92834_(item.name(), 145), 345, top + 32, 0xFFE3DFCB);
        boolean classDefault = category.equals("suit") && item.id().equals(Subclasses.defaultSuit(this.f_96541_.f_91074_, Subclasses.equipped(this.f_96541_.f_91074_)));
        // The label priority is: subclass default (suits only), then unavailable, owned, katana
        // relic, forge upgrade, and finally the shard cost.
        g.m_280137_(this.f_96547_, classDefault ? "SUBCLASS DEFAULT" : (item.available() ? (owned ? "OWNED" : (item.id().equals("ralriren:hellspawn_katana_cosmetic") ? "KATANA RELIC" : (CosmeticCatalog.forgeOnly(item) ? "HELL FORGE UPGRADE" : "1 NECRO SHARD"))) : "COMING LATER"), 345, top + 52, item.available() ? 0xFF9BC4AA : 0xFF8F7B84);
        // The button colour is dark when equipped, green when owned and red otherwise.
        g.m_280509_(248, top + 69, 442, top + 87, selected ? 0xFF24302C : (owned ? 0xFF335442 : 0xFF552334));
        g.m_280137_(this.f_96547_, selected ? "EQUIPPED" : (!item.available() ? "UNAVAILABLE" : (owned ? "EQUIP" : (item.id().equals("ralriren:hellspawn_katana_cosmetic") ? "REFORGE & ABSORB" : (CosmeticCatalog.forgeOnly(item) ? "VISIT HELL FORGE" : "UNLOCK & EQUIP")))), 345, top + 74, 0xFFCDDDCB);
    }

    @Override public boolean m_6375_(double rawX, double rawY, int button)
    {
        // Only the left button is handled here. The click is converted to panel coordinates with
        // the same scale and offset used for drawing.
        if (button != 0) return super.m_6375_(rawX, rawY, button); int x = (int)((rawX - this.ox) / this.scale), y = (int)((rawY - this.oy) / this.scale);
        // This hit box matches the "Default:" bar drawn in render and asks for the subclass
        // default look.
        if (x >= 237 && x < 453 && y >= 258 && y < 276) { CosmeticNetwork.request("ralriren:subclass_default"); return true; }
        // The top-right corner of the header around "[Esc]" closes the screen.
        if (x > 415 && y < 40) { this.m_7379_(); return true; }
        for (String category : new String[]{"suit", "axe"})
        {
            int top = category.equals("suit") ? 52 : 157;
            // The arrow hit boxes match the squares drawn in card. Moving a cursor also switches
            // the preview to that category and clears feedback.
            if (y >= top + 26 && y < top + 45) { int offset = x >= 248 && x < 267 ? -1 : (x >= 423 && x < 442 ? 1 : 0); if (offset != 0) { this.previewWeapon = category.equals("axe"); if (category.equals("suit")) this.suit += offset; else this.axe += offset; feedback = ""; return true; } }
            // Clicking an unavailable item is consumed without effect. Unowned katana and
            // forge-only items only set guidance text, and an unowned shard item with no shards
            // does the same. Every other case sends the item id, which covers both equipping an
            // owned look and unlocking one.
            if (x >= 248 && x < 442 && y >= top + 69 && y < top + 87) { this.previewWeapon = category.equals("axe"); CosmeticCatalog.Entry item = entry(category); if (item.available()) { if (item.id().equals("ralriren:hellspawn_katana_cosmetic") && !Cosmetics.owned(this.f_96541_.f_91074_, item)) { feedback = "Craft the three broken pieces, then absorb the Katana."; return true; } if (CosmeticCatalog.forgeOnly(item) && !Cosmetics.owned(this.f_96541_.f_91074_, item)) { feedback = "Visit the Hell Forge with one Hell Core."; return true; } if (!Cosmetics.owned(this.f_96541_.f_91074_, item) && Cosmetics.shards(this.f_96541_.f_91074_) < 1) feedback = "You need one Necro Shard."; else CosmeticNetwork.request(item.id()); } return true; }
        }
        return super.m_6375_(rawX, rawY, button);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers)
    {
        // Pressing the cosmetics key binding again closes the screen, so the key works as a
        // toggle.
        if (ClientRegistration.COSMETICS.m_90832_(key, scan)) { this.m_7379_(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }
}
