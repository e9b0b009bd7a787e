// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, each made from its type's supplier when first read or
// set, so the save lists every attribute in use.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
   private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
   private final AttributeSupplier supplier;

   public AttributeMap(AttributeSupplier supplier) {
      this.supplier = supplier;
   }

   public AttributeInstance m_22146_(Attribute attribute) {
      return attributes.computeIfAbsent(attribute, a -> supplier.m_22250_(i -> { }, a));
   }

   public boolean m_22171_(Attribute attribute) {
      return attributes.get(attribute) != null || supplier.m_22258_(attribute);
   }

   public double m_22181_(Attribute attribute) {
      AttributeInstance instance = m_22146_(attribute);
      return instance != null ? instance.m_22135_() : supplier.m_22245_(attribute);
   }

   // Takes over every instance of the other map: base values and modifiers.
   public void m_22159_(AttributeMap other) {
      other.attributes.forEach((attribute, instance) -> m_22146_(attribute).m_22102_(instance));
   }

   public ListTag m_22180_() {
      ListTag list = new ListTag();
      for (AttributeInstance instance : attributes.values()) list.add(instance.m_22136_());
      return list;
   }

   public void m_22168_(ListTag list) {
      for (int i = 0; i < list.size(); i++) {
         CompoundTag tag = list.m_128728_(i);
         Attribute attribute = Attributes.registry().m_7745_(new ResourceLocation(tag.m_128461_("Name")));
         AttributeInstance instance = attribute == null ? null : m_22146_(attribute);
         if (instance != null) instance.m_22113_(tag);
      }
   }
}
