package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.AngelContent;
import com.ralriren.boss.BossContent;
import com.ralriren.boss.VindicatorBoss;

import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J85: the vindicator stagger HUD and the angel boss bar, as strings drawn in a frame.
class HudExtraTest extends HostTest {
   private <T extends Mob> T near(T mob, double dz) {
      mob.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + dz, 180.0F, 0.0F);
      host.overworld.m_7967_(mob);
      return mob;
   }

   // J85 vindicator stagger HUD: the screech's stagger reaches the client player and its banner draws until it wears off.
   @Test
   void staggerHud() {
      near(BossContent.VINDICATOR.get().m_20615_(host.overworld), 3.0D);
      double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
      for (int i = 0; i < 900 && !player.m_21023_(BossContent.STAGGERED.get()); i++) {
         host.tick();
         player.m_6021_(x, y, z);
         player.m_21153_(player.m_21233_());
      }
      host.tick();
      assertTrue(host.frame().strings().contains("STAGGERED"), host.frame().strings().toString());
      host.overworld.m_6443_(VindicatorBoss.class, player.m_20191_().m_82400_(16), v -> true).forEach(Mob::m_146870_);
      host.tick(120);
      assertFalse(host.frame().strings().contains("STAGGERED"));
   }

   // J85 angel boss bar: a nearby angel's boss bar draws as the framed rail with its name and health.
   @Test
   void angelBossBar() {
      AngelBoss angel = near(AngelContent.ANGEL.get().m_20615_(host.overworld), 6.0D);
      host.tick(12);
      List<String> drawn = host.frame().strings();
      String health = (int)Math.ceil(angel.m_21223_()) + " / " + (int)angel.m_21233_();
      assertTrue(drawn.contains("Angel Warrior") && drawn.contains(health), drawn.toString());
   }
}
