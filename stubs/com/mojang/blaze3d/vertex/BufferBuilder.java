// Stand-in for Minecraft's BufferBuilder: accepts vertices and keeps none of them.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
   public BufferBuilder(int capacity) {
   }

   @Override
   public void m_5752_() {
   }
}
