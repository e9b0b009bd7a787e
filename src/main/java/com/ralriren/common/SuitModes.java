/*
 * Holds the suit mode (`DEFAULT`, `CLOAK`, `CHAINS`) and the necroplasm resource in the bond tag.
 * `cycle` moves to the next unlocked mode, resets the transition counter and notifies abilities
 * and loadouts. The tick handler raises `ModeTransition` back up to `TRANSITION`. Necroplasm is
 * clamped to a maximum of 100 plus the "necro_capacity" skill value. `initialize` fills missing
 * keys so the readers find values.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitModes {
    public static final int DEFAULT = 0;
    public static final int CLOAK = 1;
    public static final int CHAINS = 2;
    public static final int COOLDOWN = 0;
    public static final int TRANSITION = 14;
    public static final int MAX_NECROPLASM = 100;

    private SuitModes() {
    }

    public static int current(Player player) {
        // Out-of-range stored values are clamped, so 5 reads as `CHAINS` and -1 as `DEFAULT`.
        return Mth.m_14045_(Bonding.data(player).m_128451_("Mode"), DEFAULT, CHAINS);
    }

    public static int previous(Player player) {
        return Mth.m_14045_(Bonding.data(player).m_128451_("PreviousMode"), DEFAULT, CHAINS);
    }

    public static int cooldown(Player player) {
        return 0;
    }

    public static int maximum(Player player) {
        // The skill value is truncated, so 20.9 gives a maximum of 120.
        return MAX_NECROPLASM + (int) SkillProgress.value(player, "necro_capacity");
    }

    // Restores a percentage of the maximum, carrying fractional points over between calls
    public static void restorePercent(ServerPlayer player, double percent) {
        if (!Bonding.active(player) || percent <= 0.0D) return;
        CompoundTag tag = Bonding.data(player);
        int maximum = maximum(player);
        int current = necroplasm(player);
        if (current >= maximum) {
            tag.m_128347_("NecroRemainder", 0.0D);
            return;
        }
        // Example: maximum 150 at 1% gives credit 1.5, restoring 1 and keeping 0.5. The next call
        // gives 2.0, restoring 2 and keeping 0.
        double credit = maximum * percent / 100.0D + tag.m_128459_("NecroRemainder");
        // The tiny epsilon keeps a sum like 1.9999999999 from flooring to 1.
        int whole = (int) Math.floor(credit + 0.00000001D);
        tag.m_128347_("NecroRemainder",
                current + whole >= maximum ? 0.0D : Math.max(0.0D, credit - whole));
        if (whole > 0) setNecroplasm(player, current + whole);
    }

    public static int necroplasm(Player player) {
        CompoundTag tag = Bonding.data(player);
        // A missing key reads as full, and a stored value above a lowered maximum is reported at
        // the new maximum without being rewritten.
        return tag.m_128441_("Necroplasm")
                ? Mth.m_14045_(tag.m_128451_("Necroplasm"), 0, maximum(player))
                : maximum(player);
    }

    public static boolean cycle(ServerPlayer player) {
        if (NoHandsCanHold.active(player) || Hellbreaker.active(player) || Warhead.active(player)
                || ShadowWalk.active(player) || Subclasses.changing(player) || Cocoon.active(player)
                || CapeShield.active(player) || BattleMode.engaged(player)
                || !Bonding.active(player) || !player.m_6084_() || player.m_213877_() || player.m_5833_()
                || player.m_5803_())
            return false;
        CompoundTag tag = Bonding.data(player);
        int old = current(player);
        // Example: from `DEFAULT` with only chains unlocked, 1 is skipped and 2 is chosen. With
        // neither unlocked, the loop reaches 0, equals old and fails. `DEFAULT` is always allowed,
        // which ends the loop.
        int next = (old + 1) % 3;
        // Skip modes that have not been unlocked yet
        for (int i = 0; i < 3 && next != DEFAULT
                && !SkillProgress.has(player, next == CLOAK ? "cloak_mode" : "chains_mode"); i++)
            next = (next + 1) % 3;
        if (next == old) {
            player.m_5661_(Component.m_237113_("Unlock a mode in the skill tree (K)"), true);
            return false;
        }
        tag.m_128405_("PreviousMode", old);
        tag.m_128405_("Mode", next);
        // Restarting the transition at 0 lets the tick handler count it back up to 14.
        tag.m_128405_("ModeTransition", 0);
        tag.m_128405_("ModeCooldown", 0);
        SuitAbilities.modeChanged(player);
        AbilityLoadouts.reconcile(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                next == CHAINS ? SoundEvents.f_11745_ : SoundEvents.f_11678_,
                SoundSource.PLAYERS, 0.65F, next == CLOAK ? 0.7F : 1.0F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;
        if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_())
            return;
        CompoundTag tag = Bonding.data(player);
        // The transition counter stops at `TRANSITION` and never passes 14.
        tag.m_128405_("ModeCooldown", 0);
        int transition = tag.m_128451_("ModeTransition");
        if (transition < TRANSITION) tag.m_128405_("ModeTransition", transition + 1);
    }

    public static void initialize(Player player) {
        CompoundTag tag = Bonding.data(player);
        tag.m_128405_("ModeCooldown", 0);
        // Only missing keys are filled, so existing values survive. A fresh mode starts with its
        // transition already complete.
        if (!tag.m_128441_("Necroplasm")) tag.m_128405_("Necroplasm", maximum(player));
        if (!tag.m_128441_("Mode")) {
            tag.m_128405_("Mode", DEFAULT);
            tag.m_128405_("PreviousMode", DEFAULT);
            tag.m_128405_("ModeTransition", TRANSITION);
        }
    }

    /**
     * No effect without an active bond; the clamped value is sent only to the player themself, not
     * broadcast.
     */
    public static void setNecroplasm(ServerPlayer player, int value) {
        if (!Bonding.active(player)) return;
        Bonding.data(player).m_128405_("Necroplasm", Mth.m_14045_(value, 0, maximum(player)));
        com.ralriren.network.SpawnNetwork.sendBond(player, player);
    }
}
