// Stand-in for Minecraft's AttributeInstance: a base value and modifiers; the value is computed with Minecraft's addition, multiply-base and multiply-total steps.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
   private final Attribute attribute;
   private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
   private final Set<AttributeModifier> permanentModifiers = new LinkedHashSet<>();
   private final Consumer<AttributeInstance> onDirty;
   private double baseValue;

   public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
      this.attribute = attribute;
      this.onDirty = onDirty;
      this.baseValue = attribute.m_22082_();
   }

   public double m_22115_() { return baseValue; }

   public void m_22100_(double value) {
      if (value == baseValue) return;
      baseValue = value;
      onDirty.accept(this);
   }

   /**
    * Builds a new set on each call, so changing it leaves this instance untouched, whereas
    * Minecraft returns its own stored set for the operation.
    */
   public Set<AttributeModifier> m_22104_(AttributeModifier.Operation operation) {
      Set<AttributeModifier> out = new LinkedHashSet<>();
      for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == operation) out.add(m);
      return out;
   }

   public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }
   public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

   public void m_22125_(AttributeModifier modifier) {
      if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
      onDirty.accept(this);
   }

   public void m_22118_(AttributeModifier modifier) {
      m_22125_(modifier);
      permanentModifiers.add(modifier);
   }

   public void m_22120_(UUID id) {
      AttributeModifier removed = modifiers.remove(id);
      if (removed == null) return;
      permanentModifiers.remove(removed);
      onDirty.accept(this);
   }

   /**
    * Recomputed on every call; Minecraft caches this value and only recomputes it after a change
    * marks the instance dirty.
    */
   public double m_22135_() {
      double base = baseValue;
      for (AttributeModifier m : m_22104_(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
      double value = base;
      for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
      for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
      return attribute.m_6740_(value);
   }

   public void m_22102_(AttributeInstance other) {
      baseValue = other.baseValue;
      modifiers.clear();
      modifiers.putAll(other.modifiers);
      permanentModifiers.clear();
      permanentModifiers.addAll(other.permanentModifiers);
      onDirty.accept(this);
   }

   public CompoundTag m_22136_() {
      CompoundTag tag = new CompoundTag();
      tag.m_128359_("Name", Attributes.registry().m_7981_(attribute).toString());
      tag.m_128347_("Base", baseValue);
      if (!permanentModifiers.isEmpty()) {
         ListTag list = new ListTag();
         for (AttributeModifier m : permanentModifiers) list.add(m.m_22219_());
         tag.m_128365_("Modifiers", list);
      }
      return tag;
   }

   public void m_22113_(CompoundTag tag) {
      baseValue = tag.m_128459_("Base");
      ListTag list = tag.m_128437_("Modifiers", 10);
      for (int i = 0; i < list.size(); i++) {
         AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
         if (m == null) continue;
         AttributeModifier old = modifiers.remove(m.m_22209_());
         if (old != null) permanentModifiers.remove(old);
         modifiers.put(m.m_22209_(), m);
         permanentModifiers.add(m);
      }
      onDirty.accept(this);
   }
}
