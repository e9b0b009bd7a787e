/*
 * Runs a one-way evolution kept as flags and a countdown in the bond tag. `maintain` unlocks it
 * once the bond is `ACTIVE` and three skills have rank. It starts the countdown from `FORM` once
 * `ready` holds, and the per-tick handler then lowers it by one each server tick. Losing readiness
 * mid-count or logging out calls `settle`, which finishes it at once. Clients are updated on state
 * changes and every 12 ticks of countdown.
 */
package com.ralriren.common;

import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitEvolution {
    public static final int FORM = 48;

    private SuitEvolution() {}

    public static boolean qualified(Player player) {
        return SkillProgress.rank(player, "default") > 0
                && SkillProgress.rank(player, "cloak") > 0
                && SkillProgress.rank(player, "hell_chains") > 0;
    }

    public static boolean unlocked(Player player) {
        return Bonding.data(player).m_128471_("EvolutionUnlocked");
    }

    public static boolean started(Player player) {
        return Bonding.data(player).m_128471_("EvolutionStarted");
    }

    /**
     * Readiness also needs a mode other than `CLOAK` and the selected suit cosmetic model
     * "classic".
     */
    public static boolean ready(Player player) {
        return Bonding.active(player) && player.m_6084_() && !player.m_5833_()
                && !player.m_5803_() && !BattleMode.engaged(player)
                && !Cocoon.active(player) && !ShadowWalk.active(player)
                && !Subclasses.changing(player) && SuitModes.current(player) != SuitModes.CLOAK
                && Cosmetics.selected(player, "suit").model().equals("classic");
    }

    /**
     * Returns whether the tag changed; both steps can happen in one call because the second
     * re-reads the unlock flag.
     */
    public static boolean maintain(ServerPlayer player) {
        CompoundTag t = Bonding.data(player);
        boolean changed = false;
        if (!unlocked(player) && Bonding.phase(player) == Bonding.ACTIVE && qualified(player)) {
            t.m_128379_("EvolutionUnlocked", true);
            changed = true;
        }
        if (unlocked(player) && !started(player) && ready(player)) {
            t.m_128379_("EvolutionStarted", true);
            t.m_128405_("EvolutionRemaining", FORM);
            changed = true;
        }
        return changed;
    }

    // Finishes a running evolution immediately
    public static void settle(CompoundTag t) {
        // Does nothing when no countdown is running.
        if (t.m_128451_("EvolutionRemaining") > 0) {
            t.m_128379_("EvolutionStarted", true);
            t.m_128405_("EvolutionRemaining", 0);
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        // Type 10 is the NBT compound type, so players without a bond compound are skipped
        // entirely.
        if (!player.getPersistentData().m_128425_("ralriren_bond", 10)) return;
        boolean changed = maintain(player);
        CompoundTag t = Bonding.data(player);
        int left = t.m_128451_("EvolutionRemaining");
        if (left > 0) {
            if (!ready(player)) {
                settle(t);
                changed = true;
            } else if (!changed) {
                left--;
                t.m_128405_("EvolutionRemaining", left);
                // Broadcasts at 36, 24, 12 and 0 rather than every tick.
                changed = left == 0 || left % 12 == 0;
            }
        }
        if (changed) SpawnNetwork.broadcastBond(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer player) {
            tickPlayer(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Finishing on logout means a reconnect never resumes a half-run countdown; no broadcast
        // is sent here.
        settle(Bonding.data(e.getEntity()));
    }
}
