package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.PactScreen;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

// J37, J38, J42, J43: the slot abilities open to every subclass.
class BaseAbilityTest extends SubclassHostTest {
   private void cloakMode(String... skills) {
      bonded();
      learn("spawn", "cloak");
      learn(skills);
      host.press("mode", 1);
      host.tick(3);
      assertEquals(1, bond().m_128451_("Mode"));
   }

   // J37 hostage: binds the nearest mob for 200 ticks, then saws the weak one to death; refused with no mob near.
   @Test
   void hostageBindsAndFinishesAWeakMob() {
      cloakMode("hostage");
      equip("hostage", 1);
      slot(1, 1);
      assertEquals(0, bond().m_128451_("HostageTicks"));
      Zombie near = mob(EntityType.f_20501_, 0, 3), far = mob(EntityType.f_20501_, 0, 9);
      near.m_21153_(4.0F);
      host.tick(3);
      slot(1, 1);
      assertTrue(near.m_21525_());
      assertFalse(far.m_21525_());
      host.tick(200);
      assertTrue(bond().m_128451_("HostageSawTicks") > 0, bond().toString());
      host.tick(40);
      assertFalse(near.m_6084_());
      assertTrue(bond().m_128451_("HostageCooldown") > 0);
   }

   // J38 ambush: lifts the aimed mob, carries it forward and throws it.
   @Test
   void ambushLiftsAndThrowsTheAimedMob() {
      cloakMode("hostage", "ambush");
      equip("ambush", 1);
      Zombie zombie = mob(EntityType.f_20501_, 0, 4);
      double z = zombie.m_20189_();
      slot(1, 1);
      host.tick(6);
      assertTrue(zombie.m_20186_() > 65.0, "y " + zombie.m_20186_());
      host.tick(25);
      assertTrue(zombie.m_20189_() > z + 15, "z " + zombie.m_20189_());
      host.tick(15);
      assertEquals(0, bond().m_128451_("AmbushTicks"));
      assertTrue(bond().m_128451_("AmbushCooldown") > 0);
   }

   // J38 ambush: a mob another player carries can't be taken from it, and walks again once thrown.
   @Test
   void ambushLeavesAMobAnotherPlayerCarries() throws Exception {
      cloakMode("hostage", "ambush");
      equip("ambush", 1);
      ServerPlayer other = host.joinRemote("Other");
      try {
         bondOther(other, "cloak", "hostage", "ambush");
         sent(other, () -> SkillNetwork.request(8, "ralriren:ambush", 4, SkillTreeScreen.revision()));
         sent(other, SpawnNetwork::requestMode);
         other.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_() - 2);
         Zombie zombie = mob(EntityType.f_20501_, 0, 4);
         slot(1, 1);
         sent(other, () -> SkillNetwork.request(7, "", 1, ""));
         assertEquals(0, other.getPersistentData().m_128469_("ralriren_bond").m_128451_("AmbushTicks"));
         host.tick(60);
         assertFalse(zombie.m_21525_());
      } finally {
         host.leaveRemote(other);
      }
   }

   // J42 defy_death: cures the aimed zombie villager into a villager; refused short of 50 necroplasm.
   @Test
   void defyDeathCuresAZombieVillager() {
      bonded();
      learn("spawn", "default", "heal", "defy_death");
      equip("defy_death", 2);
      ZombieVillager zombie = mob(EntityType.f_20530_, 0, 3);
      bond().m_128405_("Necroplasm", 40);
      slot(2, 1);
      assertFalse(zombie.m_213877_());
      bond().m_128405_("Necroplasm", 100);
      host.tick(3);
      slot(2, 1);
      assertTrue(zombie.m_213877_());
      assertEquals(1, host.overworld.m_45976_(Villager.class, zombie.m_20191_().m_82400_(1)).size());
      assertEquals(50, bond().m_128451_("Necroplasm"), 1);
   }

   // J42 defy_death: a wolf killed in front of the player drops its soul, which falls to the ground; aimed at, the soul
   // becomes the wolf again, with its name.
   @Test
   void defyDeathRevivesAWolfFromItsSoul() {
      bonded();
      learn("spawn", "default", "heal", "defy_death");
      equip("defy_death", 2);
      Wolf wolf = mob(EntityType.f_20499_, 0, 3);
      wolf.m_6593_(Component.m_237113_("Rex"));
      wolf.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
      host.tick(25);
      ItemEntity soul = host.overworld.m_45976_(ItemEntity.class, wolf.m_20191_().m_82400_(1)).get(0);
      assertTrue(soul.m_20096_(), "landed at " + soul.m_20186_());
      player.m_146926_((float)Math.toDegrees(Math.atan2(player.m_20188_() - soul.m_20191_().m_82399_().f_82480_, soul.m_20189_() - player.m_20189_())));
      bond().m_128405_("Necroplasm", 100);
      slot(2, 1);
      assertTrue(soul.m_213877_());
      Wolf revived = host.overworld.m_45976_(Wolf.class, soul.m_20191_().m_82400_(1)).get(0);
      assertEquals("Rex", revived.m_7770_().getString());
      assertEquals(50, bond().m_128451_("Necroplasm"), 1);
   }

   // J43 recall: after the pact, teleports to Malebolgia's island in the Nether; refused before the pact.
   @Test
   void recallTeleportsToTheIsland() {
      bonded();
      learn("spawn", "hell_recall");
      equip("hell_recall", 2);
      slot(2, 1);
      assertTrue(actionBar().contains("Make Malebolgia's pact"), actionBar());
      assertEquals(1, host.command("spawndebt enroll"));
      host.tick(3);
      slot(2, 1);
      assertEquals(Level.f_46429_, player.m_9236_().m_46472_());
      assertTrue(bond().m_128471_("RecallVisit"));
      host.tick(3);
      host.use();
      host.tick(2);
      Screen screen = host.minecraft.f_91080_;
      assertTrue(screen instanceof PactScreen, String.valueOf(screen));
      AbstractWidget back = screen.m_6702_().stream().map(AbstractWidget.class::cast)
            .filter(b -> b.m_6035_().getString().equals("Send me back")).findFirst().orElseThrow();
      screen.m_6375_(back.m_252754_() + 1, back.m_252907_() + 1, 0);
      host.tick(2);
      assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
      assertFalse(bond().m_128471_("RecallVisit"));
   }
}
