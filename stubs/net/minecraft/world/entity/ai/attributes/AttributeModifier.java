// Stand-in for Minecraft's AttributeModifier: an id, name, amount and operation applied to an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class AttributeModifier {
   public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

   private final UUID id;
   private final String name;
   private final double amount;
   private final Operation operation;

   public AttributeModifier(UUID id, String name, double amount, Operation operation) {
      this.id = id;
      this.name = name;
      this.amount = amount;
      this.operation = operation;
   }

   public UUID m_22209_() { return id; }
   public String m_22214_() { return name; }
   public Operation m_22217_() { return operation; }
   public double m_22218_() { return amount; }

   public CompoundTag m_22219_() {
      CompoundTag tag = new CompoundTag();
      tag.m_128359_("Name", name);
      tag.m_128347_("Amount", amount);
      tag.m_128405_("Operation", operation.ordinal());
      tag.m_128362_("UUID", id);
      return tag;
   }

   /**
    * Returns null without logging for a missing UUID or unknown operation; Minecraft also gives
    * null but logs a warning.
    */
   public static AttributeModifier m_22212_(CompoundTag tag) {
      int op = tag.m_128451_("Operation");
      if (!tag.m_128403_("UUID") || op < 0 || op >= Operation.values().length) return null;
      return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"), Operation.values()[op]);
   }

   @Override
   public boolean equals(Object other) { return other instanceof AttributeModifier m && id.equals(m.id); }

   @Override
   public int hashCode() { return id.hashCode(); }
}
