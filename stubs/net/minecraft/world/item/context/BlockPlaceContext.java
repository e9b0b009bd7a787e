// Stand-in for Minecraft's BlockPlaceContext: a use-on context for placing a block, in the clicked block if it is air, else beside it.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
   public BlockPlaceContext(UseOnContext context) {
      super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
   }

   @Override
   public BlockPos m_8083_() {
      BlockPos clicked = super.m_8083_();
      return m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(m_43719_());
   }
}
