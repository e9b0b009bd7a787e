// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AttributeSupplier {
   private final Map<Attribute, AttributeInstance> instances;

   public AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
      this.instances = Map.copyOf(instances);
   }

   private AttributeInstance instance(Attribute attribute) {
      AttributeInstance instance = instances.get(attribute);
      // Minecraft names the attribute by its registry id here, not its description id.
      if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
      return instance;
   }

   public double m_22245_(Attribute attribute) { return instance(attribute).m_22135_(); }
   public boolean m_22258_(Attribute attribute) { return instances.containsKey(attribute); }

   public AttributeInstance m_22250_(Consumer<AttributeInstance> onDirty, Attribute attribute) {
      AttributeInstance template = instances.get(attribute);
      if (template == null) return null;
      AttributeInstance instance = new AttributeInstance(attribute, onDirty);
      instance.m_22102_(template);
      return instance;
   }

   public static Builder m_22244_() { return new Builder(); }

   public static class Builder {
      private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

      public Builder() { }

      public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

      /**
       * Minecraft's builder throws once built; this stub keeps accepting, and later puts reach
       * only suppliers built afterwards.
       */
      public Builder m_22268_(Attribute attribute, double value) {
         AttributeInstance instance = new AttributeInstance(attribute, i -> { });
         instance.m_22100_(value);
         builder.put(attribute, instance);
         return this;
      }

      public AttributeSupplier m_22265_() { return new AttributeSupplier(builder); }
   }
}
