// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or none) and at what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
   private final ServerPlayer player;
   private final int permission;

   public CommandSourceStack(ServerPlayer player, int permission) {
      this.player = player;
      this.permission = permission;
   }

   public ServerPlayer m_81375_() throws CommandSyntaxException {
      if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
      return player;
   }

   public boolean m_6761_(int level) {
      return permission >= level;
   }

   /**
    * The broadcast flag is ignored in this stub, unlike Minecraft, where it also passes the
    * message to operators and the server log.
    */
   public void m_288197_(Supplier<Component> message, boolean broadcast) {
      if (player != null) player.m_5661_(message.get(), false);
   }

   public void m_81352_(Component message) {
      if (player != null) player.m_5661_(message, false);
   }
}
