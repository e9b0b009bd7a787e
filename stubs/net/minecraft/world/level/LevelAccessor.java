// Stand-in for Minecraft's LevelAccessor: a level that blocks and entities can be written to.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
   boolean m_7731_(BlockPos pos, BlockState state, int flags);

   boolean m_7967_(Entity entity);
}
