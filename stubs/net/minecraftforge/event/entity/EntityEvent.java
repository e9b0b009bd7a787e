// Stand-in for Forge's EntityEvent: the entity an event is about; Size lets listeners change a new size and eye height.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
   private final Entity entity;

   public EntityEvent(Entity entity) {
      this.entity = entity;
   }

   public Entity getEntity() {
      return entity;
   }

   /**
    * Holds only the new size and eye height, whereas Forge's Size also reports the old size, the
    * old eye height and the pose.
    */
   public static class Size extends EntityEvent {
      private EntityDimensions newSize;
      private float newEyeHeight;

      public Size(Entity entity, EntityDimensions newSize, float newEyeHeight) {
         super(entity);
         this.newSize = newSize;
         this.newEyeHeight = newEyeHeight;
      }

      public EntityDimensions getNewSize() {
         return newSize;
      }

      public void setNewSize(EntityDimensions size) {
         newSize = size;
      }

      public float getNewEyeHeight() {
         return newEyeHeight;
      }

      public void setNewEyeHeight(float eyeHeight) {
         newEyeHeight = eyeHeight;
      }
   }
}
