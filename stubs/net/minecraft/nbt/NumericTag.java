// Stand-in for Minecraft's NumericTag (with its byte/short/int/long/float/double kinds): a number and its type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One class stands for all six numeric tag kinds, told apart by id, where the game has a separate
 * subclass for each kind, such as ByteTag and IntTag.
 */
public class NumericTag implements Tag {
   private final byte id;
   final Number value;

   NumericTag(byte id, Number value) {
      this.id = id;
      this.value = value;
   }

   public byte m_7060_() {
      return id;
   }

   public Tag m_6426_() {
      return this;
   }

   public String m_7916_() {
      return value + "bs Lfd".substring(id - 1, id).trim();
   }

   public void m_6434_(DataOutput out) throws IOException {
      switch (id) {
         case 1 -> out.writeByte(value.byteValue());
         case 2 -> out.writeShort(value.shortValue());
         case 3 -> out.writeInt(value.intValue());
         case 4 -> out.writeLong(value.longValue());
         case 5 -> out.writeFloat(value.floatValue());
         default -> out.writeDouble(value.doubleValue());
      }
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof NumericTag n && n.id == id && n.value.equals(value);
   }

   @Override
   public int hashCode() {
      return value.hashCode() + id;
   }

   @Override
   public String toString() {
      return m_7916_();
   }
}
