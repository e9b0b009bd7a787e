package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// J33, J34, J39: the ninja's slot abilities.
class NinjaAbilityTest extends SubclassHostTest {
   @BeforeEach
   void ninja() {
      bonded();
      learn("spawn");
      subclass("ninja");
   }

   // J33 flash_step: toggled on for 10 necroplasm, drains 2 a second, toggled off again.
   @Test
   void flashStepToggles() {
      learn("flash_step");
      equip("flash_step", 0);
      bond().m_128405_("Necroplasm", 50);
      slot(0, 1);
      assertTrue(bond().m_128471_("FlashStepActive"));
      assertEquals(40, bond().m_128451_("Necroplasm"));
      host.tick(40);
      assertTrue(bond().m_128451_("Necroplasm") < 40, bond().toString());
      slot(0, 1);
      assertFalse(bond().m_128471_("FlashStepActive"));
   }

   // J34 shadow_step: teleports onto the aimed floor face 9 blocks ahead; refused on its cooldown.
   @Test
   void shadowStepTeleportsToTheAimedFace() {
      equip("shadow_step", 1);
      player.m_7678_(0.5, 64, 0.5, 0.0F, 10.0F);
      host.tick(2);
      slot(1, 1);
      host.tick(5);
      assertEquals(0.5 + player.m_20192_() / Math.tan(Math.toRadians(10)), player.m_20189_(), 0.2);
      assertEquals(64.0, player.m_20186_(), 0.05);
      assertEquals(90, bond().m_128451_("Necroplasm"), 1);
      double z = player.m_20189_();
      slot(1, 1);
      host.tick(5);
      assertEquals(z, player.m_20189_(), 1e-6);
   }

   // J39 interrogated: the aimed villager is lifted and shaken and drops its reward.
   @Test
   void interrogatedVillagerDropsAReward() {
      learn("interrogated");
      equip("interrogated", 2);
      Villager villager = mob(EntityType.f_20492_, 0, 4);
      slot(2, 1);
      assertEquals(1, bond().m_128451_("InterrogatePhase"), bond().toString());
      host.tick(40);
      assertTrue(villager.m_20186_() > 64.1, "y " + villager.m_20186_());
      host.tick(30);
      assertFalse(host.overworld.m_45976_(ItemEntity.class, villager.m_20191_().m_82400_(3)).isEmpty());
      assertTrue(bond().m_128451_("InterrogateCooldown") > 0);
   }
}
