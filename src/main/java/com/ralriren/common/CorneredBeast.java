/*
 * Gives a bonded player with the beast_chance skill a chance to rally after a hit leaves them at a
 * quarter health or below. The damage handler only queues the player in PENDING. On the next
 * end-phase tick, tickPlayer removes them and calls attempt with a random roll. attempt rechecks
 * every condition against current health and, on success, starts BeastCooldown, heals, applies two
 * timed effects and plays feedback.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class CorneredBeast {
    /**
     * Backed by a WeakHashMap, so a queued player object that nothing else references does not
     * keep its place in the set.
     */
    private static final Set<ServerPlayer> PENDING = Collections.newSetFromMap(new WeakHashMap<>());
    private static final DustParticleOptions SPARK = new DustParticleOptions(new Vector3f(.3f, 1f, .12f), 1.1f);
    private CorneredBeast() {
    }
    public static int cooldown(ServerPlayer player) {
        return Math.max(0, Bonding.data(player).m_128451_("BeastCooldown"));
    }
    private static boolean eligible(ServerPlayer player) {
        return !NoHandsCanHold.active(player) && Bonding.active(player) && player.m_6084_() && !player.m_5833_() && !player.m_5803_()
                && SkillProgress.has(player, "beast_chance") && cooldown(player) == 0;
    }
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !eligible(player) || !(event.getAmount() > 0)) {
            return;
        }
        // Queue a roll for the next tick when this hit leaves the player at or below a quarter health
        float remaining = player.m_21223_() - event.getAmount();
        if (remaining > 0 && remaining <= player.m_21233_() * .25f) {
            PENDING.add(player);
        }
    }
    public static boolean attempt(ServerPlayer player, float roll) {
        if (!eligible(player) || player.m_21223_() <= 0 || player.m_21223_() > player.m_21233_() * .25f
                || !Float.isFinite(roll) || roll < 0 || roll >= SkillProgress.value(player, "beast_chance")) {
            return false;
        }
        CompoundTag data = Bonding.data(player);
        // Converts seconds to ticks with a floor of 1, so a zero value still leaves one tick of
        // cooldown; 45 seconds gives 900.
        data.m_128405_("BeastCooldown", Math.max(1, (int)(SkillProgress.value(player, "beast_cooldown_seconds") * 20)));
        int duration = Math.max(1, (int)SkillProgress.value(player, "beast_duration"));
        player.m_5634_((float)SkillProgress.value(player, "beast_heal"));
        // The amplifier is the skill value minus one, floored at 0, so a value of 2 gives
        // amplifier 1.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, duration,
                Math.max(0, (int)SkillProgress.value(player, "beast_strength") - 1), false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration,
                Math.max(0, (int)SkillProgress.value(player, "beast_resistance") - 1), false, true, true));
        player.m_284548_().m_8767_(SPARK, player.m_20185_(), player.m_20186_() + .9, player.m_20189_(), 18, .35, .55, .35, .02);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12619_, SoundSource.PLAYERS, .65f, .65f);
        player.m_5661_(Component.m_237113_("Cornered Beast"), true);
        SpawnNetwork.broadcastBond(player);
        return true;
    }
    public static void tickPlayer(ServerPlayer player) {
        int cd = cooldown(player);
        // The cooldown is lowered before the queued roll, so a cooldown of 1 reaches 0 and the
        // roll can proceed on the same tick.
        if (cd > 0 && player.m_6084_()) Bonding.data(player).m_128405_("BeastCooldown", cd - 1);
        if (PENDING.remove(player)) attempt(player, player.m_217043_().m_188501_());
    }
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) tickPlayer(player);
    }
}
