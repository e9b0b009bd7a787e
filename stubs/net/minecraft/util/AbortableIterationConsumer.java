// Stand-in for Minecraft's AbortableIterationConsumer.
package net.minecraft.util;

public interface AbortableIterationConsumer<T> {
}
