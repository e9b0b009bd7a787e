// Stand-in for Minecraft's AbortableIterationConsumer: a visitor that can stop an iteration.
package net.minecraft.util;

public interface AbortableIterationConsumer<T> {
   Continuation m_261146_(T value);

   enum Continuation {
      CONTINUE, ABORT
   }
}
