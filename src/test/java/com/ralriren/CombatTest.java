package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.ralriren.client.BloodVisuals;
import com.ralriren.client.SkillTreeScreen;
import com.ralriren.network.SkillNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

// J52-J60: passive combat rules as hits, deaths and moves reach them.
class CombatTest extends SuitTest {
   // J52 chain defense: in chains mode a hostile mob's hit is answered by a chain repel.
   @Test
   void chainDefense() {
      suit("hell_chains", "chain_pull", "superhuman_reflexives", "critical_opening");
      host.press("mode", 1);
      host.tick(20);
      assertEquals(2, bond().m_128451_("Mode"));
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      zombie.m_7327_(player);
      host.tick(8);
      assertTrue(bond().m_128451_("RepelCooldown") > 0);
      assertTrue(zombie.m_20189_() > 4.0, "repelled to " + zombie.m_20182_());
   }

   // J53 bleeding: heavy fists make punches bleed; pulses hurt the mob in the owner's name and the client marks it.
   @Test
   void bleeding() throws ReflectiveOperationException {
      suit("default", "heavy_hitter");
      SkillNetwork.request(8, "ralriren:heavy_hitter", 1, SkillTreeScreen.revision());
      host.tick(4);
      host.press("slot_x", 1);
      host.tick(10);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2.2);
      click(0);
      host.tick(6);
      assertTrue(zombie.m_21023_(RalriRen.BLEEDING.get()));
      assertTrue(BloodVisuals.active(zombie));
      float hp = zombie.m_21223_();
      zombie.m_6703_(null);
      set(zombie, LivingEntity.class, "f_20888_", null);
      host.tick(40);
      assertEquals(hp - 2, zombie.m_21223_());
      assertEquals(player, zombie.m_21232_());
   }

   // J54 Cornered Beast: a hit leaving a quarter health rouses the beast (a roll under its chance).
   @Test
   void corneredBeast() throws ReflectiveOperationException {
      suit("default", "iron_body", "cornered_beast");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      player.m_21153_(5);
      lucky(player, 0.5F);
      zombie.m_7327_(player);
      host.tick(2);
      assertTrue(bond().m_128451_("BeastCooldown") > 0);
      assertTrue(player.m_21023_(MobEffects.f_19600_) && player.m_21023_(MobEffects.f_19606_));
      assertTrue(actionBar().contains("Cornered Beast"), actionBar());
   }

   // J55 Hell Rebirth: a lethal hit on a bonded player with a lucky roll leaves him standing at 10 HP.
   @Test
   void hellRebirth() throws ReflectiveOperationException {
      suit();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      player.m_21153_(0.1F);
      lucky(player, 0.05F);
      zombie.m_7327_(player);
      host.tick(2);
      assertTrue(player.m_6084_());
      assertEquals(10.0F, player.m_21223_());
   }

   // J56 No Hands Can Hold: a lethal hit holds the player at 1 HP for 3640 ticks, untouchable.
   @Test
   void noHandsCanHold() throws ReflectiveOperationException {
      suit("cocoon", "no_hands_can_hold");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      set(player, Entity.class, "f_19796_", RandomSource.m_216335_(0L));
      player.m_21153_(0.1F);
      zombie.m_7327_(player);
      host.tick(2);
      assertTrue(player.m_6084_());
      assertEquals(1.0F, player.m_21223_());
      assertEquals(3638, bond().m_128451_("NoHandsTicks"));
      host.tick(30);
      zombie.m_7327_(player);
      assertEquals(1.0F, player.m_21223_());
   }

   // J57 Weapon Master and In The Zone: a held weapon beating the fist gets +2, a weaker one the fist's damage; the zone doubles
   // attack speed.
   @Test
   void weaponMaster() {
      suit("default", "weapon_master");
      player.m_150109_().m_6836_(0, new ItemStack(Items.f_42430_));
      host.tick(2);
      assertEquals(6.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
      player.m_150109_().m_6836_(0, new ItemStack(Items.f_42386_));
      host.tick(2);
      assertEquals(11.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
      double speed = player.m_21133_(Attributes.f_22283_);
      player.m_7292_(new MobEffectInstance(RalriRen.IN_THE_ZONE.get(), 200, 0));
      host.tick(2);
      assertEquals(2 * speed, player.m_21133_(Attributes.f_22283_), 1.0E-6);
   }

   // J58 protection skills: while bonded a Protection IV chestplate protects no more than none; unbonded it does.
   @Test
   void protection() {
      suit();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      ItemStack plate = new ItemStack(Items.f_42469_);
      EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44965_, 4), plate);
      float bare = hit(zombie);
      player.m_8061_(EquipmentSlot.CHEST, plate);
      assertEquals(bare, hit(zombie), 1.0E-5F);
      host.command("spawnproof bond reset");
      float vanilla = hit(zombie);
      player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
      assertTrue(vanilla < hit(zombie));
   }

   float hit(Mob zombie) {
      host.tick(25);
      player.m_21153_(20);
      zombie.m_7327_(player);
      return 20 - player.m_21223_();
   }

   // J59 rooted lock: a cocooned player's moves snap back, attack clicks are swallowed and blocks stay unbroken.
   @Test
   void rootedLock() {
      suit("cocoon");
      place(1, 64, 1);
      place(1, 65, 1);
      assertTrue(host.breakBlock(new BlockPos(1, 64, 1)));
      host.press("battle", 1);
      host.tick(3);
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2.2);
      player.f_8906_.m_7185_(new ServerboundMovePlayerPacket(0.5, 64, 3.5, 0, 0, true, true));
      host.tick();
      assertEquals(0.5, player.m_20189_(), 1.0E-6);
      assertTrue(click(0));
      host.tick(6);
      assertEquals(20.0F, zombie.m_21223_());
      assertFalse(host.breakBlock(new BlockPos(1, 65, 1)));
   }

   // J60 movement breaks: a battle-mode dash shatters the glass in its path.
   @Test
   void movementBreaks() {
      suit("battle_mode");
      host.press("battle", 1);
      host.tick(100);
      BlockPos pane = new BlockPos(0, 65, 1);
      host.overworld.m_7731_(pane, Blocks.f_50185_.m_49966_(), 3);
      host.press("key.forward", 3);
      host.press("dodge", 1);
      host.tick(4);
      assertTrue(host.overworld.m_8055_(pane).m_60795_());
   }
}
