/*
 * An item that stacks to one, starts the suit bond when used, and is spent only if the bond
 * actually begins.
 */
package com.ralriren.common;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Used up to begin bonding with the suit.
 */
public final class BondItem extends Item {
    public BondItem() {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Already bonding or bonded: the server shows a message, and the item is kept.
        if (Bonding.phase(player) != Bonding.NONE) {
            if (!level.f_46443_) player.m_5661_(Component.m_237115_("bond.ralriren.already"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Consumed only when the bond actually begins.
        if (player instanceof ServerPlayer server && Bonding.begin(server)) {
            stack.m_41774_(1);
        }
        // Returned on both sides whether or not the bond began; only the server can start it and
        // spend the item.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralriren.hellspawn_suit.tooltip"));
    }
}
