// Stand-in for Minecraft's RemotePlayer: another player as this client sees it, moved by the server's packets.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
   public RemotePlayer(ClientLevel level, String name) {
      super(level, name);
   }
}
