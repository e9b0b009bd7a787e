/*
 * Gives a bonded player the shadow subclass (learned, chosen and waited out in setup), then equips
 * one ability at a time and fires it with a slot key. Each test spawns zombies at offsets from the
 * player and checks their health, the bond's counters and cooldowns, the client's synced copy of
 * the data and the rendered frame.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.common.Bonding;
import com.ralriren.common.ShadowWalk;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J32, J35, J36: the shadow's slot abilities.
class ShadowAbilityTest extends SubclassHostTest {
   @BeforeEach
   void shadow() {
      bonded();
      learn("spawn");
      subclass("shadow");
   }

   // J32 incinerate: held, the beam burns the zombie ahead and the client receives the firing phase.
   @Test
   void incinerateBeamBurnsAlongItsLength() {
      learn("necro_incinerate");
      equip("necro_incinerate", 2);
      // The zombie at dz 8 lies in the beam's path and the one at dx 6 does not; only the first
      // may lose health.
      Zombie ahead = mob(EntityType.f_20501_, 0, 8), aside = mob(EntityType.f_20501_, 6, 0);
      // Holding the key for 50 ticks; by tick 30 the client's copy already shows firing phase 2.
      host.press("slot_c", 50);
      host.tick(30);
      assertEquals(2, Bonding.data(host.localPlayer).m_128451_("IncineratePhase"));
      host.tick(25);
      // By tick 55 the beam has taken more than 12 health from the zombie ahead.
      assertTrue(ahead.m_21223_() < ahead.m_21233_() - 12, "health " + ahead.m_21223_());
      assertEquals(aside.m_21233_(), aside.m_21223_());
      // At tick 60, with the key long released, the phase is back to 0 and a cooldown has started.
      host.tick(5);
      assertEquals(0, bond().m_128451_("IncineratePhase"));
      assertTrue(bond().m_128451_("IncinerateCooldown") > 0);
   }

   // J35 shadow_walk: 300 ticks unseen, faster and untouchable, then a cooldown.
   @Test
   void shadowWalkIsUntouchable() {
      learn("shadow_walk");
      equip("shadow_walk", 1);
      Zombie zombie = mob(EntityType.f_20501_, 0, 1);
      // Vertex count with the player visible; fewer vertices after activation shows the player is
      // no longer drawn.
      int seen = host.frame().vertexCount();
      slot(1, 1);
      host.tick(2);
      assertTrue(host.frame().vertexCount() < seen, seen + " vertices");
      assertNotNull(player.m_21051_(Attributes.f_22279_).m_22111_(ShadowWalk.SPEED_ID));
      float health = player.m_21223_();
      // A 5-point mob attack from the zombie leaves the player's health unchanged while the walk
      // lasts.
      player.m_6469_(player.m_269291_().m_269333_(zombie), 5.0F);
      assertEquals(health, player.m_21223_());
      // 300 ticks after activation the walk ends: counter cleared, speed modifier removed,
      // cooldown started.
      host.tick(300);
      assertEquals(0, bond().m_128451_("ShadowWalkTicks"));
      assertNull(player.m_21051_(Attributes.f_22279_).m_22111_(ShadowWalk.SPEED_ID));
      assertTrue(bond().m_128451_("ShadowWalkCooldown") > 0);
   }

   // J36 darkness_envelopment: toggled on for 10 necroplasm, the player's hits deal 2 more; toggled off.
   @Test
   void darknessEnvelopmentStrengthensHits() {
      learn("darkness_envelopment");
      equip("darkness_envelopment", 0);
      Zombie zombie = mob(EntityType.f_20501_, 0, 2);
      slot(0, 1);
      assertTrue(bond().m_128471_("DarknessActive"));
      // 100 minus the 10 spent on the toggle gives 90, with a delta of 1.
      assertEquals(90, bond().m_128451_("Necroplasm"), 1);
      float health = zombie.m_21223_();
      zombie.m_6469_(player.m_269291_().m_269075_(player), 3.0F);
      // A 3-point hit by the player removes 5 health: the base 3 plus the 2 this ability adds.
      assertEquals(health - 5.0F, zombie.m_21223_(), 0.01F);
      host.tick(3);
      // A second press toggles the ability off.
      slot(0, 1);
      assertFalse(bond().m_128471_("DarknessActive"));
   }
}
