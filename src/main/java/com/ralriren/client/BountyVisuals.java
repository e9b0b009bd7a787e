/*
 * Client display for an active bounty, with everything read from the bounty tag in Bounties.data.
 * highlight reports whether an entity is the current target within reveal range. hud draws a panel
 * at the top right with the target name, a countdown, the clue and a bar showing the remaining
 * time.
 */
package com.ralriren.client;

import com.ralriren.nether.Bounties;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class BountyVisuals {
    public static boolean highlight(Entity e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Returns false unless the local player is alive and not a spectator, the bounty is
        // active, and the entity is alive and in the client's level.
        if (p == null || mc.f_91073_ == null || !p.m_6084_() || p.m_5833_() || !e.m_6084_()
                || !Bounties.active(p) || e.m_9236_() != mc.f_91073_) return false;
        CompoundTag b = Bounties.data(p);
        // The entity must match the target UUID and the stored dimension id string, and be within
        // REVEAL blocks, compared as a squared distance.
        return b.m_128342_("Target").equals(e.m_20148_()) && b.m_128461_("Dimension")
                .equals(mc.f_91073_.m_46472_().m_135782_().toString()) && p.m_20280_(e) <= Bounties.REVEAL * Bounties.REVEAL;
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91066_.f_92062_ || p.m_5833_() || !Bounties.active(p)) return;
        CompoundTag b = Bounties.data(p);
        GuiGraphics g = e.getGuiGraphics();
        int width = mc.m_91268_().m_85445_();
        // Screens narrower than 580 pixels scale the panel down; for example, a width of 290 gives
        // 0.5.
        float scale = Math.min(1.0F, width / 580.0F);
        // Left is in ticks and is rounded up to whole seconds: 21 ticks shows 00:02 and 0 shows
        // 00:00.
        int seconds = (b.m_128451_("Left") + 19) / 20;
        String clock = String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
        int panel = 204;
        g.m_280168_().m_85836_();
        // Places the scaled panel so its right edge is 12 pixels from the screen edge.
        g.m_280168_().m_252880_(width - 12 - panel * scale, 14.0F, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        AbilityHud.frame(g, 0, 0, panel, 58, -5673375);
        g.m_280509_(7, 8, 10, 18, -2543549);
        g.m_280056_(mc.f_91062_, "MALEBOLGIA'S BOUNTY", 16, 8, -1853276, false);
        g.m_280056_(mc.f_91062_, mc.f_91062_.m_92834_(b.m_128461_("Name"), panel - 60), 8, 23, -1255745, false);
        // The clock changes colour in its last minute.
        g.m_280056_(mc.f_91062_, clock, panel - 8 - mc.f_91062_.m_92895_(clock), 23,
                seconds < 60 ? -41888 : -1713726, false);
        // The clue is shown without its leading name prefix
        g.m_280056_(mc.f_91062_, mc.f_91062_.m_92834_(b.m_128461_("Clue")
                .substring(Math.min(b.m_128461_("Clue").length(), b.m_128461_("Name").length() + 4)), panel - 16),
                8, 36, -4209225, false);
        // The minimum of 1 avoids dividing by zero. The bar shrinks with Left / Total, capped at
        // full width.
        int max = Math.max(1, b.m_128451_("Total"));
        g.m_280509_(8, 49, panel - 8, 51, -13360342);
        g.m_280509_(8, 49, 8 + (int) ((panel - 16) * Math.min(1.0F,
                b.m_128451_("Left") / (float) max)), 51, -4703667);
        g.m_280168_().m_85849_();
    }
}
