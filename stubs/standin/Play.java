// The example start: boots the stand-in host with the mod, joins one player and plays the lines read from standard input.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

// Lines: "/command ..." runs a command as the player, "key NAME" presses a key mapping for a tick, "tick N" runs N ticks.
public final class Play {
   private static int chat, actionBar, clientChat, clientActionBar;
   private static String screen;
   private static LocalPlayer client;

   public static void main(String[] args) throws Exception {
      Host host = Host.get();
      host.join("Player");
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
      for (String line; (line = in.readLine()) != null; ) {
         line = line.strip();
         if (line.isEmpty()) continue;
         System.out.println("> " + line);
         try {
            if (line.startsWith("/")) {
               host.command(line);
            } else if (line.startsWith("key ")) {
               host.press(line.substring(4).strip(), 1);
               host.tick();
            } else if (line.startsWith("tick")) {
               host.tick(line.length() > 4 ? Integer.parseInt(line.substring(4).strip()) : 1);
            } else {
               System.out.println("? lines are /command, key NAME or tick N");
            }
         } catch (IllegalArgumentException e) {
            System.out.println("? " + e.getMessage());
         }
         report(host);
      }
   }

   // Prints what the player received since the last line (from the server, then what the client showed itself), and the screen
   // that opened or closed.
   private static void report(Host host) {
      ServerPlayer p = host.player;
      chat = print(p.chatMessages, chat, "chat");
      actionBar = print(p.actionBarMessages, actionBar, "action bar");
      if (client != host.localPlayer) clientChat = clientActionBar = 0;
      client = host.localPlayer;
      clientChat = print(client.chatMessages, clientChat, "chat");
      clientActionBar = print(client.actionBarMessages, clientActionBar, "action bar");
      Object open = host.minecraft.f_91080_;
      String now = open == null ? null : open.getClass().getSimpleName();
      if (now != null && !now.equals(screen) || now == null && screen != null) System.out.println("[screen] " + (now == null ? "none" : now));
      screen = now;
   }

   private static int print(List<Component> messages, int from, String label) {
      for (int i = from; i < messages.size(); i++) System.out.println("[" + label + "] " + messages.get(i).getString());
      return messages.size();
   }
}
