// Stand-in for Minecraft's CubeDefinition: one box of a part definition, baked into a ModelPart.Cube.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
   private final float x;
   private final float y;
   private final float z;
   private final float width;
   private final float height;
   private final float depth;
   private final CubeDeformation grow;

   CubeDefinition(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.width = width;
      this.height = height;
      this.depth = depth;
      this.grow = grow;
   }

   /**
    * Bakes without texture size, offsets or mirroring, which Minecraft passes into the cube for
    * its UVs.
    */
   public ModelPart.Cube bake() {
      return new ModelPart.Cube(x, y, z, width, height, depth, grow.growX, grow.growY, grow.growZ);
   }
}
