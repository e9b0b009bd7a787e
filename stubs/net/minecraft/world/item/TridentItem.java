// Stand-in for Minecraft's TridentItem: held for up to 72000 ticks with the spear pose; throwing is the host's.
package net.minecraft.world.item;

public class TridentItem extends Item {
   public TridentItem(Properties properties) {
      super(properties);
   }

   @Override
   public int m_8105_(ItemStack stack) {
      return 72000;
   }

   @Override
   public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.SPEAR;
   }
}
