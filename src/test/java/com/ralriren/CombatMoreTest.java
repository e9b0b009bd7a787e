package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.SkillTreeScreen;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.HellforgedSlash;
import com.ralriren.forge.ForgeContent;
import com.ralriren.forge.HellSmith;
import com.ralriren.network.SkillNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.HellTreasure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

// J45, J46, J52, J57, J58, J73: the combat paths beyond the first tests.
class CombatMoreTest extends SuitTest {
   // J73 Demon Parasite: the grip reaches a mob 3.4 blocks off only with the relic absorbed.
   @Test
   void demonParasiteReach() {
      suit("default", "tight_grip", "tight_grip");
      socket("tight_grip", 1);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 4.4);
      key("slot_x");
      assertEquals(0, bond().m_128451_("GripEntity"));
      absorb(RalriRen.DEMON_PARASITE.get());
      key("slot_x");
      assertEquals(zombie.m_19879_(), bond().m_128451_("GripEntity"));
   }

   // J73 Headless Snake: the disguise starts without its 10 necroplasm upkeep.
   @Test
   void headlessSnakeUnseen() {
      suit("default", "cloak", "camo", "disguise");
      socket("disguise", 5);
      cloakMode();
      absorb(RalriRen.HEADLESS_SNAKE.get());
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 10.5);
      zombie.m_6710_(player);
      player.m_36399_(40.0F);
      host.tick(10);
      int necro = bond().m_128451_("Necroplasm");
      key("slot_c");
      assertTrue(bond().m_128471_("Disguised"));
      assertEquals(necro, bond().m_128451_("Necroplasm"));
      assertNull(zombie.m_5448_());
   }

   // J73 Flaming Heart: the chain pull's hit also burns (1 more) and, on a lucky roll, sets the mob alight.
   @Test
   void flamingHeartBurns() {
      suit("hell_chains", "chain_pull");
      absorb(RalriRen.FLAMING_HEART.get());
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 8.5);
      rolls(player, 0.05F);
      host.press("chain_pull", 1);
      host.tick(20);
      assertEquals(18.0F, zombie.m_21223_());
      assertTrue(zombie.m_6060_(), "alight");
   }

   // J45 hellforged slash: the hellforged axe's released heavy swing sends a wave that cuts a mob 10 blocks off.
   @Test
   void hellforgedSlashWave() {
      axe();
      host.command("spawnproof axe_upgrade 1");
      host.tick(2);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 10.5);
      heavy(45);
      host.tick(40);
      assertFalse(zombie.m_6084_(), "wave hit " + zombie.m_21223_());
      assertTrue(bond().m_128451_("HellforgedCooldown") > 0);
   }

   // J45 hellforged slash: a wave that kills another player with a wave of its own in flight ends that wave, and the server ticks on.
   @Test
   void waveKillsAPlayerWithAWaveInFlight() throws Exception {
      axe();
      host.command("spawnproof axe_upgrade 1");
      ServerPlayer other = host.joinRemote("Other");
      try {
         bondOther(other, "cloak", "axe");
         sent(other, () -> SkillNetwork.request(8, "ralriren:axe", 3, SkillTreeScreen.revision()));
         sent(other, SpawnNetwork::requestMode);
         sent(other, () -> SkillNetwork.request(7, "", 0, ""));
         host.tick(40);
         typed(other, "spawnproof axe_upgrade 1");
         other.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 8);
         sent(other, () -> SpawnNetwork.axeControl(0));
         host.minecraft.f_91066_.f_92095_.m_7249_(true);
         click(1);
         host.tick(45);
         sent(other, () -> SpawnNetwork.axeControl(1));
         assertTrue(HellforgedSlash.travelling(other));
         other.m_21153_(2.0F);
         host.minecraft.f_91066_.f_92095_.m_7249_(false);
         host.tick(20);
         assertFalse(other.m_6084_());
         assertFalse(HellforgedSlash.travelling(other));
      } finally {
         host.leaveRemote(other);
      }
   }

   // J45 katana quick-draw: with the katana bound, the heavy swing is a draw that cuts a mob in front.
   @Test
   void katanaQuickDraw() {
      katana(false);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2.5);
      heavy(3);
      host.tick(20);
      assertTrue(zombie.m_21223_() < 20.0F, "drawn cut " + zombie.m_21223_());
      assertTrue(bond().m_128451_("KatanaDrawCooldown") > 0);
   }

   // J45 forged counter: a hit landing in the hellforged draw's guard is countered; the player lands behind the attacker.
   @Test
   void forgedCounter() {
      katana(true);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 1.8);
      heavy(8);
      host.tick(2);
      zombie.m_5618_(180.0F);
      zombie.m_7327_(player);
      host.tick(2);
      assertEquals(20.0F, player.m_21223_());
      assertTrue(player.m_20189_() > zombie.m_20189_(), "behind " + player.m_20182_());
      assertEquals(100, bond().m_128451_("ForgedKatanaCooldown"), 2);
   }

   // J46 Hellbreaker: the dodge in battle mode with hellbreaker is a ground wave that spends all necroplasm.
   @Test
   void hellbreakerWave() {
      suit("battle_mode", "hellbreaker");
      host.press("battle", 1);
      host.tick(100);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 6.5);
      host.press("dodge", 1);
      host.tick(60);
      assertTrue(zombie.m_21223_() < 20.0F, "wave " + zombie.m_21223_());
      assertEquals(0, bond().m_128451_("Necroplasm"));
      assertTrue(bond().m_128451_("HellbreakerSpent") > 0);
   }

   // J52 projectile block: in chains mode an arrow on its way in is swatted back (a roll under the block chance).
   @Test
   void chainProjectileDeflect() {
      chains("superhuman_reflexives");
      rolls(player, 0.1F);
      Arrow arrow = arrow(null, new Vec3(0.5, 65.2, 5.5), new Vec3(0, 0, -1.2));
      host.tick(8);
      assertEquals(20.0F, player.m_21223_());
      assertTrue(arrow.m_20184_().f_82481_ > 0, "deflected " + arrow.m_20184_());
      assertEquals(player, arrow.m_19749_());
   }

   // J52 execution hold: a weak mob near a player in chains mode is held, then executed.
   @Test
   void executionHold() {
      suit("hell_chains", "chain_pull", "superhuman_reflexives", "critical_opening");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 6.5);
      zombie.m_21153_(4.0F);
      rolls(player, 0.1F);
      host.press("mode", 1);
      host.tick(21);
      assertTrue(zombie.getPersistentData().m_128451_("SpawnSawTicks") > 0);
      assertTrue(zombie.m_21525_());
      host.tick(40);
      assertFalse(zombie.m_6084_());
   }

   // J57 Weapon Master's ranged floor: the player's arrows hit for at least the fist damage and pierce.
   @Test
   void weaponMasterRangedFloor() {
      suit("default");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 6.5);
      float plain = shoot(zombie);
      learn("weapon_master");
      float floored = shoot(zombie);
      assertTrue(floored > plain, plain + " then " + floored);
   }

   float shoot(Mob zombie) {
      host.tick(25);
      zombie.m_21153_(20.0F);
      arrow(player, new Vec3(0.5, 65.2, 1.5), new Vec3(0, 0, 1.0));
      host.tick(10);
      return 20.0F - zombie.m_21223_();
   }

   // J58 fire protection: a bonded player's fire protection takes more off a burn than off a fall of the same 1 damage.
   @Test
   void fireProtection() {
      suit();
      float fall = fall(4);
      player.m_21153_(20.0F);
      player.m_20254_(3);
      host.tick(15);
      assertTrue(20.0F - player.m_21223_() < fall, "burn " + (20.0F - player.m_21223_()) + " fall " + fall);
   }

   // J58 feather falling: the ninja's feather falling softens a fall more than bare bonding does.
   @Test
   void featherFalling() {
      suit();
      float bare = fall(8);
      learn("ralriren:ninja_subclass");
      SkillNetwork.request(12, "ralriren:ninja_subclass", 0, SkillTreeScreen.revision());
      host.tick(Subclasses.FORM + 5);
      float ninja = fall(8);
      assertTrue(ninja < bare, ninja + " < " + bare);
   }

   float fall(int height) {
      player.m_36399_(40.0F);
      host.tick(25);
      player.m_21153_(20.0F);
      player.m_6021_(0.5, 64 + height, 0.5);
      host.tick(40);
      return 20.0F - player.m_21223_();
   }

   void chains(String... ids) {
      suit("hell_chains", "chain_pull");
      learn(ids);
      clearMobs();
      host.press("mode", 1);
      host.tick(20);
      assertEquals(2, bond().m_128451_("Mode"));
   }

   Arrow arrow(Entity owner, Vec3 at, Vec3 motion) {
      Arrow arrow = EntityType.f_20548_.m_20615_(host.overworld);
      arrow.m_5602_(owner);
      arrow.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
      arrow.m_20256_(motion);
      host.overworld.m_7967_(arrow);
      return arrow;
   }

   void axe() {
      suit("cloak", "axe");
      socket("axe", 3);
      cloakMode();
      host.press("slot_z", 1);
      host.tick(40);
      assertTrue(CapeAxe.isAxe(player.m_21205_()));
   }

   // The katana bound (hellforged at the Hell Forge for a core if asked), then summoned from the axe slot in cloak mode.
   void katana(boolean forged) {
      suit("cloak", "axe", "hell_recall");
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RalriRen.HELLSPAWN_KATANA.get()));
      host.use(40);
      if (forged) {
         player.m_150109_().m_36054_(new ItemStack(HellTreasure.CORE.get()));
         HellSmith smith = ForgeContent.SMITH.get().m_20615_(host.overworld);
         smith.m_7678_(3.5, 64, 0.5, 0, 0);
         host.overworld.m_7967_(smith);
         host.interact(smith);
         host.tick(2);
         int w = host.minecraft.f_91080_.f_96543_, h = host.minecraft.f_91080_.f_96544_;
         float scale = Math.min(1.0F, Math.min((w - 20) / 426.0F, (h - 16) / 292.0F));
         host.minecraft.f_91080_.m_6375_((w - 426 * scale) / 2.0F + 213 * scale, (h - 292 * scale) / 2.0F + 259 * scale, 0);
         host.tick(2);
         host.minecraft.f_91080_.m_7379_();
         smith.m_146870_();
         assertEquals(1, bond().m_128451_("KatanaUpgrade"));
      }
      socket("axe", 3);
      cloakMode();
      host.press("slot_z", 1);
      host.tick(40);
      assertTrue(player.m_21205_().m_150930_(RalriRen.CLOAK_KATANA.get()), player.m_21205_().toString());
   }

   // A heavy swing: the use button held through a use click for the given ticks, then let go.
   void heavy(int ticks) {
      host.minecraft.f_91066_.f_92095_.m_7249_(true);
      assertTrue(click(1));
      host.tick(ticks);
      host.minecraft.f_91066_.f_92095_.m_7249_(false);
   }

   void socket(String id, int socket) {
      SkillNetwork.request(8, "ralriren:" + id, socket, SkillTreeScreen.revision());
      host.tick(4);
   }

   void key(String name) {
      host.press(name, 1);
      host.tick(4);
   }

   void absorb(Item relic) {
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(relic));
      host.use(25);
      assertTrue(player.m_21205_().m_41619_());
   }

   // Every float roll of the entity comes out at the given value.
   static void rolls(Entity entity, float value) {
      RandomSource seeded = RandomSource.m_216335_(0L);
      try {
         set(entity, Entity.class, "f_19796_", new RandomSource() {
            public boolean m_188499_() { return seeded.m_188499_(); }
            public int m_188503_(int bound) { return seeded.m_188503_(bound); }
            public long m_188505_() { return seeded.m_188505_(); }
            public float m_188501_() { return value; }
            public double m_188500_() { return value; }
         });
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
