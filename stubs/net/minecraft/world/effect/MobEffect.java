// Stand-in for Minecraft's MobEffect: attribute modifiers scaled by amplifier, and the vanilla periodic ticks.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Keeps the attribute modifiers added through m_19472_ and re-adds each with its amount times
 * amplifier + 1. Ticks do anything only for regeneration, poison, wither and hunger.
 */
public class MobEffect {
   private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

   /**
    * Category and colour are dropped here, unlike Minecraft, which keeps both for its getters.
    */
   protected MobEffect(MobEffectCategory category, int color) {
   }

   public void m_6742_(LivingEntity entity, int amplifier) {
      if (this == MobEffects.f_19605_) {
         if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
      } else if (this == MobEffects.f_19614_) {
         if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().magic(), 1.0F);
      } else if (this == MobEffects.f_19615_) {
         entity.m_6469_(entity.m_269291_().wither(), 1.0F);
      } else if (this == MobEffects.f_19612_ && entity instanceof Player player) {
         player.m_36399_(0.005F * (amplifier + 1));
      }
   }

   public boolean m_6584_(int duration, int amplifier) {
      int interval;
      if (this == MobEffects.f_19605_) interval = 50 >> amplifier;
      else if (this == MobEffects.f_19614_) interval = 25 >> amplifier;
      else if (this == MobEffects.f_19615_) interval = 40 >> amplifier;
      else return this == MobEffects.f_19612_;
      return interval <= 0 || duration % interval == 0;
   }

   public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
      attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation));
      return this;
   }

   public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
      attributeModifiers.forEach((attribute, modifier) -> {
         AttributeInstance instance = attributes.m_22146_(attribute);
         if (instance == null) return;
         instance.m_22120_(modifier.m_22209_());
         instance.m_22125_(new AttributeModifier(modifier.m_22209_(), modifier.m_22214_(), modifier.m_22218_() * (amplifier + 1), modifier.m_22217_()));
      });
   }

   public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
      attributeModifiers.forEach((attribute, modifier) -> {
         AttributeInstance instance = attributes.m_22146_(attribute);
         if (instance != null) instance.m_22120_(modifier.m_22209_());
      });
   }

   public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) { }

   public List<ItemStack> getCurativeItems() {
      List<ItemStack> items = new ArrayList<>();
      items.add(new ItemStack(Items.f_42455_));
      return items;
   }
}
