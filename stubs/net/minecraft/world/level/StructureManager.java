// Stand-in for Minecraft's StructureManager: whether the world generates structures.
package net.minecraft.world.level;

public class StructureManager {
   private final boolean generate;

   public StructureManager(boolean generate) {
      this.generate = generate;
   }

   public boolean m_220467_() {
      return generate;
   }
}
