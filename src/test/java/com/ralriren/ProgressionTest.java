package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.AbilityScreen;
import com.ralriren.client.ProgressionScreen;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpawnTokens;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

// J12-J16: skills, loadouts and progression.
class ProgressionTest extends HostTest {
   // Clicks the open screen's widget whose label, as the screen last drew it, starts so, as a mouse click on it does.
   static void click(String label) {
      host.frame();
      for (GuiEventListener w : host.minecraft.f_91080_.m_6702_())
         if (w instanceof AbstractWidget b && b.m_6035_().getString().startsWith(label)) {
            assertTrue(host.minecraft.f_91080_.m_6375_(b.m_252754_() + 1, b.m_252907_() + 1, 0), label + " is disabled");
            host.tick(4);
            return;
         }
      throw new AssertionError("No button " + label);
   }

   // Clicks a point of a scaled panel screen (w x h units centred in the window), as the loadout and cosmetic screens map it.
   static void panel(int w, int h, int x, int y) {
      int sw = host.minecraft.f_91080_.f_96543_, sh = host.minecraft.f_91080_.f_96544_;
      float scale = Math.min(1F, Math.min((sw - 12F) / w, (sh - 12F) / h));
      int ox = (int) ((sw - w * scale) / 2F), oy = (int) ((sh - h * scale) / 2F);
      host.minecraft.f_91080_.m_6375_(ox + (x + 0.5D) * scale, oy + (y + 0.5D) * scale, 0);
      host.tick(4);
   }

   static SkillTreeScreen tree() {
      return (SkillTreeScreen) host.minecraft.f_91080_;
   }

   // J12 the catalogue loads from data/ralriren/skills and reaches the client on join.
   @Test
   void catalogueLoadsAndSyncs() {
      assertTrue(SkillDefinitions.nodes().size() >= 54, "" + SkillDefinitions.nodes().size());
      assertEquals(SkillDefinitions.nodes().keySet(), SkillDefinitions.forPlayer(host.localPlayer).keySet());
      assertEquals(SkillDefinitions.revision(), SkillTreeScreen.revision());
      assertEquals("Unarmed Initiate", SkillDefinitions.forPlayer(host.localPlayer).get("ralriren:default").name());
   }

   // J13 skill tree: buy with levels (shown blocked without) and transformations with redeemed tokens, equip one, choose the ninja subclass.
   @Test
   void skillTreeBuysEquipsAndChangesSubclass() {
      bonded();
      redeem(4);
      host.press("skills", 1);
      host.tick(4);
      tree().selectNode("ralriren:spawn");
      assertTrue(String.join(" ", host.frame().strings()).contains("Need 1 levels"));
      assertThrows(AssertionError.class, () -> click("Learn"));
      player.m_6749_(10);
      host.tick();
      click("Learn");
      assertEquals(1, SkillProgress.rank(player, "ralriren:spawn"));
      assertEquals(9, player.f_36078_);
      for (String id : new String[] {"ralriren:battle_mode", "ralriren:cocoon"}) {
         tree().selectNode(id);
         click("Learn");
      }
      assertEquals("ralriren:battle_mode", SkillProgress.slot(player, "transformation"));
      click("Equip transformation");
      assertEquals("ralriren:cocoon", SkillProgress.slot(player, "transformation"));
      tree().selectNode(Subclasses.NINJA);
      click("Open subclass page");
      click("Learn");
      click("Equip subclass");
      assertTrue(Subclasses.changing(player));
      host.tick(110);
      assertEquals(Subclasses.NINJA, Subclasses.equipped(player));
      assertEquals(6, player.f_36078_);
      assertEquals(0, SpawnTokens.balance(player));
   }

   // J14 loadout screen: assign an ability to a mode's socket, then clear it; K there switches to the skill tree.
   @Test
   void loadoutScreenAssignsAndClears() {
      bonded();
      learn("spawn", "default", "heal", "life_detect");
      host.press("organizer", 1);
      host.tick(4);
      assertInstanceOf(AbilityScreen.class, host.minecraft.f_91080_);
      assertEquals("ralriren:life_detect", AbilityLoadouts.get(player, 0, 1));
      panel(440, 300, 200, 100);
      panel(440, 300, 30, 190);
      assertEquals("ralriren:heal", AbilityLoadouts.get(player, 0, 1));
      assertEquals("ralriren:life_detect", AbilityLoadouts.get(player, 0, 2));
      panel(440, 300, 350, 160);
      assertEquals("", AbilityLoadouts.get(player, 0, 1));
      host.press("skills", 1);
      assertInstanceOf(SkillTreeScreen.class, host.minecraft.f_91080_);
   }

   // J15 passives: attribute modifiers while bonded, restores on kills.
   @Test
   void passiveSkillEffects() {
      bonded();
      learn("spawn", "default", "iron_body", "life_detect", "necro_capacity", "soul_harvest");
      assertEquals(26.0D, player.m_21233_(), 0.001D);
      assertEquals(10.0D, player.m_21051_(Attributes.f_22284_).m_22135_(), 0.001D);
      player.m_21153_(10.0F);
      Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
      zombie.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 1.2D);
      player.m_9236_().m_7967_(zombie);
      int before = bond().m_128451_("Necroplasm");
      zombie.m_21153_(0.5F);
      host.attack(zombie);
      host.tick(20);
      assertTrue(!zombie.m_6084_());
      assertEquals(11.0F, player.m_21223_(), 0.001F);
      assertTrue(bond().m_128451_("Necroplasm") >= before + 7, before + " -> " + bond().m_128451_("Necroplasm"));
   }

   private boolean earned(String id) {
      return player.getPersistentData().m_128469_("ralriren_progress").m_128469_("Earned").m_128471_(id);
   }

   // J16 milestones: the first purchase earns "awakening" and a toast arrives; Unarmed Initiate paid with a token in the tree and
   // a Regular skill used earn "regular"; the roadmap shows earned and locked rows.
   @Test
   void milestonesToastAndRoadmap() {
      bonded();
      learn("spawn");
      host.tick(5);
      assertTrue(earned("awakening"));
      assertTrue(host.minecraft.m_91300_().toasts().iterator().hasNext());
      redeem(1);
      host.press("skills", 1);
      host.tick(4);
      tree().selectNode("ralriren:default");
      click("Learn");
      tree().selectNode("ralriren:life_detect");
      click("Learn");
      click("Close");
      assertEquals(0, SpawnTokens.balance(player));
      assertFalse(earned("regular"));
      host.press("slot_x", 1);
      host.tick(4);
      assertTrue(earned("regular"));
      host.press("skills", 1);
      host.tick(4);
      click("Roadmap");
      assertInstanceOf(ProgressionScreen.class, host.minecraft.f_91080_);
      host.tick(12);
      var frame = host.frame();
      assertTrue(frame.strings().contains("EARNED") && frame.strings().contains("LOCKED"), frame.strings().toString());
      assertTrue(frame.strings().stream().anyMatch(s -> s.equals("2 / 19 milestones")), frame.strings().toString());
   }
}
