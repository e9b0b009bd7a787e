// Stand-in for Minecraft's ClientboundBlockUpdatePacket: a position and the block state there when made.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public record ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) implements Packet<ClientGamePacketListener> {
   public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) {
      this(pos, level.m_8055_(pos));
   }
}
