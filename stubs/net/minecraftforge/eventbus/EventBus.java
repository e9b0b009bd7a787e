// Stand-in for Forge's EventBus: @SubscribeEvent methods and lambdas by event class, in priority order.
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
   private record Entry(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {
   }

   private final List<Entry> entries = new ArrayList<>();

   public void register(Object target) {
      boolean statics = target instanceof Class;
      Class<?> type = statics ? (Class<?>)target : target.getClass();
      for (Method m : type.getMethods()) {
         SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
         if (s == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
         if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
            throw new IllegalArgumentException("Listener " + m + " must take one Event");
         m.setAccessible(true);
         Object owner = statics ? null : target;
         add(new Entry(m.getParameterTypes()[0], s.priority(), s.receiveCanceled(), e -> invoke(m, owner, e)));
      }
   }

   /**
    * Always registers at NORMAL priority and never receives canceled events, whereas Forge's bus
    * also has overloads that take a priority and a receiveCanceled flag.
    */
   @SuppressWarnings("unchecked")
   public <T extends Event> void addListener(Listener<T> listener) {
      Class<?> type;
      try {
         Method w = listener.getClass().getDeclaredMethod("writeReplace");
         w.setAccessible(true);
         String d = ((SerializedLambda)w.invoke(listener)).getInstantiatedMethodType();
         type = Class.forName(d.substring(2, d.indexOf(';')).replace('/', '.'), false, listener.getClass().getClassLoader());
      } catch (ReflectiveOperationException | RuntimeException e) {
         throw new IllegalArgumentException("Cannot find the event type of " + listener, e);
      }
      add(new Entry(type, EventPriority.NORMAL, false, e -> listener.accept((T)e)));
   }

   public boolean post(Event event) {
      for (Entry e : List.copyOf(entries)) {
         if (e.type.isInstance(event) && (e.receiveCanceled || !event.isCanceled())) e.call.accept(event);
      }
      return event.isCanceled();
   }

   private void add(Entry entry) {
      int i = entries.size();
      while (i > 0 && entries.get(i - 1).priority.compareTo(entry.priority) > 0) i--;
      entries.add(i, entry);
   }

   private static void invoke(Method m, Object owner, Event e) {
      try {
         m.invoke(owner, e);
      } catch (InvocationTargetException x) {
         if (x.getCause() instanceof RuntimeException r) throw r;
         if (x.getCause() instanceof Error r) throw r;
         throw new RuntimeException(x.getCause());
      } catch (IllegalAccessException x) {
         throw new IllegalStateException(x);
      }
   }
}
