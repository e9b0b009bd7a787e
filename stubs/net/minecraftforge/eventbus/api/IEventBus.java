// Stand-in for Forge's IEventBus: register listeners, post events.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
   void register(Object target);

   <T extends Event> void addListener(Listener<T> listener);

   boolean post(Event event);

   // Forge takes a plain Consumer and finds its event type with TypeTools; here the method reference
   // is made serializable so the bus reads the type from its SerializedLambda.
   interface Listener<T extends Event> extends Consumer<T>, Serializable {
   }
}
