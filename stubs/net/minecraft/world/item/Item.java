// Stand-in for Minecraft's Item (with Forge's IForgeItem hooks): properties and the default use behaviour, which eats a food
// item and otherwise passes.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
   public static final Map<Block, Item> f_41373_ = new HashMap<>();
   protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
   protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
   private final int maxStackSize;
   private final int maxDamage;
   private final FoodProperties food;

   /**
    * Minecraft's Item also keeps rarity, fire resistance, crafting remainder and required features
    * from its properties; this stub keeps only stack size, durability and food.
    */
   public Item(Properties properties) {
      this.maxStackSize = properties.maxStackSize;
      this.maxDamage = properties.maxDamage;
      this.food = properties.food;
   }

   public boolean m_41472_() {
      return food != null;
   }

   public FoodProperties m_41473_() {
      return food;
   }

   public Item m_5456_() {
      return this;
   }

   public int m_41459_() {
      return maxStackSize;
   }

   public boolean m_41465_() {
      return maxDamage > 0;
   }

   public String m_5524_() {
      ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
      return "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
   }

   public Component m_7626_(ItemStack stack) {
      return Component.m_237115_(m_5524_());
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
      if (!player.m_36391_(food.m_38747_())) return InteractionResultHolder.m_19100_(stack);
      player.m_6672_(hand);
      return InteractionResultHolder.m_19096_(stack);
   }

   public InteractionResult m_6225_(UseOnContext context) {
      return InteractionResult.PASS;
   }

   public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
      return m_41472_() ? entity.m_5584_(level, stack) : stack;
   }

   public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
   }

   public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
   }

   public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
   }

   public int m_8105_(ItemStack stack) {
      return m_41472_() ? food.m_38748_() ? 16 : 32 : 0;
   }

   public UseAnim m_6164_(ItemStack stack) {
      return m_41472_() ? UseAnim.EAT : UseAnim.NONE;
   }

   public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
   }

   public boolean m_8120_(ItemStack stack) {
      return maxStackSize == 1 && m_41465_();
   }

   public boolean m_6832_(ItemStack stack, ItemStack repair) {
      return false;
   }

   public boolean m_142095_() {
      return true;
   }

   public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
      return ImmutableMultimap.of();
   }

   public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
      return m_7167_(slot);
   }

   public boolean isDamageable(ItemStack stack) {
      return m_41465_();
   }

   public boolean onDroppedByPlayer(ItemStack stack, Player player) {
      return true;
   }

   public void initializeClient(Consumer<IClientItemExtensions> consumer) {
   }

   public static class Properties {
      int maxStackSize = 64;
      int maxDamage;
      FoodProperties food;

      public Properties m_41489_(FoodProperties food) {
         this.food = food;
         return this;
      }

      public Properties m_41487_(int size) {
         if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
         maxStackSize = size;
         return this;
      }

      public Properties m_41499_(int damage) {
         return maxDamage == 0 ? m_41503_(damage) : this;
      }

      public Properties m_41503_(int damage) {
         maxDamage = damage;
         maxStackSize = 1;
         return this;
      }

      // Rarity and fire resistance only colour a name and keep an item entity from burning: nothing reads them here.
      public Properties m_41497_(Rarity rarity) {
         return this;
      }

      public Properties m_41486_() {
         return this;
      }
   }
}
