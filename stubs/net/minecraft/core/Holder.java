// Stand-in for Minecraft's Holder: a value, with its registry key (and so its tags) when it is a registry entry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
   T m_203334_();

   Optional<ResourceKey<T>> m_203543_();

   boolean m_203656_(TagKey<T> tag);

   default boolean m_203565_(ResourceKey<T> key) {
      return m_203543_().filter(k -> k == key).isPresent();
   }

   static <T> Holder<T> m_205709_(T value) {
      return new Direct<>(value);
   }

   record Direct<T>(T m_203334_) implements Holder<T> {
      public Optional<ResourceKey<T>> m_203543_() {
         return Optional.empty();
      }

      public boolean m_203656_(TagKey<T> tag) {
         return false;
      }
   }

   class Reference<T> implements Holder<T> {
      private final ResourceKey<T> key;
      private final T value;

      public Reference(ResourceKey<T> key, T value) {
         this.key = key;
         this.value = value;
      }

      public ResourceKey<T> m_205785_() {
         return key;
      }

      /**
       * This stub always returns the value given at construction, unlike Minecraft's Reference,
       * which throws if its value is read before it has been bound.
       */
      public T m_203334_() {
         return value;
      }

      public Optional<ResourceKey<T>> m_203543_() {
         return Optional.of(key);
      }

      public boolean m_203656_(TagKey<T> tag) {
         return tag.contains(key.m_135782_());
      }
   }
}
