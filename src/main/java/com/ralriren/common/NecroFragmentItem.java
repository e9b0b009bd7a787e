/*
 * Defines the necro fragment item, with uncommon rarity plus one more item property. On the client
 * a custom renderer draws it; that renderer is created on first request and reused by the same
 * extension instance afterward.
 */
package com.ralriren.common;

import com.ralriren.client.NecoShardRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class NecroFragmentItem extends Item {
    public NecroFragmentItem() {
        super(new Properties().m_41497_(Rarity.UNCOMMON).m_41486_());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private NecoShardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built lazily, so no renderer exists until rendering first asks for one.
                if (renderer == null) {
                    renderer = new NecoShardRenderer();
                }

                return renderer;
            }
        });
    }
}
