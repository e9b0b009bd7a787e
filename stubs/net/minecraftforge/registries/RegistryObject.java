// Stand-in for Forge's RegistryObject.
package net.minecraftforge.registries;

public final class RegistryObject<T> implements java.util.function.Supplier<T> {
   public T get() {
      throw new UnsupportedOperationException();
   }
}
