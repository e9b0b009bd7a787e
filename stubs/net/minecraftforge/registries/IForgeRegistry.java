// Stand-in for Forge's IForgeRegistry: a registry DeferredRegister fills (the stand-in Registry itself).
package net.minecraftforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
   Holder.Reference<V> register(ResourceLocation id, V value);
}
