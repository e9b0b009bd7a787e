// Stand-in for Minecraft's RenderBuffers: the main recording buffer source of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
   private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));

   public MultiBufferSource.BufferSource m_110104_() {
      return bufferSource;
   }
}
