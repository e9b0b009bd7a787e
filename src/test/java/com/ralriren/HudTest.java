package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ralriren.nether.SoulDebt;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.Test;

// J85: the HUDs, as strings drawn in a frame.
class HudTest extends HostTest {
   // J85 bond-ready prompt at phase 2, then the suit HUD and the ability HUD once the suit has formed.
   @Test
   void bondPromptThenSuitAndAbilityHuds() {
      assertTrue(host.frame().strings().isEmpty());
      host.command("spawnproof bond ready");
      host.tick();
      assertEquals(List.of("Press G to awaken the suit"), host.frame().strings());
      host.press("summon", 1);
      host.tick(120);
      List<String> drawn = host.frame().strings();
      assertTrue(drawn.containsAll(List.of("20 / 20", "100 / 100", "Lv. 0", "REGULAR", "Z", "X", "C", "O  LOADOUT")), drawn.toString());
      assertFalse(drawn.contains("Press G to awaken the suit"));
   }

   // J85 debt HUD: the countdown of the soul debt, then the bounty panel with its target.
   @Test
   void debtAndBountyHud() {
      bonded();
      host.command("spawndebt enroll");
      host.command("spawndebt set 125");
      host.tick();
      assertTrue(host.frame().strings().contains("SOUL DEBT 02:05"), host.frame().strings().toString());
      Villager villager = EntityType.f_20492_.m_20615_(host.overworld);
      villager.m_6034_(player.m_20185_() + 10, 64, player.m_20189_());
      host.overworld.m_7967_(villager);
      SoulDebt.data(player).m_128405_("BountyNext", 1);
      host.tick(2);
      List<String> drawn = host.frame().strings();
      assertTrue(drawn.containsAll(List.of("MALEBOLGIA'S BOUNTY", "Villager", "10:00")), drawn.toString());
   }
}
