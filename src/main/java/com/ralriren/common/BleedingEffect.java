/*
 * A harmful status effect that deals damage in two ways, both from its per-tick method. Normal
 * bleeding deals a steady one point every 20 ticks, and one-point pulses are queued in a list on
 * the target's persistent data, each due 20 ticks after it was queued. inflict starts or refreshes
 * the steady bleed. inflictPulse queues a pulse and, if no bleed was running, marks the bleed
 * flurry-only so the steady damage stays off. Handlers send the remaining duration to clients when
 * the effect is added or removed, or when a player starts tracking the target.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.client.BleedingIcon;
import com.ralriren.network.SkillNetwork;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Bleeding: one damage a second, plus any queued flurry pulses.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class BleedingEffect extends MobEffect {
    /**
     * Ticks since the last steady damage, kept between 0 and 19.
     */
    private static final String CLOCK = "SpawnBleedClock";
    private static final String OWNER = "SpawnBleedOwner";

    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("ralriren", "bleeding"));

    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x991E30);
    }

    public static void inflict(LivingEntity target, Player source) {
        inflict(target, source, 60);
    }

    public static void inflict(LivingEntity target, Player source, int duration) {
        // Client-side copies and dead targets are ignored.
        if (target.m_9236_().f_46443_ || !target.m_6084_()) return;
        // A fresh bleed restarts the clock and drops stale pulses; refreshing a running bleed
        // keeps both.
        if (!target.m_21023_(RalriRen.BLEEDING.get())) {
            target.getPersistentData().m_128405_(CLOCK, 0);
            target.getPersistentData().m_128473_("FlurryBleeds");
        }
        // A normal inflict always turns the steady damage on, even over a flurry-only bleed.
        target.getPersistentData().m_128379_("FlurryBleedOnly", false);
        // The most recent inflicter takes the credit for the steady damage.
        target.getPersistentData().m_128362_(OWNER, source.m_20148_());
        target.m_7292_(new MobEffectInstance(RalriRen.BLEEDING.get(), duration, 0, false, false, true));
    }

    /** Queues a single point of bleed damage, due 20 ticks from now. */
    public static void inflictPulse(LivingEntity target, Player source) {
        if (target.m_9236_().f_46443_ || !target.m_6084_()) return;
        CompoundTag data = target.getPersistentData();
        // Only a fresh bleed becomes flurry-only; a pulse added to a running normal bleed leaves
        // it normal.
        if (!target.m_21023_(RalriRen.BLEEDING.get())) {
            data.m_128379_("FlurryBleedOnly", true);
            data.m_128473_("FlurryBleeds");
        }
        // Entries are compound tags (list type 10); the queue holds at most 128 pulses, and extra
        // ones are dropped.
        ListTag pulses = data.m_128437_("FlurryBleeds", 10);
        if (pulses.size() >= 128) return;
        CompoundTag pulse = new CompoundTag();
        pulse.m_128356_("At", target.m_9236_().m_46467_() + 20);
        pulse.m_128362_("Owner", source.m_20148_());
        pulses.add(pulse);
        data.m_128365_("FlurryBleeds", pulses);
        // Lasts one tick past the pulse delay, so the effect is still present when the pulse falls
        // due.
        target.m_7292_(new MobEffectInstance(RalriRen.BLEEDING.get(), 21, 0, false, false, true));
    }

    @SubscribeEvent
    public static void added(MobEffectEvent.Added event) {
        if (!event.getEntity().m_9236_().f_46443_ && event.getEffectInstance().m_19544_() == RalriRen.BLEEDING.get()) {
            SkillNetwork.bleeding(event.getEntity(), event.getEffectInstance().m_19557_());
        }
    }

    @SubscribeEvent
    public static void removed(MobEffectEvent.Remove event) {
        // A duration of 0 tells clients the bleed is over.
        if (!event.getEntity().m_9236_().f_46443_ && event.getEffect() == RalriRen.BLEEDING.get()) SkillNetwork.bleeding(event.getEntity(), 0);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // A player who starts seeing a bleeding entity is sent its remaining duration directly.
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity living) {
            var effect = living.m_21124_(RalriRen.BLEEDING.get());
            if (effect != null) SkillNetwork.bleedingTo(player, living, effect.m_19557_());
        }
    }

    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(new BleedingIcon());
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True for every duration and amplifier, so the method below runs each tick and does its
        // own timing.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity target, int amplifier) {
        if (!target.m_9236_().f_46443_ && target.m_6084_()) {
            CompoundTag data = target.getPersistentData();
            ListTag pulses = data.m_128437_("FlurryBleeds", 10);
            // Walks backwards so that removing an entry does not skip the next one.
            for (int index = pulses.size() - 1; index >= 0; index--) {
                CompoundTag pulse = pulses.m_128728_(index);
                if (target.m_9236_().m_46467_() >= pulse.m_128454_("At")) {
                    pulses.remove(index);
                    // If the owner cannot be found in the level, the damage has no attacking
                    // player.
                    Player owner = target.m_9236_().m_46003_(pulse.m_128342_("Owner"));
                    Holder.Reference<DamageType> type = target.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE);
                    target.m_6469_(new DamageSource(type, owner), 1.0F);
                }
            }
            // Flurry-only bleeds stop here, after their pulses are handled.
            if (data.m_128471_("FlurryBleedOnly")) return;
            int clock = data.m_128451_(CLOCK) + 1;
            // The counter wraps at 20: a stored 19 becomes 20 here, is saved as 0, and the steady
            // point of damage lands.
            data.m_128405_(CLOCK, clock % 20);
            if (clock < 20) return;
            Player owner = data.m_128403_(OWNER) ? target.m_9236_().m_46003_(data.m_128342_(OWNER)) : null;
            Holder.Reference<DamageType> type = target.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE);
            target.m_6469_(new DamageSource(type, owner), 1.0F);
        }
    }
}
