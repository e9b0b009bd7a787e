/*
 * Shows the pact dialogue for the local player, both as a modal screen with two choice buttons and
 * as a HUD panel drawn when no screen is open. Server state arrives through acceptState, which
 * stores the tag in the player's persistent data and closes the screen once the phase moves off
 * OFFER. clientTick counts Ticks while the player is locked, and otherwise closes a screen that is
 * not serving the recall dialogue. The buttons stay disabled until Ticks reaches 60, and choose
 * sends at most one answer per screen instance, keyed by the stored Token. When the recall
 * dialogue is open, the same buttons instead ask whether to go back, bypassing the token path.
 */
package com.ralriren.client;

import com.ralriren.nether.HellRecall;
import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.PactNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class PactScreen extends Screen {
   private int age;
   private Button yes;
   private Button no;
   private boolean sent;

   /**
    * Draws one one-pixel row for each i from -r to r, with half-width r - |i| around x, so r = 3
    * gives 7 rows whose widths run 1, 3, 5, 7, 5, 3, 1.
    */
   private static void diamond(GuiGraphics g, int x, int y, int r, int c) {
      for(int i = -r; i <= r; ++i) g.m_280509_(x - r + Math.abs(i), y + i, x + r - Math.abs(i) + 1, y + i + 1, c);

   }

   /**
    * Fixed 21-pixel-high button with its own look: a darker edge when inactive, a brighter edge
    * and fill on hover, and a diamond 6 pixels in from each side, centred 10 pixels below the top.
    */
   private static final class PactButton extends Button {
      PactButton(int x, int y, int w, String text, Button.OnPress press) {
         super(x, y, w, 21, Component.m_237113_(text), press, f_252438_);
      }

      protected void m_87963_(GuiGraphics g, int mx, int my, float partial) {
         int edge = !this.f_93623_ ? -11977923 : (this.m_198029_() ? -1661593 : -7583425);
         g.m_280024_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, this.m_198029_() ? -11263696 : -14478563, -15922159);
         g.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, edge);
         PactScreen.diamond(g, this.m_252754_() + 6, this.m_252907_() + 10, 3, edge);
         PactScreen.diamond(g, this.m_252754_() + this.f_93618_ - 7, this.m_252907_() + 10, 3, edge);
         g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 6, this.f_93623_ ? -1320780 : -8753044);
      }
   }

   public static void openRecall() {
      Minecraft.m_91087_().m_91152_(new PactScreen());
   }

   public PactScreen() {
      super(Component.m_237113_("Malebolgia's Pact"));
   }

   /**
    * Stores the server-sent tag under "ralriren_pact" even when no screen is open, so the HUD and
    * later screens read current state; the open screen is closed only when the phase is no longer
    * OFFER and the recall dialogue is not open.
    */
   public static void acceptState(CompoundTag t) {
      Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91074_ != null) {
         mc.f_91074_.getPersistentData().m_128365_("ralriren_pact", t);
         if (mc.f_91080_ instanceof PactScreen && t.m_128451_("Phase") != PactEncounter.OFFER && !HellRecall.dialogueOpen(mc.f_91074_)) {
            mc.m_91152_(null);
         }

      }
   }

   protected void m_7856_() {
      // Both buttons share a row at most 340 wide with 16 pixels of margin a side; for a 400-wide
      // screen w = 340 and left = 30, each button is 165 wide, the second starts at 205, leaving a
      // 10-pixel gap.
      int w = Math.min(340, this.f_96543_ - 32);
      int left = (this.f_96543_ - w) / 2;
      this.yes = this.m_142416_(new PactButton(left, this.f_96544_ - 35, w / 2 - 5, "Accept the pact", (b) -> {
         this.choose(true);
      }));
      this.no = this.m_142416_(new PactButton(left + w / 2 + 5, this.f_96544_ - 35, w / 2 - 5, "Refuse", (b) -> {
         this.choose(false);
      }));
      // update runs here so labels and enabled state are right before the first render, not only
      // after the first tick.
      this.update();
   }

   /**
    * In recall dialogue mode a refusal just closes the screen and acceptance requests the return
    * first; otherwise the answer goes out once, only if a Token exists, with sent set before
    * sending so a second click cannot resend.
    */
   private void choose(boolean accept) {
      LocalPlayer p = Minecraft.m_91087_().f_91074_;
      if (p != null && HellRecall.dialogueOpen(p)) {
         if (accept) {
            PactNetwork.requestRecallReturn();
         }

         Minecraft.m_91087_().m_91152_(null);
      } else {
         if (p != null && !this.sent && PactEncounter.data(p).m_128403_("Token")) {
            this.sent = true;
            PactNetwork.choose(PactEncounter.data(p).m_128342_("Token"), accept);
            this.update();
         }

      }
   }

   /**
    * Recomputes button text, visibility and activity each tick from the player's state. In recall
    * mode both buttons are relabelled and always usable; otherwise they show only in the OFFER
    * phase and unlock after 60 counted Ticks, staying off once an answer is sent.
    */
   private void update() {
      LocalPlayer p = Minecraft.m_91087_().f_91074_;
      int phase = p == null ? 0 : PactEncounter.phase(p);
      if (p != null && HellRecall.dialogueOpen(p)) {
         this.yes.m_93666_(Component.m_237113_("Send me back"));
         this.no.m_93666_(Component.m_237113_("Remain here"));
         this.yes.f_93623_ = this.no.f_93623_ = true;
         this.yes.f_93624_ = this.no.f_93624_ = true;
      } else {
         this.yes.f_93624_ = this.no.f_93624_ = phase == PactEncounter.OFFER;
         this.yes.f_93623_ = this.no.f_93623_ = p != null && PactEncounter.data(p).m_128451_("Ticks") >= 60 && !this.sent;
      }
   }

   public void m_86600_() {
      ++this.age;
      this.update();
   }

   public boolean m_7043_() {
      return false;
   }

   public boolean m_6913_() {
      return true;
   }

   @Override
   public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
      // The panel is drawn before the superclass renders the widgets, so the buttons appear on top
      // of it.
      panel(g, this.f_96543_, this.f_96544_, true);
      super.m_88315_(g, mouseX, mouseY, partial);
   }

   @SubscribeEvent
   public static void hud(RenderGuiEvent.Post e) {
      Minecraft mc = Minecraft.m_91087_();
      // Draws the non-interactive panel only when no screen is open, so it never doubles up with
      // the panel PactScreen draws itself.
      if (mc.f_91074_ != null && !mc.f_91066_.f_92062_ && mc.f_91080_ == null && (PactEncounter.locked(mc.f_91074_) || HellRecall.greeting(mc.f_91074_))) {
         panel(e.getGuiGraphics(), mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), false);
      }
   }

   /**
    * Shared painter for the HUD and the screen; choosing turns on the recall question and the Esc
    * hint and hides the key prompt. Nothing is drawn without a player.
    */
   private static void panel(GuiGraphics g, int width, int height, boolean choosing) {
      Font font = Minecraft.m_91087_().f_91062_;
      LocalPlayer p = Minecraft.m_91087_().f_91074_;
      if (p != null) {
         int phase = PactEncounter.phase(p);
         // The panel fills the bottom 126 pixels with a 30-pixel fade above it; the inner box is
         // at most 480 wide with 14 pixels of margin a side.
         int top = height - 126;
         g.m_280024_(0, top - 30, width, height, 1050888, -233830136);
         int w = Math.min(480, width - 28);
         int left = (width - w) / 2;
         g.m_280024_(left, top, width - left, height - 9, -317321965, -184022771);

         // Three outlines, each one pixel further out than the last, give a layered border.
         for(int inset = 0; inset < 3; ++inset) {
            int c = inset == 0 ? -13430244 : (inset == 1 ? -5937072 : -13490389);
            g.m_280637_(left - inset, top - inset, w + inset * 2, height - top - 9 + inset * 2, c);
         }

         // side -1 and 1 mirror the same studs and slanted strokes onto the left and right edges.
         for(int side : new int[]{-1, 1}) {
            int x = width / 2 + side * w / 2;

            for(int stud = 0; stud < 6; ++stud) {
               int studY = top + 10 + stud * 17;
               diamond(g, x, studY, 5, -6396340);
               diamond(g, x, studY, 3, -15331564);
            }

            for(int stud = 0; stud < 5; ++stud) {
               int studX = width / 2 + side * (25 + stud * 37);
               diamond(g, studX, top, 6, -10151128);
               diamond(g, studX, top, 3, -3313326);
            }

            for(int row = 0; row < 12; ++row) {
               // Twelve overlapping 4-by-17 rectangles, each shifted one pixel inward and one down
               // from the edge x, form a diagonal band ending at the panel top.
               g.m_280509_(x - side * row - 2, top - 17 + row, x - side * row + 2, top + row, -11725536);
            }
         }

         // Three concentric diamonds at the top centre form the emblem above which the title line
         // sits.
         diamond(g, width / 2, top, 9, -4557228);
         diamond(g, width / 2, top, 6, -14282983);
         diamond(g, width / 2, top, 2, -6163583);
         g.m_280137_(font, phase == PactEncounter.PREPARING ? "THE DEEPER NETHER" : "M A L E B O L G I A", width / 2, top + 9, 15450762);
         // Visiting players get the recall wording instead of the phase text; the other lines sit
         // at fixed offsets below top.
         if (HellRecall.visiting(p)) {
            g.m_280137_(font, choosing ? "Do you want to leave?" : "You've returned to the source of your power", width / 2, top + 39, 14864568);
         } else {
            String line = phase == PactEncounter.PREPARING ? "Something ancient has claimed your soul..." : (phase == PactEncounter.REFUSING ? "Then return to the dust." : "Your life has ended. I can return you to the living.");
            g.m_280137_(font, line, width / 2, top + 29, 14864568);
            if (phase == PactEncounter.OFFER) {
               g.m_280137_(font, "My living armor. My power. Yours to command.", width / 2, top + 44, 14864568);
               g.m_280137_(font, "In return, you will bring me the souls of the living.", width / 2, top + 59, 11460730);
               g.m_280137_(font, "Accept: return bonded  |  Refuse: face his wrath", width / 2, top + 77, 10787209);
            }

            if (phase == PactEncounter.PREPARING) {
               g.m_280137_(font, "The lava stirs. An island waits.", width / 2, top + 49, 11178617);
            }

            if (!choosing && phase == PactEncounter.OFFER) {
               // The prompt shows the key currently bound to ClientRegistration.PACT, so a rebind
               // changes the text.
               g.m_280137_(font, "Press " + ClientRegistration.PACT.m_90863_().getString() + " to answer  |  Walk freely", width / 2, height - 27, 11460730);
            }

            if (choosing) {
               g.m_280137_(font, "Esc: return to the island", width / 2, top - 14, 12167840);
            }

         }

      }
   }

   @SubscribeEvent
   public static void clientTick(TickEvent.ClientTickEvent e) {
      // Counting only at the END phase and skipping ticks where m_91104_ is true keeps Ticks,
      // which gates the buttons, from advancing twice per tick or during those skipped ticks.
      if (e.phase == TickEvent.Phase.END) {
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91074_ != null && !mc.m_91104_()) {
            // Ticks is incremented locally on the stored tag; once the player is no longer locked,
            // any open PactScreen not serving the recall dialogue is closed.
            if (PactEncounter.locked(mc.f_91074_)) {
               CompoundTag t = PactEncounter.data(mc.f_91074_);
               t.m_128405_("Ticks", t.m_128451_("Ticks") + 1);
            } else if (mc.f_91080_ instanceof PactScreen && !HellRecall.dialogueOpen(mc.f_91074_)) {
               mc.m_91152_(null);
            }

         }
      }
   }
}
