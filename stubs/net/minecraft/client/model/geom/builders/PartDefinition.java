// Stand-in for Minecraft's PartDefinition: a part's cubes, pose and named children, baked into a ModelPart tree.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
   private final List<CubeDefinition> cubes;
   private final PartPose partPose;
   private final Map<String, PartDefinition> children = new LinkedHashMap<>();

   PartDefinition(List<CubeDefinition> cubes, PartPose partPose) {
      this.cubes = cubes;
      this.partPose = partPose;
   }

   public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
      PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
      children.put(name, child);
      return child;
   }

   public ModelPart bake(int textureWidth, int textureHeight) {
      Map<String, ModelPart> baked = new LinkedHashMap<>();
      children.forEach((name, child) -> baked.put(name, child.bake(textureWidth, textureHeight)));
      // Cubes bake without the texture size in this stub, unlike Minecraft, whose PartDefinition
      // passes the texture width and height to each cube's bake for its UVs.
      ModelPart part = new ModelPart(cubes.stream().map(CubeDefinition::bake).toList(), baked);
      part.setInitialPose(partPose);
      part.loadPose(partPose);
      return part;
   }
}
