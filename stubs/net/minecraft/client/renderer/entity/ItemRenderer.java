// Stand-in for Minecraft's ItemRenderer: item models are not drawn; an item with a custom renderer (its client extension's) draws through it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer {
   public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
      BlockEntityWithoutLevelRenderer custom = stack.m_41619_() ? null : IClientItemExtensions.of(stack).getCustomRenderer();
      if (custom != null) custom.m_108829_(stack, context, pose, buffers, light, overlay);
   }
}
