// Stand-in for Minecraft's StringTag: a string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
   private final String value;

   private StringTag(String value) {
      this.value = value;
   }

   public static StringTag m_129297_(String value) {
      return new StringTag(value);
   }

   public byte m_7060_() {
      return 8;
   }

   public Tag m_6426_() {
      return this;
   }

   public String m_7916_() {
      return value;
   }

   public void m_6434_(DataOutput out) throws IOException {
      out.writeUTF(value);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof StringTag t && t.value.equals(value);
   }

   @Override
   public int hashCode() {
      return value.hashCode();
   }

   @Override
   public String toString() {
      // Always double-quotes; Minecraft single-quotes text whose first quote mark is a double
      // quote.
      return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
   }
}
