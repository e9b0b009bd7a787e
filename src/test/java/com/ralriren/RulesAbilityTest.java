/*
 * Checks how slot abilities spend Necroplasm, cool down and charge, by reading bond tag values
 * such as Necroplasm, BlastCooldown, BlastPower, ShockCharge and HeldAbility around slot presses
 * and ticks. Each test first equips its abilities and calls hungry. The arithmetic of the
 * assertions assumes necro starts at 100.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.network.SkillNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// The rules the slot abilities share: costs, refusal, cooldowns, charge levels.
class RulesAbilityTest extends AbilityHostTest {
   @Test
   void costIsPaidOnlyWhenTheWholeCostIsThere() {
      equip(1, "default", "life_detect");
      hungry();
      // life_detect costs 10: with 9 nothing happens and all 9 stay, while at exactly 10 it runs
      // and leaves 0.
      bond().m_128405_("Necroplasm", 9);
      slot("slot_x");
      assertEquals(0, bond().m_128451_("LifeTicks"));
      assertEquals(9, necro());
      bond().m_128405_("Necroplasm", 10);
      slot("slot_x");
      assertTrue(bond().m_128451_("LifeTicks") > 0);
      assertEquals(0, necro());
   }

   @Test
   void cooldownCountsDownAndBlocksReuse() {
      equip(2, "default", "necro_blast");
      hungry();
      slot("slot_c");
      // paid is read against the starting 100, and left is the cooldown right after the first
      // cast.
      int paid = 100 - necro(), left = bond().m_128451_("BlastCooldown");
      assertEquals(13, paid, "a tap still pays the premium of its one or two held ticks");
      host.tick(20);
      // The cooldown drops by exactly one per tick.
      assertEquals(left - 20, bond().m_128451_("BlastCooldown"));
      slot("slot_c");
      assertEquals(100 - paid, necro(), "refused while cooling down");
      // This waits left ticks on top of the 20 already spent, so it overshoots by 20; the cooldown
      // must still read zero, not below.
      host.tick(left);
      assertEquals(0, bond().m_128451_("BlastCooldown"));
      slot("slot_c");
      // The second cast costs the same 13 as the first: 100 - 2 * 13 = 74.
      assertEquals(100 - 2 * paid, necro());
   }

   @Test
   void chargeIsCappedAndPricedAtRelease() {
      equip(2, "default", "necro_blast");
      hungry();
      // Holding for 150 ticks caps BlastPower at 1.0, and the full charge costs 18, leaving 82.
      host.press("slot_c", 150);
      host.tick(154);
      assertEquals(1.0F, bond().m_128457_("BlastPower"));
      assertEquals(100 - 18, necro());
      host.tick(60);
      // 12 is below the 18 a full charge costs, so release is refused. No cooldown starts and the
      // held state is cleared.
      bond().m_128405_("Necroplasm", 12);
      host.press("slot_c", 100);
      host.tick(104);
      assertEquals(12, necro(), "a full charge costing 18 is refused at release, nothing spent");
      assertEquals(0, bond().m_128451_("BlastCooldown"));
      assertFalse(bond().m_128441_("HeldAbility"));
   }

   @Test
   void shortShockChargeWaitsAndStaleSessionsAreIgnored() {
      equip(2, "default", "necro_blast", "shell_shock");
      hungry();
      Mob zombie = mob(EntityType.f_20501_, 4.5, 0.5);
      host.press("slot_c", 5);
      host.tick(8);
      int pending = bond().m_128451_("ShockCharge");
      // A 20-tick charge less about 5 held ticks leaves roughly 15; the bounds 11 to 16 allow for
      // tick slack.
      assertTrue(pending > 10 && pending < 17, "20 charge ticks less the held ones: " + pending);
      assertEquals(zombie.m_21233_(), zombie.m_21223_());
      // The zombie stays at full health until the pending charge ticks have passed.
      host.tick(pending);
      assertTrue(zombie.m_21223_() < zombie.m_21233_());
      host.tick(200);
      SkillNetwork.chargeInput(2, 0, 0);
      host.tick(2);
      assertFalse(bond().m_128441_("HeldAbility"), "a begin older than the last session");
   }
}
