// Stand-in for Minecraft's MultiBufferSource: hands out a vertex sink per RenderType; BufferSource counts the vertices ended in each.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
   VertexConsumer m_6299_(RenderType type);

   static BufferSource m_109898_(BufferBuilder builder) {
      return new BufferSource(builder, Map.of());
   }

   class BufferSource implements MultiBufferSource {
      private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();

      protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
      }

      @Override
      public VertexConsumer m_6299_(RenderType type) {
         return () -> vertices.merge(type, 1, Integer::sum);
      }

      /**
       * Ending a batch draws nothing and keeps the counts, unlike Minecraft, which draws the
       * buffered vertices.
       */
      public void m_109911_() {
      }

      public void m_109912_(RenderType type) {
      }

      public Map<RenderType, Integer> vertexCounts() {
         return Collections.unmodifiableMap(vertices);
      }

      public int vertexCount(RenderType type) {
         return vertices.getOrDefault(type, 0);
      }

      public void clearCounts() {
         vertices.clear();
      }
   }
}
