// Stand-in for Minecraft's ClipContext: a ray from one point to another and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
   final Vec3 from, to;
   final Block block;

   public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
      this.from = from;
      this.to = to;
      this.block = block;
   }

   public enum Block {
      COLLIDER, OUTLINE, VISUAL
   }

   // Fluids are not in the block map, so every mode sees none.
   public enum Fluid {
      NONE
   }
}
