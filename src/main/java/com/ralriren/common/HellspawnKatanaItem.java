/*
 * Item that lets an eligible player channel for KatanaBond.DURATION ticks to absorb the katana.
 * Use starts the channel through KatanaBond.begin, finishing the full duration calls
 * KatanaBond.absorb, and releasing early calls KatanaBond.cancel. Ineligible players get a status
 * message saying either that the katana is known or that it needs the suit, and a client-side
 * renderer is created lazily.
 */
package com.ralriren.common;

import com.ralriren.client.KatanaRelicRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class HellspawnKatanaItem extends Item {
    public HellspawnKatanaItem() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_());
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The same duration is the threshold checked in m_5922_.
        return KatanaBond.DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!KatanaBond.eligible(player)) {
            // The message is sent only when the level flag f_46443_ is false, so it is not sent
            // twice.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(
                    KatanaBond.unlocked(player)
                        ? "message.ralriren.katana_known"
                        : "message.ralriren.katana_requires_suit"), true);
            }
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        // begin runs only for a server player; if it refuses, use fails, while other players go
        // straight on to start using the item.
        if (player instanceof ServerPlayer server && !KatanaBond.begin(server, hand)) {
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Absorbs only if this exact stack is still the one being used and at least DURATION ticks
        // have passed.
        if (entity instanceof ServerPlayer player && player.m_21211_() == stack &&
            player.m_21252_() >= KatanaBond.DURATION) {
            KatanaBond.absorb(player, stack);
        }
        return stack;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity,
                             int timeLeft) {
        // Releasing before completion cancels the bond channel.
        if (entity instanceof Player player) KatanaBond.cancel(player);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.ralriren.hellspawn_katana.tooltip"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private KatanaRelicRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request and reused afterwards for this extension instance.
                if (renderer == null) renderer = new KatanaRelicRenderer();
                return renderer;
            }
        });
    }
}
