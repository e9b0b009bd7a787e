/*
 * Drives the spawnproof operator commands through the host and checks what they change in chat,
 * inventory and the bond tag's Phase; each test runs its commands in order, because every
 * assertion reads the state the previous command left.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// J02-J03: the operator commands.
class CommandsTest extends HostTest {
   @Test
   void suitAndStatus() {
      // The player joins fresh for each test, so status reports unbonded before any bond command.
      host.command("spawnproof status");
      assertTrue(chat().contains("Bond: unbonded"), chat());
      host.command("spawnproof suit");
      assertEquals(1, player.m_150109_().m_18947_(RalriRen.HELLSPAWN_SUIT.get()));
      host.command("spawnproof bond begin");
      host.command("spawnproof status");
      assertTrue(chat().contains("Bond: incubating"), chat());
   }

   @Test
   void bondOverridesAndActions() {
      host.command("spawnproof action punch");
      assertTrue(chat().contains("must be bonded"), chat());
      host.command("spawnproof bond progress 100");
      assertEquals(1, bond().m_128451_("Phase"));
      host.command("spawnproof bond ready");
      assertEquals(2, bond().m_128451_("Phase"));
      host.command("spawnproof bond reset");
      assertEquals(0, bond().m_128451_("Phase"));
   }
}
