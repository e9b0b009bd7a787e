/*
 * Covers slot abilities that charge while a key is held, or that aim a ray, area or strike at
 * zombies placed at set offsets. Each test presses or holds a slot key, ticks past the release,
 * and checks `necro()`'s reading, cooldown counters, bond flags and the zombies' health or
 * effects.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J25-J30: chargeable and aimed slot abilities.
class SlotChargeTest extends AbilityHostTest {
   @Test
   void jump() { // J25 jump
      equip(1, "default", "hell_jump");
      hungry();
      // Holding slot_x for 50 ticks and ticking 54 lets the release and the leap run.
      host.press("slot_x", 50);
      host.tick(54);
      float power = bond().m_128457_("JumpPower");
      assertTrue(power > 0.4F && power < 0.6F, "charge " + power);
      // The cost is ceil(5 × (1 + 0.5 × power)); with power 0.5 that is ceil(6.25) = 7, leaving
      // 93.
      assertEquals(100 - (int) Math.ceil(5 * (1 + 0.5 * power)), necro());
      assertTrue(bond().m_128451_("JumpCooldown") > 0);
      assertTrue(player.m_20189_() > 2.0 && player.m_20186_() > 65.0, "leapt forward: " + player.m_20182_());
   }

   @Test
   void blast() { // J26 blast
      equip(2, "default", "necro_blast");
      hungry();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 6.0);
      // A full 100-tick hold spends 18 and takes more than 8 health from the zombie 6 blocks
      // ahead.
      host.press("slot_c", 100);
      host.tick(104);
      assertEquals(82, necro());
      assertTrue(zombie.m_21223_() < zombie.m_21233_() - 8.0F, "charged ray damage " + zombie.m_21223_());
      // A short second press right after is refused by the cooldown, so the reading stays 82.
      host.press("slot_c", 2);
      host.tick(6);
      assertEquals(82, necro(), "refused on cooldown");
   }

   @Test
   void shock() { // J27 shock
      equip(2, "default", "necro_blast", "shell_shock");
      hungry();
      // One zombie 4 blocks away, inside the area, and one 40 blocks away, outside it.
      Mob near = mob(EntityType.f_20501_, 4.5, 0.5), far = mob(EntityType.f_20501_, 40.5, 0.5);
      host.press("slot_c", 20);
      host.tick(26);
      assertTrue(near.m_21223_() < near.m_21233_(), "area damage");
      assertEquals(far.m_21233_(), far.m_21223_());
      assertTrue(bond().m_128451_("ShockCooldown") > 0);
   }

   @Test
   void pierce() { // J28 pierce
      equip(7, "hell_chains", "pierce");
      hungry();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 5.0);
      slot("slot_x");
      // The press spends 10; 12 ticks later the strike has landed, damaged the zombie and made it
      // bleed.
      assertEquals(90, necro());
      host.tick(12);
      assertTrue(bond().m_128471_("PierceHit"));
      assertTrue(zombie.m_21223_() < zombie.m_21233_());
      assertTrue(zombie.m_21023_(RalriRen.BLEEDING.get()), "bleeds");
   }

   @Test
   void lifeDetect() { // J29 life_detect
      equip(1, "default", "life_detect");
      hungry();
      mob(EntityType.f_20501_, 30.5, 0.5);
      // Vertex baseline before the press; the zombie 30 blocks away is what the life shell then
      // draws.
      int before = host.frame().vertexCount();
      slot("slot_x");
      // Started just now from a duration above 590 ticks; the press spent 10.
      assertTrue(bond().m_128451_("LifeTicks") > 590);
      assertEquals(90, necro());
      assertTrue(host.frame().vertexCount() > before, "the life shell draws on the client");
   }

   @Test
   void flurry() { // J30 flurry
      equip(6, "hell_chains", "slashing_flurry");
      hungry();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 3.0);
      slot("slot_z");
      // Activation spends 25, leaving 75.
      assertTrue(bond().m_128471_("FlurryActive"));
      assertEquals(75, necro());
      // Holding attack for 10 ticks slashes the zombie; 25 more ticks of bleeding lower its health
      // again.
      host.press("attack", 10);
      host.tick(12);
      float slashed = zombie.m_21223_();
      assertTrue(slashed < zombie.m_21233_(), "slashed");
      host.tick(25);
      assertTrue(zombie.m_21223_() < slashed, "bleeds");
   }
}
