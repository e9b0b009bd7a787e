// Stand-in for Minecraft's MapItem: a filled map is a stack whose "map" tag names map data kept by the level.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Unlike Minecraft's, this map item has no inventory tick, so a held map never fills its data from
 * the world.
 */
public class MapItem extends Item {
   public MapItem(Properties properties) {
      super(properties);
   }

   public static String m_42848_(int id) {
      return "map_" + id;
   }

   public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
      ItemStack stack = new ItemStack(Items.f_42573_);
      int id = level.m_7354_();
      level.m_142325_(m_42848_(id), MapItemSavedData.m_164780_(x, z, scale, trackingPosition, unlimitedTracking, level.m_46472_()));
      stack.m_41784_().m_128405_("map", id);
      return stack;
   }

   public static MapItemSavedData m_42853_(ItemStack stack, Level level) {
      CompoundTag tag = stack.m_41783_();
      return tag != null && tag.m_128425_("map", 99) ? level.m_7489_(m_42848_(tag.m_128451_("map"))) : null;
   }
}
