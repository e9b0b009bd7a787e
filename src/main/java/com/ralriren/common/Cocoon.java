/*
 * Runs a timed healing cocoon for a bonded player, with all state kept in the tag from
 * Bonding.data. start checks a long list of blockers, ends other suit abilities and records the
 * starting health and necroplasm. tickPlayer, driven by the end-phase player tick, then holds the
 * player still and once a second raises both values toward 75% of maximum. While the CocoonTicks
 * counter is positive, protect cancels every incoming attack. stop ends the run when the counter
 * runs out or the player no longer qualifies, and starts the cooldown and a short retract timer.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Cocoon {
    /**
     * Counters that tickPlayer lowers by one every tick until they reach 0, whether or not a
     * cocoon is running.
     */
    private static final String[] TICK_TIMERS = {"CocoonCooldown", "CocoonRetract"};
    /**
     * Length of a run in ticks and the divisor for heal progress, so the full restore lands on the
     * last tick.
     */
    public static final int DURATION = 1_200;
    /**
     * 7 * 20 * 60 = 8400 ticks, written to CocoonCooldown by stop.
     */
    public static final int COOLDOWN = 7 * 20 * 60;
    public static final int FORM = 24;
    
    public static boolean active(Player player) {
        return Bonding.active(player) && Bonding.data(player).m_128451_("CocoonTicks") > 0;
    }
    
    public static boolean equipped(Player player) {
        return Transformations.selected(player).equals("ralriren:cocoon");
    }
    
    public static boolean start(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        // Any one of these blocks a start, including a cooldown still running or a run already
        // going, so a running cocoon never restarts with fresh start values.
        if (NoHandsCanHold.active(player) || Warhead.active(player) || Interrogated.active(player) || NecroIncinerate.active(player) || !Bonding.active(player) || !player.m_6084_() 
                || player.m_5833_() || !player.m_20096_() || player.m_20159_() || player.m_5803_() || player.m_20072_() || player.m_20077_() || player.m_21255_() 
                || BattleMode.engaged(player) || active(player) || !equipped(player) || !SkillProgress.has(player, "cocoon")
                || data.m_128451_("CocoonCooldown") > 0) {
            return false;
        }
        // Ends other suit abilities first so none keeps acting while the player is held in place.
        SlashingFlurry.stop(player);
        CapeShield.stop(player);
        CapeAxe.restore(player);
        HeavyHitter.end(player);
        TightGrip.release(player);
        ChainPull.stop(player);
        SuitDodge.stop(player);
        SuitActions.interrupt(player);
        SuitAbilities.reveal(player);
        player.m_5810_();
        data.m_128379_("Healing", false);
        data.m_128405_("CocoonTicks", DURATION);
        data.m_128405_("CocoonAge", 0);
        // These start values are the floor of the restore curve in tickPlayer, and the targets are
        // never set below them.
        data.m_128350_("CocoonHealthStart", player.m_21223_());
        data.m_128405_("CocoonEnergyStart", SuitModes.necroplasm(player));
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0;
        CoreProgress.event(player, "cocoon");
        AbilitySounds.play(player, 29, 0.72f);
        SpawnNetwork.broadcastBond(player);
        return true;
    }
    
    public static void stop(Player player) {
        CompoundTag data = Bonding.data(player);
        // Returns early when no run is going, so a repeated call does not reset the cooldown or
        // the retract timer.
        if (data.m_128451_("CocoonTicks") <= 0) {
            return;
        }
        data.m_128405_("CocoonTicks", 0);
        data.m_128405_("CocoonCooldown", COOLDOWN);
        data.m_128405_("CocoonRetract", FORM);
        if (player instanceof ServerPlayer server) {
            SpawnNetwork.broadcastBond(server);
        }
    }
    
    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        for (String timer : TICK_TIMERS){
            if (data.m_128451_(timer) > 0) {
                data.m_128405_(timer, data.m_128451_(timer) - 1);
            }
        }
        if (data.m_128451_("CocoonTicks") <= 0) {
            return;
        }
        if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_() || !equipped(player) || !SkillProgress.has(player, "cocoon")) {
            stop(player);
            return;
        }
        int age = data.m_128451_("CocoonAge") + 1;
        data.m_128405_("CocoonAge", age);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0;
        // Once a second, restore health and necroplasm toward 75% of maximum over the full duration
        if (age % 20 == 0) {
            // Trace: on tick n, age is n and CocoonTicks was 1201 - n, so the last tick has age
            // 1200 and progress 1. At age 600 with 4 of 20 health, the target is 15 and the value
            // is 4 + 11 * .5 = 9.5. The outer max never lowers current health, and the outer min
            // caps it at maximum.
            float progress = Math.min(1, age / (float)DURATION);
            float startHealth = data.m_128457_("CocoonHealthStart");
            float targetHealth = Math.max(startHealth, player.m_21233_() * .75f);
            player.m_21153_(Math.min(player.m_21233_(), Math.max(player.m_21223_(), startHealth + (targetHealth - startHealth) * progress)));
            int startEnergy = data.m_128451_("CocoonEnergyStart");
            int targetEnergy = Math.max(startEnergy, (int)(SuitModes.maximum(player) * .75f));
            // Same curve for necroplasm, truncated to int and likewise never lowered.
            data.m_128405_("Necroplasm", Math.max(SuitModes.necroplasm(player), startEnergy + (int)((targetEnergy - startEnergy) * progress)));
            SpawnNetwork.broadcastBond(player);
        }
        // On the last tick stop runs in place of the decrement, so the counter goes from 1
        // straight to 0 with the cooldown set.
        if (data.m_128451_("CocoonTicks") == 1) {
            stop(player);
            return;
        }
        data.m_128405_("CocoonTicks", data.m_128451_("CocoonTicks") - 1);
    }
    
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        tickPlayer(player);
    }
    
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !active(player)) {
            return;
        }
        // At highest priority every attack is canceled while active, so lower-priority handlers
        // see it as canceled.
        event.setCanceled(true);
        // A counter-hit needs a living source other than the player, a squared distance under 64,
        // a damage type other than DamageTypes.f_268440_, and a random roll under .15.
        if (!event.getSource().m_276093_(DamageTypes.f_268440_) && event.getSource().m_7639_() instanceof LivingEntity source && source != player 
                && player.m_20280_(source) < 64 && player.m_217043_().m_188501_() < .15f) {
            source.m_6469_(player.m_269291_().m_269374_(player), 1 + player.m_217043_().m_188503_(4));
        }
    }
}
