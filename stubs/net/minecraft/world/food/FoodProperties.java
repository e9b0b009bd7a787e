// Stand-in for Minecraft's FoodProperties: what eating an item gives (nutrition, saturation, effects with their chances) and
// whether it is eaten fast or even when full.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
   private final int nutrition;
   private final float saturationModifier;
   private final boolean canAlwaysEat, fastFood;
   private final List<Pair<MobEffectInstance, Float>> effects;

   /**
    * Minecraft's also carry a meat flag, which this stub lacks.
    */
   FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat, boolean fastFood, List<Pair<MobEffectInstance, Float>> effects) {
      this.nutrition = nutrition;
      this.saturationModifier = saturationModifier;
      this.canAlwaysEat = canAlwaysEat;
      this.fastFood = fastFood;
      this.effects = effects;
   }

   public int m_38744_() { return nutrition; }
   public float m_38745_() { return saturationModifier; }
   public boolean m_38747_() { return canAlwaysEat; }
   public boolean m_38748_() { return fastFood; }
   public List<Pair<MobEffectInstance, Float>> m_38749_() { return effects; }

   public static class Builder {
      private int nutrition;
      private float saturationModifier;
      private boolean canAlwaysEat, fastFood;
      private final List<Pair<MobEffectInstance, Float>> effects = new ArrayList<>();

      public Builder m_38760_(int nutrition) { this.nutrition = nutrition; return this; }
      public Builder m_38758_(float modifier) { saturationModifier = modifier; return this; }
      public Builder m_38765_() { canAlwaysEat = true; return this; }
      public Builder m_38766_() { fastFood = true; return this; }
      public Builder m_38762_(MobEffectInstance effect, float chance) { effects.add(Pair.of(effect, chance)); return this; }

      public FoodProperties m_38767_() {
         return new FoodProperties(nutrition, saturationModifier, canAlwaysEat, fastFood, List.copyOf(effects));
      }
   }
}
