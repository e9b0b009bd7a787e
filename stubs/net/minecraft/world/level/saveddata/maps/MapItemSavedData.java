// Stand-in for Minecraft's MapItemSavedData: a map's centre, scale and dimension, the players carrying it,
// and target markers written into the map item's NBT.
package net.minecraft.world.level.saveddata.maps;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
   public final int f_77885_, f_77886_;
   public final byte f_77890_;
   public final ResourceKey<Level> f_77887_;
   private final List<Player> carriedBy = new ArrayList<>();

   private MapItemSavedData(int x, int z, byte scale, ResourceKey<Level> dimension) {
      f_77885_ = x;
      f_77886_ = z;
      f_77890_ = scale;
      f_77887_ = dimension;
   }

   // A map whose centre is the grid cell (128 << scale blocks wide) holding x, z.
   public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean tracking, boolean unlimited, ResourceKey<Level> dimension) {
      // The tracking and unlimited flags are ignored here, while Minecraft's map data keeps both.
      int size = 128 * (1 << scale);
      return new MapItemSavedData(Mth.m_14107_((x + 64.0) / size) * size + size / 2 - 64, Mth.m_14107_((z + 64.0) / size) * size + size / 2 - 64, scale, dimension);
   }

   /**
    * Only records the carrier, while Minecraft's version also updates the carrier's state and the
    * map's decorations each tick.
    */
   public void m_77918_(Player player, ItemStack stack) {
      if (!carriedBy.contains(player)) carriedBy.add(player);
   }

   public static void m_77925_(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
      CompoundTag tag = stack.m_41784_();
      ListTag list = tag.m_128437_("Decorations", 10);
      if (!tag.m_128425_("Decorations", 9)) tag.m_128365_("Decorations", list);
      CompoundTag marker = new CompoundTag();
      marker.m_128405_("type", type.m_77803_());
      marker.m_128359_("id", id);
      marker.m_128347_("x", pos.m_123341_());
      marker.m_128347_("z", pos.m_123343_());
      marker.m_128347_("rot", 180.0);
      list.add(marker);
   }

   @Override
   public CompoundTag m_7176_(CompoundTag tag) {
      // Writes only the dimension, centre and scale, while Minecraft also saves colors, the lock,
      // the tracking flags, banners and frames.
      tag.m_128359_("dimension", f_77887_.m_135782_().toString());
      tag.m_128405_("xCenter", f_77885_);
      tag.m_128405_("zCenter", f_77886_);
      tag.m_128405_("scale", f_77890_);
      return tag;
   }
}
