// Stand-in for Minecraft's ListTag: a list of tags that all share one type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
   private final List<Tag> list = new ArrayList<>();
   private byte type;

   public byte m_7060_() {
      return 9;
   }

   public byte m_7264_() {
      return type;
   }

   public Tag get(int index) {
      return list.get(index);
   }

   public int size() {
      return list.size();
   }

   public Tag set(int index, Tag tag) {
      check(tag);
      return list.set(index, tag);
   }

   public void add(int index, Tag tag) {
      check(tag);
      list.add(index, tag);
   }

   public Tag remove(int index) {
      Tag removed = list.remove(index);
      if (list.isEmpty()) type = 0;
      return removed;
   }

   private void check(Tag tag) {
      if (tag.m_7060_() == 0 || type != 0 && tag.m_7060_() != type)
         throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
      type = tag.m_7060_();
   }

   public CompoundTag m_128728_(int index) {
      return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
   }

   public Tag m_6426_() {
      ListTag copy = new ListTag();
      for (Tag t : list) copy.add(t.m_6426_());
      return copy;
   }

   /**
    * Uses AbstractList's form, with a space after each comma, where Minecraft's SNBT joins
    * elements with a bare comma.
    */
   public String m_7916_() {
      return toString();
   }

   public void m_6434_(DataOutput out) throws IOException {
      out.writeByte(type);
      out.writeInt(list.size());
      for (Tag t : list) t.m_6434_(out);
   }
}
