// Stand-in for Minecraft's ServerBossEvent: a boss bar with the players who see it and its visibility; each player keeps the
// bars it was given, as its client would.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
   private static final AtomicLong IDS = new AtomicLong();
   private final Set<ServerPlayer> players = new LinkedHashSet<>();
   private boolean visible = true;

   public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
      super(new UUID(0x5EB05EL, IDS.incrementAndGet()), name, color, overlay);
   }

   public void m_6543_(ServerPlayer player) {
      players.add(player);
      player.bossEvents.add(this);
   }

   public void m_6539_(ServerPlayer player) {
      players.remove(player);
      player.bossEvents.remove(this);
   }

   public void m_7706_() {
      players.forEach(p -> p.bossEvents.remove(this));
      players.clear();
   }

   public void m_8321_(boolean visible) {
      this.visible = visible;
   }

   public boolean m_8323_() {
      return visible;
   }
}
