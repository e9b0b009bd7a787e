// Stand-in for Forge's Event: the cancel flag, settable only on classes marked @Cancelable.
package net.minecraftforge.eventbus.api;

public class Event {
   private boolean canceled;

   public boolean isCancelable() {
      for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass()) {
         if (c.isAnnotationPresent(Cancelable.class)) return true;
      }
      return false;
   }

   public boolean isCanceled() {
      return canceled;
   }

   public void setCanceled(boolean cancel) {
      if (!isCancelable()) throw new UnsupportedOperationException("Cannot cancel " + getClass().getName());
      canceled = cancel;
   }
}
