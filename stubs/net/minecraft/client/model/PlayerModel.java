// Stand-in for Minecraft's PlayerModel: the humanoid model plus the outer layer (sleeves, pants, jacket) that follows it.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
   public final ModelPart f_103374_;
   public final ModelPart f_103375_;
   public final ModelPart f_103376_;
   public final ModelPart f_103377_;
   public final ModelPart f_103378_;

   /**
    * The slim flag is not kept and no ear or cloak parts are looked up here, unlike Minecraft's
    * PlayerModel, which stores the flag and also holds ear and cloak parts.
    */
   public PlayerModel(ModelPart root, boolean slim) {
      super(root);
      this.f_103374_ = root.m_171324_("left_sleeve");
      this.f_103375_ = root.m_171324_("right_sleeve");
      this.f_103376_ = root.m_171324_("left_pants");
      this.f_103377_ = root.m_171324_("right_pants");
      this.f_103378_ = root.m_171324_("jacket");
   }

   /**
    * The mesh has no ear or cloak parts and no texture offsets, which Minecraft's mesh sets for
    * every part.
    */
   public static MeshDefinition m_170825_(CubeDeformation grow, boolean slim) {
      MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0.0F);
      PartDefinition root = mesh.m_171576_();
      CubeDeformation outer = grow.m_171469_(0.25F);
      float armWidth = slim ? 3.0F : 4.0F, armY = slim ? 2.5F : 2.0F;
      for (int side = -1; side <= 1; side += 2) {
         String name = side < 0 ? "right" : "left";
         float armX = side < 0 ? 1.0F - armWidth : -1.0F;
         root.m_171599_(name + "_arm", CubeListBuilder.m_171558_().m_171488_(armX, -2, -2, armWidth, 12, 4, grow), PartPose.m_171419_(side * 5.0F, armY, 0));
         root.m_171599_(name + "_sleeve", CubeListBuilder.m_171558_().m_171488_(armX, -2, -2, armWidth, 12, 4, outer), PartPose.m_171419_(side * 5.0F, armY, 0));
         root.m_171599_(name + "_pants", CubeListBuilder.m_171558_().m_171488_(-2, 0, -2, 4, 12, 4, outer), PartPose.m_171419_(side * 1.9F, 12, 0));
      }
      root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171488_(-4, 0, -2, 8, 12, 4, outer), PartPose.f_171404_);
      return mesh;
   }

   @Override
   protected Iterable<ModelPart> m_5608_() {
      // The outer-layer parts come before the humanoid body parts here, whereas Minecraft appends
      // them after.
      List<ModelPart> parts = new ArrayList<>(List.of(f_103376_, f_103377_, f_103374_, f_103375_, f_103378_));
      super.m_5608_().forEach(parts::add);
      return parts;
   }

   @Override
   public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
      super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
      f_103376_.m_104315_(f_102814_);
      f_103377_.m_104315_(f_102813_);
      f_103374_.m_104315_(f_102812_);
      f_103375_.m_104315_(f_102811_);
      f_103378_.m_104315_(f_102810_);
   }
}
