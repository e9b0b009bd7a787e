/*
 * Draws the suit ability bar: three loadout slots, a dodge or ultimate slot, an optional parry
 * slot, a transformation status line and a loadout hint, all inside one scaled and moved pose.
 * render is the entry point. For each slot it resolves a skill node from the player's current mode
 * loadout, then asks active whether the node is running and cooldown for its remaining ticks, both
 * chosen by the node's active handler string. render divides that remaining time by a full length
 * picked in its own handler chain, so the chains in cooldown and render must name the same
 * handlers and keys. frame and icon are shared by every slot, and binding shrinks key labels to
 * fit.
 */
package com.ralriren.client;

import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Ambush;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CapeShield;
import com.ralriren.common.ChainParry;
import com.ralriren.common.CloakKatana;
import com.ralriren.common.Cocoon;
import com.ralriren.common.DarknessEnvelopment;
import com.ralriren.common.DefyDeath;
import com.ralriren.common.Disguise;
import com.ralriren.common.FightingSpirit;
import com.ralriren.common.FlashStep;
import com.ralriren.common.Fury;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.HellJump;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.HellforgedKatana;
import com.ralriren.common.HellforgedSlash;
import com.ralriren.common.Hostage;
import com.ralriren.common.Interrogated;
import com.ralriren.common.KatanaBond;
import com.ralriren.common.LifeDetect;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.Pierce;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.StreetFight;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitDodge;
import com.ralriren.common.SuitModes;
import com.ralriren.common.TightGrip;
import com.ralriren.common.Transformations;
import com.ralriren.common.Warhead;
import com.ralriren.nether.HellRecall;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public final class AbilityHud {
   /**
    * Shown in the dodge slot unless the ultimate is shown; it is drawn with a 1254 by 1254 region
    * and texture size, so the whole image is mapped into the 18 by 18 icon box.
    */
   private static final ResourceLocation DODGE_ICON = new ResourceLocation("ralriren", "textures/gui/skills/dodge.png");

   /**
    * Static helpers only; never instantiated.
    */
   private AbilityHud() {
   }

   /**
    * Reads uv as four values: p[0] and p[1] are passed as float offsets, p[2] and p[3] as the
    * region size, with the texture's own width and height last, so the icon lands in an s by s box
    * at x, y. The texture location is built anew from the icon's string on each call.
    */
   public static void icon(GuiGraphics gg, SkillDefinitions.Node n, int x, int y, int s) {
      SkillDefinitions.Icon i = n.icon();
      int[] p = i.uv();
      gg.m_280411_(new ResourceLocation(i.texture()), x, y, s, s, (float)p[0], (float)p[1], p[2], p[3], i.width(), i.height());
   }

   /**
    * Tells whether a node's effect is running now, by its active handler. fury and
    * battlefield_control share Fury.active and split on isBattlefield, so at most one of the two
    * lights up. Handlers not listed, such as recall, are never shown as active.
    */
   public static boolean active(Player p, SkillDefinitions.Node n) {
      return switch (n.active().handler()) {
         case "street" -> StreetFight.active(p);
         case "fury" -> Fury.active(p) && !Fury.isBattlefield(p);
         case "battlefield_control" -> Fury.active(p) && Fury.isBattlefield(p);
         case "heal" -> SuitAbilities.healing(p);
         case "disguise" -> Disguise.active(p);
         case "axe" -> CapeAxe.consumed(p);
         case "heavy" -> HeavyHitter.active(p);
         case "shield" -> CapeShield.active(p);
         case "pierce" -> Pierce.active(p);
         case "fighting_spirit" -> FightingSpirit.active(p);
         case "defy_death" -> DefyDeath.active(p);
         case "warhead" -> Warhead.active(p);
         case "grip" -> TightGrip.active(p);
         // Timer-based entries pass a partial tick of 0 because only whether the timer is above
         // zero matters.
         case "life_detect" -> ClientCombatState.cooldown(p, "LifeTicks", 0.0F) > 0.0F;
         case "jump" -> Bonding.data(p).m_128451_("JumpPose") > 0;
         case "blast" -> ClientCombatState.cooldown(p, "BlastPose", 0.0F) > 0.0F;
         case "shock" -> NecroAttacks.charging(p);
         case "ambush" -> ClientCombatState.cooldown(p, "AmbushTicks", 0.0F) > 0.0F;
         // Hostage counts as active while either of its two timers is still running.
         case "hostage" -> ClientCombatState.cooldown(p, "HostageTicks", 0.0F) > 0.0F || ClientCombatState.cooldown(p, "HostageSawTicks", 0.0F) > 0.0F;
         case "flash_step" -> FlashStep.active(p);
         case "shadow_step" -> ClientCombatState.cooldown(p, "ShadowStepVisual", 0.0F) > 0.0F;
         case "darkness_envelopment" -> DarknessEnvelopment.active(p);
         case "shadow_walk" -> ShadowWalk.active(p);
         case "incinerate" -> NecroIncinerate.active(p);
         case "interrogated" -> Interrogated.active(p);
         case "flurry" -> SlashingFlurry.active(p);
         default -> false;
      };
   }

   /**
    * Returns the remaining cooldown in ticks for a node's handler, with pt passed through so the
    * value moves smoothly between ticks. Each handler reads its own key from ClientCombatState.
    * Unknown handlers return 0, so render draws no overlay for them.
    */
   public static float cooldown(Player p, SkillDefinitions.Node n, float pt) {
      if (n.active().handler().equals("defy_death")) {
         return ClientCombatState.cooldown(p, "DefyCooldown", pt);
      } else if (n.active().handler().equals("warhead")) {
         return ClientCombatState.cooldown(p, "WarheadCooldown", pt);
      } else if (n.active().handler().equals("fighting_spirit")) {
         return ClientCombatState.cooldown(p, "SpiritCooldown", pt);
      } else if (n.active().handler().equals("interrogated")) {
         return ClientCombatState.cooldown(p, "InterrogateCooldown", pt);
      } else if (n.active().handler().equals("incinerate")) {
         return ClientCombatState.cooldown(p, "IncinerateCooldown", pt);
      } else if (n.active().handler().equals("darkness_envelopment")) {
         return ClientCombatState.cooldown(p, "DarknessCooldown", pt);
      } else if (n.active().handler().equals("shadow_walk")) {
         return ClientCombatState.cooldown(p, "ShadowWalkCooldown", pt);
      } else if (n.active().handler().equals("shadow_step")) {
         return ClientCombatState.cooldown(p, "ShadowStepCooldown", pt);
      } else if (n.active().handler().equals("hostage")) {
         return ClientCombatState.cooldown(p, "HostageCooldown", pt);
      } else if (n.active().handler().equals("ambush")) {
         return ClientCombatState.cooldown(p, "AmbushCooldown", pt);
      } else if (n.active().handler().equals("recall")) {
         return ClientCombatState.cooldown(p, "RecallCooldown", pt);
      } else if (n.active().handler().equals("street")) {
         return ClientCombatState.cooldown(p, "StreetCooldown", pt);
      } else if (!n.active().handler().equals("fury") && !n.active().handler().equals("battlefield_control")) {
         if (n.active().handler().equals("pierce")) {
            return ClientCombatState.cooldown(p, "PierceCooldown", pt);
         } else if (n.active().handler().equals("life_detect")) {
            return ClientCombatState.cooldown(p, "LifeCooldown", pt);
         } else if (n.active().handler().equals("blast")) {
            return ClientCombatState.cooldown(p, "BlastCooldown", pt);
         } else if (n.active().handler().equals("shock")) {
            return ClientCombatState.cooldown(p, "ShockCooldown", pt);
         } else if (n.active().handler().equals("grip")) {
            return ClientCombatState.cooldown(p, "GripCooldown", pt);
         } else if (n.active().handler().equals("jump")) {
            return ClientCombatState.cooldown(p, "JumpCooldown", pt);
         } else if (n.active().handler().equals("axe") && CapeAxe.phase(p) == 2) {
            return ClientCombatState.cooldown(
               p, CloakKatana.selected(p) ? (KatanaBond.hellforged(p) ? "ForgedKatanaCooldown" : "KatanaDrawCooldown") : (CapeAxe.hellforged(p) ? "HellforgedCooldown" : "AxeHeavyCooldown"), pt
            );
         } else if (n.active().handler().equals("shield")) {
            return ClientCombatState.cooldown(p, "ShieldCooldown", pt);
         } else if (n.active().handler().equals("heavy")) {
            return ClientCombatState.cooldown(p, "HeavyCooldown", pt);
         } else {
            if (n.active().handler().equals("axe")) {
               int phase = CapeAxe.phase(p);
               if (phase == 1 || phase == 3) {
                  // Throw and return phases run on a fixed tick budget since the axe was released
                  int limit = phase == 1 ? CapeAxe.FORM : CapeAxe.RECALL;
                  // Time left is the phase budget minus the axe's stored age minus the partial
                  // time since the last tick. For example, a limit of 30, AxeAge 10 and 0.5 since
                  // gives 19.5. Past the limit, the result is held at 0 rather than going
                  // negative.
                  return Math.max(0.0F, (float)(limit - Bonding.data(p).m_128451_("AxeAge")) - ClientCombatState.since(p, pt));
               }
            }

            // Reached by every handler not matched above and by the axe in phases other than 1 to
            // 3, so those show no cooldown.
            return 0.0F;
         }
      } else {
         return ClientCombatState.cooldown(p, "FuryCooldown", pt);
      }
   }

   /**
    * Builds a slot border from layered spans. The first two reach 2 pixels beyond the box on one
    * axis but are inset 5 on the other, which leaves the corners notched. Then come the w by h
    * body, an inner body inset by 1, a top accent strip in the given color and a bottom strip.
    */
   public static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
      g.m_280509_(x - 2, y + 5, x + w + 2, y + h - 5, -385348850);
      g.m_280509_(x + 5, y - 2, x + w - 5, y + h + 2, -385348850);
      g.m_280509_(x, y, x + w, y + h, -13616067);
      g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, -16184047);
      g.m_280509_(x + 3, y + 2, x + w - 3, y + 3, color);
      g.m_280509_(x + 3, y + h - 3, x + w - 3, y + h - 2, -10215632);

      // Side 0 uses the left edge x and side 1 the right edge x + w - 1. Each gets a top tab in
      // the given color spanning y - 3 to y + 5 and a bottom tab spanning y + h - 5 to y + h + 3.
      for (int side = 0; side < 2; side++) {
         int px = side == 0 ? x : x + w - 1;
         g.m_280509_(px - 2, y - 3, px + 2, y + 5, color);
         g.m_280509_(px - 1, y + h - 5, px + 2, y + h + 3, -9034957);
      }
   }

   /**
    * Places a key label under a slot. Labels up to 34 wide keep scale 1; a 68-wide label gets 0.5.
    * The max with 1 avoids dividing by zero on an empty label. The pose is moved to cx, y before
    * scaling, and the text starts at minus half its width, so its centre lands on cx.
    */
   private static void binding(GuiGraphics g, String key, int cx, int y) {
      Font font = Minecraft.m_91087_().f_91062_;
      float scale = Math.min(1.0F, 34.0F / (float)Math.max(1, font.m_92895_(key)));
      g.m_280168_().m_85836_();
      g.m_280168_().m_252880_((float)cx, (float)y, 0.0F);
      g.m_280168_().m_85841_(scale, scale, 1.0F);
      g.m_280056_(font, key, -font.m_92895_(key) / 2, 0, -2758697, true);
      g.m_280168_().m_85849_();
   }

   /**
    * Does nothing while SuitHud.visible() is false. Scale is the smallest of 1, sw / 440 and sh /
    * 260: 880 by 520 gives 1, and 330 by 195 gives 0.75. The block is anchored at x 12 and y sh -
    * 104 * scale, so it rests on the bottom edge. All coordinates below are in unscaled units.
    */
   public static void render(GuiGraphics g, float pt, int sw, int sh) {
      if (SuitHud.visible()) {
         Minecraft mc = Minecraft.m_91087_();
         LocalPlayer p = mc.f_91074_;
         int mode = SuitModes.current(p);
         float scale = Math.min(1.0F, Math.min((float)sw / 440.0F, (float)sh / 260.0F));
         g.m_280168_().m_85836_();
         g.m_280168_().m_252880_(12.0F, (float)sh - 104.0F * scale, 0.0F);
         g.m_280168_().m_85841_(scale, scale, 1.0F);
         // The header reads BATTLE while engaged, otherwise the mode name. Locale.ROOT keeps the
         // uppercase form the same in any system locale.
         g.m_280056_(
            mc.f_91062_,
            BattleMode.engaged(p) ? "BATTLE" : AbilityLoadouts.modeName(mode).toUpperCase(Locale.ROOT),
            0,
            0,
            -3880516,
            false
         );

         // Slots sit at x 0, 43 and 86. The node comes from the loadout for the current mode and
         // slot index. A null node, whether from an empty slot or an id missing from the player's
         // definitions, draws a plus sign instead.
         for (int i = 0; i < 3; i++) {
            int x = i * 43;
            int y = 15;
            SkillDefinitions.Node n = SkillDefinitions.forPlayer(p).get(AbilityLoadouts.get(p, mode, i));
            double flash = 0.0;
            // The slot flashes when its node is the last one used. Flash falls from 1 to 0 over 12
            // ticks: an age of 3 with pt 0 gives 1 - 3/12 = 0.75. Older uses yield nothing above
            // 0, so every later flash > 0 test skips them.
            if (n != null && n.id().equals(Bonding.data(p).m_128461_("AbilityUsed"))) {
               long age = p.m_9236_().m_46467_() - Bonding.data(p).m_128454_("AbilityUsedAt");
               flash = Mth.m_14008_(1.0 - (double)((float)age + pt) / 12.0, 0.0, 1.0);
            }

            boolean on = n != null && active(p, n);
            // Border priority is a recent flash, then active, then idle.
            int border = flash > 0.0 ? -7733330 : (on ? -11027323 : -7103597);
            frame(g, x, y, 36, 39, border);
            if (n != null) {
               icon(g, n, x + 4, y + 4, 28);
               float cd = cooldown(p, n, pt);
               // The cooldown overlay and the active bar exclude each other, and a running
               // cooldown takes precedence.
               if (cd > 0.0F) {
                  // Full cooldown length, used to scale the overlay
                  float total;
                  // This chain must mirror the one in cooldown. Lengths stored per player are read
                  // through max with 1, so a missing or zero stored duration cannot divide by zero
                  // below.
                  if (n.active().handler().equals("defy_death")) {
                     total = DefyDeath.COOLDOWN;
                  } else if (n.active().handler().equals("warhead")) {
                     total = Warhead.COOLDOWN;
                  } else if (n.active().handler().equals("fighting_spirit")) {
                     total = FightingSpirit.COOLDOWN;
                  } else if (n.active().handler().equals("interrogated")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("InterrogateCooldownDuration"));
                  } else if (n.active().handler().equals("incinerate")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("IncinerateCooldownDuration"));
                  } else if (n.active().handler().equals("darkness_envelopment")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("DarknessCooldownDuration"));
                  } else if (n.active().handler().equals("hostage")) {
                     total = Hostage.COOLDOWN;
                  } else if (n.active().handler().equals("ambush")) {
                     total = Ambush.COOLDOWN;
                  } else if (n.active().handler().equals("shadow_step")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("ShadowStepCooldownDuration"));
                  } else if (n.active().handler().equals("shadow_walk")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("ShadowWalkCooldownDuration"));
                  } else if (n.active().handler().equals("recall")) {
                     total = HellRecall.COOLDOWN;
                  } else if (n.active().handler().equals("street")) {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("StreetCooldownDuration"));
                  } else if (!n.active().handler().equals("fury") && !n.active().handler().equals("battlefield_control")) {
                     if (n.active().handler().equals("pierce")) {
                        total = (float)Math.max(1, Bonding.data(p).m_128451_("PierceCooldownDuration"));
                     } else if (n.active().handler().equals("life_detect")) {
                        total = LifeDetect.COOLDOWN;
                     } else if (n.active().handler().equals("blast")) {
                        total = (float)Math.max(1, Bonding.data(p).m_128451_("BlastCooldownDuration"));
                     } else if (n.active().handler().equals("shock")) {
                        total = (float)Math.max(1, Bonding.data(p).m_128451_("ShockCooldownDuration"));
                     } else if (n.active().handler().equals("jump")) {
                        total = HellJump.COOLDOWN;
                     } else if (n.active().handler().equals("grip")) {
                        // Grip uses a fixed 20-tick length rather than a constant or a stored
                        // duration.
                        total = 20.0F;
                     } else if (n.active().handler().equals("axe") && CapeAxe.phase(p) == 2) {
                        // Same weapon tests as cooldown's phase 2 key. A hellforged katana also
                        // switches length on the KatanaParrySuccess flag, and a plain axe uses 40.
                        total = (float)(
                           CloakKatana.selected(p)
                              ? (
                                 KatanaBond.hellforged(p)
                                    ? (Bonding.data(p).m_128471_("KatanaParrySuccess") ? HellforgedKatana.SUCCESS_COOLDOWN : HellforgedKatana.COOLDOWN)
                                    : CloakKatana.COOLDOWN
                              )
                              : (CapeAxe.hellforged(p) ? HellforgedSlash.COOLDOWN : 40)
                        );
                     } else if (n.active().handler().equals("shield")) {
                        total = CapeShield.COOLDOWN;
                     } else if (n.active().handler().equals("heavy")) {
                        total = HeavyHitter.COOLDOWN;
                     } else {
                        // Only the axe in phase 1 or 3 gets here with a cooldown above 0, matching
                        // the throw and return budgets in cooldown.
                        total = CapeAxe.phase(p) == 1 ? CapeAxe.FORM : CapeAxe.RECALL;
                     }
                  } else {
                     total = (float)Math.max(1, Bonding.data(p).m_128451_("FuryCooldownDuration"));
                  }

                  // For example, cd 30 of total 60 gives 0.5, so top is y + 4 + 14 and the shade
                  // covers the upper half of the 28-pixel icon. The shade shrinks toward the top
                  // as the cooldown runs out, and the one-pixel strip at top - 1 marks its edge.
                  float remaining = Mth.m_14036_(cd / total, 0.0F, 1.0F);
                  int top = y + 4 + (int)Math.ceil(28.0F * remaining);
                  g.m_280509_(x + 4, y + 4, x + 32, top, -855110893);
                  g.m_280509_(x + 4, top - 1, x + 32, top, -1869445);
                  // There are 20 ticks per second and the value is rounded up, so 30 ticks shows 2
                  // and 1 tick shows 1, never 0 while the cooldown is running.
                  String seconds = (int)Math.ceil((double)(cd / 20.0F)) + "";
                  g.m_280056_(mc.f_91062_, seconds, x + 18 - mc.f_91062_.m_92895_(seconds) / 2, y + 14, -1118516, true);
               } else if (on) {
                  // Fill for an active effect. Interrogated counts its model age against
                  // Interrogated.TOTAL. Street, shield and heavy divide their remaining ticks by
                  // their duration, so the bar empties as they run. Every other active handler
                  // shows a full bar.
                  float amount;
                  if (n.active().handler().equals("interrogated")) {
                     amount = Mth.m_14036_(1.0F - SpawnSuitModel.interrogationAge(p, pt) / Interrogated.TOTAL, 0.0F, 1.0F);
                  } else if (n.active().handler().equals("street")) {
                     amount = ClientCombatState.cooldown(p, "StreetTicks", pt)
                        / (float)Math.max(1, Bonding.data(p).m_128451_("StreetDuration"));
                  } else if (n.active().handler().equals("shield")) {
                     amount = ClientCombatState.cooldown(p, "ShieldTicks", pt) / CapeShield.DURATION;
                  } else {
                     amount = n.active().handler().equals("heavy") ? ClientCombatState.cooldown(p, "HeavyTicks", pt) / HeavyHitter.DURATION : 1.0F;
                  }

                  // The bar sits under the icon from y + 33 to y + 35; an amount of 0.5 fills 14
                  // of its 28 pixels.
                  g.m_280509_(x + 4, y + 33, x + 4 + (int)(28.0F * amount), y + 35, -11540579);
               }

               // While shock is charging, the fill is 1 minus remaining charge over duration, so
               // it grows as the charge counts down. It is drawn after any active bar and in the
               // same place.
               if (n.active().handler().equals("shock") && NecroAttacks.charging(p)) {
                  float amount = 1.0F
                     - ClientCombatState.cooldown(p, "ShockCharge", pt)
                        / (float)Math.max(1, Bonding.data(p).m_128451_("ShockChargeDuration"));
                  g.m_280509_(x + 4, y + 33, x + 4 + (int)(28.0F * Mth.m_14036_(amount, 0.0F, 1.0F)), y + 35, -6357113);
               }

               // Fury fills its bar over Fury.OPENING ticks, then stays full.
               if ((n.active().handler().equals("fury") || n.active().handler().equals("battlefield_control")) && on) {
                  float ticks = FuryVisuals.age(p, pt);
                  int progress = (int)(28.0F * (ticks < Fury.OPENING ? ticks / Fury.OPENING : 1.0F));
                  g.m_280509_(x + 4, y + 33, x + 32, y + 35, -15451354);
                  g.m_280509_(x + 4, y + 33, x + 4 + progress, y + 35, -7667795);
                  if (ticks >= Fury.OPENING) {
                     // Moving marker once the build-up is complete
                     int off = (int)((ticks % 20.0F) / 20.0F * 24.0F);
                     g.m_280509_(x + 4 + off, y + 33, x + 8 + off, y + 35, -1);
                  }
               }

               // Chosen by node id rather than handler. Age is measured from IncinerateAt in world
               // time plus pt. The label reads CHG until NecroIncinerate.CHARGE ticks have passed,
               // then BEAM, and the bar fills over the same span.
               if (n.id().equals("ralriren:necro_incinerate") && NecroIncinerate.active(p)) {
                  float age = (float)(p.m_9236_().m_46467_() - Bonding.data(p).m_128454_("IncinerateAt")) + pt;
                  g.m_280509_(x + 4, y + 33, x + 32, y + 36, -15257567);
                  g.m_280509_(x + 4, y + 33, x + 4 + (int)(28.0F * Mth.m_14036_(age / NecroIncinerate.CHARGE, 0.0F, 1.0F)), y + 36, -5570711);
                  g.m_280056_(mc.f_91062_, age < NecroIncinerate.CHARGE ? "CHG" : "BEAM", x + 5, y + 24, -2097237, true);
               }

               // Only the node that AbilityCharge is currently charging gets this bar.
               if (AbilityCharge.id(p).equals(n.id())) {
                  float amount = AbilityCharge.fraction(p, pt);
                  g.m_280509_(x + 4, y + 33, x + 32, y + 36, -15257567);
                  g.m_280509_(x + 4, y + 33, x + 4 + (int)(28.0F * amount), y + 36, -5570711);
                  if (amount >= 1.0F) {
                     // The pulse value times 100 goes into the top byte above the fixed color, so
                     // the tint's alpha swings with the player's tick count.
                     float pulse = 0.35F + 0.15F * Mth.m_14031_(((float)p.f_19797_ + pt) * 0.6F);
                     g.m_280509_(x + 4, y + 4, x + 32, y + 32, ((int)(pulse * 100.0F) << 24) | 8650562);
                     g.m_280056_(mc.f_91062_, "READY", x + 4, y + 24, -1376330, true);
                  }
               }

               if (flash > 0.0) {
                  // Flash sets the tint's top byte: a flash of 0.75 gives 90, fading to 0 at 12
                  // ticks.
                  g.m_280509_(x + 4, y + 4, x + 32, y + 32, ((int)(flash * 120.0) << 24) | 5832581);
               }
            } else {
               g.m_280056_(mc.f_91062_, "+", x + 15, y + 13, -11377828, false);
            }

            // The key name of this slot's binding is passed to the font with a width of 38, then
            // centred on x + 18, the midpoint of the 36-wide frame.
            String k = ClientRegistration.SLOTS[i].m_90863_().getString();
            k = mc.f_91062_.m_92834_(k, 38);
            g.m_280056_(mc.f_91062_, k, x + 18 - mc.f_91062_.m_92895_(k) / 2, y + 44, -2106677, true);
         }

         int dx = 143;
         int dy = 19;
         // && binds before ||, so the ultimate shows while Hellbreaker runs, or in battle mode
         // once hellbreaker is unlocked. While it shows, the dodge cooldown is treated as 0.
         boolean ultimate = Hellbreaker.active(p) || BattleMode.active(p) && SkillProgress.has(p, "hellbreaker");
         float rollCd = ultimate ? 0.0F : ClientCombatState.cooldown(p, "DodgeCooldown", pt);
         float iframes = ClientCombatState.cooldown(p, "DodgeTicks", pt);
         // Ultimate borders come first and split running from ready. Otherwise the border shows
         // invulnerability ticks, then cooldown, then idle.
         int border = ultimate ? (Hellbreaker.active(p) ? -2293840 : -6824087) : (iframes > 0.0F ? -5898315 : (rollCd > 0.0F ? -9141381 : -7882852));
         frame(g, dx, dy, 27, 31, border);
         SkillDefinitions.Node hellbreaker = SkillDefinitions.forPlayer(p).get("ralriren:hellbreaker");
         // If no hellbreaker node is defined, the dodge icon is drawn even in ultimate state.
         if (ultimate && hellbreaker != null) {
            icon(g, hellbreaker, dx + 4, dy + 4, 18);
         } else {
            g.m_280411_(DODGE_ICON, dx + 4, dy + 4, 18, 18, 0.0F, 0.0F, 1254, 1254, 1254, 1254);
         }

         if (ultimate) {
            if (Hellbreaker.active(p)) {
               // The bar grows with the ultimate's age over Hellbreaker.DURATION.
               float amount = Mth.m_14036_(Hellbreaker.age(p, pt) / Hellbreaker.DURATION, 0.0F, 1.0F);
               g.m_280509_(dx + 4, dy + 25, dx + 4 + (int)(18.0F * amount), dy + 27, -3866761);
            } else {
               // ULT marks the ultimate as available but not yet running.
               g.m_280056_(mc.f_91062_, "ULT", dx + 5, dy + 24, -3539047, true);
            }
         } else {
            if (rollCd > 0.0F) {
               // This uses the same shade as the slot overlay, but over an 18-pixel icon and
               // scaled by SuitDodge.COOLDOWN.
               int top = dy + 4 + (int)Math.ceil(18.0F * Mth.m_14036_(rollCd / SuitDodge.COOLDOWN, 0.0F, 1.0F));
               g.m_280509_(dx + 4, dy + 4, dx + 22, top, -586675437);
               g.m_280509_(dx + 4, top - 1, dx + 22, top, -2132101);
               String seconds = (int)Math.ceil((double)(rollCd / 20.0F)) + "";
               g.m_280056_(mc.f_91062_, seconds, dx + 13 - mc.f_91062_.m_92895_(seconds) / 2, dy + 10, -1118516, true);
            }

            if (iframes > 0.0F) {
               // The invulnerability bar empties as the remaining dodge ticks run down against
               // SuitDodge.DURATION.
               g.m_280509_(dx + 4, dy + 25, dx + 4 + (int)(18.0F * Mth.m_14036_(iframes / SuitDodge.DURATION, 0.0F, 1.0F)), dy + 27, -5898315);
            }
         }

         binding(g, ClientRegistration.DODGE.m_90863_().getString(), dx + 13, dy + 35);
         // The parry slot at 180, 19 is drawn only once chain_parry is unlocked.
         if (SkillProgress.has(p, "chain_parry")) {
            int qx = 180;
            int qy = 19;
            float parryCd = ClientCombatState.cooldown(p, "ParryCooldown", pt);
            float window = ClientCombatState.cooldown(p, "ParryWindow", pt);
            // The success tint needs both the ParrySuccess flag and a running ParryVisual timer,
            // so a stale flag alone shows nothing.
            boolean parried = Bonding.data(p).m_128471_("ParrySuccess")
               && ClientCombatState.cooldown(p, "ParryVisual", pt) > 0.0F;
            frame(g, qx, qy, 27, 31, parried ? -9044054 : (window > 0.0F ? -2953790 : -9138301));
            SkillDefinitions.Node parry = SkillDefinitions.forPlayer(p).get("ralriren:superhuman_reflexives");
            if (parry != null) {
               icon(g, parry, qx + 4, qy + 4, 18);
            }

            if (parryCd > 0.0F) {
               // The shade is scaled by ChainParry.missDuration for this player rather than by a
               // fixed constant.
               int top = qy + 4
                  + (int)Math.ceil(18.0F * Mth.m_14036_(parryCd / (float)ChainParry.missDuration(p), 0.0F, 1.0F));
               g.m_280509_(qx + 4, qy + 4, qx + 22, top, -586675437);
               g.m_280509_(qx + 4, top - 1, qx + 22, top, -2132101);
            }

            if (window > 0.0F) {
               // The window bar empties as the parry window runs down against ChainParry.WINDOW.
               g.m_280509_(qx + 4, qy + 25, qx + 4 + (int)(18.0F * window / ChainParry.WINDOW), qy + 27, -5898315);
            }

            if (parried) {
               g.m_280509_(qx + 4, qy + 4, qx + 22, qy + 22, 1616445317);
            }

            // The parry slot is labelled with the SUMMON binding.
            binding(g, ClientRegistration.SUMMON.m_90863_().getString(), qx + 13, qy + 35);
         }

         // The status line sits 13 units above the header and is drawn only when a transformation
         // is selected; an empty id means none. The name is left blank if the id has no node.
         String transform = Transformations.selected(p);
         if (!transform.isEmpty()) {
            SkillDefinitions.Node tn = SkillDefinitions.forPlayer(p).get(transform);
            String name = tn == null ? "" : tn.name();
            float cooldown = ClientCombatState.cooldown(p, "CocoonCooldown", pt);
            // The timer takes the first case that holds. Suit off with a humanity cooldown shows
            // seconds left. An active cocoon shows SEALED and its seconds. An equipped cocoon on
            // cooldown shows seconds. Otherwise it shows the BATTLE key's name.
            String timer = transform.equals("ralriren:suit_off") && ClientCombatState.cooldown(p, "HumanityCooldown", pt) > 0.0F
               ? (int)Math.ceil((double)(ClientCombatState.cooldown(p, "HumanityCooldown", pt) / 20.0F)) + "s"
               : (
                  Cocoon.active(p)
                     ? "SEALED " + (int)Math.ceil((double)(ClientCombatState.cooldown(p, "CocoonTicks", pt) / 20.0F)) + "s"
                     : (Cocoon.equipped(p) && cooldown > 0.0F ? (int)Math.ceil((double)(cooldown / 20.0F)) + "s" : ClientRegistration.BATTLE.m_90863_().getString())
               );
            g.m_280056_(mc.f_91062_, name + "  " + timer, 0, -13, Cocoon.active(p) ? -10098791 : -5851734, true);
         }

         // The hint is drawn at 126 minus its width, so it always ends at x 126 whatever the key
         // name's length.
         String open = ClientRegistration.ORGANIZER.m_90863_().getString() + "  LOADOUT";
         g.m_280056_(mc.f_91062_, open, 126 - mc.f_91062_.m_92895_(open), 0, -8018542, false);
         // Balances the pose call made before the translate and scale at the top of render.
         g.m_280168_().m_85849_();
      }
   }
}
