/*
 * Checks the operator commands for the soul debt and the pact through their return values, then
 * the data they leave on the player. Enrolment returns 0 until the player is bonded and 1 after.
 * The pact commands work without a bond.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.SoulDebt;

import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

// J04: the soul debt and pact operator commands.
class NetherCommandTest extends HostTest {
   @Test
   void debtAndPactCommands() {
      // The player is not bonded yet, so enrolment returns 0.
      assertEquals(0, host.command("spawndebt enroll"));
      assertEquals(1, host.command("spawnpact encounter"));
      assertEquals(PactEncounter.PREPARING, PactEncounter.phase(player));
      host.command("spawnpact return");
      assertEquals(0, PactEncounter.phase(player));
      // From here on, each command runs for a bonded player.
      bonded();
      assertEquals(1, host.command("spawndebt enroll"));
      assertTrue(SoulDebt.started(player) && SoulDebt.data(player).m_128441_("Island"));
      host.command("spawndebt set 100");
      // The set command takes seconds and Remaining counts ticks: 100 × 20 = 2000.
      assertEquals(2000, SoulDebt.data(player).m_128451_("Remaining"));
      host.command("spawndebt bind");
      assertEquals(240, SoulDebt.data(player).m_128451_("Bound"));
      assertEquals(1, host.command("spawndebt raid"));
      assertTrue(player.m_9236_().m_6443_(Husk.class, player.m_20191_().m_82400_(20), h -> true).size() >= 2);
      assertEquals(1, host.command("spawndebt trial"));
      assertEquals(Level.f_46429_, player.m_9236_().m_46472_());
      assertEquals(1, SoulDebt.data(player).m_128451_("Trial"));
   }
}
