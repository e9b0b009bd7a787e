// Stand-in for Minecraft's StructureType: a registered kind of structure, giving the codec its data is read with.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
   Codec<S> codec();
}
