// Stand-in for Forge's RegistryObject: a registry entry's handle, filled when its DeferredRegister fills.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
   private final ResourceLocation id;
   private T value;

   RegistryObject(ResourceLocation id) {
      this.id = id;
   }

   public ResourceLocation getId() {
      return id;
   }

   void fill(T value) {
      this.value = value;
   }

   public T get() {
      if (value == null) throw new NullPointerException("Registry Object not present: " + id);
      return value;
   }
}
