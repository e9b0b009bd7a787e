// Stand-in for Minecraft's TagKey: an interned (registry, tag id) pair holding the member ids the host binds from tag JSON.
package net.minecraft.tags;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
   private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
   private final ResourceKey<? extends Registry<T>> registry;
   private final ResourceLocation location;
   /**
    * Minecraft's TagKey holds no members, which live in the registry's holder sets; bind and
    * contains exist only here.
    */
   private volatile Set<ResourceLocation> members = Set.of();

   private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
      this.registry = registry;
      this.location = location;
   }

   @SuppressWarnings("unchecked")
   public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
      return (TagKey<T>)VALUES.computeIfAbsent(registry.m_135782_() + " / " + location, k -> new TagKey<>(registry, location));
   }

   public void bind(Collection<ResourceLocation> ids) {
      members = Set.copyOf(ids);
   }

   public boolean contains(ResourceLocation id) {
      return members.contains(id);
   }

   @Override
   public String toString() {
      return "TagKey[" + registry.m_135782_() + " / " + location + "]";
   }
}
