// Stand-in for Minecraft's CrossbowItem: loaded with the crossbow pose; shooting is the host's.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
   public CrossbowItem(Properties properties) {
      super(properties);
   }

   @Override
   public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.CROSSBOW;
   }
}
