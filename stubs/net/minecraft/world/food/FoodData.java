// Stand-in for Minecraft's FoodData: food level, saturation and exhaustion; exhaustion drains saturation then food, a full
// bar regenerates health and eating fills both as in Minecraft.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;

public class FoodData {
   private int foodLevel = 20;
   private float saturationLevel = 5.0F;
   private float exhaustionLevel;
   private int tickTimer;

   public int m_38702_() { return foodLevel; }
   public float m_38722_() { return saturationLevel; }
   public void m_38703_(float exhaustion) { exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F); }
   public boolean m_38721_() { return foodLevel < 20; }

   public void m_38707_(int nutrition, float saturationModifier) {
      foodLevel = Math.min(nutrition + foodLevel, 20);
      saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
   }

   public void m_38712_(Item item, ItemStack stack) {
      if (item.m_41472_()) m_38707_(item.m_41473_().m_38744_(), item.m_41473_().m_38745_());
   }

   public void m_38710_(Player player) {
      if (exhaustionLevel > 4.0F) {
         exhaustionLevel -= 4.0F;
         // Minecraft lowers food here only off peaceful difficulty; this stub always does.
         if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
         else foodLevel = Math.max(foodLevel - 1, 0);
      }
      // No starvation branch: Minecraft, at food 0, hurts the player every 80 ticks as difficulty
      // allows.
      boolean regen = player.m_9236_().m_46469_().m_46207_(GameRules.f_46139_);
      boolean hurt = player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_();
      if (regen && saturationLevel > 0.0F && hurt && foodLevel >= 20) {
         if (++tickTimer >= 10) {
            float amount = Math.min(saturationLevel, 6.0F);
            player.m_5634_(amount / 6.0F);
            m_38703_(amount);
            tickTimer = 0;
         }
      } else if (regen && foodLevel >= 18 && hurt) {
         if (++tickTimer >= 80) {
            player.m_5634_(1.0F);
            m_38703_(6.0F);
            tickTimer = 0;
         }
      } else tickTimer = 0;
   }

   public void m_38715_(CompoundTag tag) {
      if (!tag.m_128425_("foodLevel", 99)) return;
      foodLevel = tag.m_128451_("foodLevel");
      tickTimer = tag.m_128451_("foodTickTimer");
      saturationLevel = tag.m_128457_("foodSaturationLevel");
      exhaustionLevel = tag.m_128457_("foodExhaustionLevel");
   }

   public void m_38719_(CompoundTag tag) {
      tag.m_128405_("foodLevel", foodLevel);
      tag.m_128405_("foodTickTimer", tickTimer);
      tag.m_128350_("foodSaturationLevel", saturationLevel);
      tag.m_128350_("foodExhaustionLevel", exhaustionLevel);
   }
}
