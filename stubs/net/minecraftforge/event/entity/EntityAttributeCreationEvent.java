// Stand-in for Forge's EntityAttributeCreationEvent: collects each entity type's attribute set for the host.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
   private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

   public void put(EntityType<? extends LivingEntity> type, AttributeSupplier map) {
      // Stores every call without checking, whereas Forge's put throws for a type that already has
      // default attributes.
      attributes.put(type, map);
   }

   public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() {
      return attributes;
   }
}
