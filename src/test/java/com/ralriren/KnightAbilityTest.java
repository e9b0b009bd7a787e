package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

// J31, J40, J41: the knight's slot abilities, and Fury in the Chains mode.
class KnightAbilityTest extends SubclassHostTest {
   private void knight(String skill, int slot) {
      bonded();
      learn("spawn");
      subclass("knight");
      learn(skill);
      equip(skill, slot);
   }

   // J31 fury: held in the Chains mode, it snares and hits the mobs in the cone ahead.
   @Test
   void furyHeldHitsTheCone() {
      bonded();
      learn("spawn", "hell_chains", "slashing_flurry", "fury");
      host.press("mode", 1);
      host.tick(3);
      assertEquals(2, bond().m_128451_("Mode"));
      equip("fury", 2);
      Zombie ahead = mob(EntityType.f_20501_, 0, 3), behind = mob(EntityType.f_20501_, 0, -3);
      slot(2, 80);
      host.tick(5);
      assertTrue(ahead.m_21223_() < ahead.m_21233_() - 14, "health " + ahead.m_21223_());
      assertEquals(behind.m_21233_(), behind.m_21223_());
      assertTrue(bond().m_128451_("Necroplasm") < 80, bond().toString());
      assertTrue(bond().m_128451_("FuryCooldown") > 400, bond().toString());
   }

   // J31 battlefield_control: the knight snares and hits the hostile mobs all around.
   @Test
   void battlefieldControlHitsAllAround() {
      knight("battlefield_control", 2);
      Zombie ahead = mob(EntityType.f_20501_, 0, 4), behind = mob(EntityType.f_20501_, 0, -4);
      slot(2, 1);
      host.tick(60);
      assertTrue(ahead.m_21223_() < ahead.m_21233_(), "health " + ahead.m_21223_());
      assertTrue(behind.m_21223_() < behind.m_21233_(), "health " + behind.m_21223_());
      assertTrue(bond().m_128451_("FuryCooldown") > 0, bond().toString());
   }

   // J40 fighting_spirit: refills necroplasm; refused again on its cooldown.
   @Test
   void fightingSpiritRefillsNecroplasm() {
      knight("fighting_spirit", 1);
      bond().m_128405_("Necroplasm", 30);
      slot(1, 1);
      assertEquals(100, bond().m_128451_("Necroplasm"));
      assertEquals(2400 - 2, bond().m_128451_("SpiritCooldown"), 2);
      bond().m_128405_("Necroplasm", 30);
      host.tick(3);
      slot(1, 1);
      assertEquals(30, bond().m_128451_("Necroplasm"));
   }

   // J41 warhead: a leap forward that bursts on landing; refused while on its cooldown.
   @Test
   void warheadLeapsAndBurstsOnLanding() {
      knight("warhead", 0);
      Zombie near = mob(EntityType.f_20501_, 2, 10);
      double z = player.m_20189_();
      slot(0, 1);
      assertTrue(bond().m_128471_("WarheadActive"));
      assertEquals(80, bond().m_128451_("Necroplasm"));
      host.tick(80);
      assertTrue(player.m_20189_() > z + 6, "z " + player.m_20189_());
      assertTrue(near.m_21223_() < near.m_21233_(), "health " + near.m_21223_());
      assertFalse(bond().m_128471_("WarheadActive"));
      slot(0, 1);
      assertFalse(bond().m_128471_("WarheadActive"));
   }
}
