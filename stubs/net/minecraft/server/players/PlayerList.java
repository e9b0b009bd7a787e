// Stand-in for Minecraft's PlayerList: the server's online players, which the host adds and removes.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
   private final List<ServerPlayer> players = new ArrayList<>();

   /**
    * Not in Minecraft, which lists a player as it logs in; repeats are skipped.
    */
   public void add(ServerPlayer player) {
      if (!players.contains(player)) players.add(player);
   }

   public void remove(ServerPlayer player) {
      players.remove(player);
   }

   public List<ServerPlayer> m_11314_() {
      return Collections.unmodifiableList(players);
   }

   public ServerPlayer m_11259_(UUID id) {
      for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
      return null;
   }
}
