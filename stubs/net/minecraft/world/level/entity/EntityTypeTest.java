// Stand-in for Minecraft's EntityTypeTest: a class test that casts matching entities.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
   static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
      return value -> type.isInstance(value) ? type.cast(value) : null;
   }

   T m_141992_(B value);
}
