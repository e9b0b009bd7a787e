// Stand-in for Minecraft's EntityRenderer: texture, frustum check and shadow size of an entity; the base render (name tag) draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
   protected float f_114477_;

   protected EntityRenderer(EntityRendererProvider.Context context) {
   }

   public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
      return entity.m_6000_(camX, camY, camZ) && frustum.m_113029_(entity.m_20191_().m_82400_(0.5D));
   }

   public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
   }

   protected boolean m_6512_(T entity) {
      return entity.m_8077_();
   }

   public abstract ResourceLocation m_5478_(T entity);
}
