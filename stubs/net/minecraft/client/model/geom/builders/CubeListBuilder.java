// Stand-in for Minecraft's CubeListBuilder: collects the boxes of a part (texture offsets only kept for the call chain; no UVs).
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
   private final List<CubeDefinition> cubes = new ArrayList<>();

   public static CubeListBuilder m_171558_() {
      return new CubeListBuilder();
   }

   public CubeListBuilder m_171514_(int u, int v) {
      return this;
   }

   public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) {
      return m_171488_(x, y, z, width, height, depth, CubeDeformation.f_171458_);
   }

   public CubeListBuilder m_171488_(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
      cubes.add(new CubeDefinition(x, y, z, width, height, depth, grow));
      return this;
   }

   public List<CubeDefinition> getCubes() {
      return List.copyOf(cubes);
   }
}
