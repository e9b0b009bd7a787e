// Stand-in for Minecraft's SavedData: level data that saves itself to NBT and tracks whether it changed.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
   private boolean dirty;

   public abstract CompoundTag m_7176_(CompoundTag tag);

   public void m_77762_() {
      dirty = true;
   }
}
