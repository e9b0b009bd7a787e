/*
 * Manages a toggled shadow-subclass ability paid for in necroplasm. toggle either ends a running
 * effect through stop or charges the cost and sets DarknessActive. tickPlayer counts down the
 * cooldown, ends the effect when a requirement lapses, and drains necroplasm every 20 ticks. While
 * active, attacks from an entity are canceled one time in three, the wearer's hits gain 2 damage,
 * and outlineTarget and hiddenFrom decide how mobs are shown. The static USERS set backs any() and
 * is cleared on server stop, and stop also runs on logout and dimension change.
 */
package com.ralriren.common;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class DarknessEnvelopment {
    public static final String ID = "ralriren:darkness_envelopment";
    public static final int COST = 10;
    /**
     * Necroplasm taken each time the drain counter reaches 20.
     */
    public static final int DRAIN = 2;
    /**
     * 40 * 20 = 800 ticks, the fallback cooldown when no stored duration is positive.
     */
    public static final int COOLDOWN = 40 * 20;
    public static final int OUTLINE_Y_RANGE = 20;
    /**
     * Holds the UUID of each player who turned the effect on; any() only reports whether at least
     * one remains.
     */
    private static final Set<UUID> USERS = new HashSet<>();

    public static boolean any() {
        return !USERS.isEmpty();
    }

    private DarknessEnvelopment() {
    }
    public static boolean active(Player player) {
        return Bonding.data(player).m_128471_("DarknessActive")
                && Subclasses.active(player, "ralriren:shadow_subclass")
                && SkillProgress.has(player, "darkness_envelopment");
    }

    public static boolean toggle(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        // A toggle while on always ends the effect and returns true, with no cost or requirement
        // check.
        if (data.m_128471_("DarknessActive")) {
            stop(player);
            return true;
        }
        // The cost passes through BattleMode.attackCost first, and the necroplasm check below
        // compares against that adjusted value.
        int cost = BattleMode.attackCost(player, COST);
        if (!Subclasses.active(player, "ralriren:shadow_subclass") || !SkillProgress.has(player, "darkness_envelopment")
                || !AbilityLoadouts.contains(player, ID) || !player.m_6084_() || player.m_5833_()
                || player.m_5803_() || Rooted.locked(player) || StaggeredEffect.locked(player) || ShadowWalk.active(player)
                || Cocoon.active(player) || BattleMode.changing(player) || data.m_128451_("DarknessCooldown") > 0
                || SuitModes.necroplasm(player) < cost) {
            return false;
        }
        SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) - cost);
        data.m_128379_("DarknessActive", true);
        USERS.add(player.m_20148_());
        data.m_128405_("DarknessDrain", 0);
        // Stores the recharge length now, so the cooldown applied on stop uses the value from when
        // the effect began.
        data.m_128405_("DarknessCooldownDuration", SubclassPerks.recharge(player, COOLDOWN));
        SkillEffects.maintain(player);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void stop(ServerPlayer player) {
        // Removed before the flag check, so the player leaves USERS even when the flag is already
        // off.
        USERS.remove(player.m_20148_());
        CompoundTag data = Bonding.data(player);
        if (!data.m_128471_("DarknessActive")) {
            return;
        }
        clearCopied(data);
        SkillEffects.maintain(player);
        SpawnNetwork.broadcastBond(player);
    }

    public static void clearCopied(CompoundTag data) {
        // The cooldown applies only when the flag was set and never shortens one already running;
        // with DarknessCooldownDuration 0 or absent it falls back to COOLDOWN.
        if (data.m_128471_("DarknessActive")) {
            data.m_128405_("DarknessCooldown", Math.max(data.m_128451_("DarknessCooldown"),
                    data.m_128451_("DarknessCooldownDuration") > 0 ? data.m_128451_("DarknessCooldownDuration")
                            : COOLDOWN));
        }
        data.m_128379_("DarknessActive", false);
        data.m_128405_("DarknessDrain", 0);
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        int cd = data.m_128451_("DarknessCooldown");
        if (cd > 0) data.m_128405_("DarknessCooldown", cd - 1);
        if (!data.m_128471_("DarknessActive")) {
            return;
        }
        // Ends the effect as soon as the subclass, skill, loadout or necroplasm requirement fails.
        if (!active(player) || !AbilityLoadouts.contains(player, ID) || player.m_5803_()
                || SuitModes.necroplasm(player) <= 0) {
            stop(player);
            return;
        }
        // Drain necroplasm once per second while active
        int age = data.m_128451_("DarknessDrain") + 1;
        if (age < 20) {
            data.m_128405_("DarknessDrain", age);
            return;
        }
        data.m_128405_("DarknessDrain", 0);
        // Trace with 5 necroplasm: the first drain leaves 3, the second leaves 1, and the third
        // sets 0 and stops because 1 <= DRAIN.
        int reserve = SuitModes.necroplasm(player);
        SuitModes.setNecroplasm(player, Math.max(0, reserve - DRAIN));
        if (reserve <= DRAIN) {
            stop(player);
        } else {
            SpawnNetwork.broadcastBond(player);
        }
    }

    public static boolean outlineTarget(Player wearer, Entity target) {
        return active(wearer) && target instanceof Mob && target.m_6084_() && target.m_9236_() == wearer.m_9236_()
                && Math.abs(target.m_20186_() - wearer.m_20186_()) <= OUTLINE_Y_RANGE;
    }

    public static boolean hiddenFrom(Player wearer, LivingEntity entity) {
        // Hides only mobs at a squared distance above 9, which is beyond 3 blocks.
        return active(wearer) && entity instanceof Mob && entity.m_20280_(wearer) > 9;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void avoid(LivingAttackEvent event) {
        // Skips zero-damage attacks, attacks with no causing entity and damage in the
        // DamageTypeTags.f_268738_ tag; otherwise it cancels when m_188503_(3) returns 0, one
        // chance in three.
        if (!(event.getAmount() > 0) || event.getSource().m_7639_() == null
                || !(event.getEntity() instanceof ServerPlayer player) || !active(player)
                || event.getSource().m_269533_(DamageTypeTags.f_268738_)
                || player.m_217043_().m_188503_(3) != 0) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void damage(LivingHurtEvent event) {
        // Adds a flat 2 to positive damage the active player deals to others, leaving out relic
        // burn, bleeding and DamageTypes.f_268440_ sources.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !active(player)
                || event.getEntity() == player || !(event.getAmount() > 0)
                || event.getSource().m_276093_(SpiritRelics.BURN)
                || event.getSource().m_276093_(BleedingEffect.DAMAGE)
                || event.getSource().m_276093_(DamageTypes.f_268440_)) {
            return;
        }
        event.setAmount(event.getAmount() + 2);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) tickPlayer(player);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // The set is static, so without this it would carry UUIDs into a later server started in
        // the same process.
        USERS.clear();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }
}
