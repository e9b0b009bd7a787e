// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, game mode and the chat and action-bar messages it received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A server player that records chat and action-bar messages in lists instead of sending them to a
 * client, and keeps the boss bars it was given; spectator and creative checks read the game mode.
 */
public class ServerPlayer extends Player {
   public ServerGamePacketListenerImpl f_8906_;
   public final MinecraftServer f_8924_;
   public final ServerPlayerGameMode f_8941_;
   public final List<Component> chatMessages = new ArrayList<>();
   public final List<Component> actionBarMessages = new ArrayList<>();
   public final Set<ServerBossEvent> bossEvents = new LinkedHashSet<>();

   public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
      super(level, level.m_220360_(), 0.0F, name);
      this.f_8924_ = server;
      this.f_8941_ = new ServerPlayerGameMode(this);
   }

   public ServerLevel m_284548_() { return (ServerLevel)m_9236_(); }

   public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
      m_8127_();
      if (level != m_9236_()) {
         ServerLevel old = m_284548_();
         m_142687_(RemovalReason.CHANGED_DIMENSION);
         old.removeDiscarded();
         m_146912_();
         m_284535_(level);
         m_7678_(x, y, z, yRot, xRot);
         level.m_7967_(this);
         MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
      } else m_7678_(x, y, z, yRot, xRot);
   }

   @Override
   public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

   @Override
   public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

   @Override
   public void m_213846_(Component message) { chatMessages.add(message); }

   @Override
   public void m_5661_(Component message, boolean actionBar) {
      (actionBar ? actionBarMessages : chatMessages).add(message);
   }

   public boolean m_182294_(boolean fullStack) {
      ItemStack selected = m_150109_().m_36056_();
      if (selected.m_41619_()) return false;
      ItemStack removed = selected.m_41620_(fullStack ? selected.m_41613_() : 1);
      return m_36176_(removed, true) != null;
   }
}
