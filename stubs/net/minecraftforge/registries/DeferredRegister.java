// Stand-in for Forge's DeferredRegister: named suppliers that fill their registry when the host fires registration.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
   private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();
   private final IForgeRegistry<T> registry;
   private final String modid;
   private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
   private boolean filled;

   private DeferredRegister(IForgeRegistry<T> registry, String modid) {
      this.registry = registry;
      this.modid = modid;
   }

   public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
      return new DeferredRegister<>(registry, modid);
   }

   public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
      return new DeferredRegister<>(Registry.byKey(key, null), modid);
   }

   public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
      if (filled) throw new IllegalStateException("Cannot register " + name + " after registration has run");
      RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
      entries.put(object, supplier);
      return object;
   }

   /**
    * The bus is ignored: the register only joins the static list that fillAll fills, where Forge
    * adds a RegisterEvent listener to the given bus.
    */
   public void register(IEventBus bus) {
      if (!ATTACHED.contains(this)) ATTACHED.add(this);
   }

   // The host's registration: every register attached to a bus fills, blocks first and items second, as Forge orders them.
   public static void fillAll() {
      List<DeferredRegister<?>> order = new ArrayList<>(ATTACHED);
      order.sort(Comparator.comparingInt(d -> d.registry == BuiltInRegistries.f_256975_ ? 0 : d.registry == BuiltInRegistries.f_257033_ ? 1 : 2));
      for (DeferredRegister<?> d : order) d.fill();
   }

   @SuppressWarnings("unchecked")
   private void fill() {
      if (filled) return;
      filled = true;
      entries.forEach((object, supplier) -> {
         T value = supplier.get();
         registry.register(object.getId(), value);
         ((RegistryObject<T>)object).fill(value);
      });
   }
}
