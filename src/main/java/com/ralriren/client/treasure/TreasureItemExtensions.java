/*
 * Lazily creates one TreasureItemRenderer per instance, passing on the core flag that picks which
 * of its two looks it draws.
 */
package com.ralriren.client.treasure;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class TreasureItemExtensions implements IClientItemExtensions {
    private final boolean core;
    private BlockEntityWithoutLevelRenderer renderer;
    public TreasureItemExtensions(boolean core) { this.core = core; }
    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null) renderer = new TreasureItemRenderer(core);
        return renderer;
    }
}
