// Stand-in for Minecraft's CompoundTag: named tags with Minecraft's typed put/get/contains rules.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
   /**
    * Keys keep insertion order, so listing, writing and toString follow the order of puts;
    * Minecraft backs this with a HashMap, whose order is unspecified.
    */
   private final Map<String, Tag> tags = new LinkedHashMap<>();

   public byte m_7060_() {
      return 10;
   }

   public Tag m_128365_(String key, Tag tag) {
      return tags.put(key, tag);
   }

   public Tag m_128423_(String key) {
      return tags.get(key);
   }

   public boolean m_128441_(String key) {
      return tags.containsKey(key);
   }

   public boolean m_128425_(String key, int type) {
      Tag tag = tags.get(key);
      return tag != null && (tag.m_7060_() == type || type == 99 && tag instanceof NumericTag);
   }

   public Tag m_128473_(String key) {
      return tags.remove(key);
   }

   public Set<String> m_128431_() {
      return tags.keySet();
   }

   public boolean m_128456_() {
      return tags.isEmpty();
   }

   private Number number(String key) {
      return m_128425_(key, 99) ? ((NumericTag)tags.get(key)).value : 0;
   }

   public void m_128379_(String key, boolean value) {
      tags.put(key, new NumericTag((byte)1, (byte)(value ? 1 : 0)));
   }

   public void m_128344_(String key, byte value) {
      tags.put(key, new NumericTag((byte)1, value));
   }

   public void m_128376_(String key, short value) {
      tags.put(key, new NumericTag((byte)2, value));
   }

   public void m_128405_(String key, int value) {
      tags.put(key, new NumericTag((byte)3, value));
   }

   public void m_128356_(String key, long value) {
      tags.put(key, new NumericTag((byte)4, value));
   }

   public void m_128350_(String key, float value) {
      tags.put(key, new NumericTag((byte)5, value));
   }

   public void m_128347_(String key, double value) {
      tags.put(key, new NumericTag((byte)6, value));
   }

   public void m_128359_(String key, String value) {
      tags.put(key, StringTag.m_129297_(value));
   }

   public void m_128362_(String key, UUID id) {
      long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
      tags.put(key, new IntArrayTag(new int[]{(int)(m >> 32), (int)m, (int)(l >> 32), (int)l}));
   }

   public boolean m_128471_(String key) {
      return m_128445_(key) != 0;
   }

   public byte m_128445_(String key) {
      return number(key).byteValue();
   }

   public short m_128448_(String key) {
      return number(key).shortValue();
   }

   public int m_128451_(String key) {
      return number(key).intValue();
   }

   public long m_128454_(String key) {
      return number(key).longValue();
   }

   public float m_128457_(String key) {
      return number(key).floatValue();
   }

   public double m_128459_(String key) {
      return number(key).doubleValue();
   }

   public String m_128461_(String key) {
      return m_128425_(key, 8) ? tags.get(key).m_7916_() : "";
   }

   public boolean m_128403_(String key) {
      return tags.get(key) instanceof IntArrayTag t && t.values.length == 4;
   }

   public UUID m_128342_(String key) {
      if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of type 11 with 4 values under " + key);
      int[] v = ((IntArrayTag)tags.get(key)).values;
      return new UUID((long)v[0] << 32 | v[1] & 0xFFFFFFFFL, (long)v[2] << 32 | v[3] & 0xFFFFFFFFL);
   }

   public CompoundTag m_128469_(String key) {
      return m_128425_(key, 10) ? (CompoundTag)tags.get(key) : new CompoundTag();
   }

   public ListTag m_128437_(String key, int type) {
      if (!m_128425_(key, 9)) return new ListTag();
      ListTag list = (ListTag)tags.get(key);
      return !list.isEmpty() && list.m_7264_() != type ? new ListTag() : list;
   }

   public CompoundTag m_6426_() {
      CompoundTag copy = new CompoundTag();
      tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
      return copy;
   }

   public String m_7916_() {
      return toString();
   }

   public void m_6434_(DataOutput out) throws IOException {
      for (Map.Entry<String, Tag> e : tags.entrySet()) {
         out.writeByte(e.getValue().m_7060_());
         out.writeUTF(e.getKey());
         e.getValue().m_6434_(out);
      }
      out.writeByte(0);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof CompoundTag c && c.tags.equals(tags);
   }

   @Override
   public int hashCode() {
      return tags.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder b = new StringBuilder("{");
      // Keys come out unquoted and in stored order, whereas Minecraft's SNBT form sorts the keys
      // and quotes any that need it.
      tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
      return b.append('}').toString();
   }
}
