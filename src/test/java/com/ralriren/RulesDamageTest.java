package com.ralriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.ralriren.common.BleedingEffect;
import com.ralriren.common.HellRebirth;
import com.ralriren.common.SuitDefenses;
import com.ralriren.common.WeaponMaster;

import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

// The damage arithmetic the combat jobs rest on: bleed pulses, suit protection, lethal-hit paths, weapon floors.
class RulesDamageTest extends SuitTest {
   // A due pulse hurts once in its owner's name and a pulse-only bleed then ends; a full bleed hurts once every 20 ticks.
   @Test
   void bleedPulsesAndSeconds() {
      suit();
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 6.5);
      BleedingEffect.inflictPulse(zombie, player);
      host.tick(18);
      assertEquals(20.0F, zombie.m_21223_());
      host.tick(3);
      assertEquals(19.0F, zombie.m_21223_());
      assertEquals(player, zombie.m_21232_());
      host.tick(40);
      assertEquals(19.0F, zombie.m_21223_());
      assertFalse(zombie.m_21023_(RalriRen.BLEEDING.get()));
      BleedingEffect.inflict(zombie, player, 70);
      host.tick(65);
      assertEquals(16.0F, zombie.m_21223_());
   }

   // Bonded, vanilla protection on the armour gives way to the skill level (floor 3, so 12 points; Hellfire Hide's
   // 13 levels cap at 20); unbonded the vanilla points count again.
   @Test
   void suitProtectionReplacesVanillaLevels() {
      suit();
      ItemStack plate = new ItemStack(Items.f_42469_);
      EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44965_, 4), plate);
      player.m_8061_(EquipmentSlot.CHEST, plate);
      DamageSource hit = player.m_269291_().m_269333_(mob(EntityType.f_20501_, 0.5, 64, 3));
      assertEquals(12, SuitDefenses.protection(player, List.of(plate), hit));
      assertEquals(3, EnchantmentHelper.m_44836_(Enchantments.f_44965_, player));
      assertEquals(0, EnchantmentHelper.m_44836_(Enchantments.f_44967_, player));
      learn("default", "iron_body", "hellfire_hide");
      assertEquals(20, SuitDefenses.protection(player, List.of(plate), hit));
      host.command("spawnproof bond reset");
      assertEquals(4, SuitDefenses.protection(player, List.of(plate), hit));
      assertEquals(4, EnchantmentHelper.m_44836_(Enchantments.f_44965_, player));
   }

   // A lethal hit: a lucky roll (under 5%) rebirths before No Hands is asked; an unlucky one falls to No Hands;
   // with No Hands cooling down the player dies.
   @Test
   void lethalHitPaths() throws ReflectiveOperationException {
      suit("cocoon", "no_hands_can_hold");
      Mob zombie = mob(EntityType.f_20501_, 0.5, 64, 2);
      lucky(player, HellRebirth.CHANCE);
      lethal(zombie);
      assertEquals(10.0F, player.m_21223_());
      assertEquals(0, bond().m_128451_("NoHandsTicks"));
      set(player, Entity.class, "f_19796_", RandomSource.m_216335_(0L));
      lethal(zombie);
      assertEquals(1.0F, player.m_21223_());
      assertTrue(bond().m_128451_("NoHandsTicks") > 0);
      bond().m_128405_("NoHandsTicks", 0);
      bond().m_128405_("NoHandsCooldown", 100);
      set(player, Entity.class, "f_19796_", RandomSource.m_216335_(0L));
      lethal(zombie);
      assertFalse(player.m_6084_());
   }

   void lethal(Mob zombie) {
      host.tick(25);
      player.m_21153_(0.1F);
      zombie.m_7327_(player);
      host.tick();
   }

   // Hell Rebirth's roll: [0, 0.05) only, finite, and only at or below zero health; it restores 10 HP.
   @Test
   void hellRebirthRollBounds() {
      suit();
      player.m_21153_(0.0F);
      assertFalse(HellRebirth.attempt(player, HellRebirth.CHANCE));
      assertFalse(HellRebirth.attempt(player, Float.NaN));
      assertFalse(HellRebirth.attempt(player, -0.01F));
      assertTrue(HellRebirth.attempt(player, 0.049F));
      assertEquals(10.0F, player.m_21223_());
      assertFalse(HellRebirth.attempt(player, 0.0F));
   }

   // Weapon floors: a weapon under the trained fist hits as the fist, one over it gets +2, an equal one stays;
   // In The Zone adds 1 on top of its own +3.
   @Test
   void weaponFloorsInTheZone() {
      assertEquals(6.0, WeaponMaster.adjusted(3, 6));
      assertEquals(9.0, WeaponMaster.adjusted(7, 6));
      assertEquals(6.0, WeaponMaster.adjusted(6, 6));
      suit("default", "weapon_master");
      player.m_150109_().m_6836_(0, new ItemStack(new AxeItem(Tiers.IRON, 1.0F, -3.0F, new Item.Properties())));
      host.tick(2);
      assertEquals(6.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
      player.m_150109_().m_6836_(0, new ItemStack(Items.f_42386_));
      host.tick(2);
      assertEquals(11.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
      player.m_7292_(new MobEffectInstance(RalriRen.IN_THE_ZONE.get(), 200, 0));
      host.tick(2);
      assertEquals(15.0, player.m_21133_(Attributes.f_22281_), 1.0E-6);
   }
}
