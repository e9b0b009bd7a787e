// Stand-in for Minecraft's SynchedEntityData: an entity's defined data values by accessor id, with per-class id numbering.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/**
 * Holds an entity's data values by accessor id, numbering ids per class; nothing is sent or marked
 * dirty.
 */
public class SynchedEntityData {
   private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
   private final Entity entity;
   private final Map<Integer, Object> itemsById = new HashMap<>();

   public SynchedEntityData(Entity entity) {
      this.entity = entity;
   }

   public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
      int id;
      if (ENTITY_ID_POOL.containsKey(clazz)) id = ENTITY_ID_POOL.get(clazz) + 1;
      else {
         id = 0;
         for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (ENTITY_ID_POOL.containsKey(c)) {
               id = ENTITY_ID_POOL.get(c) + 1;
               break;
            }
         }
      }
      if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
      ENTITY_ID_POOL.put(clazz, id);
      return new EntityDataAccessor<>(id, serializer);
   }

   public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
      if (itemsById.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + accessor.m_135015_() + "!");
      itemsById.put(accessor.m_135015_(), value);
   }

   @SuppressWarnings("unchecked")
   public <T> T m_135370_(EntityDataAccessor<T> accessor) {
      if (!itemsById.containsKey(accessor.m_135015_())) throw new IllegalArgumentException("Could not find data item for entity " + entity.getClass().getSimpleName() + ": " + accessor.m_135015_());
      return (T)itemsById.get(accessor.m_135015_());
   }

   // Host: takes the other entity's values, as the client applies the server's data packets (tags and stacks copied).
   public void assignValues(SynchedEntityData other) {
      other.itemsById.forEach((id, v) -> itemsById.put(id, v instanceof net.minecraft.nbt.CompoundTag t ? t.m_6426_()
            : v instanceof net.minecraft.world.item.ItemStack s ? s.m_41777_() : v));
   }

   /**
    * Always stores; Minecraft's set skips an equal value and otherwise tells the entity of the
    * change.
    */
   public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
      m_135370_(accessor);
      itemsById.put(accessor.m_135015_(), value);
   }
}
