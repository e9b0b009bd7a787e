// Stand-in for Minecraft's ChunkGeneratorStructureState: the level seed and the structure sets the host adds.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
   private final long seed;
   private final List<Holder<StructureSet>> sets = new ArrayList<>();

   public ChunkGeneratorStructureState(long seed) {
      this.seed = seed;
   }

   public long m_254887_() {
      return seed;
   }

   public List<Holder<StructureSet>> m_255252_() {
      return sets;
   }
}
