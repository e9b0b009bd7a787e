// Stand-in for Minecraft's BlockPlaceContext: a use-on context for placing a block, in the clicked block if it is air, else beside it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
   public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
      super(player.m_9236_(), player, hand, itemStack, hitResult);
   }

   @Override
   public BlockPos m_8083_() {
      BlockPos clicked = super.m_8083_();
      return m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(m_43719_());
   }
}
