// Stand-in for Minecraft's VillagerRenderer: villagers drawn with the humanoid stand-in mesh and the villager texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends MobRenderer<Villager, HumanoidModel<Villager>> {
   private static final ResourceLocation VILLAGER_BASE_SKIN = new ResourceLocation("textures/entity/villager/villager.png");

   public VillagerRenderer(EntityRendererProvider.Context context) {
      // Villagers get a plain humanoid mesh with no extra layers in this stub, unlike Minecraft,
      // which uses the villager model and adds profession and type layers.
      super(context, new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64).m_171564_()), 0.5F);
   }

   @Override
   public ResourceLocation m_5478_(Villager villager) {
      return VILLAGER_BASE_SKIN;
   }
}
