/*
 * Defines a rare item drawn on the client by a NecoShardRenderer.
 */
package com.ralriren.common;

import com.ralriren.client.NecoShardRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class NecoShardItem extends Item {
    public NecoShardItem() {
        super(new Item.Properties().m_41497_(Rarity.RARE).m_41486_());
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private NecoShardRenderer renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first request, not when the extension is registered,
                // and then reused for every later call on this extension.
                if (this.renderer == null) {
                    this.renderer = new NecoShardRenderer();
                }
                return this.renderer;
            }
        });
    }
}
