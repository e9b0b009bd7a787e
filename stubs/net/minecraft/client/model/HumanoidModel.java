// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs, posed by head angles, limb swing, held items and crouching.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel {
   public final ModelPart f_102808_;
   public final ModelPart f_102809_;
   public final ModelPart f_102810_;
   public final ModelPart f_102811_;
   public final ModelPart f_102812_;
   public final ModelPart f_102813_;
   public final ModelPart f_102814_;
   public ArmPose f_102815_ = ArmPose.EMPTY;
   public ArmPose f_102816_ = ArmPose.EMPTY;
   public boolean f_102817_;

   public HumanoidModel(ModelPart root) {
      this.f_102808_ = root.m_171324_("head");
      this.f_102809_ = root.m_171324_("hat");
      this.f_102810_ = root.m_171324_("body");
      this.f_102811_ = root.m_171324_("right_arm");
      this.f_102812_ = root.m_171324_("left_arm");
      this.f_102813_ = root.m_171324_("right_leg");
      this.f_102814_ = root.m_171324_("left_leg");
   }

   public static MeshDefinition m_170681_(CubeDeformation grow, float y) {
      MeshDefinition mesh = new MeshDefinition();
      PartDefinition root = mesh.m_171576_();
      // No texture offsets or mirroring are set, so every part maps from the texture's corner; the
      // client's mesh gives each part its own region and mirrors the left limbs.
      root.m_171599_("head", CubeListBuilder.m_171558_().m_171488_(-4, -8, -4, 8, 8, 8, grow), PartPose.m_171419_(0, y, 0));
      root.m_171599_("hat", CubeListBuilder.m_171558_().m_171488_(-4, -8, -4, 8, 8, 8, grow.m_171469_(0.5F)), PartPose.m_171419_(0, y, 0));
      root.m_171599_("body", CubeListBuilder.m_171558_().m_171488_(-4, 0, -2, 8, 12, 4, grow), PartPose.m_171419_(0, y, 0));
      root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171488_(-3, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(-5, 2 + y, 0));
      root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171488_(-1, -2, -2, 4, 12, 4, grow), PartPose.m_171419_(5, 2 + y, 0));
      root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171488_(-2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(-1.9F, 12 + y, 0));
      root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171488_(-2, 0, -2, 4, 12, 4, grow), PartPose.m_171419_(1.9F, 12 + y, 0));
      return mesh;
   }

   protected Iterable<ModelPart> m_5607_() {
      return List.of(f_102808_);
   }

   protected Iterable<ModelPart> m_5608_() {
      return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
   }

   /**
    * Leaves out what the client also poses here: the attack swing, riding, swimming and the idle
    * arm bob.
    */
   @Override
   public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
      float swing = limbSwing * 0.6662F, pi = (float) Math.PI;
      f_102808_.f_104204_ = netHeadYaw * (pi / 180F);
      f_102808_.f_104203_ = headPitch * (pi / 180F);
      f_102810_.f_104204_ = 0.0F;
      f_102811_.f_104203_ = (float) Math.cos(swing + pi) * limbSwingAmount;
      f_102812_.f_104203_ = (float) Math.cos(swing) * limbSwingAmount;
      f_102811_.f_104204_ = f_102811_.f_104205_ = f_102812_.f_104204_ = f_102812_.f_104205_ = 0.0F;
      f_102813_.f_104203_ = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
      f_102814_.f_104203_ = (float) Math.cos(swing + pi) * 1.4F * limbSwingAmount;
      f_102813_.f_104204_ = f_102813_.f_104205_ = f_102814_.f_104204_ = f_102814_.f_104205_ = 0.0F;
      if (f_102816_ == ArmPose.ITEM) f_102811_.f_104203_ = f_102811_.f_104203_ * 0.5F - pi / 10F;
      if (f_102815_ == ArmPose.ITEM) f_102812_.f_104203_ = f_102812_.f_104203_ * 0.5F - pi / 10F;
      boolean crouch = f_102817_;
      f_102810_.f_104203_ = crouch ? 0.5F : 0.0F;
      f_102811_.f_104203_ += crouch ? 0.4F : 0.0F;
      f_102812_.f_104203_ += crouch ? 0.4F : 0.0F;
      f_102808_.f_104201_ = crouch ? 4.2F : 0.0F;
      f_102810_.f_104201_ = crouch ? 3.2F : 0.0F;
      f_102811_.f_104201_ = f_102812_.f_104201_ = crouch ? 5.2F : 2.0F;
      f_102813_.f_104201_ = f_102814_.f_104201_ = crouch ? 12.2F : 12.0F;
      f_102813_.f_104202_ = f_102814_.f_104202_ = crouch ? 4.0F : 0.1F;
      f_102809_.m_104315_(f_102808_);
   }

   @Override
   public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
      // The young flag is ignored and parts draw at full size, while the client scales head and
      // body apart for a young model.
      for (ModelPart part : m_5607_()) part.m_104306_(pose, out, light, overlay, r, g, b, a);
      for (ModelPart part : m_5608_()) part.m_104306_(pose, out, light, overlay, r, g, b, a);
   }

   @Override
   public void m_6002_(HumanoidArm arm, PoseStack pose) {
      (arm == HumanoidArm.RIGHT ? f_102811_ : f_102812_).m_104299_(pose);
   }

   /**
    * Only two poses exist here; the client's enum also has poses such as blocking and drawing a
    * bow.
    */
   public enum ArmPose {
      EMPTY, ITEM
   }
}
