// Stand-in for Minecraft's BlockEntityRenderDispatcher: the renderer registered for each block-entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
   public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
}
