/*
 * Drives subclass choices through the same request the skill tree sends, then advances the host
 * tick by tick and reads the bond data to check the change timer, the pending subclass, loadouts
 * and which abilities fire. Setup leaves the player bonded with the spawn, knight and ninja
 * subclass nodes learned, so `choose` calls for those two are accepted unless a test says
 * otherwise.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.common.Bonding;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.SkillProgress;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The subclass rules: the 100-tick change, one subclass at a time, abilities only for the subclass worn.
class RulesSubclassTest extends SubclassHostTest {
   @BeforeEach
   void knight() {
      bonded();
      learn("spawn", "knight_subclass", "ninja_subclass");
   }

   private String equipped() {
      return bond().m_128469_("Subclasses").m_128461_("Equipped");
   }

   @Test
   void changeTakesHundredTicksAndHoldsEverythingElse() {
      learn("hell_recall");
      choose("knight");
      assertEquals("", equipped());
      // `choose` already ticked 3 times after the request, so about 98 of the 100 ticks remain;
      // the delta of 2 accepts 96 to 100.
      assertEquals(98, bond().m_128451_("SubclassRemaining"), 2);
      equip("hell_recall", 0);
      // While the change runs, equipping is held back and the loadout slot stays empty.
      assertEquals("", bond().m_128469_("AbilityLoadouts").m_128461_("0:0"));
      // A second choice during the change is ignored: knight stays pending and nothing is equipped
      // after 3 + 80 ticks.
      choose("ninja");
      host.tick(80);
      assertEquals("", equipped());
      assertEquals("ralriren:knight_subclass", bond().m_128461_("SubclassPending"));
      // 3 + 80 + 20 = 103 ticks since the first choice, past the 100-tick change.
      host.tick(20);
      assertEquals("ralriren:knight_subclass", equipped());
      assertEquals("ralriren:knight_subclass", Bonding.data(host.localPlayer).m_128469_("Subclasses").m_128461_("Equipped"));
   }

   @Test
   void dyingMidChangeCompletesIt() {
      choose("knight");
      // Lethal damage in the middle of the change; one tick later it has completed with no ticks
      // remaining.
      player.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
      host.tick();
      assertEquals("ralriren:knight_subclass", equipped());
      assertEquals(0, bond().m_128451_("SubclassRemaining"));
   }

   @Test
   void exclusiveSkillsNeedTheirSubclassWorn() {
      learn("shadow_walk");
      assertTrue(actionBar().contains("Unlock the parent subclass first"), actionBar());
      assertEquals(1, SkillProgress.rank(player, "shadow_step"));
      choose("knight");
      host.tick(100);
      learn("fighting_spirit");
      equip("fighting_spirit", 1);
      equip("shadow_step", 0);
      // `shadow_step` belongs to the ninja, so it cannot go into the knight's loadout and slot 0:0
      // stays empty.
      assertEquals("", bond().m_128469_("Subclasses").m_128469_("Loadouts").m_128469_("ralriren:knight_subclass").m_128461_("0:0"));
      choose("ninja");
      host.tick(100);
      assertEquals("ralriren:ninja_subclass", equipped());
      bond().m_128405_("Necroplasm", 30);
      slot(1, 1);
      // Under the ninja the slot 1 press leaves `SpiritCooldown` at 0, so `fighting_spirit`,
      // equipped under the knight, did not run.
      assertEquals(0, bond().m_128451_("SpiritCooldown"));
      host.tick(3);
      choose("knight");
      host.tick(100);
      slot(1, 1);
      // Back under the knight the same press lifts Necroplasm from 30 to 100, so the knight's
      // loadout kept `fighting_spirit`.
      assertEquals(100, bond().m_128451_("Necroplasm"));
   }

   @Test
   void equipRefusesStaleRevisionsAndUnownedSubclasses() {
      SkillNetwork.request(12, "ralriren:knight_subclass", 0, "stale");
      host.tick(3);
      choose("shadow");
      // Neither the stale-revision request nor the choice of the unowned shadow subclass started a
      // change.
      assertEquals(0, bond().m_128451_("SubclassRemaining"));
      subclass("ninja");
      // An empty name sends an empty id; with no subclass worn, nothing ends up equipped even
      // after 100 ticks.
      choose("");
      host.tick(100);
      assertEquals("", equipped());
   }
}
