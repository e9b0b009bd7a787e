/*
 * Runs the server-side blast and shock abilities, keeping all of their state as keyed counters,
 * flags and coordinates in the player's Bonding tag. requestBlast checks the gates, spends
 * necroplasm and resolves an instant ray hit in one call. requestShock spends necroplasm and
 * starts a ShockCharge countdown, which tickPlayer lowers each server tick until releaseShock
 * damages nearby mobs. deathBurst and warheadBurst skip cost and cooldown and release a shock at
 * once. stop clears in-progress counters on death, logout and dimension change, and the request
 * and release paths send the tag out with SpawnNetwork.broadcastBond.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class NecroAttacks {
    /**
     * tickPlayer lowers each of these counters by one per tick and never below zero. ShockCharge
     * is left out because tickPlayer counts it down itself and must release the shock when it
     * reaches zero.
     */
    private static final String[] TICK_TIMERS = {"BlastCooldown", "ShockCooldown", "BlastPose", "ShockRelease"};
    /**
     * BlastPose starts at this many ticks after each blast, and busy stays true until it runs out.
     */
    public static final int BLAST_POSE = 14;
    // Animation ticks for the shock's emission, divided by the playback speed.
    public static final int SHOCK_RELEASE = 14;
    /**
     * Dust particles of size 1.1, spawned at the blast endpoint and at the shock centre.
     */
    private static final DustParticleOptions EMBER = new DustParticleOptions(new Vector3f(0.12F, 1F, 0.32F), 1.1F);

    private NecroAttacks() {
    }

    /**
     * True only while a shock is counting down toward release.
     */
    public static boolean charging(Player p) {
        return Bonding.data(p).m_128451_("ShockCharge") > 0;
    }

    /**
     * Both request methods use this as a gate, and stop uses it to tell whether anything was
     * running. Any other listed ability, or any of this class's own pose, charge or release
     * counters, makes it true.
     */
    public static boolean busy(Player p) {
        var t = Bonding.data(p);
        return Interrogated.active(p) || NecroIncinerate.active(p) || charging(p) || t.m_128451_("BlastPose") > 0
                || t.m_128451_("ShockRelease") > 0;
    }

    /**
     * A skill value that is zero, negative, NaN or infinite is replaced by the fallback, and the
     * result is then clamped; for example blast_range 0 gives 64 and 500 gives 128.
     */
    private static double stat(Player p, String key, double fallback, double min, double max) {
        double v = SkillProgress.value(p, key);
        return Math.max(min, Math.min(max, v > 0 && Double.isFinite(v) ? v : fallback));
    }

    /**
     * Every condition must hold: none of the other listed abilities or locks may be active, the
     * skill must be owned, and the player-state checks and the SuitActions idle check must all
     * pass.
     */
    private static boolean freeToCast(ServerPlayer p, String skill) {
        return !Interrogated.active(p) && !NecroIncinerate.active(p) && !ShadowWalk.active(p)
                && Bonding.active(p) && p.m_6084_() && !p.m_213877_()
                && !p.m_5833_() && !p.m_5803_() && !p.m_20159_()
                && SkillProgress.has(p, skill) && !Rooted.locked(p) && !BattleMode.changing(p)
                && !CapeAxe.consumed(p) && !TightGrip.active(p) && !SuitDodge.active(p)
                && !ChainPull.active(p)
                && !p.m_21255_() && !p.m_6117_() && p.m_21205_().m_41619_()
                && SuitActions.currentAction(p.m_20148_()) == SuitActions.Action.NONE;
    }

    /**
     * Excludes the caster, entities that fail the state checks, allies reported by the caster,
     * tamed animals whose owner id is the caster's id, and players the caster may not hurt.
     */
    private static boolean target(Player p, LivingEntity e) {
        return e != p && e.m_6084_() && e.m_6087_() && e.m_6097_()
                && !e.m_5833_() && !p.m_7307_(e)
                && !(e instanceof TamableAnimal tame && p.m_20148_().equals(tame.m_21805_()))
                && (!(e instanceof Player other) || p.m_7099_(other));
    }

    /**
     * Writes a vector as three doubles under the key plus X, Y and Z, so BlastFrom gives
     * BlastFromX, BlastFromY and BlastFromZ.
     */
    private static void point(CompoundTag t, String k, Vec3 v) {
        t.m_128347_(k + "X", v.f_82479_);
        t.m_128347_(k + "Y", v.f_82480_);
        t.m_128347_(k + "Z", v.f_82481_);
    }

    /**
     * Clips against block collision shapes only and ignores fluids, so any block between the two
     * points makes this false.
     */
    private static boolean visible(ServerPlayer p, Vec3 eye, Vec3 point) {
        return p.m_9236_().m_45547_(new ClipContext(eye, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Same gates as the request methods, priced at zero charge. Any id other than
     * "ralriren:necro_blast" is treated as the shock.
     */
    public static boolean canPrepare(ServerPlayer p, String ability) {
        boolean blast = ability.equals("ralriren:necro_blast");
        String k = blast ? "Blast" : "Shock";
        // The cost goes through AbilityCharge.cost with charge 0, the same price the one-argument
        // request overloads pay.
        return freeToCast(p, blast ? "necro_blast" : "shell_shock") && !busy(p)
                && Bonding.data(p).m_128451_(k + "Cooldown") == 0
                && SuitModes.necroplasm(p) >= AbilityCharge.cost(p, (int) Math.ceil(stat(
                        p, blast ? "blast_cost" : "shock_cost", blast ? 12 : 20, 1, 100)), 0F);
    }

    public static boolean requestBlast(ServerPlayer p) {
        // Casts with no charge.
        return requestBlast(p, 0F);
    }

    public static boolean requestBlast(ServerPlayer p, float charge) {
        // Clamped here because the value feeds both the cost and the damage multiplier.
        charge = AbilityCharge.clamp(charge);
        var t = Bonding.data(p);
        // The cost is computed once so that the amount checked and the amount deducted are the
        // same.
        int cost = AbilityCharge.cost(p, (int) Math.ceil(stat(p, "blast_cost", 12, 1, 100)), charge);
        if (!freeToCast(p, "necro_blast") || busy(p) || t.m_128451_("BlastCooldown") > 0
                || SuitModes.necroplasm(p) < cost) {
            return false;
        }
        double reach = stat(p, "blast_range", 64, 1, 128);
        Vec3 a = p.m_146892_();
        // Unit look direction. b starts as the full-reach endpoint and is then replaced by the
        // trace result.
        Vec3 d = p.m_20154_().m_82541_();
        Vec3 b = a.m_82549_(d.m_82490_(reach));
        // Ray of radius 0.35 that stops only on entities passing target.
        var hit = EnergyRay.trace(p.m_9236_(), p, a, d, reach, 0.35, e -> target(p, e));
        // End the ray at the target or block impact.
        LivingEntity v = hit.victim();
        b = hit.to();
        // Cooldown in ticks, default 60, passed through SubclassPerks.recharge. The Duration copy
        // keeps the starting length beside the counter that TICK_TIMERS lowers.
        int cd = SubclassPerks.recharge(p, (int) Math.ceil(stat(p, "blast_cooldown", 60, 1, 1200)));
        t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        t.m_128405_("BlastCooldown", cd);
        t.m_128405_("BlastCooldownDuration", cd);
        // True on an entity hit, or when the ray ended short of full reach on a block. With reach
        // 64, an endpoint 40 blocks away sets it and one at 64 does not.
        t.m_128379_("BlastContact", v != null || a.m_82554_(b) < reach - 1e-3);
        t.m_128350_("BlastPower", charge);
        t.m_128405_("BlastPose", BLAST_POSE);
        t.m_128356_("BlastAt", p.m_9236_().m_46467_());
        // Incremented on every cast so that two casts with identical stored values still differ.
        t.m_128405_("BlastSequence", t.m_128451_("BlastSequence") + 1);
        point(t, "BlastFrom", a);
        point(t, "BlastTo", b);
        SuitAbilities.reveal(p);
        // Damage is the blast_damage stat times 1 plus charge before SubclassPerks.energy, so 8 at
        // charge 0.5 gives 12. Knockback and the motion update follow only if the hit is accepted.
        if (v != null && v.m_6469_(p.m_269291_().m_269104_(p, p),
                SubclassPerks.energy(p, (float) stat(p, "blast_damage", 8, .5, 100)
                        * (1 + charge)))) {
            // Strength 0.45, using the negated horizontal look components.
            v.m_147240_(.45, -d.f_82479_, -d.f_82481_);
            v.f_19864_ = true;
            if (v instanceof ServerPlayer sp) {
                // A player victim gets the new velocity sent directly, so that player's client
                // moves them at once.
                sp.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(sp));
            }
        }
        p.m_284548_().m_8767_(EMBER, b.f_82479_, b.f_82480_, b.f_82481_, 12, .17, .17, .17, .05);
        AbilitySounds.chargeRelease(p);
        AbilitySounds.random(p, .74F, 66, 169, 218);
        // The extra endpoint sound plays only on an entity hit.
        if (v != null) {
            AbilitySounds.at(p, b, 13, .72F);
        }
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    public static boolean requestShock(ServerPlayer p) {
        return requestShock(p, 0F, 0);
    }

    public static boolean requestShock(ServerPlayer p, float charge, int expand) {
        charge = AbilityCharge.clamp(charge);
        var t = Bonding.data(p);
        int cost = AbilityCharge.cost(p, (int) Math.ceil(stat(p, "shock_cost", 20, 1, 100)), charge);
        if (!freeToCast(p, "shell_shock") || busy(p) || t.m_128451_("ShockCooldown") > 0
                || SuitModes.necroplasm(p) < cost) {
            return false;
        }
        // Charge ticks are the shock_charge stat (default 20) minus expand, never below zero, and
        // a negative expand counts as zero. With 20 and expand 5 the shock releases 15 ticks
        // later; an expand of 20 or more releases it within this call.
        int need = Math.max(0, (int) Math.ceil(stat(p, "shock_charge", 20, 1, 100))
                - Math.max(0, expand));
        int cd = SubclassPerks.recharge(p, (int) Math.ceil(stat(p, "shock_cooldown", 160, 1, 1200)));
        t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        t.m_128405_("ShockCooldown", cd);
        t.m_128405_("ShockCooldownDuration", cd);
        t.m_128405_("ShockCharge", need);
        t.m_128405_("ShockChargeDuration", need);
        t.m_128356_("ShockAt", p.m_9236_().m_46467_());
        t.m_128405_("ShockPlaybackSpeed", 1);
        t.m_128347_("ShockKnockback", 1.25);
        t.m_128350_("ShockPower", charge);
        // Radius defaults to 16, is clamped to 1..32, then widens by half the charge, so 16 at
        // charge 1 gives 24.
        t.m_128347_("ShockRadius", stat(p, "shock_radius", 16, 1, 32) * (1 + .5 * charge));
        t.m_128350_("ShockDamage", SubclassPerks.energy(p,
                (float) stat(p, "shock_damage", 6, .5, 100) * (1 + charge)));
        // Cleared so that a release counter left from an earlier shock does not carry over.
        t.m_128405_("ShockRelease", 0);
        t.m_128405_("ShockSequence", t.m_128451_("ShockSequence") + 1);
        SuitAbilities.reveal(p);
        AbilitySounds.chargeRelease(p);
        // With no charge time left the shock fires now; otherwise tickPlayer fires it when
        // ShockCharge reaches zero.
        if (need == 0) {
            releaseShock(p);
        }
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    /**
     * Clamped to 1..3, so a stored 0 reads as speed 1.
     */
    public static int shockSpeed(Player p) {
        return Math.max(1, Math.min(3, Bonding.data(p).m_128451_("ShockPlaybackSpeed")));
    }

    // Releases an instant shock at base power.
    public static void deathBurst(ServerPlayer p) {
        // Skips the gates, cost and cooldown, and takes radius and damage from the base stats with
        // no charge scaling.
        var t = Bonding.data(p);
        t.m_128405_("ShockCharge", 0);
        t.m_128405_("ShockChargeDuration", 0);
        t.m_128350_("ShockPower", 0F);
        t.m_128347_("ShockRadius", stat(p, "shock_radius", 16, 1, 32));
        t.m_128350_("ShockDamage", SubclassPerks.energy(p, (float) stat(p, "shock_damage", 6, .5, 100)));
        // Death is abrupt: release at the maximum supported speed.
        t.m_128405_("ShockPlaybackSpeed", 3);
        // Twice the normal shock knockback.
        t.m_128347_("ShockKnockback", 2.5);
        t.m_128405_("ShockSequence", t.m_128451_("ShockSequence") + 1);
        SuitAbilities.reveal(p);
        releaseShock(p);
    }

    // Fully powered shock with a wider radius and boosted damage and knockback.
    public static void warheadBurst(ServerPlayer p) {
        var t = Bonding.data(p);
        t.m_128405_("ShockCharge", 0);
        t.m_128405_("ShockChargeDuration", 0);
        t.m_128350_("ShockPower", 1F);
        t.m_128347_("ShockRadius", stat(p, "shock_radius", 16, 1, 32) * 1.5);
        // Twice the base damage goes through SubclassPerks.energy, and the flat 5 is added after
        // it.
        t.m_128350_("ShockDamage", SubclassPerks.energy(p, (float) stat(p, "shock_damage", 6, .5, 100)
                * 2F) + 5F);
        t.m_128405_("ShockPlaybackSpeed", 1);
        t.m_128347_("ShockKnockback", 2.0);
        t.m_128405_("ShockSequence", t.m_128451_("ShockSequence") + 1);
        SuitAbilities.reveal(p);
        releaseShock(p);
    }

    /**
     * Shock radius, damage and knockback must already be in the tag, so every caller writes them
     * before calling this.
     */
    private static void releaseShock(ServerPlayer p) {
        var t = Bonding.data(p);
        double r = t.m_128459_("ShockRadius");
        // The centre sits 0.8 above the player's position and is stored as ShockX, ShockY and
        // ShockZ.
        Vec3 c = p.m_20182_().m_82520_(0, .8, 0);
        point(t, "Shock", c);
        int speed = shockSpeed(p);
        // 14 ticks divided by the speed and rounded up: speed 1 gives 14, 2 gives 7 and 3 gives 5.
        t.m_128405_("ShockRelease", (int) Math.ceil((double) SHOCK_RELEASE / speed));
        t.m_128356_("ShockReleasedAt", p.m_9236_().m_46467_());
        float damage = t.m_128457_("ShockDamage");
        // Only Mob instances are queried, so players are never hit; the search box is the player's
        // box grown by r.
        for (Mob e : p.m_9236_().m_6443_(Mob.class, p.m_20191_().m_82400_(r), e -> target(p, e))) {
            // The distance check trims the box to a sphere around the player. Line of sight runs
            // from the shock centre to the centre of the mob's box.
            if (p.m_20280_(e) > r * r || !visible(p, c, e.m_20191_().m_82399_())) {
                continue;
            }
            if (e.m_6469_(p.m_269291_().m_269104_(p, p), damage)) {
                // Horizontal direction from player to mob, which falls back to the look direction
                // when the mob stands on the player.
                Vec3 push = e.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                if (push.m_82556_() < 1e-3) {
                    push = p.m_20154_().m_82542_(1, 0, 1);
                }
                push = push.m_82541_();
                // Uses 1.25 if the key was never written.
                double strength = t.m_128441_("ShockKnockback") ? t.m_128459_("ShockKnockback") : 1.25;
                e.m_147240_(strength, -push.f_82479_, -push.f_82481_);
                // The upward lift scales with knockback: 0.18 at 1.25, 0.36 at 2.5 and 0.288 at
                // 2.0.
                e.m_20256_(e.m_20184_().m_82520_(0, .18 * (strength / 1.25), 0));
                e.f_19864_ = true;
            }
        }
        p.m_284548_().m_8767_(EMBER, c.f_82479_, c.f_82480_, c.f_82481_, 28, .6, .5, .6, .1);
        AbilitySounds.play(p, 13, .85F);
        SpawnNetwork.broadcastBond(p);
    }

    public static void stop(Player p) {
        var t = Bonding.data(p);
        // Read before the counters are cleared, so a broadcast goes out only when something was
        // running. Cooldowns are left untouched.
        boolean changed = busy(p);
        t.m_128405_("ShockCharge", 0);
        t.m_128405_("ShockRelease", 0);
        t.m_128405_("BlastPose", 0);
        t.m_128473_("ShockReleasedAt");
        if (changed && p instanceof ServerPlayer s) {
            SpawnNetwork.broadcastBond(s);
        }
    }

    /**
     * Runs once per server tick for each player: timers drop first, then a running charge is
     * either aborted or advanced.
     */
    public static void tickPlayer(ServerPlayer p) {
        var t = Bonding.data(p);
        for (String k : TICK_TIMERS) {
            if (t.m_128451_(k) > 0) {
                t.m_128405_(k, t.m_128451_(k) - 1);
            }
        }
        if (!charging(p)) {
            return;
        }
        // A charge that can no longer finish is cancelled through stop rather than released.
        if (!Bonding.active(p) || !p.m_6084_() || p.m_213877_() || p.m_5833_()) {
            stop(p);
            return;
        }
        // Count down the charge and release the shock when it runs out.
        int left = t.m_128451_("ShockCharge") - 1;
        // ShockCharge started at need, so a need of 20 releases on the 20th tick after the
        // request.
        t.m_128405_("ShockCharge", left);
        if (left == 0) {
            releaseShock(p);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Acts only in the end phase on the server side, so the counters drop once per tick.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) {
            tickPlayer(p);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent event) {
    }

    /**
     * Death, logout and dimension change each cancel any charge, pose or release in progress.
     */
    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player p) {
            stop(p);
        }
    }

    @SubscribeEvent
    public static void loggedOut(PlayerEvent.PlayerLoggedOutEvent e) {
        stop(e.getEntity());
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        stop(e.getEntity());
    }
}
