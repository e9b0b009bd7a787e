// Stand-in for Minecraft's BlockParticleOption: a particle showing a block state; shows nothing.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
   public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
   }
}
