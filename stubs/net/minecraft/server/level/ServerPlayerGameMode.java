// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game type and block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
   protected final ServerPlayer f_9245_;
   private GameType gameModeForPlayer = GameType.SURVIVAL;

   public ServerPlayerGameMode(ServerPlayer player) {
      this.f_9245_ = player;
   }

   public GameType m_9290_() { return gameModeForPlayer; }
   public boolean m_143417_(GameType type) {
      if (type == gameModeForPlayer) return false;
      gameModeForPlayer = type;
      return true;
   }

   public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }

   public boolean m_9280_(BlockPos pos) {
      if (gameModeForPlayer == GameType.SPECTATOR || f_9245_.m_9236_().m_8055_(pos).m_60795_()) return false;
      return f_9245_.m_9236_().m_46953_(pos, !m_9295_(), f_9245_);
   }
}
