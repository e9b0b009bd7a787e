// Stand-in for Minecraft's SwordItem: a tiered weapon whose main-hand attack damage and speed modifiers come from its tier and
// arguments, made as the digger stand-in makes them.
package net.minecraft.world.item;

public class SwordItem extends DiggerItem {
   public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
      super(attackDamage, attackSpeed, tier, properties);
   }
}
