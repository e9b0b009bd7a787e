package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.Humanity;
import com.ralriren.network.SkillNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

// J44-J51: the suit's own actions, started by clicks and keys.
class ActionTest extends SuitTest {
   // J44 punch and heavy punch: an empty-hand attack click punches; a use click is a heavy punch only in a heavy form.
   @Test
   void punchAndHeavyPunch() {
      suit("battle_mode");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2.2);
      assertTrue(click(0));
      host.tick(6);
      assertEquals(19.0F, zombie.m_21223_());
      assertFalse(click(1));
      host.tick(40);
      assertEquals(19.0F, zombie.m_21223_());
      host.press("battle", 1);
      host.tick(120);
      zombie.m_6034_(0.5, 64, 2.2);
      assertTrue(click(1));
      host.tick(40);
      assertEquals(12.0F, zombie.m_21223_());
   }

   // J45 cloak axe: the axe slot arms the cape axe; attack swings it light, a held and released use swings it heavy.
   @Test
   void cloakAxeStrikes() {
      suit("cloak", "axe");
      SkillNetwork.request(8, "ralriren:axe", 3, SkillTreeScreen.revision());
      cloakMode();
      host.press("slot_z", 1);
      host.tick(40);
      assertTrue(CapeAxe.isAxe(player.m_21205_()));
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2.2);
      assertTrue(click(0));
      host.tick(60);
      assertEquals(10.0F, zombie.m_21223_());
      zombie.m_6034_(0.5, 64, 2.2);
      host.minecraft.f_91066_.f_92095_.m_7249_(true);
      assertTrue(click(1));
      host.tick(10);
      host.minecraft.f_91066_.f_92095_.m_7249_(false);
      host.tick(30);
      assertTrue(zombie.m_21223_() < 10.0F, "heavy swing " + zombie.m_21223_());
      assertTrue(bond().m_128451_("AxeHeavyCooldown") > 0);
   }

   // J46 dodge: Left Alt dashes backwards by default, then cools down.
   @Test
   void dodge() {
      suit();
      host.press("dodge", 1);
      host.tick(14);
      assertTrue(player.m_20189_() < -4.0, "dodged to " + player.m_20182_());
      assertTrue(bond().m_128451_("DodgeCooldown") > 0);
      double z = player.m_20189_();
      host.press("dodge", 1);
      host.tick(14);
      assertEquals(z, player.m_20189_(), 1.0E-6);
   }

   // J47 glide and boost: a jump from the ground doesn't glide; a mid-air jump in cloak mode does, carrying the player forward to a
   // landing without fall damage; a second one boosts for necroplasm.
   @Test
   void glideAndBoost() {
      suit("cloak", "glide");
      cloakMode();
      host.jump();
      host.tick(2);
      assertFalse(bond().m_128471_("Gliding"));
      host.tick(20);
      player.m_6021_(0.5, 100, 0.5);
      host.tick();
      host.jump();
      host.tick(10);
      assertTrue(bond().m_128471_("Gliding"));
      assertTrue(player.m_21255_());
      double speed = player.m_20184_().m_165924_();
      host.press("key.jump", 1);
      host.tick(3);
      assertTrue(bond().m_128451_("BoostTicks") > 0);
      assertEquals(95, bond().m_128451_("Necroplasm"));
      assertTrue(player.m_20184_().m_165924_() > speed + 0.5, "boosted to " + player.m_20184_());
      for (int i = 0; i < 1200 && !player.m_20096_(); i++) host.tick();
      assertTrue(player.m_20096_() && player.m_20189_() > 40.0, "landed at " + player.m_20182_());
      assertEquals(20.0F, player.m_21223_());
   }

   // J48 chain pull: R hooks the aimed mob, hits it and hauls it in, for necroplasm.
   @Test
   void chainPull() {
      suit("hell_chains", "chain_pull");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 8.5);
      host.press("chain_pull", 1);
      host.tick(20);
      assertEquals(90, bond().m_128451_("Necroplasm"));
      assertEquals(19.0F, zombie.m_21223_());
      assertTrue(zombie.m_20189_() < 3.0, "pulled to " + zombie.m_20182_());
   }

   // J49 chain parry: G with the suit active opens a window that counters a melee hit.
   @Test
   void chainParry() {
      suit("hell_chains", "chain_pull", "superhuman_reflexives");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 1.5);
      host.press("summon", 1);
      host.tick(2);
      assertTrue(bond().m_128451_("ParryWindow") > 0);
      zombie.m_7327_(player);
      assertEquals(20.0F, player.m_21223_());
      assertTrue(zombie.m_21223_() < 20.0F);
      assertTrue(player.m_21023_(RalriRen.IN_THE_ZONE.get()));
   }

   // J50 transformations: T turns the transformation slot's battle mode on, with its health, and off again.
   @Test
   void transformation() {
      suit();
      host.press("battle", 1);
      host.tick(4);
      assertEquals(0, bond().m_128451_("BattlePhase"));
      learn("battle_mode");
      clearMobs();
      host.press("battle", 1);
      host.tick(100);
      assertEquals(2, bond().m_128451_("BattlePhase"));
      assertEquals(28.0F, player.m_21233_());
      host.press("battle", 1);
      host.tick(100);
      assertEquals(0, bond().m_128451_("BattlePhase"));
      assertEquals(20.0F, player.m_21233_());
   }

   // J50 humanity: T with Humanity in the transformation slot takes the suit off; G then shows the client the reclaim hint.
   @Test
   void humanity() {
      suit("suit_off");
      host.press("battle", 1);
      host.tick(100);
      assertTrue(Humanity.engaged(player));
      host.press("summon", 1);
      host.tick();
      assertTrue(host.localPlayer.actionBarMessages.get(0).getString().endsWith("to reclaim the suit"));
   }

   // J51 camouflage: sneaking still beside a wall in cloak mode hides the player; mobs drop her.
   @Test
   void camouflage() {
      suit("cloak", "camo");
      cloakMode();
      place(1, 64, 0);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 8.5);
      zombie.m_6710_(player);
      host.press("key.sneak", 40);
      host.tick(40);
      clear(1, 64, 0);
      assertTrue(bond().m_128471_("Camouflaged"));
      assertTrue(player.m_20145_());
      assertEquals(null, zombie.m_5448_());
   }
}
