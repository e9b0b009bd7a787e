// Stand-in for Minecraft's ServerboundPlayerActionPacket: a player action (dropping items, breaking blocks, swapping hands).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) {
   public Action m_134285_() {
      return action;
   }

   public enum Action {
      START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM, SWAP_ITEM_WITH_OFFHAND
   }
}
