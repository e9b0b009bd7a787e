/*
 * Drives a hosted game through the bond's lifecycle and checks it through the bond compound's
 * fields, chat and action-bar text, and player attributes. Incubation is started by the suit item
 * or a command, while bonded() goes straight to an active bond. The tick counts are exact, because
 * several assertions check a state one tick before or after it changes.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.common.Bonding;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// J05-J11: the bond and the suit.
class BondTest extends HostTest {
   // J05 using the Hellspawn Suit item starts incubation; a second suit is refused.
   @Test
   void suitItemBeginsIncubation() {
      host.command("spawnproof suit");
      host.use();
      host.tick();
      assertEquals(Bonding.INCUBATING, bond().m_128451_("Phase"));
      assertTrue(chat().contains("begins to incubate"), chat());
      assertTrue(player.m_21023_(RalriRen.INCUBATION.get()));
      assertEquals(0, player.m_150109_().m_18947_(RalriRen.HELLSPAWN_SUIT.get()));
      // The second suit is used while the first incubates. It is refused and stays in the
      // inventory, while the first was consumed, as the zero count above shows.
      host.command("spawnproof suit");
      host.use();
      host.tick();
      assertTrue(actionBar().contains("already carry a suit"), actionBar());
      assertEquals(1, player.m_150109_().m_18947_(RalriRen.HELLSPAWN_SUIT.get()));
   }

   // J06 incubation: debuffs, health held at 10, milestones, READY; J07 summon forms the suit, "reborn".
   @Test
   void incubationThenSummon() {
      host.command("spawnproof bond begin");
      // This is the same call the ability tests use to bring food below 18, so eating below can be
      // seen to raise the food level.
      player.m_36399_(40.0F);
      host.tick(1200);
      assertEquals(10.0D, player.m_21233_(), 0.001D);
      assertTrue(player.m_21023_(MobEffects.f_19597_) || player.m_21023_(MobEffects.f_19612_));
      assertEquals(1, bond().m_128451_("Debuffs"));
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42583_, 2));
      int food = player.m_36324_().m_38702_();
      host.use(32);
      assertEquals(1, player.m_21205_().m_41613_());
      assertTrue(player.m_36324_().m_38702_() > food);
      // 1532 is 300 more than the 1232 ticks elapsed so far: 1200 ticked plus 32 spent eating.
      assertEquals(1532, bond().m_128451_("Progress"));
      // Brings progress to 12000, where the first milestone and the incubation music are checked.
      host.tick(12000 - 1532);
      assertEquals(1, bond().m_128451_("Milestones"));
      assertTrue(bond().m_128471_("IncubationMusic"));
      host.press("summon", 1);
      host.tick(2);
      assertEquals(Bonding.INCUBATING, bond().m_128451_("Phase"));
      assertEquals("The suit is still incubating.", host.localPlayer.actionBarMessages.get(0).getString());
      // Progress was 12000, and the two summon ticks took it to 12002. This brings it to 35999,
      // one short of 36000, so the single tick after it must flip the phase to READY.
      host.tick(36000 - 12002 - 1);
      assertEquals(Bonding.INCUBATING, bond().m_128451_("Phase"));
      host.tick();
      assertEquals(Bonding.READY, bond().m_128451_("Phase"));
      assertTrue(chat().contains("Incubation is complete"), chat());
      // Health was held at 10 during incubation and is restored to 20 once it completes.
      assertEquals(20.0D, player.m_21233_(), 0.001D);
      host.press("summon", 1);
      host.tick(120);
      assertEquals(Bonding.ACTIVE, bond().m_128451_("Phase"));
      assertTrue(chat().contains("bonded with you"), chat());
      // An active bond gives 8 armour; the same value is checked again after respawn, travel and
      // login.
      assertEquals(8.0D, player.m_21051_(Attributes.f_22284_).m_22135_(), 0.001D);
      assertEquals(Bonding.ACTIVE, host.localPlayer.getPersistentData().m_128469_("ralriren_bond").m_128451_("Phase"));
      assertTrue(player.getPersistentData().m_128469_("ralriren_progress").m_128469_("Earned").m_128471_("reborn"));
   }

   // J08 the bond survives death, respawn and a dimension change, on the server and the client.
   @Test
   void bondSurvivesDeathAndTravel() {
      bonded();
      player.m_6469_(player.m_269291_().m_287172_(), 1000.0F);
      assertFalse(player.m_6084_());
      // Respawn gives a new player object, so the field is replaced before bond() and the
      // attribute checks read it again.
      player = host.respawn();
      host.tick();
      assertEquals(Bonding.ACTIVE, bond().m_128451_("Phase"));
      assertEquals(8.0D, player.m_21051_(Attributes.f_22284_).m_22135_(), 0.001D);
      assertEquals(Bonding.ACTIVE, host.localPlayer.getPersistentData().m_128469_("ralriren_bond").m_128451_("Phase"));
      player.m_8999_(host.nether, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
      // The two ticks let the dimension change and the bond data reach the client before it is
      // read there.
      host.tick(2);
      assertEquals(host.nether, player.m_9236_());
      assertEquals(Bonding.ACTIVE, host.localPlayer.getPersistentData().m_128469_("ralriren_bond").m_128451_("Phase"));
      assertEquals(8.0D, player.m_21051_(Attributes.f_22284_).m_22135_(), 0.001D);
   }

   // J09 mode key: refused with nothing unlocked, then Default -> Cloak -> Chains -> Default.
   @Test
   void modeKeyCycles() {
      bonded();
      host.press("mode", 1);
      host.tick(2);
      assertTrue(actionBar().contains("Unlock a mode"), actionBar());
      learn("spawn", "cloak", "hell_chains");
      // The bond starts in mode 0, so three presses must walk 1, then 2, then wrap back to 0.
      int[] expected = {1, 2, 0};
      for (int mode : expected) {
         host.press("mode", 1);
         host.tick(4);
         assertEquals(mode, bond().m_128451_("Mode"));
      }
   }

   // J10 necroplasm: the pool maximum grows with necro_capacity, and a full food bar refills it.
   @Test
   void necroplasmPoolAndRegeneration() {
      bonded();
      learn("spawn", "default", "life_detect", "necro_capacity");
      int start = bond().m_128451_("Necroplasm");
      host.tick(100);
      host.command("spawnproof status");
      // 150 is the maximum once necro_capacity is learned. The printed amount must match the
      // stored field at the moment of the status command.
      assertTrue(chat().contains("Necroplasm: " + bond().m_128451_("Necroplasm") + "/150"), chat());
      assertTrue(bond().m_128451_("Necroplasm") > start, start + " -> " + bond().m_128451_("Necroplasm"));
   }

   // J11 suit evolution once default, cloak and hell_chains are learned at phase 4.
   @Test
   void suitEvolves() {
      bonded();
      learn("spawn", "default", "cloak");
      assertFalse(bond().m_128471_("EvolutionUnlocked"));
      // Evolution unlocks only when hell_chains, the last of the three, is learned, and it starts
      // at once. Sixty ticks must be enough for it to finish.
      learn("hell_chains");
      assertTrue(bond().m_128471_("EvolutionUnlocked"));
      assertTrue(bond().m_128471_("EvolutionStarted"));
      host.tick(60);
      assertEquals(0, bond().m_128451_("EvolutionRemaining"));
   }
}
