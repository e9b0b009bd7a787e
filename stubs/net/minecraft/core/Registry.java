// Stand-in for Minecraft's Registry: ids to values and holders under one registry key; also Forge's view of it.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

public class Registry<T> implements IForgeRegistry<T> {
   private static final Map<ResourceKey<?>, Registry<?>> ROOT = new LinkedHashMap<>();
   private final ResourceKey<? extends Registry<T>> key;
   private final ResourceLocation defaultId;
   private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
   private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

   private Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
      this.key = key;
      this.defaultId = defaultId;
   }

   // The registry for a key, made empty on first use; defaultId names the entry unknown ids fall back to (as a DefaultedRegistry).
   @SuppressWarnings("unchecked")
   public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
      return (Registry<T>)ROOT.computeIfAbsent(key, k -> new Registry<>(key, defaultId));
   }

   /**
    * Only a repeated id throws in this stub, so registering works at any time, unlike Minecraft's
    * MappedRegistry, which also rejects writes once the registry is frozen.
    */
   public Holder.Reference<T> register(ResourceLocation id, T value) {
      if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key);
      Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
      byId.put(id, holder);
      byValue.put(value, holder);
      return holder;
   }

   public ResourceLocation m_7981_(T value) {
      Holder.Reference<T> holder = byValue.get(value);
      return holder != null ? holder.m_205785_().m_135782_() : defaultId;
   }

   public T m_7745_(ResourceLocation id) {
      Holder.Reference<T> holder = id == null ? null : byId.get(id);
      if (holder == null && defaultId != null) holder = byId.get(defaultId);
      return holder == null ? null : holder.m_203334_();
   }

   public boolean m_7804_(ResourceLocation id) {
      return byId.containsKey(id);
   }

   public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
      Holder.Reference<T> holder = byId.get(id.m_135782_());
      if (holder == null || holder.m_205785_() != id) throw new IllegalStateException("Missing key in " + key + ": " + id);
      return holder;
   }
}
