/*
 * Runs a timed, targeted chain pierce whose whole state lives in the player's Bonding.data tag
 * under "Pierce*" keys. request checks the player and picks the nearest unobstructed mob along the
 * look ray with aim. It then pays the Necroplasm cost and stores the target, range, damage,
 * cooldown and aim point. tickPlayer, driven by the server END-phase tick, counts PierceTicks down
 * and plays a sound at the windup tick. It resolves the hit in contact at the contact tick, and
 * ends the move early if the player stops being eligible.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Pierce {
    /**
     * Tick offsets into a pierce of DURATION ticks. PierceTicks starts at 22, so age 6 falls on
     * the tick that reads PierceTicks 17, and age 10 on the tick that reads 13.
     */
    public static final int WINDUP = 6;
    public static final int CONTACT = 10;
    public static final int DURATION = 22;

    private Pierce() {
    }

    /**
     * A skill value of zero or below counts as unset and the fallback is returned, so a stat can
     * never be brought down to 0 through SkillProgress.
     */
    public static double stat(Player p, String key, double fallback) {
        double value = SkillProgress.value(p, key);
        return value > 0 ? value : fallback;
    }

    public static boolean active(Player p) {
        return Bonding.data(p).m_128451_("PierceTicks") > 0;
    }

    /**
     * These conditions must hold both to start a pierce and on every tick of one, since tickPlayer
     * ends the pierce as soon as this turns false.
     */
    private static boolean eligible(Player p) {
        return !Interrogated.active(p)
                && !NecroIncinerate.active(p)
                && Bonding.active(p)
                && p.m_6084_()
                && !p.m_5833_()
                && !p.m_5803_()
                && !p.m_20159_()
                && SuitModes.current(p) == SuitModes.CHAINS
                && SkillProgress.has(p, "pierce")
                && !Rooted.locked(p)
                && !BattleMode.engaged(p)
                && !Fury.active(p)
                && !SuitDodge.active(p)
                && !ChainPull.active(p)
                && !ChainParry.guarding(p)
                && AbilityLoadouts.contains(p, "ralriren:pierce");
    }

    /**
     * Besides the state checks, a TamableAnimal is skipped when its m_21805_ equals the player's
     * m_20148_.
     */
    private static boolean target(Player p, Mob e) {
        return e.m_6084_()
                && e.m_6087_()
                && e.m_6097_()
                && !e.m_7307_(p)
                && !(e instanceof TamableAnimal tame && p.m_20148_().equals(tame.m_21805_()));
    }

    /**
     * True only when a block-collider ray from the eyes to the point hits nothing; fluids do not
     * block it.
     */
    private static boolean visible(Player p, Vec3 to) {
        return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS;
    }

    public static Vec3 point(Player p) {
        CompoundTag t = Bonding.data(p);
        return new Vec3(t.m_128459_("PierceX"), t.m_128459_("PierceY"), t.m_128459_("PierceZ"));
    }

    private static void point(Player p, Vec3 v) {
        CompoundTag t = Bonding.data(p);
        t.m_128347_("PierceX", v.f_82479_);
        t.m_128347_("PierceY", v.f_82480_);
        t.m_128347_("PierceZ", v.f_82481_);
    }

    /**
     * The ray is first cut at the first block it hits, and closest starts at the length to that
     * end, so only mobs met before the wall or range limit qualify. Each mob box is grown by 0.18,
     * and if the eyes are already inside it the hit distance is 0. Mobs whose center is hidden are
     * skipped. On equal distance the earlier mob is kept, because the comparison uses >=. Returns
     * null when nothing qualifies.
     */
    public static Mob aim(ServerPlayer p, double range) {
        Vec3 from = p.m_146892_();
        Vec3 end = from.m_82549_(p.m_20154_().m_82490_(range));
        BlockHitResult wall = p.m_9236_().m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            end = wall.m_82450_();
        }
        double closest = from.m_82557_(end);
        Mob nearest = null;
        // The search box spans the shortened ray and is grown by 0.25, more than the 0.18 per-mob
        // growth, so mobs whose grown box the ray only grazes are still returned.
        for (Mob mob : p.m_9236_().m_6443_(Mob.class,
                new AABB(from, end).m_82400_(0.25), e -> target(p, e))) {
            AABB box = mob.m_20191_().m_82400_(0.18);
            Optional<Vec3> hit = box.m_82371_(from, end);
            Vec3 at = box.m_82390_(from) ? from : hit.orElse(null);
            if (at == null || from.m_82557_(at) >= closest || !visible(p, mob.m_20191_().m_82399_())) {
                continue;
            }
            nearest = mob;
            closest = from.m_82557_(at);
        }
        return nearest;
    }

    /**
     * Every check runs before anything is spent, so a failed check or a missing target returns
     * false with no Necroplasm, cooldown or state changed.
     */
    public static boolean request(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        // The cast truncates a fractional cost, e.g. 9.7 becomes 9. Range defaults to 12 and is
        // capped at 32, so a range stat of 40 still gives 32.
        int cost = (int) stat(p, "pierce_cost", 10d);
        double range = Math.min(32, stat(p, "pierce_range", 12d));
        if (!eligible(p) || active(p) || t.m_128451_("PierceCooldown") > 0
                || t.m_128451_("ParryVisual") > 0 || SuitModes.necroplasm(p) < cost) {
            return false;
        }
        Mob mob = aim(p, range);
        if (mob == null) {
            return false;
        }
        SuitActions.interrupt(p);
        SuitAbilities.reveal(p);
        Disguise.stop(p);
        p.m_5810_();
        t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        t.m_128405_("PierceTicks", DURATION);
        t.m_128362_("PierceTarget", mob.m_20148_());
        t.m_128405_("PierceEntity", mob.m_19879_());
        t.m_128347_("PierceRange", range);
        t.m_128350_("PierceDamage", SlashingFlurry.damage(p, (float) stat(p, "pierce_damage", 8d)));
        t.m_128379_("PierceHit", false);
        // PierceCooldownDuration keeps the starting value while PierceCooldown counts down from it
        // in tickPlayer.
        int cd = SlashingFlurry.cooldown(p, (int) stat(p, "pierce_cooldown", 60d));
        t.m_128405_("PierceCooldown", cd);
        t.m_128405_("PierceCooldownDuration", cd);
        // The aim point starts at the target's box center; contact moves it to the center at the
        // moment of impact.
        point(p, mob.m_20191_().m_82399_());
        AbilitySounds.play(p, 16, 0.78f);
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    /**
     * Runs once per pierce, at age CONTACT. The target is found again by its stored UUID, so a mob
     * that is gone, no longer a valid target, more than PierceRange + 0.75 from the eyes, or out
     * of sight takes no damage. Bonding is still broadcast in every case.
     */
    private static void contact(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        Entity entity = t.m_128403_("PierceTarget")
                ? p.m_284548_().m_8791_(t.m_128342_("PierceTarget")) : null;
        if (entity instanceof Mob mob && target(p, mob)
                && p.m_146892_().m_82554_(mob.m_20191_().m_82399_()) <= t.m_128459_("PierceRange") + 0.75
                && visible(p, mob.m_20191_().m_82399_())) {
            // Updated before the hit so the particles below use the mob's current center.
            point(p, mob.m_20191_().m_82399_());
            // PierceHit, the bleed, the particles and the sound apply only when SpiritRelics.hit
            // reports success.
            if (SpiritRelics.hit(p, mob, p.m_269291_().m_269075_(p), t.m_128457_("PierceDamage"))) {
                t.m_128379_("PierceHit", true);
                BleedingEffect.inflict(mob, p);
                Vec3 at = point(p);
                p.m_284548_().m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                        12, 0.16, 0.22, 0.16, 0.14);
                AbilitySounds.at(p, mob.m_20191_().m_82399_(), 29, 0.76f);
            }
        }
        SpawnNetwork.broadcastBond(p);
    }

    /**
     * Ends the pierce without touching PierceCooldown, so a cancelled pierce keeps its full
     * cooldown.
     */
    public static void stop(Player p) {
        Bonding.data(p).m_128405_("PierceTicks", 0);
        Bonding.data(p).m_128473_("PierceTarget");
    }

    public static void tickPlayer(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        // The cooldown counts down on every tick, also when no pierce runs, because it comes
        // before the early return below.
        int cd = t.m_128451_("PierceCooldown");
        if (cd > 0) {
            t.m_128405_("PierceCooldown", cd - 1);
        }
        int ticks = t.m_128451_("PierceTicks");
        if (ticks <= 0) {
            return;
        }
        // Losing eligibility mid-pierce cancels it at once, and contact never runs for it.
        if (!eligible(p)) {
            stop(p);
            SpawnNetwork.broadcastBond(p);
            return;
        }
        t.m_128405_("PierceTicks", ticks - 1);
        // ticks elapsed since the pierce started, counting from 1
        int age = DURATION - ticks + 1;
        if (age == WINDUP) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9f, 0.6f);
        }
        if (age == CONTACT) {
            contact(p);
        }
        // On the final tick the target UUID is dropped, the same cleanup stop does.
        if (ticks == 1) {
            t.m_128473_("PierceTarget");
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Filtering on END and ServerPlayer runs tickPlayer once per server tick, so only the
        // server changes this state.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) {
            tickPlayer(p);
        }
    }
}
