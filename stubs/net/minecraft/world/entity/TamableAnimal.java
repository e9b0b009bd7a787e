// Stand-in for Minecraft's TamableAnimal: an animal with a tame flag and an owner id, allied with its owner.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
   private UUID ownerUUID;
   private boolean tame, orderedToSit;

   protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
      super(type, level);
   }

   public UUID m_21805_() { return ownerUUID; }
   public boolean m_21824_() { return tame; }

   /**
    * Minecraft also counts entities allied with the owner; this stub matches the owner's id only.
    */
   @Override
   public boolean m_7307_(Entity other) {
      if (tame && other != null && other.m_20148_().equals(ownerUUID)) return true;
      return super.m_7307_(other);
   }

   @Override
   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
      tag.m_128379_("Sitting", orderedToSit);
   }

   @Override
   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      if (tag.m_128403_("Owner")) {
         ownerUUID = tag.m_128342_("Owner");
         tame = true;
      }
      orderedToSit = tag.m_128471_("Sitting");
   }
}
