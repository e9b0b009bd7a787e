// Stand-in for Forge's NetworkEvent: the Context a message handler gets; queued work runs when the host drains it.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
   private static final Queue<Runnable> WORK = new ArrayDeque<>();

   // The host's tick: runs the work handlers queued so far (work queued meanwhile waits for the next call).
   public static void runQueuedWork() {
      for (int n = WORK.size(); n > 0; n--) WORK.poll().run();
   }

   public static class Context {
      private final ServerPlayer sender;
      private boolean handled;

      public Context(ServerPlayer sender) {
         this.sender = sender;
      }

      public ServerPlayer getSender() {
         return sender;
      }

      public void enqueueWork(Runnable work) {
         WORK.add(work);
      }

      public void setPacketHandled(boolean handled) {
         this.handled = handled;
      }
   }
}
