// Stand-in for Minecraft's IntArrayTag: an int array (how UUIDs are stored).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class IntArrayTag implements Tag {
   final int[] values;

   /**
    * This constructor is package-private in this stub, while the game's IntArrayTag constructor is
    * public.
    */
   IntArrayTag(int[] values) {
      this.values = values;
   }

   public byte m_7060_() {
      return 11;
   }

   public Tag m_6426_() {
      return new IntArrayTag(values.clone());
   }

   public String m_7916_() {
      return "[I;" + Arrays.toString(values).replace(" ", "").substring(1);
   }

   public void m_6434_(DataOutput out) throws IOException {
      out.writeInt(values.length);
      for (int v : values) out.writeInt(v);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof IntArrayTag t && Arrays.equals(t.values, values);
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(values);
   }

   @Override
   public String toString() {
      return m_7916_();
   }
}
