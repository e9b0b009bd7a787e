// Stand-in for Minecraft's AxeItem: a digger tool built from a tier, attack damage and speed.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
   public AxeItem(Tier tier, float attackDamage, float attackSpeed, Properties properties) {
      super(attackDamage, attackSpeed, tier, properties);
   }
}
