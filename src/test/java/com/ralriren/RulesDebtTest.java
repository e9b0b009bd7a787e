/*
 * Drives the soul debt by bonding, running the spawndebt enroll command, and then editing the tag
 * SoulDebt.data returns or setting the countdown by command. The tests check the tag, the chat,
 * the motion of nearby mobs and the copies the local client player receives. near places each mob
 * only dx blocks along x from the player, so dx alone fixes the distance order.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.PactNetwork;
import com.ralriren.nether.SoulDebt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// Rules of the soul debt and the debt/pact messages as the client receives them.
class RulesDebtTest extends HostTest {
   /**
    * The tests write into this tag and expect SoulDebt to see those writes on its next read.
    */
   private CompoundTag debt() {
      return SoulDebt.data(player);
   }

   private Mob near(EntityType<? extends Mob> type, double dx) {
      Mob mob = type.m_20615_(host.overworld);
      // The mob keeps the player's y and z and has zero rotation, so only the x offset separates
      // it from the player.
      mob.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_(), 0.0F, 0.0F);
      host.overworld.m_7967_(mob);
      return mob;
   }

   private void enrolled() {
      bonded();
      host.command("spawndebt enroll");
      host.tick();
   }

   @Test
   void resetKeepsBonusOnlyAboveDurationAndFractionNeverDividesByZero() {
      enrolled();
      debt().m_128405_("BonusTicks", 6000);
      // 75000 is above the 72000 the reset otherwise restores, so both Remaining and BonusTicks
      // survive. At Remaining 100 the reset sets 72000 and drops BonusTicks.
      debt().m_128405_("Remaining", 75000);
      SoulDebt.reset(player);
      assertEquals(75000, debt().m_128451_("Remaining"));
      assertEquals(6000, debt().m_128451_("BonusTicks"));
      debt().m_128405_("Remaining", 100);
      SoulDebt.reset(player);
      assertEquals(72000, debt().m_128451_("Remaining"));
      assertFalse(debt().m_128441_("BonusTicks"));
      // A tag holding only Remaining 5 must give a fraction of 1.0 rather than a division by zero.
      CompoundTag empty = new CompoundTag();
      empty.m_128405_("Remaining", 5);
      player.getPersistentData().m_128365_(SoulDebt.KEY, empty);
      assertEquals(1.0F, SoulDebt.fraction(player));
   }

   @Test
   void warningsComeOncePerSecondInOrder() {
      enrolled();
      // spawndebt set counts in seconds: 540 becomes 10800 ticks, and 100 becomes the 2000 ticks
      // asserted below.
      host.command("spawndebt set 540");
      host.tick(60);
      String chat = chat();
      int a = chat.indexOf("Do not forget the souls"), b = chat.indexOf("Has my servant forgotten"), c = chat.indexOf("You merely wear it");
      assertTrue(a >= 0 && a < b && b < c, chat);
      assertFalse(chat.contains("Even your chains"));
      host.tick(40);
      // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
      // number of times the phrase appears, which must stay 1 after 40 more ticks.
      assertEquals(1, chat().split("Do not forget the souls", -1).length - 1);
   }

   @Test
   void onlyCreditedVillagerOrIllagerKillsPay() {
      enrolled();
      host.command("spawndebt set 100");
      // One kill has a non-paying type and one lacks player credit. Neither changes the 2000
      // ticks, while the credited kill resets the countdown to 72000.
      near(EntityType.f_20501_, 2).m_6469_(player.m_269291_().m_269075_(player), 100.0F);
      near(EntityType.f_20492_, 2).m_6469_(player.m_269291_().magic(), 100.0F);
      assertEquals(2000, debt().m_128451_("Remaining"));
      near(EntityType.f_20493_, 2).m_6469_(player.m_269291_().m_269075_(player), 100.0F);
      assertEquals(72000, debt().m_128451_("Remaining"));
   }

   @Test
   void betrayalFlingsTheTwoNearestHostiles() {
      enrolled();
      host.command("spawndebt set 540");
      Mob first = near(EntityType.f_20501_, 3), second = near(EntityType.f_20501_, 5), third = near(EntityType.f_20501_, 8);
      // Ticks until Clock is nonzero and a multiple of 45, giving up after 1000 ticks.
      for (int i = 0; i < 1000 && (debt().m_128451_("Clock") == 0 || debt().m_128451_("Clock") % 45 != 0); i++) host.tick();
      // The mobs 3 and 5 blocks away must be flung below -0.3 on f_82479_, and the one 8 blocks
      // away must not.
      assertTrue(first.m_20184_().f_82479_ < -0.3 && second.m_20184_().f_82479_ < -0.3, first.m_20184_() + " " + second.m_20184_());
      assertTrue(third.m_20184_().f_82479_ > -0.3, third.m_20184_().toString());
   }

   @Test
   void clientReceivesOnlySafeDebtKeysAndTheWholePactTag() {
      enrolled();
      host.command("spawndebt set 100");
      host.tick();
      CompoundTag client = SoulDebt.data(host.localPlayer);
      // The client copy may lag the server by one tick, hence the tolerance of 1.
      assertTrue(Math.abs(debt().m_128451_("Remaining") - client.m_128451_("Remaining")) <= 1);
      assertTrue(client.m_128471_("Started") && !client.m_128441_("Island") && !client.m_128441_("Clock"));
      host.command("spawnproof bond reset");
      player.getPersistentData().m_128473_(SoulDebt.KEY);
      host.command("spawnpact encounter");
      host.tick();
      CompoundTag pact = PactEncounter.data(host.localPlayer);
      assertEquals(PactEncounter.data(player).m_128342_("Token"), pact.m_128342_("Token"));
      assertTrue(pact.m_128451_("Phase") == PactEncounter.PREPARING && pact.m_128461_("HomeDimension").equals("minecraft:overworld"));
      // A random UUID does not match the pact's Token, so the choice is ignored and the phase
      // stays PREPARING.
      PactNetwork.choose(UUID.randomUUID(), true);
      host.tick(2);
      assertEquals(PactEncounter.PREPARING, PactEncounter.phase(player));
   }
}
