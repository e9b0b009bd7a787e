/*
 * Runs a timed shadow walk for players of the shadow subclass, with every value kept in the
 * player's Bonding data tag. toggle checks many conditions, ends conflicting abilities, pays
 * necroplasm and starts a counter of DURATION ticks with a speed modifier. Each server player tick
 * runs tickPlayer, which counts the cooldown and the walk down and ends the walk when a condition
 * fails. While the walk is active, the event handlers cancel hits to or from the player and the
 * player's own attacks and interactions. stop turns a running walk into cooldown, and death,
 * login, logout, respawn and dimension changes all call it.
 */
package com.ralriren.common;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;
import com.ralriren.skill.Subclasses;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class ShadowWalk {

    /**
     * Loadout entry that toggle and tickPlayer require; without it a walk cannot start, and a
     * running one stops on the next tick.
     */
    public static final String ID = "ralriren:shadow_walk";
    /**
     * All values are in ticks or necroplasm points. DURATION 300 is 15 seconds at 20 ticks a
     * second. COOLDOWN is the base value given to SubclassPerks.recharge and the fallback when no
     * stored recharge is positive.
     */
    public static final int DURATION = 300, COST = 10, COOLDOWN = 600;
    /**
     * A fixed UUID lets speed find and remove the same modifier across calls and ticks.
     */
    public static final UUID SPEED_ID = UUID.fromString("dd07b265-f091-4b87-866f-c05c57b769ad");

    private ShadowWalk() {
    }

    /**
     * All three tests must pass, so losing the subclass or the skill drops the protections at
     * once, before tickPlayer gets to stop the walk.
     */
    public static boolean active(Player player) {
        return Bonding.data(player).m_128451_("ShadowWalkTicks") > 0
                && Subclasses.active(player, "ralriren:shadow_subclass")
                && SkillProgress.has(player, "shadow_walk");
    }

    /**
     * Returns true both when it switches off and when it switches on. False means the walk was
     * refused and nothing changed.
     */
    public static boolean toggle(ServerPlayer player) {
        var data = Bonding.data(player);
        if (data.m_128451_("ShadowWalkTicks") > 0) {
            stop(player);
            return true;
        }
        // The price comes from BattleMode.attackCost with base COST 10, and the necroplasm test in
        // the guard below uses the same value.
        int cost = BattleMode.attackCost(player, COST);
        if (!Subclasses.active(player, "ralriren:shadow_subclass")
                || !SkillProgress.has(player, "shadow_walk")
                || !AbilityLoadouts.contains(player, ID)
                || !player.m_6084_() || player.m_5833_()
                || player.m_5803_() || player.m_20159_()
                || Rooted.locked(player)
                || StaggeredEffect.locked(player)
                || Cocoon.active(player)
                || BattleMode.changing(player)
                || Fury.active(player)
                || AbilityCharge.active(player)
                || NecroAttacks.busy(player)
                || TightGrip.active(player)
                || ChainPull.active(player)
                || Hostage.active(player)
                || Ambush.active(player)
                || SuitActions.currentAction(player.m_20148_()) != SuitActions.Action.NONE
                || data.m_128451_("ShadowWalkCooldown") > 0
                || SuitModes.necroplasm(player) < cost) return false;
        // Ends every conflicting action before the walk starts, so none of them keeps running
        // while the player is hidden.
        ChainDefense.clear(player);
        SuitActions.interrupt(player);
        CapeAxe.restore(player);
        HeavyHitter.end(player);
        StreetFight.end(player);
        SlashingFlurry.stop(player);
        ChainParry.clear(player);
        Disguise.stop(player);
        SuitAbilities.reveal(player);
        SuitDodge.stop(player);
        player.m_5810_();
        player.m_36321_();
        data.m_128379_("Gliding", false);
        data.m_128379_("Healing", false);
        data.m_128405_("HealTicks", 0);
        SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) - cost);
        data.m_128405_("ShadowWalkTicks", DURATION);
        data.m_128356_("ShadowWalkAt", player.m_9236_().m_46467_());
        // Recharge is worked out once here and stored, so stop applies the value from activation
        // even if perks change during the walk.
        data.m_128405_("ShadowWalkCooldownDuration", SubclassPerks.recharge(player, COOLDOWN));
        player.m_20095_();
        player.f_19789_ = 0;
        speed(player, true);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /**
     * Removes the modifier before the early return, so a leftover modifier is cleared even with no
     * walk running. Cooldown becomes the larger of the current cooldown and the stored recharge,
     * with COOLDOWN used when the recharge is not positive. With a stored 480 and current 0 it
     * becomes 480. With a current 700 it stays 700.
     */
    public static void stop(ServerPlayer player) {
        speed(player, false);
        var data = Bonding.data(player);
        if (data.m_128451_("ShadowWalkTicks") <= 0) return;
        int recharge = data.m_128451_("ShadowWalkCooldownDuration");
        data.m_128405_("ShadowWalkCooldown", Math.max(
                data.m_128451_("ShadowWalkCooldown"), recharge > 0 ? recharge : COOLDOWN));
        data.m_128405_("ShadowWalkTicks", 0);
        data.m_128473_("ShadowWalkAt");
        SpawnNetwork.broadcastBond(player);
    }

    /**
     * Applies the same cooldown rule as stop to a bare tag, without touching attributes and
     * without broadcasting. It zeroes the counter and drops ShadowWalkAt even when no walk was
     * running.
     */
    public static void clearCopied(CompoundTag data) {
        if (data.m_128451_("ShadowWalkTicks") > 0) {
            data.m_128405_("ShadowWalkCooldown", Math.max(
                    data.m_128451_("ShadowWalkCooldown"), data.m_128451_("ShadowWalkCooldownDuration") > 0
                            ? data.m_128451_("ShadowWalkCooldownDuration") : COOLDOWN));
        }
        data.m_128405_("ShadowWalkTicks", 0);
        data.m_128473_("ShadowWalkAt");
    }

    /**
     * The cooldown counts down every tick, whether or not a walk runs.
     */
    public static void tickPlayer(ServerPlayer player) {
        var data = Bonding.data(player);
        int cooldown = data.m_128451_("ShadowWalkCooldown");
        if (cooldown > 0) data.m_128405_("ShadowWalkCooldown", cooldown - 1);
        int ticks = data.m_128451_("ShadowWalkTicks");
        if (ticks <= 0) {
            // Clears any leftover modifier every tick while no walk runs.
            speed(player, false);
            return;
        }
        if (!active(player)
                || !AbilityLoadouts.contains(player, ID)
                || !player.m_6084_() || player.m_5833_() || player.m_5803_() || player.m_20159_()) {
            stop(player);
            return;
        }
        // Reapplying every tick is cheap, because speed returns early when the modifier already
        // matches.
        speed(player, true);
        player.m_20095_();
        player.f_19789_ = 0;
        // On the last tick this calls stop instead of writing 0. stop returns early when the
        // counter is already 0, which would skip the cooldown.
        if (ticks <= 1) {
            stop(player);
        } else {
            data.m_128405_("ShadowWalkTicks", ticks - 1);
            // Syncs every 20 ticks (300, 280 and so on) instead of every tick. stop sends the
            // final state.
            if (ticks % 20 == 0) SpawnNetwork.broadcastBond(player);
        }
    }

    /**
     * With MULTIPLY_TOTAL the final value is scaled by 1.4, so 0.1 becomes 0.14. A modifier under
     * this UUID with another amount or operation is replaced. A player without the attribute is
     * skipped.
     */
    private static void speed(Player player, boolean enabled) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement == null) return;
        AttributeModifier current = movement.m_22111_(SPEED_ID);
        if (!enabled) {
            if (current != null) movement.m_22120_(SPEED_ID);
            return;
        }
        if (current != null && current.m_22218_() == 0.4
                && current.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) return;
        if (current != null) movement.m_22120_(SPEED_ID);
        movement.m_22118_(new AttributeModifier(SPEED_ID,
                "Shadow Walk swiftness", 0.4, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    /**
     * Runs only in the END phase and only for server players.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        tickPlayer(player);
    }

    /* Invulnerability on: nothing connects from or to the hidden player. */

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent event) {
        // Cancels when the player being hit is walking, or when the damage source yields a player
        // who is walking.
        if (event.getEntity() instanceof Player player && active(player)
                || event.getSource().m_7639_() instanceof Player attacker && active(attacker))
            event.setCanceled(true);
    }

    /**
     * Runs the same test again at the hurt stage, so damage that passed the attack event is still
     * stopped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protectHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && active(player)
                || event.getSource().m_7639_() instanceof Player attacker && active(attacker))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent event) {
        // Only cancelable interact events are cancelled. setCanceled on the others would throw.
        if (event.isCancelable() && active(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    /**
     * Runs at LOWEST priority and strips only the modifier from the new player entity. The stored
     * counters are left alone.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        speed(event.getEntity(), false);
    }

    /**
     * This handler and the three below end any running walk at login, respawn, logout and
     * dimension change, so each of these leaves cooldown instead of an active walk.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }
}
