package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralriren.client.AxePhotonVfx;
import com.ralriren.client.ShadowWalkVisuals;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// J87: the ability and scene visuals VisualsTest leaves, as a frame or a client tick shows them.
class VisualsMoreTest extends SubclassHostTest {
   static int count(RenderType type) {
      return host.frame().vertices().getOrDefault(type, 0);
   }

   static int metal() {
      return count(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
   }

   static int energy() {
      return count(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
   }

   void suit(String... ids) {
      bonded();
      learn("spawn");
      learn(ids);
   }

   void mode(int mode) {
      for (int i = 0; i < 3 && bond().m_128451_("Mode") != mode; i++) {
         host.press("mode", 1);
         host.tick(4);
      }
      host.tick(20);
   }

   // J87 chains: the pull's chain runs out to the hooked mob; in chains mode a hit sends the belt chains out to repel.
   @Test
   void chainPullAndRepel() {
      suit("hell_chains", "chain_pull", "superhuman_reflexives", "critical_opening");
      Mob zombie = mob(EntityType.f_20501_, 0, 8);
      int before = metal();
      host.press("chain_pull", 1);
      host.tick(3);
      assertTrue(metal() > before + 4000, before + " -> " + metal());
      zombie.m_146870_();
      host.tick(30);
      mode(2);
      zombie = mob(EntityType.f_20501_, 0, 2);
      before = metal();
      zombie.m_7327_(player);
      host.tick(6);
      assertTrue(metal() > before + 8000, before + " -> " + metal());
   }

   // J87 fury: four skull chains replace the belt chains, with their ribbon once deployed.
   @Test
   void furyChains() {
      suit("hell_chains", "slashing_flurry", "fury");
      mode(2);
      equip("fury", 2);
      mob(EntityType.f_20501_, 0, 3);
      int metal = metal(), energy = energy();
      host.press("slot_c", 40);
      host.tick(15);
      assertTrue(metal() > metal * 2, metal + " -> " + metal());
      assertTrue(energy() > energy + 1000, energy + " -> " + energy());
   }

   // J87 hellbreaker: the dodge in battle form draws the absorbing hands' chain links.
   @Test
   void hellbreakerHands() {
      suit("battle_mode", "hellbreaker");
      host.press("battle", 1);
      host.tick(100);
      int before = metal();
      host.press("dodge", 1);
      host.tick(4);
      assertTrue(bond().m_128451_("HellbreakerAge") > 0);
      assertTrue(metal() > before, before + " -> " + metal());
   }

   // J87 defy death: the cured villager rises in rings and strands, gone after the effect's 26 ticks.
   @Test
   void defyDeathRebirth() {
      bonded();
      learn("spawn", "default", "heal", "defy_death");
      equip("defy_death", 2);
      mob(EntityType.f_20530_, 0, 3);
      int before = energy();
      host.press("slot_c", 1);
      host.tick(3);
      assertTrue(energy() > before + 500, before + " -> " + energy());
      host.tick(30);
      assertEquals(before, energy());
   }

   // J87 debt: the bind's chained rings around the player (seen from behind), the paid soul rising from the villager.
   @Test
   void soulDebtVisuals() {
      bonded();
      host.command("spawndebt enroll");
      host.tick();
      host.minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
      int metal = metal();
      host.command("spawndebt bind");
      host.tick();
      assertTrue(metal() > metal + 20000, metal + " -> " + metal());
      host.minecraft.f_91066_.m_92157_(CameraType.FIRST_PERSON);
      host.tick(250);
      Mob villager = mob(EntityType.f_20492_, 2, 0);
      int energy = energy();
      villager.m_6469_(player.m_269291_().m_269075_(player), 100.0F);
      host.tick();
      assertTrue(energy() > energy + 300, energy + " -> " + energy());
   }

   // J87 relics: with the All-Seeing relic absorbed, life detect outlines the chest in range (one 24-vertex box).
   @Test
   void relicChestReveal() {
      bonded();
      player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(RalriRen.ALL_SEEING.get()));
      host.use(25);
      BlockPos at = player.m_20183_().m_7918_(4, 0, 0);
      host.overworld.m_7731_(at, Blocks.f_50087_.m_49966_(), 2);
      learn("spawn", "default", "life_detect");
      equip("life_detect", 1);
      assertEquals(0, reveal());
      slot(1, 1);
      host.tick(25);
      assertEquals(24, reveal());
      host.overworld.m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
   }

   private static int reveal() {
      return host.frame().vertices().entrySet().stream().filter(e -> e.getKey().toString().contains("spawn_chest_reveal"))
            .mapToInt(e -> e.getValue()).sum();
   }

   // J87 shadow walk: sixteen smoke puffs around the walker.
   @Test
   void shadowWalkSmoke() {
      bonded();
      learn("spawn");
      subclass("shadow");
      learn("shadow_walk");
      equip("shadow_walk", 1);
      RenderType smoke = RenderType.m_110473_(ShadowWalkVisuals.TEXTURE);
      assertEquals(0, count(smoke));
      slot(1, 1);
      host.tick(2);
      assertEquals(16 * 4, count(smoke));
   }

   // J87 darkness fog: the envelopment thickens the fog to its dark colour and 1-14 planes with drifting banks; off, it clears.
   @Test
   void darknessFog() {
      bonded();
      learn("spawn");
      subclass("shadow");
      learn("darkness_envelopment");
      equip("darkness_envelopment", 0);
      assertArrayEquals(new float[] {0, 0, 0, 0, 192}, host.frame().fog());
      slot(0, 1);
      host.tick(90);
      assertArrayEquals(new float[] {0.035F, 0.039F, 0.047F, 1, 14}, host.frame().fog(), 1.0E-5F);
      assertEquals(64, host.frame().vertices().entrySet().stream().filter(e -> e.getKey().toString().contains("spawn_darkness_fog"))
            .mapToInt(e -> e.getValue()).sum());
      slot(0, 1);
      host.tick(20);
      assertArrayEquals(new float[] {0, 0, 0, 0, 192}, host.frame().fog());
   }

   // J87 nether fog: recalled to Malebolgia's island, the fog turns dark red with 24-145 planes.
   @Test
   void netherFog() {
      bonded();
      learn("spawn", "hell_recall");
      equip("hell_recall", 2);
      host.command("spawndebt enroll");
      host.tick(3);
      assertArrayEquals(new float[] {0, 0, 0, 0, 192}, host.frame().fog());
      slot(2, 1);
      host.tick(20);
      assertArrayEquals(new float[] {0.25F, 0.055F, 0.022F, 24, 145}, host.frame().fog(), 1.0E-5F);
   }

   // J87 axe trails: a light swing of the cloak axe starts a trail at each blade tip while it cuts.
   @Test
   void axeTrails() {
      suit("cloak", "axe");
      equip("axe", 0);
      mode(1);
      host.press("slot_z", 1);
      host.tick(40);
      int trails = AxePhotonVfx.trailCount();
      host.attack(mob(EntityType.f_20501_, 0, 2));
      for (int i = 0; i < 20; i++) {
         host.tick();
         host.frame();
      }
      assertEquals(trails + 2, AxePhotonVfx.trailCount());
   }

   // J87 footprints: a bonded player below half health walking on the ground leaves a print (24 vertices) each half-block stride.
   @Test
   void footprints() {
      bonded();
      int before = energy();
      walk(4);
      assertEquals(before, energy());
      player.m_21153_(6.0F);
      host.tick(2);
      walk(4);
      assertEquals(before + 4 * 24, energy());
   }

   void walk(int strides) {
      for (int i = 0; i < strides; i++) {
         player.f_8906_.m_7185_(new ServerboundMovePlayerPacket(player.m_20185_() + 0.5, player.m_20186_(), player.m_20189_(), 0.0F, 0.0F, true, true));
         host.tick();
      }
   }

   // J87 hellbreaker wave: at impact the wave's fan lies on the ground ahead, every one of its 17 x 11 ground samples found.
   @Test
   void hellbreakerWave() {
      suit("battle_mode", "hellbreaker");
      host.press("battle", 1);
      host.tick(100);
      host.press("dodge", 1);
      host.tick(45);
      int before = energy();
      host.tick();
      assertTrue(bond().m_128471_("HellbreakerImpact"));
      assertEquals(before + 896, energy());
   }
}
