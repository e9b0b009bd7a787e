/*
 * Drives the pact and soul-debt features end to end through the shared host. Commands and ticks
 * run on the server, key presses and screen clicks on the client, and the assertions read the
 * player's saved data, dimension, chat and nearby mobs. Helpers spawn mobs beside the player,
 * enrol a bonded player in the debt, and click buttons by their label. Each test acts on the
 * player object it holds, so a respawn must replace that field. The bounty test edits shared
 * config and restores it in a finally block.
 */
package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ralriren.client.PactScreen;
import com.ralriren.common.Bonding;
import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.SoulDebt;

import com.ralriren.forge.HellForgeSite;
import com.ralriren.forge.HellSmith;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.nether.Bounties;
import com.ralriren.nether.DebtConfig;
import com.ralriren.nether.Forsaken;
import com.ralriren.nether.Malebolgia;
import com.ralriren.nether.OutsideDebt;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

// J79-J84: the pact, the soul debt, the hell trial, bounties and the Deeper Nether.
class NetherTest extends HostTest {
   /**
    * Clicks one unit inside the top-left corner of every widget whose label matches exactly. If
    * none matches, nothing is clicked but the tick still runs, so only the assertions that follow
    * show a missed button.
    */
   private void click(String label) {
      for (var child : host.minecraft.f_91080_.m_6702_())
         if (child instanceof AbstractWidget w && w.m_6035_().getString().equals(label)) host.minecraft.f_91080_.m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0);
      host.tick();
   }

   @Test
   void pactEncounterAfterDeath() {
      // J79 pact: a death selects the player, the respawn takes it to Malebolgia, the pact screen accepts.
      for (int i = 0; i < 200 && PactEncounter.phase(player) == 0; i++) {
         // Each pass hits the player with 1000 of magic damage. If the phase is still 0
         // afterwards, the player is respawned and the loop tries again, up to 200 times.
         player.m_6469_(player.m_269291_().magic(), 1000.0F);
         if (PactEncounter.phase(player) == 0) player = host.respawn();
      }
      // The loop exits without respawning once a phase is set. This respawn is the one that
      // carries the selected player onward, and its returned object replaces the field.
      player = host.respawn();
      assertEquals(PactEncounter.PREPARING, PactEncounter.phase(player));
      host.tick(60);
      assertEquals(Level.f_46429_, player.m_9236_().m_46472_());
      // Counting from the respawn, the offer comes 150 ticks in: 60, then 90 more.
      host.tick(90);
      assertEquals(PactEncounter.OFFER, PactEncounter.phase(player));
      host.press("pact", 1);
      host.tick(60);
      assertTrue(host.minecraft.f_91080_ instanceof PactScreen);
      // Accepting sends the player back to the other level, with the bond at phase 1 and Accepted
      // saved in the debt data.
      click("Accept the pact");
      host.tick();
      assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
      assertEquals(1, Bonding.phase(player));
      assertTrue(SoulDebt.data(player).m_128471_("Accepted"));
   }

   @Test
   void deeperNetherBasinGenerates() {
      // J84 basin: locating the Deeper Nether far out generates a fresh basin with its forge, Hellsmith and Malebolgia.
      bonded();
      // The basin is found near the Nether position matching these Overworld coordinates at the
      // 1:8 scale: 96000 / 8 = 12000 and -40000 / 8 = -5000. The 1024-block check below allows for
      // that.
      player.m_6021_(96000.0D, 64.0D, -40000.0D);
      host.tick();
      assertEquals(1, host.command("spawndebt enroll"));
      // The anchor is read back from the Island value that enrolment saved. The centre is the
      // anchor with the offset (0, 0, -9).
      BlockPos anchor = BlockPos.m_122022_(SoulDebt.data(player).m_128454_("Island")), center = anchor.m_7918_(0, 0, -9);
      ServerLevel nether = host.nether;
      assertTrue(Math.abs(center.m_123341_() - 12000) < 1024 && Math.abs(center.m_123343_() + 5000) < 1024, center.toString());
      // These fixed heights from the centre pin the generated layout. Moving a layer means
      // changing these offsets too.
      assertEquals(Blocks.f_50137_, nether.m_8055_(center.m_7918_(0, -43, 0)).m_60734_());
      assertEquals(Blocks.f_49991_, nether.m_8055_(center.m_7918_(0, -30, 0)).m_60734_());
      assertEquals(Blocks.f_50134_, nether.m_8055_(center.m_7918_(0, 52, 0)).m_60734_());
      assertTrue(nether.m_8055_(center).m_60795_() && nether.m_8055_(center.m_7918_(0, -1, -3)).m_280296_());
      assertTrue(nether.m_204166_(center.m_7918_(0, -10, 0)).m_203565_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("ralriren", "deeper_nether"))));
      assertEquals(1, nether.m_6443_(HellSmith.class, new AABB(HellForgeSite.home(anchor)).m_82400_(4), e -> true).size());
      // Only a Malebolgia tied to this anchor counts, so one from another basin can't pass the
      // check.
      assertEquals(1, nether.m_6443_(Malebolgia.class, new AABB(center).m_82400_(40), m -> m.anchor().equals(anchor)).size());
   }

   private Mob near(EntityType<? extends Mob> type, double dx) {
      // Spawns the mob dx blocks along x from the player, at the same height and z.
      Mob mob = type.m_20615_(player.m_284548_());
      mob.m_7678_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_(), 0.0F, 0.0F);
      player.m_284548_().m_7967_(mob);
      return mob;
   }

   private void enrolled() {
      bonded();
      host.command("spawndebt enroll");
      // This one tick runs before each caller first reads the debt data.
      host.tick();
   }

   @Test
   void soulDebtCountsWarnsBindsAndIsPaid() {
      // J80 soul debt: countdown, a warning, a bind released by mashing jump, paid by a villager's death.
      enrolled();
      int before = SoulDebt.data(player).m_128451_("Remaining");
      host.tick(20);
      // Twenty ticks take exactly 20 off, so the countdown drops one per tick.
      assertEquals(before - 20, SoulDebt.data(player).m_128451_("Remaining"));
      // A debt of 300 seconds (6000 ticks) brings the warning within the next 20 ticks.
      host.command("spawndebt set 300");
      host.tick(20);
      assertTrue(chat().contains("Our bargain still binds you"), chat());
      host.command("spawndebt bind");
      host.tick();
      assertTrue(SoulDebt.rooted(player));
      // Twelve presses, each followed by 4 ticks (48 ticks in all), must bring Bound to 0.
      for (int i = 0; i < 12; i++) {
         host.press("jump", 1);
         host.tick(4);
      }
      assertEquals(0, SoulDebt.data(player).m_128451_("Bound"));
      Mob villager = near(EntityType.f_20492_, 2);
      villager.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
      // The villager's death resets the debt at once on the server, with no tick needed: 72000
      // ticks is 3600 seconds.
      assertEquals(72000, SoulDebt.data(player).m_128451_("Remaining"));
      host.tick();
      // After one tick the client's copy must show the reset too. It gets up to 10 ticks of slack
      // for the countdown.
      assertTrue(SoulDebt.data(host.localPlayer).m_128451_("Remaining") > 71990);
   }

   @Test
   void hellTrialWavesWinAndReturn() {
      // J81 hell trial: four waves (the last a Forsaken), victory, the return home with a Neco shard.
      enrolled();
      host.command("spawndebt trial");
      for (int wave = 1; wave <= 4; wave++) {
         host.tick(90);
         assertEquals(wave, SoulDebt.data(player).m_128451_("Wave"));
         List<Mob> mobs = host.nether.m_6443_(Mob.class, player.m_20191_().m_82400_(30), m -> m.getPersistentData().m_128403_("TrialOwner"));
         // Waves 1 to 3 must hold 3 + 2 × wave mobs, which is 5, 7 and 9, each tagged with
         // TrialOwner. Wave 4 holds only the Forsaken, with 80 max health.
         assertEquals(wave == 4 ? 1 : 3 + wave * 2, mobs.size());
         if (wave == 4) assertEquals(80.0F, ((Forsaken)mobs.get(0)).m_21233_());
         for (Mob m : mobs) m.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
      }
      host.tick(90);
      assertEquals(2, SoulDebt.data(player).m_128451_("Trial"));
      host.tick(70);
      // Trial moves from 2 (after 90 ticks) to 0 within 70 more ticks, and the player is then home
      // with exactly one Neco shard.
      assertEquals(0, SoulDebt.data(player).m_128451_("Trial"));
      assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
      assertEquals(1, player.m_150109_().m_18947_(RalriRen.NECO_SHARD.get()));
   }

   @Test
   void outsideReminderVindicator() {
      // J82 outside reminder: 36000 ticks away from the Overworld bring the Vindicator.
      enrolled();
      player.m_8999_(host.nether, 3000.5D, 64.0D, -3000.5D, 0.0F, 0.0F);
      // At one tick short of the interval there is still no Vindicator. The next tick must spawn
      // exactly one, which checks the boundary exactly.
      host.tick(OutsideDebt.INTERVAL - 1);
      assertTrue(host.nether.m_6443_(VindicatorBoss.class, player.m_20191_().m_82400_(24), v -> true).isEmpty());
      host.tick();
      assertEquals(1, host.nether.m_6443_(VindicatorBoss.class, player.m_20191_().m_82400_(24), v -> true).size());
      assertTrue(chat().contains("My Vindicator will remind you"), chat());
   }

   @Test
   void bountyAssignedAndPaid() {
      // J83 bounty: with a one-minute interval a nearby weaponsmith becomes the target, named by its trade; killing it pays and rewards.
      DebtConfig.BOUNTY_MIN.set(60);
      DebtConfig.BOUNTY_MAX.set(60);
      try {
         enrolled();
         Villager villager = (Villager)near(EntityType.f_20492_, 40);
         villager.m_34375_(villager.m_7141_().m_35565_(VillagerProfession.f_35599_));
         // Both bounds are set to 60, so the assignment is due at 60 × 20 = 1200 ticks, and one
         // more tick lets it run.
         host.tick(1201);
         assertEquals(villager.m_20148_(), Bounties.data(player).m_128342_("Target"));
         assertTrue(chat().contains("Malebolgia: Blacksmith... ") && chat().contains("Bring me that soul."), chat());
         int xp = player.f_36079_;
         villager.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
         host.tick();
         assertTrue(!Bounties.active(player) && player.f_36079_ > xp);
         // The kill resets the debt to 72000 and adds the bonus. The check allows 5 ticks of
         // countdown.
         assertTrue(SoulDebt.data(player).m_128451_("Remaining") > 72000 + Bounties.BONUS_TICKS - 5);
      } finally {
         // Restores the config values that every other test reads, even when an assertion fails.
         DebtConfig.BOUNTY_MIN.set(900);
         DebtConfig.BOUNTY_MAX.set(1200);
      }
   }
}
