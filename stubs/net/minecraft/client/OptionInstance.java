// Stand-in for Minecraft's OptionInstance: one option's stored value.
package net.minecraft.client;

public final class OptionInstance<T> {
   private T value;

   public OptionInstance(T value) {
      this.value = value;
   }

   public T m_231551_() {
      return value;
   }
}
