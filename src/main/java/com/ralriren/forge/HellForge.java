/*
 * Holds the server-side rules for the Hellsmith's one-time weapon upgrade. open starts a session
 * by storing a random token, the smith's UUID and an expiry in the player's persistent data, then
 * sends the first State. upgrade checks that session against the token the client returned, runs a
 * fixed sequence of eligibility checks, spends one Hell Core and applies the axe or katana
 * upgrade. nearby gates both steps.
 */
package com.ralriren.forge;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.KatanaBond;
import com.ralriren.common.SuitActions;
import com.ralriren.cosmetic.CosmeticNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.HellTreasure;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class HellForge {
    public enum Weapon {
        AXE, KATANA
    }

    /**
     * Counts Hell Core items across the whole inventory.
     */
    public static int cores(Player player) {
        return player.m_150109_().m_18947_(HellTreasure.CORE.get());
    }

    /**
     * Every condition must hold. The same-level comparison comes before the 36.0 threshold test,
     * so that test only compares entities in one level.
     */
    public static boolean nearby(ServerPlayer player, HellSmith smith) {
        return player.m_6084_() && !player.m_5833_() && smith.m_6084_()
            && !smith.m_213877_() && smith.m_9236_() == player.m_9236_()
            && player.m_20280_(smith) <= 36.0 && player.m_142582_(smith);
    }

    /**
     * Each call replaces the token, so a screen still holding an older token can no longer
     * upgrade. Opening at game time 1000 gives a session valid through 4600.
     */
    public static void open(ServerPlayer player, HellSmith smith) {
        if (!nearby(player, smith)) return;
        player.m_6915_();
        CompoundTag data = player.getPersistentData();
        data.m_128362_("ForgeSession", UUID.randomUUID());
        data.m_128362_("ForgeSmith", smith.m_20148_());
        data.m_128356_("ForgeUntil", player.m_9236_().m_46467_() + 3_600L);
        ForgeNetwork.state(player, smith, "");
    }

    public static String upgrade(ServerPlayer player, HellSmith smith,
    UUID token) {
        return upgrade(player, smith, token, Weapon.AXE);
    }

    /**
     * Checks run in a fixed order, and the first failure decides the message the player sees. A
     * missing, foreign or expired session is reported before weapon status, skills, action state
     * or cores.
     */
    public static String upgrade(ServerPlayer player, HellSmith smith,
    UUID token, Weapon weapon) {
        CompoundTag data = player.getPersistentData();
        if (weapon == null || !nearby(player, smith)
            || !data.m_128403_("ForgeSession")
            || !data.m_128342_("ForgeSession").equals(token)
            || !data.m_128403_("ForgeSmith")
            || !data.m_128342_("ForgeSmith").equals(smith.m_20148_())
            || player.m_9236_().m_46467_() > data.m_128454_("ForgeUntil"))
            return "Speak to the Hellsmith again.";
        boolean katana = weapon == Weapon.KATANA;
        if (katana ? KatanaBond.hellforged(player)
            : CapeAxe.hellforged(player))
            return katana ? "Your katana is already Hellforged."
            : "Your axe is already Hellforged.";
        if (Bonding.phase(player) < Bonding.READY
            || !SkillProgress.has(player, "cape_axe")
            || !SkillProgress.has(player, "hell_recall"))
            return "Learn Cloak Axe and Hell Recall first.";
        if (katana && !KatanaBond.unlocked(player))
            return "Reforge and absorb a Katana first.";
        if (SuitActions.currentAction(player.m_20148_())
            != SuitActions.Action.NONE
            || Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0)
            return "Finish your weapon's action first.";
        if (cores(player) < 1) return "Bring me one Hell Core.";
        // At least one core is known to exist here. The loop takes one from the first matching
        // slot and stops, so exactly one core is spent.
        for (int index = 0; index < player.m_150109_().m_6643_();
        index++) {
            ItemStack stack = player.m_150109_().m_8020_(index);
            if (stack.m_150930_(HellTreasure.CORE.get())) {
                stack.m_41774_(1);
                break;
            }
        }
        if (katana) KatanaBond.upgrade(player);
        else {
            CapeAxe.upgrade(player, 1);
            CapeAxe.refreshWeapon(player);
        }
        player.m_150109_().m_6596_();
        player.f_36095_.m_38946_();
        CosmeticNetwork.sync(player, "");
        // The progress event fires only if the weapon reports Hellforged after the upgrade call.
        if (katana ? KatanaBond.hellforged(player)
            : CapeAxe.hellforged(player))
            CoreProgress.event(player, "forge");
        AbilitySounds.play(smith,
        "sfx_180", SoundSource.BLOCKS, 0.8F);
        player.m_284548_().m_8767_(ParticleTypes.f_123745_,
        smith.m_20185_(), smith.m_20186_() + 1.0, smith.m_20189_(),
        24, 0.35, 0.3, 0.35, 0.03);
        return "Forged forever. Your old appearance remains in Cosmetics.";
    }
}
