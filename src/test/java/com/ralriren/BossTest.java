package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.AngelContent;
import com.ralriren.boss.BossContent;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.common.Bonding;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J76-J78: the vindicator boss, the angel bosses and the encounters that bring them.
class BossTest extends HostTest {
   private <T extends Mob> T summon(EntityType<T> type, double dz) {
      T mob = type.m_20615_(host.overworld);
      mob.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 180.0F, 0.0F);
      host.overworld.m_7967_(mob);
      return mob;
   }

   // Ticks while the player holds its ground and is kept alive, collecting the actions seen and counting the ticks it lost health.
   private int fight(int ticks, IntSupplier action, Set<Integer> seen) {
      int hurt = 0;
      double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
      for (int i = 0; i < ticks; i++) {
         host.tick();
         player.m_6021_(x, y, z);
         seen.add(action.getAsInt());
         if (player.m_21223_() < player.m_21233_()) hurt++;
         player.m_21153_(player.m_21233_());
      }
      return hurt;
   }

   @Test
   void vindicatorDuelsAndScreechStaggers() {
      // J76 vindicator boss: the duel reaches sweep, slam and screech, and the screech staggers the player.
      VindicatorBoss boss = summon(BossContent.VINDICATOR.get(), 3.0D);
      Set<Integer> seen = new HashSet<>();
      boolean staggered = false;
      int hurt = 0;
      for (int i = 0; i < 60 && !staggered; i++) {
         hurt += fight(10, boss::action, seen);
         staggered = player.m_21023_(BossContent.STAGGERED.get());
      }
      assertTrue(seen.containsAll(Set.of(VindicatorBoss.SWEEP, VindicatorBoss.SLAM, VindicatorBoss.SCREECH)), seen.toString());
      assertTrue(staggered && hurt > 0);
   }

   @Test
   void angelArrivesThenFights() {
      // J77 angel boss: arrival, then the melee cycle up close and a rush or palm blast at range.
      AngelBoss angel = summon(AngelContent.ANGEL_FEMALE.get(), 2.5D);
      Set<Integer> seen = new HashSet<>();
      int hurt = fight(400, angel::action, seen);
      assertTrue(angel.arrivalCompleted() && hurt > 0);
      assertTrue(seen.containsAll(Set.of(AngelBoss.ARRIVAL, AngelBoss.SWORD_RIGHT, AngelBoss.SWORD_LEFT)), seen.toString());
      angel.m_146870_();
      AngelBoss far = summon(AngelContent.ANGEL.get(), 18.0D);
      seen.clear();
      fight(200, far::action, seen);
      assertTrue(seen.contains(AngelBoss.RUSH) || seen.contains(AngelBoss.BLAST), seen.toString());
   }

   @Test
   void encountersSpawnAngelsAndPendingVindicators() {
      // J78 encounter spawns: a transformation purchase may bring an angel; a refused vindicator waits and comes later.
      boolean angel = false;
      for (int i = 0; i < 4 && !angel; i++) {
         player = host.join("Tester");
         bonded();
         learn("spawn", "battle_mode", "cocoon", "suit_off");
         angel = !host.overworld.m_6443_(AngelBoss.class, player.m_20191_().m_82400_(16), a -> true).isEmpty();
      }
      assertTrue(angel);
      host.command("spawndebt enroll");
      host.overworld.setDifficulty(Difficulty.PEACEFUL);
      try {
         assertEquals(1, host.command("spawndebt raid"));
         assertTrue(Bonding.data(player).m_128471_("EncounterVindicator_Horde"));
      } finally {
         host.overworld.setDifficulty(Difficulty.NORMAL);
      }
      host.tick(20);
      assertFalse(Bonding.data(player).m_128471_("EncounterVindicator_Horde"));
      assertEquals(1, host.overworld.m_6443_(VindicatorBoss.class, player.m_20191_().m_82400_(16), v -> true).size());
   }
}

