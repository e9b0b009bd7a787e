/*
 * Equips one slot ability per test with `AbilityHostTest`'s `equip` and fires it with a slot key.
 * Each test then checks the server's bond counters, `necro()`'s reading, potion effects,
 * attributes and the state of nearby zombies. Several tests also check a refusal: at full health,
 * on cooldown or with an item in hand.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.common.CapeAxe;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// J18-J24: slot abilities started by the slot keys.
class SlotAbilityTest extends AbilityHostTest {
   @Test
   void heal() { // J18 heal
      equip(2, "default", "heal");
      // Health starts at 10 so the heal has room to work.
      player.m_21153_(10.0F);
      hungry();
      slot("slot_c");
      assertTrue(bond().m_128471_("Healing"));
      host.tick(40);
      // After 40 ticks health has risen from 10 to 14 while `necro()` fell to 86.
      assertEquals(86, necro());
      assertEquals(14.0F, player.m_21223_());
      // Once health is full, healing stops within 20 ticks and a new press is refused.
      player.m_21153_(player.m_21233_());
      host.tick(20);
      assertFalse(bond().m_128471_("Healing"));
      slot("slot_c");
      assertFalse(bond().m_128471_("Healing"), "refused at full health");
   }

   @Test
   void disguise() { // J19 disguise
      equip(5, "default", "cloak", "camo", "disguise");
      // The equip leaves Mode at 1 before the press.
      assertEquals(1, bond().m_128451_("Mode"));
      Mob zombie = mob(EntityType.f_20501_, 0.5, 10.5);
      // The zombie targets the player first, so clearing its target on disguise can be seen.
      zombie.m_6710_(player);
      hungry();
      slot("slot_c");
      assertTrue(bond().m_128471_("Disguised"));
      assertNull(zombie.m_5448_());
      assertEquals(90, necro());
      host.tick(20);
      // 90 right after the press and 89 twenty ticks later: the disguise keeps spending while it
      // lasts.
      assertEquals(89, necro());
   }

   @Test
   void shield() throws ReflectiveOperationException { // J20 shield
      equip(5, "default", "cloak", "axe", "cape_shield");
      slot("slot_c");
      // The first effect is applied at amplifier 2; the other two only need to be present.
      assertEquals(2, player.m_21124_(MobEffects.f_19606_).m_19564_());
      assertNotNull(player.m_21124_(MobEffects.f_19605_));
      assertNotNull(player.m_21124_(MobEffects.f_19617_));
      Mob zombie = mob(EntityType.f_20501_, 0.5, 1.5);
      // Forces the player's next random float under 0.45 so the thorns roll in the hits below
      // succeeds.
      SuitTest.lucky(player, 0.45F);
      // Four 2-point zombie attacks, 11 ticks apart.
      for (int i = 0; i < 4; i++) {
         player.m_6469_(player.m_269291_().m_269333_(zombie), 2.0F);
         host.tick(11);
      }
      assertTrue(zombie.m_21223_() < zombie.m_21233_(), "thorns");
      // A second press ends the shield and starts its cooldown; a third press is then refused.
      slot("slot_c");
      assertEquals(0, bond().m_128451_("ShieldTicks"));
      assertTrue(bond().m_128451_("ShieldCooldown") > 0);
      slot("slot_c");
      assertEquals(0, bond().m_128451_("ShieldTicks"), "refused on cooldown");
   }

   @Test
   void axe() { // J21 axe
      equip(3, "default", "cloak", "axe");
      // Puts an item in hotbar slot 0 so the test can see it come back when the axe is put away.
      player.m_150109_().m_6836_(0, new ItemStack(Items.f_42406_));
      slot("slot_z");
      assertTrue(CapeAxe.isAxe(player.m_21205_()));
      // The drop attempt leaves the axe in the hand.
      host.drop(true);
      assertTrue(CapeAxe.isAxe(player.m_21205_()), "cannot be dropped");
      host.tick(40);
      assertEquals(2, CapeAxe.phase(player));
      // A second press while the axe is out puts it away; after 30 ticks the original item is back
      // and the phase is 0.
      slot("slot_z");
      host.tick(30);
      assertEquals(Items.f_42406_, player.m_21205_().m_41720_());
      assertEquals(0, CapeAxe.phase(player));
      // A loose axe copy placed in slot 5 is gone one tick later, since no axe phase is running.
      player.m_150109_().m_6836_(5, new ItemStack(RalriRen.CAPE_AXE.get()));
      host.tick();
      assertTrue(player.m_150109_().m_8020_(5).m_41619_(), "a stray copy is gone once no axe phase runs");
   }

   @Test
   void heavy() { // J22 heavy
      equip(0, "default", "heavy_hitter");
      hungry();
      player.m_150109_().m_6836_(0, new ItemStack(Items.f_42406_));
      slot("slot_z");
      // With an item in the main hand the press is refused; emptying the hand lets the next press
      // start, at a cost that leaves 85.
      assertEquals(0, bond().m_128451_("HeavyTicks"), "refused with an item in hand");
      player.m_150109_().m_6836_(0, ItemStack.f_41583_);
      slot("slot_z");
      assertTrue(bond().m_128451_("HeavyTicks") > 890);
      assertEquals(85, necro());
      Mob zombie = mob(EntityType.f_20501_, 0.5, 2.0);
      host.attack(zombie);
      host.tick(10);
      // A bare-hand hit during the ability gives the zombie the mod's bleeding effect.
      assertTrue(zombie.m_21023_(RalriRen.BLEEDING.get()), "bare-hand hit bleeds");
   }

   @Test
   void street() { // J23 street
      equip(1, "default", "street_fight");
      hungry();
      double fist = player.m_21133_(Attributes.f_22281_);
      slot("slot_x");
      assertTrue(bond().m_128451_("StreetTicks") > 890);
      assertEquals(85, necro());
      // The attack attribute rises by exactly 2 over the value read before the press.
      assertEquals(fist + 2.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 2.0);
      host.attack(zombie);
      host.tick(10);
      // The hit removes at least the pre-press fist value in health, and the zombie, which started
      // at dz 2, ends beyond z 4.
      assertTrue(zombie.m_21223_() <= zombie.m_21233_() - fist, "street fist damage " + zombie.m_21223_());
      assertTrue(zombie.m_20189_() > 4.0, "knocked back " + zombie.m_20182_());
   }

   @Test
   void grip() { // J24 grip: a sneaking second press drops the mob, a standing one throws it
      equip(1, "default", "tight_grip", "tight_grip");
      player.m_6021_(200.5, 64, 0.5);
      for (int y = 64; y < 67; y++) host.overworld.m_7731_(new BlockPos(200, y, 6), Blocks.f_50069_.m_49966_(), 3);
      Mob zombie = mob(EntityType.f_20501_, 200.5, 2.0);
      slot("slot_x");
      // The first press grips the zombie and stores its entity id.
      assertEquals(zombie.m_19879_(), bond().m_128451_("GripEntity"));
      host.tick(10);
      // After 10 ticks the held zombie sits closer than its starting dz of 2.
      assertTrue(zombie.m_20189_() < 1.6, "carried in front: " + zombie.m_20182_());
      // Sneak is held, so the second press drops the zombie and leaves its health full.
      host.press("key.sneak", 5);
      slot("slot_x");
      assertEquals(0, bond().m_128451_("GripEntity"));
      assertEquals(zombie.m_21233_(), zombie.m_21223_());
      // After a 30-tick wait the zombie is gripped again; the next press, without sneak, throws it
      // into the wall.
      host.tick(30);
      slot("slot_x");
      assertEquals(zombie.m_19879_(), bond().m_128451_("GripEntity"));
      slot("slot_x");
      host.tick(20);
      for (int y = 64; y < 67; y++) host.overworld.m_7731_(new BlockPos(200, y, 6), Blocks.f_50016_.m_49966_(), 3);
      assertEquals(0, bond().m_128451_("GripEntity"));
      assertTrue(zombie.m_21223_() < zombie.m_21233_(), "thrown into the wall");
   }
}
