// Stand-in for Minecraft's MerchantOffer: a trade's cost, result, limits, and the price computed from base cost, demand, multiplier and special price diff.
package net.minecraft.world.item.trading;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
   private final ItemStack baseCostA;
   private final ItemStack result;
   private final int maxUses;
   private final int xp;
   private final float priceMultiplier;
   private int specialPriceDiff;
   private int demand;

   public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
      this.baseCostA = costA;
      this.result = result;
      this.maxUses = maxUses;
      this.xp = xp;
      this.priceMultiplier = priceMultiplier;
   }

   public ItemStack m_45352_() {
      return this.baseCostA;
   }

   public ItemStack m_45358_() {
      int base = this.baseCostA.m_41613_();
      // Demand never leaves 0 here, unlike Minecraft, which updates it from uses, so markup is 0:
      // base 10 with diff -3 costs 7, diff -15 clamps to 1.
      int markup = Math.max(0, Mth.m_14143_((float)(base * this.demand) * this.priceMultiplier));
      ItemStack cost = this.baseCostA.m_41777_();
      cost.m_41764_(Mth.m_14045_(base + markup + this.specialPriceDiff, 1, this.baseCostA.m_41741_()));
      return cost;
   }

   public ItemStack m_45368_() {
      return this.result;
   }

   public int m_45373_() {
      return this.maxUses;
   }

   public int m_45379_() {
      return this.xp;
   }

   public int m_45375_() {
      return this.demand;
   }

   public int m_45377_() {
      return this.specialPriceDiff;
   }

   public void m_45353_(int add) {
      this.specialPriceDiff += add;
   }

   public void m_45376_() {
      this.specialPriceDiff = 0;
   }

   public float m_45378_() {
      return this.priceMultiplier;
   }
}
