// Stand-in for Forge's RenderLivingEvent: a living entity about to be drawn (Pre, cancelable).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Forge's event also gives the renderer, buffer source and packed light; this stub keeps only the
 * partial tick and pose.
 */
public class RenderLivingEvent<T extends LivingEntity, M extends EntityModel<T>> extends LivingEvent {
   private final float partialTick;
   private final PoseStack poseStack;

   public RenderLivingEvent(LivingEntity entity, float partialTick, PoseStack poseStack) {
      super(entity);
      this.partialTick = partialTick;
      this.poseStack = poseStack;
   }

   public float getPartialTick() {
      return partialTick;
   }

   public PoseStack getPoseStack() {
      return poseStack;
   }

   @Cancelable
   public static class Pre<T extends LivingEntity, M extends EntityModel<T>> extends RenderLivingEvent<T, M> {
      public Pre(LivingEntity entity, float partialTick, PoseStack poseStack) {
         super(entity, partialTick, poseStack);
      }
   }
}
