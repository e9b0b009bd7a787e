// Stand-in for Minecraft's RegistryAccess: looks registries up by key (one shared set in the stand-in host).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
   @SuppressWarnings("unchecked")
   public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
      return Registry.byKey((ResourceKey<Registry<E>>)key, null);
   }
}
