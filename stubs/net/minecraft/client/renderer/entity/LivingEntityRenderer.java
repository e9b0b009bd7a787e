// Stand-in for Minecraft's LivingEntityRenderer: poses the model from the entity (no walk animation), renders it (and its glow
// outline) and its layers into the buffers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
   protected M f_115290_;
   protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

   public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
      super(context);
      this.f_115290_ = model;
      this.f_114477_ = shadowRadius;
   }

   public final boolean m_115326_(RenderLayer<T, M> layer) {
      return f_115291_.add(layer);
   }

   @Override
   public M m_7200_() {
      return f_115290_;
   }

   private static float lerp(float delta, float from, float to) {
      return from + delta * (to - from);
   }

   @Override
   public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
      pose.m_85836_();
      f_115290_.f_102608_ = entity.m_21324_(partialTick);
      // These angles use plain interpolation, unlike Minecraft's angle-wrapping rotLerp. So a yaw
      // crossing ±180 swings the long way during the tick: from 170 to -170 at half a tick gives 0
      // instead of 180.
      float bodyRot = lerp(partialTick, entity.f_20884_, entity.f_20883_);
      float headYaw = lerp(partialTick, entity.f_20886_, entity.f_20885_) - bodyRot;
      float pitch = lerp(partialTick, entity.f_19860_, entity.m_146909_());
      float age = entity.f_19797_ + partialTick;
      m_7523_(entity, pose, age, bodyRot, partialTick);
      pose.m_85841_(-1.0F, -1.0F, 1.0F);
      m_7546_(entity, pose, partialTick);
      pose.m_252880_(0.0F, -1.501F, 0.0F);
      f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
      f_115290_.m_6973_(entity, 0.0F, 0.0F, age, headYaw, pitch);
      if (!entity.m_20145_()) f_115290_.m_7695_(pose, buffers.m_6299_(f_115290_.m_103119_(m_5478_(entity))), light, m_115338_(entity, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
      // A glowing entity is drawn again into the outline pass, in its team colour.
      if (entity.m_142038_()) {
         int team = entity.m_19876_();
         f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110491_(m_5478_(entity))), light, m_115338_(entity, 0.0F),
               (team >> 16 & 255) / 255.0F, (team >> 8 & 255) / 255.0F, (team & 255) / 255.0F, 1.0F);
      }
      if (!entity.m_5833_()) for (RenderLayer<T, M> layer : f_115291_) layer.m_6494_(pose, buffers, light, entity, 0.0F, 0.0F, partialTick, age, headYaw, pitch);
      pose.m_85849_();
      super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
   }

   /**
    * Only body yaw and the death tip-over are applied in this stub, unlike Minecraft, which also
    * handles freezing shake, sleeping, spin attacks and upside-down named entities.
    */
   protected void m_7523_(T entity, PoseStack pose, float ageInTicks, float bodyRot, float partialTick) {
      pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyRot));
      if (entity.f_20919_ > 0) {
         float dying = (float) Math.sqrt((entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F);
         pose.m_252781_(Axis.f_252403_.m_252977_(Math.min(dying, 1.0F) * m_6441_(entity)));
      }
   }

   protected float m_6441_(T entity) {
      return 90.0F;
   }

   protected void m_7546_(T entity, PoseStack pose, float partialTick) {
   }

   public static int m_115338_(LivingEntity entity, float whiteOverlay) {
      return OverlayTexture.m_118093_(OverlayTexture.m_118088_(whiteOverlay), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
   }
}
