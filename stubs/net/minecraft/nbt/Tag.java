// Stand-in for Minecraft's Tag: an NBT value with Minecraft's type ids and binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
   byte m_7060_();

   Tag m_6426_();

   String m_7916_();

   void m_6434_(DataOutput out) throws IOException;

   /**
    * Reads with no size or nesting limit; Minecraft's readers charge an NbtAccounter and fail on
    * oversized or too deeply nested data.
    */
   static Tag read(byte id, DataInput in) throws IOException {
      switch (id) {
         case 1: return new NumericTag(id, in.readByte());
         case 2: return new NumericTag(id, in.readShort());
         case 3: return new NumericTag(id, in.readInt());
         case 4: return new NumericTag(id, in.readLong());
         case 5: return new NumericTag(id, in.readFloat());
         case 6: return new NumericTag(id, in.readDouble());
         case 8: return StringTag.m_129297_(in.readUTF());
         case 9: {
            ListTag list = new ListTag();
            byte type = in.readByte();
            for (int i = in.readInt(); i > 0; i--) list.add(read(type, in));
            return list;
         }
         case 10: {
            CompoundTag tag = new CompoundTag();
            for (byte type = in.readByte(); type != 0; type = in.readByte()) {
               String key = in.readUTF();
               tag.m_128365_(key, read(type, in));
            }
            return tag;
         }
         case 11: {
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) values[i] = in.readInt();
            return new IntArrayTag(values);
         }
         default: throw new IOException("Unknown NBT tag type " + id);
      }
   }
}
