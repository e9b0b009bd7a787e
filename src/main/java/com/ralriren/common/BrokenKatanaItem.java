/*
 * Defines an item that cannot be stacked beyond its item properties, shows as rare, adds one
 * translated tooltip line and draws itself with BrokenKatanaRenderer on the client.
 * initializeClient registers the client extension whose renderer is created on first request and
 * reused afterwards.
 */
package com.ralriren.common;

import com.ralriren.client.BrokenKatanaRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class BrokenKatanaItem extends Item {
    public BrokenKatanaItem() { super(new Properties().m_41486_().m_41497_(Rarity.RARE)); }
    /**
     * Adds a single fixed translation key line to the tooltip whatever the stack or flag.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { tooltip.add(Component.m_237115_("item.ralriren.broken_katana_piece.tooltip")); }
    @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BrokenKatanaRenderer renderer;
            // Built lazily so the renderer is only constructed when the client first asks for it,
            // then the same instance is returned on every later call.
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { if (renderer == null) renderer = new BrokenKatanaRenderer(); return renderer; }
        });
    }
}
