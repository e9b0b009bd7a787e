/*
 * Runs a timed bare-fist mode whose state is held as integer counters in the tag from
 * Bonding.data. request() checks the player and pays a necroplasm cost, then starts StreetTicks.
 * The end-of-tick hook counts StreetTicks, StreetCooldown and StreetRetract down, and end() zeroes
 * the ticks and starts the cooldown. While the mode runs and the skill is held, damage() and
 * knockback() report bonuses, and onPunch() may apply an effect picked from one random roll.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Timed active: bare-fist damage and knockback bonus plus a chance to slow struck mobs. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class StreetFight {
    private StreetFight() {
    }

    public static double stat(Player p, String stat, double fallback) {
        // Passes the fallback through to Pierce.stat, so each caller supplies its own default,
        // such as 2.0 for street_damage.
        return Pierce.stat(p, stat, fallback);
    }

    public static boolean active(Player p) {
        // A positive StreetTicks alone is not enough; the bond and player-state guards must also
        // hold.
        return Bonding.active(p) && p.m_6084_() && !p.m_5833_()
                && Bonding.data(p).m_128451_("StreetTicks") > 0;
    }

    public static boolean damaging(Player p) {
        // Also requires the empty-held-item check and the street_fight skill, so the bonuses drop
        // to 0 as soon as an item is held, even while ticks remain.
        return active(p) && p.m_21205_().m_41619_() && SkillProgress.has(p, "street_fight");
    }

    public static double damage(Player p) {
        return damaging(p) ? stat(p, "street_damage", 2.0) : 0;
    }

    public static double knockback(Player p) {
        // Knockback is half the stat, so the default 2.0 yields 1.0.
        return damaging(p) ? stat(p, "street_knockback", 2.0) * 0.50 : 0;
    }

    public static boolean request(ServerPlayer p) {
        if (Interrogated.active(p)) return false;
        // Every guard is checked before any state is touched, so a refused request changes
        // nothing.
        if (!Bonding.active(p) || !p.m_6084_() || p.m_5833_() || p.m_5803_()
                || Rooted.locked(p) || SuitDodge.active(p) || BattleMode.changing(p)
                || !p.m_21205_().m_41619_() || !SkillProgress.has(p, "street_fight")
                || !AbilityLoadouts.contains(p, "ralriren:street_fight")) return false;
        CompoundTag data = Bonding.data(p);
        // The base cost (default 15) goes through BattleMode.attackCost before it is compared and
        // paid.
        int cost = BattleMode.attackCost(p, (int) stat(p, "street_cost", 15));
        // The mode cannot be restarted while it is running or cooling down, and at least the cost
        // in necroplasm must be held.
        if (active(p) || data.m_128451_("StreetCooldown") > 0 || SuitModes.necroplasm(p) < cost) return false;
        // When HeavyHitter.fist reports true, its HeavyFist and HeavyMorphAge entries are cleared
        // before this mode starts.
        if (HeavyHitter.fist(p)) {
            data.m_128379_("HeavyFist", false);
            data.m_128405_("HeavyMorphAge", 0);
        }
        data.m_128405_("StreetTicks", (int) stat(p, "street_duration", 900));
        // StreetDuration keeps the starting length, because StreetTicks is counted down each tick.
        data.m_128405_("StreetDuration", data.m_128451_("StreetTicks"));
        // The cooldown length is stored at activation, so end() uses the value in force when the
        // mode began.
        data.m_128405_("StreetCooldownDuration", (int) stat(p, "street_cooldown", 400));
        data.m_128405_("StreetAge", 0);
        data.m_128405_("StreetRetract", 0);
        // Necroplasm is subtracted only after every check has passed.
        data.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        SuitAbilities.reveal(p);
        SkillEffects.maintain(p);
        AbilitySounds.play(p, 38, 0.7f);
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    public static void end(Player p) {
        CompoundTag data = Bonding.data(p);
        // Returns early when the mode is not running, so a repeated call cannot restart the
        // cooldown.
        if (data.m_128451_("StreetTicks") <= 0) return;
        data.m_128405_("StreetTicks", 0);
        data.m_128405_("StreetCooldown", data.m_128451_("StreetCooldownDuration"));
        data.m_128405_("StreetRetract", 12);
        // Resyncing happens only for a server-side player.
        if (p instanceof ServerPlayer sp) {
            SkillEffects.maintain(sp);
            SpawnNetwork.broadcastBond(sp);
        }
    }

    public static MobEffectInstance impairment(Player p, Mob mob, float roll) {
        // The roll must lie in [0, 1); NaN or an out-of-range roll gives no effect.
        if (!Float.isFinite(roll) || roll < 0 || roll >= 1.0f) return null;
        // Bosses get a single chance band: with the default of 5, a roll below 0.05 gives 100
        // ticks at amplifier 0.
        if (ChainFinisher.boss(mob)) {
            return roll < stat(p, "street_boss_chance", 5) / 100.0
                    ? new MobEffectInstance(MobEffects.f_19597_,
                    (int) stat(p, "street_boss_slow_ticks", 100), 0) : null;
        }
        // With the defaults the bands stack. Roll 0.07 is under 0.10 and gives 300 ticks at
        // amplifier 2, roll 0.25 is under 0.30 and gives 100 ticks at amplifier 0, and roll 0.31
        // gives null.
        double strong = stat(p, "street_strong_chance", 10) / 100.0;
        double mild = stat(p, "street_mild_chance", 20) / 100.0;
        if (roll < strong) {
            return new MobEffectInstance(MobEffects.f_19597_,
                    (int) stat(p, "street_strong_slow_ticks", 300), 2);
        }
        return roll < strong + mild ? new MobEffectInstance(MobEffects.f_19597_,
                (int) stat(p, "street_mild_slow_ticks", 100), 0) : null;
    }

    public static void onPunch(ServerPlayer p, LivingEntity target) {
        if (!damaging(p) || !(target instanceof Mob mob) || !mob.m_6084_() || mob.m_7307_(p)) return;
        MobEffectInstance effect = impairment(p, mob, p.m_217043_().m_188501_());
        if (effect != null) mob.m_147207_(effect, p);
    }

    public static void tickPlayer(ServerPlayer p) {
        CompoundTag data = Bonding.data(p);
        // Both timers count down even when the mode is not running, so the cooldown expires after
        // the mode ends.
        if (data.m_128451_("StreetCooldown") > 0) data.m_128405_("StreetCooldown", data.m_128451_("StreetCooldown") - 1);
        if (data.m_128451_("StreetRetract") > 0) data.m_128405_("StreetRetract", data.m_128451_("StreetRetract") - 1);
        int left = data.m_128451_("StreetTicks");
        if (left <= 0) return;
        // Ending on the last tick (left == 1) goes through end(). Decrementing to 0 instead would
        // make end() return early, and no cooldown or retract would be set.
        if (!active(p) || !SkillProgress.has(p, "street_fight")
                || !AbilityLoadouts.contains(p, "ralriren:street_fight") || left == 1) {
            end(p);
            return;
        }
        data.m_128405_("StreetTicks", left - 1);
        int age = data.m_128451_("StreetAge") + 1;
        data.m_128405_("StreetAge", age);
        // A sound plays at ages 5, 10 and 15 with pitches 0.95, 1.05 and 1.15.
        if (age == 5 || age == 10 || age == 15) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11746_, SoundSource.PLAYERS,
                    0.45f, 0.85f + age * 0.02f);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase on a ServerPlayer is handled, so the counters drop once per tick, on
        // the server only.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
    }
}
