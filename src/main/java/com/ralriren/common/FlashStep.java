/*
 * Runs a Ninja toggle ability whose state is the FlashStepActive flag and the FlashStepDrain tick
 * counter in the tag from Bonding.data. toggle either turns the ability off or, after its checks,
 * pays a start cost and turns it on. tickPlayer then counts ticks and takes DRAIN necroplasm every
 * 20th tick. It ends the ability when necroplasm runs out or a condition fails. Changes are
 * broadcast, and logout or a dimension change turns the ability off.
 */
package com.ralriren.common;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ninja subclass ability: Flash Step. A toggle that costs necroplasm to start
 * and drains a fixed amount every second; running out of necroplasm ends it.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class FlashStep {
    public static final String ID = "ralriren:flash_step";
    public static final int COST = 10;
    /**
     * Taken once per 20-tick counter cycle in tickPlayer.
     */
    public static final int DRAIN = 2;

    private FlashStep() {}

    /**
     * Unlike toggle, this does not check the loadout; tickPlayer adds that check.
     */
    public static boolean active(Player player) {
        return Bonding.data(player).m_128471_("FlashStepActive")
                && Subclasses.active(player, "ralriren:ninja_subclass")
                && SkillProgress.has(player, "flash_step");
    }

    public static boolean toggle(ServerPlayer player) {
        CompoundTag tag = Bonding.data(player);
        // Turning off always succeeds and needs none of the start checks.
        if (tag.m_128471_("FlashStepActive")) { stop(player); return true; }
        // The start cost is BattleMode.attackCost applied to COST. The necroplasm check and
        // deduction below use this result, not COST itself.
        int cost = BattleMode.attackCost(player, COST);
        if (!Subclasses.active(player, "ralriren:ninja_subclass")
                || !SkillProgress.has(player, "flash_step")
                || !AbilityLoadouts.contains(player, ID) || !player.m_6084_()
                || player.m_5833_() || player.m_5803_()
                || player.m_20159_() || Rooted.locked(player)
                || StaggeredEffect.locked(player) || Cocoon.active(player)
                || BattleMode.changing(player) || SuitModes.necroplasm(player) < cost) return false;
        SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) - cost);
        tag.m_128379_("FlashStepActive", true);
        // The counter carries over across toggles rather than being reset, and is only pulled into
        // 0..19. For example, a counter left at 15 by stop makes the first drain come 5 ticks
        // after restarting.
        tag.m_128405_("FlashStepDrain", Math.max(0, Math.min(19, tag.m_128451_("FlashStepDrain"))));
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void stop(ServerPlayer player) {
        CompoundTag tag = Bonding.data(player);
        // Returning early when the ability is already off avoids a broadcast for no change.
        if (!tag.m_128471_("FlashStepActive")) return;
        tag.m_128379_("FlashStepActive", false);
        SpawnNetwork.broadcastBond(player);
    }

    /**
     * Unlike stop, this also resets the counter and sends no broadcast.
     */
    public static void clearCopied(CompoundTag tag) {
        tag.m_128379_("FlashStepActive", false);
        tag.m_128405_("FlashStepDrain", 0);
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag tag = Bonding.data(player);
        if (!tag.m_128471_("FlashStepActive")) return;
        if (!active(player) || !AbilityLoadouts.contains(player, ID)
                || player.m_5803_() || player.m_20159_()
                || SuitModes.necroplasm(player) <= 0) {
            stop(player);
            return;
        }
        int age = tag.m_128451_("FlashStepDrain") + 1;
        // Counter values 1 to 19 only advance. The 20th tick resets the counter and drains.
        if (age < 20) { tag.m_128405_("FlashStepDrain", age); return; }
        tag.m_128405_("FlashStepDrain", 0);
        int before = SuitModes.necroplasm(player);
        SuitModes.setNecroplasm(player, Math.max(0, before - DRAIN));
        // Stops when the drain empties the bar. With before at 2 the bar falls to 0 and stop sends
        // the broadcast; with before at 3 it falls to 1, the ability continues and the broadcast
        // is sent here.
        if (before <= DRAIN) stop(player); else SpawnNetwork.broadcastBond(player);
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player)
            tickPlayer(player);
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }
}
