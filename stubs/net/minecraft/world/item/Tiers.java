// Stand-in for Minecraft's Tiers: the vanilla tool materials the mod and Items use.
package net.minecraft.world.item;

public enum Tiers implements Tier {
   IRON(250, 2.0F),
   GOLD(32, 0.0F);

   private final int uses;
   private final float damage;

   Tiers(int uses, float damage) {
      this.uses = uses;
      this.damage = damage;
   }

   public int m_6609_() {
      return uses;
   }

   public float m_6631_() {
      return damage;
   }
}
