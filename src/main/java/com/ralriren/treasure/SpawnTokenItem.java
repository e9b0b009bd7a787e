/*
 * A consumable token that raises the player's stored spawn-token balance by one. use refuses to
 * start once the balance has reached SpawnTokens.MAX. Otherwise use starts at once and lasts 20
 * ticks with no animation. On completion, finishUsingItem rechecks the player and stack on the
 * server, credits the balance, removes one token, notifies clients through SpawnNetwork and plays
 * particles and sounds.
 */
package com.ralriren.treasure;

import com.ralriren.RalriRen;
import com.ralriren.client.treasure.SpawnTokenExtensions;
import com.ralriren.network.SpawnNetwork;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

import org.joml.Vector3f;

public final class SpawnTokenItem extends Item {
    public SpawnTokenItem() {
        super(new Properties().m_41487_(64).m_41486_().m_41497_(Rarity.RARE));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // A full balance makes use return the held stack unchanged instead of starting use.
        if (SpawnTokens.balance(player) >= SpawnTokens.MAX)
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // SpawnTokens.credit is tested last, so the balance changes only after every other check
        // has passed, and a failed credit consumes nothing.
        if (entity instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_()
                && !stack.m_41619_() && stack.m_150930_(RalriRen.SPAWN_TOKEN.get()) && player.m_21211_() == stack
                && player.m_21252_() >= 20 && SpawnTokens.credit(player)) {
            // The stack is shrunk in place and returned below, so the held stack loses exactly one
            // token per redemption.
            stack.m_41774_(1);
            SpawnNetwork.broadcastBond(player);
            SpawnNetwork.tokenRedeemed(player);
            // Three server-side particle bursts (26, 38 and 16 particles); the last is a green
            // dust colour of RGB 0.20, 1.0, 0.13 at size 0.7.
            player.m_284548_().m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.1D,
                    player.m_20189_(), 26, 0.35D, 0.5D, 0.35D, 0.055D);
            player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 1.0D,
                    player.m_20189_(), 38, 0.45D, 0.5D, 0.45D, 0.08D);
            player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(0.20F, 1.0F, 0.13F),
                    0.7F), player.m_20185_(), player.m_20188_(), player.m_20189_(), 16, 0.55D, 0.4D, 0.55D, 0.04D);
            // Two sounds at the player's block position, with a null player so every nearby client
            // hears them.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS,
                    0.65F, 0.65F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS,
                    1.0F, 0.75F);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralriren.spawn_token.tooltip"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new SpawnTokenExtensions());
    }
}
