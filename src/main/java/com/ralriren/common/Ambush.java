/*
 * Runs the cloak-mode ambush, which grabs the mob under the player's crosshair, lifts it, carries
 * it forward and throws it. A request checks eligibility, cost and cooldown, aims, then stores the
 * run in the player's Bonding tag and marks the mob with its owner's id plus its saved no-AI and
 * no-gravity flags. Each player tick advances the run by age: lift, travel, throw, then a short
 * tail before stop sets the cooldown. A mob tick handler holds the carried mob still and frees any
 * carry whose owner no longer matches. Logout, dimension change and death all stop the run.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Ambush {
    public static final String ID = "ralriren:ambush";
    /**
     * Whole run length in ticks: 6 lift ticks, 20 travel ticks, then a 14-tick tail after the
     * throw.
     */
    public static final int DURATION = 40;
    public static final int REACH = 6;
    public static final int TRAVEL = 20;
    public static final int COOLDOWN = 300;
    private static final double TARGET_RANGE = 16.0;

    private Ambush() {
        // Static authority only.
    }

    public static boolean active(final Player p) {
        return Bonding.data(p).m_128451_("AmbushTicks") > 0;
    }

    public static boolean carrying(final Entity e) {
        return e instanceof Mob m && m.getPersistentData().m_128403_("SpawnAmbushOwner");
    }

    /**
     * Rules out allies, mobs riding or being ridden, held hostages, mobs already carried or under
     * grip control, mobs with SpawnSawTicks set, and tamed animals owned by this player.
     */
    private static boolean target(final ServerPlayer p, final Mob m) {
        return m.m_6084_()
                && !m.m_213877_()
                && m.m_6087_()
                && m.m_6097_()
                && !m.m_7307_(p)
                && !m.m_20159_()
                && !m.m_20160_()
                && !Hostage.held(m)
                && !carrying(m)
                && !TightGrip.controlledMovement(m)
                && m.getPersistentData().m_128451_("SpawnSawTicks") == 0
                && (!(m instanceof TamableAnimal tame)
                || !p.m_20148_().equals(tame.m_21805_()));
    }

    private static boolean eligible(final ServerPlayer p) {
        return !Interrogated.active(p) && Bonding.active(p)
                && p.m_6084_()
                && !p.m_213877_()
                && !p.m_5833_()
                && !p.m_5803_()
                && !p.m_20159_()
                && SuitModes.current(p) == SuitModes.CLOAK
                && !CapeAxe.consumed(p)
                && !CapeShield.active(p)
                && !Cocoon.active(p)
                && !Rooted.locked(p)
                && !BattleMode.engaged(p)
                && !Hostage.active(p)
                && SkillProgress.has(p, "ambush")
                && AbilityLoadouts.contains(p, ID);
    }

    /** Resolves the first wall or entity box on the server-side crosshair line. */
    public static Mob aim(final ServerPlayer p) {
        final Vec3 from = p.m_146892_();
        // The line runs 16 blocks along the look direction from the eyes and is cut short at the
        // first solid block, so mobs behind a wall are never chosen.
        Vec3 end = from.m_82549_(p.m_20154_().m_82490_(TARGET_RANGE));
        final BlockHitResult wall = p.m_9236_().m_45547_(
                new ClipContext(
                        from,
                        end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        p));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            end = wall.m_82450_();
        }
        Mob best = null;
        // Squared distances are compared throughout; a mob wins only if the line enters its box,
        // grown by 0.16, closer than both the wall and the mobs seen before it.
        double distance = from.m_82557_(end);
        for (final Mob m : p.m_284548_().m_6443_(
                Mob.class,
                new AABB(from, end).m_82400_(0.5),
                entity -> target(p, entity))) {
            final AABB box = m.m_20191_().m_82400_(0.16);
            final Optional<Vec3> hit = box.m_82371_(from, end);
            // If the eye point is already inside a mob's box, the hit point is the eye point
            // itself, at distance 0, so that mob is chosen.
            final Vec3 at = box.m_82390_(from) ? from : hit.orElse(null);
            if (at != null && from.m_82557_(at) < distance) {
                best = m;
                distance = from.m_82557_(at);
            }
        }
        return best;
    }

    public static boolean request(final ServerPlayer p) {
        final CompoundTag t = Bonding.data(p);
        // The base cost of 15 goes through BattleMode, and the check below uses this same adjusted
        // amount.
        final int cost = BattleMode.attackCost(p, 15);
        if (!eligible(p) || active(p) || t.m_128451_("AmbushCooldown") > 0
                || SuitModes.necroplasm(p) < cost) {
            return false;
        }
        // Resolve the target before any state changes, so a miss changes nothing.
        final Mob mob = aim(p);
        if (mob == null) {
            return false;
        }
        SuitAbilities.reveal(p);
        Disguise.stop(p);
        SuitActions.interrupt(p);
        t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        t.m_128362_("AmbushTarget", mob.m_20148_());
        t.m_128405_("AmbushEntity", mob.m_19879_());
        t.m_128405_("AmbushTicks", DURATION);
        t.m_128347_("AmbushDistance", 0.0);
        t.m_128350_("AmbushWidth", mob.m_20205_());
        t.m_128350_("AmbushHeight", mob.m_20206_());
        // The look vector is normalized, so each travel tick moves the mob exactly one block along
        // it.
        final Vec3 direction = p.m_20154_().m_82541_();
        t.m_128347_("AmbushX", direction.f_82479_);
        t.m_128347_("AmbushY", direction.f_82480_);
        t.m_128347_("AmbushZ", direction.f_82481_);
        final CompoundTag tag = mob.getPersistentData();
        tag.m_128362_("SpawnAmbushOwner", p.m_20148_());
        // The mob's own no-AI and no-gravity flags are saved so free can restore them, rather than
        // always turning them back on.
        tag.m_128379_("SpawnAmbushNoAi", mob.m_21525_());
        tag.m_128379_("SpawnAmbushNoGravity", mob.m_20068_());
        mob.m_21557_(true);
        mob.m_20242_(true);
        mob.m_20256_(Vec3.f_82478_);
        mob.m_21573_().m_26573_();
        AbilitySounds.play(p, 27, 0.72F);
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    /**
     * Looks the stored UUID up in the player's level and returns null if it is missing or not a
     * mob.
     */
    private static Mob victim(final ServerPlayer p) {
        final CompoundTag t = Bonding.data(p);
        if (!t.m_128403_("AmbushTarget")) {
            return null;
        }
        final Entity e = p.m_284548_().m_8791_(t.m_128342_("AmbushTarget"));
        return e instanceof Mob m ? m : null;
    }

    /**
     * Does nothing on a mob with no owner mark, so calling it twice, or on a mob that was never
     * carried, is harmless.
     */
    private static void free(final Mob m) {
        final CompoundTag tag = m.getPersistentData();
        if (!tag.m_128403_("SpawnAmbushOwner")) {
            return;
        }
        m.m_21557_(tag.m_128471_("SpawnAmbushNoAi"));
        m.m_20242_(tag.m_128471_("SpawnAmbushNoGravity"));
        tag.m_128473_("SpawnAmbushOwner");
        tag.m_128473_("SpawnAmbushNoAi");
        tag.m_128473_("SpawnAmbushNoGravity");
        m.f_19789_ = 0.0F;
    }

    /** Releases the carried mob and throws it along the stored direction. */
    private static void toss(final ServerPlayer p, final Mob m) {
        if (!carrying(m)) {
            return;
        }
        final Vec3 direction = new Vec3(
                Bonding.data(p).m_128459_("AmbushX"),
                Bonding.data(p).m_128459_("AmbushY"),
                Bonding.data(p).m_128459_("AmbushZ"));
        // Remember where the mob was released.
        final CompoundTag state = Bonding.data(p);
        state.m_128347_("AmbushReturnX", m.m_20185_());
        state.m_128347_("AmbushReturnY", m.m_20186_() + m.m_20206_() * 0.58);
        state.m_128347_("AmbushReturnZ", m.m_20189_());
        // The mob is freed before the throw velocity is set, because carriedTick zeroes the motion
        // of any mob still marked as carried.
        free(m);
        // With a level look direction of (1, 0, 0) the throw velocity is (1.15, 0.32, 0).
        m.m_20256_(direction.m_82490_(1.15).m_82520_(0.0, 0.32, 0.0));
        m.f_19864_ = true;
        p.m_9236_().m_5594_(null, m.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.85F, 0.65F);
    }

    public static void stop(final ServerPlayer p) {
        final CompoundTag t = Bonding.data(p);
        // Returns early for a player with no run and no target, so logout, dimension change and
        // death events do not start a cooldown on idle players.
        if (!active(p) && !t.m_128403_("AmbushTarget")) {
            return;
        }
        final Mob mob = victim(p);
        // Only a mob marked with this player's id is freed, so another player's carry of the same
        // mob is left alone.
        if (mob != null && carrying(mob)
                && mob.getPersistentData().m_128342_("SpawnAmbushOwner").equals(p.m_20148_())) {
            free(mob);
        }
        t.m_128405_("AmbushTicks", 0);
        t.m_128473_("AmbushTarget");
        t.m_128405_("AmbushEntity", 0);
        t.m_128405_("AmbushCooldown", COOLDOWN);
        t.m_128405_("AmbushCooldownDuration", COOLDOWN);
        SpawnNetwork.broadcastBond(p);
    }

    private static boolean move(final Mob mob, final Vec3 displacement) {
        // Splits the move into pieces of at most 0.2 blocks, e.g. a one-block travel tick is 5
        // steps and the 0.2 lift is 1 step.
        final int steps = Math.max(1, (int) Math.ceil(displacement.m_82553_() / 0.2));
        final Vec3 step = displacement.m_82490_(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            final Vec3 before = mob.m_20182_();
            final float original = mob.m_274421_();
            try {
                // No step-up, so any blocked step shows up as a collision.
                mob.m_274367_(0.0F);
                mob.m_6478_(MoverType.SELF, step);
            } finally {
                // Restoring in finally puts the mob's step height back even if the move throws.
                mob.m_274367_(original);
            }
            // A step counts as blocked when the actual motion differs from the planned step by
            // more than 0.01 blocks, so the move stops there.
            if (mob.m_20182_().m_82546_(before).m_82546_(step).m_82556_() > 1.0E-4) {
                return false;
            }
        }
        mob.f_19789_ = 0.0F;
        mob.f_19864_ = true;
        return true;
    }

    public static void tickPlayer(final ServerPlayer p) {
        final CompoundTag t = Bonding.data(p);
        // The cooldown counts down on every tick, whether a run is active or not.
        final int cd = t.m_128451_("AmbushCooldown");
        if (cd > 0) {
            t.m_128405_("AmbushCooldown", cd - 1);
        }
        final int remain = t.m_128451_("AmbushTicks");
        if (remain <= 0) {
            return;
        }
        if (!eligible(p)) {
            stop(p);
            return;
        }
        // Remain 40 gives age 1, and remain 15 gives age 26, the last travel tick.
        final int age = DURATION - remain + 1;
        t.m_128405_("AmbushTicks", remain - 1);
        if (age <= REACH + TRAVEL) {
            final Mob mob = victim(p);
            // The carry ends if the mob died, was removed or is in another level than the player.
            if (mob == null || !mob.m_6084_() || mob.m_213877_() || mob.m_9236_() != p.m_9236_()) {
                stop(p);
                return;
            }
            if (!carrying(mob)
                    || !mob.getPersistentData().m_128342_("SpawnAmbushOwner").equals(p.m_20148_())) {
                stop(p);
                return;
            }
            mob.m_21573_().m_26573_();
            mob.m_20256_(Vec3.f_82478_);
            final Vec3 direction = new Vec3(
                    t.m_128459_("AmbushX"),
                    t.m_128459_("AmbushY"),
                    t.m_128459_("AmbushZ"));
            final Vec3 displacement = age <= REACH ? new Vec3(0.0, 0.19999999999999998, 0.0) : direction;
            if (!move(mob, displacement)) {
                toss(p, mob);
                // A blocked move throws early and sets 14 ticks left, the same tail a full run has
                // after its throw at age 26.
                t.m_128405_("AmbushTicks", 14);
                SpawnNetwork.broadcastBond(p);
                return;
            }
            if (age > REACH) {
                // Only travel ticks add distance, so a full run records 20 blocks; the lift ticks
                // add none.
                t.m_128347_("AmbushDistance", t.m_128459_("AmbushDistance")
                        + displacement.m_82553_());
            }
            if (age == REACH + TRAVEL) {
                toss(p, mob);
                SpawnNetwork.broadcastBond(p);
            }
        }
        // Remain 1 is the last tick of the run, so stop runs here and starts the cooldown.
        if (remain == 1) {
            stop(p);
        }
    }

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) {
            tickPlayer(p);
        }
    }

    @SubscribeEvent
    public static void carriedTick(final LivingEvent.LivingTickEvent e) {
        // Runs only on the server level and only for mobs carrying an owner mark.
        if (e.getEntity() instanceof Mob m && !m.m_9236_().f_46443_ && carrying(m)) {
            final Player owner = m.m_9236_().m_46003_(m.getPersistentData().m_128342_("SpawnAmbushOwner"));
            // The mark is released if the owner is not a server player in the mob's level, has no
            // active run, or is targeting a different mob.
            if (!(owner instanceof ServerPlayer p) || !active(p)
                    || !Bonding.data(p).m_128403_("AmbushTarget")
                    || !Bonding.data(p).m_128342_("AmbushTarget").equals(m.m_20148_())) {
                free(m);
                return;
            }
            // While carried, the ambush owns the mob's motion exclusively.
            m.m_21573_().m_26573_();
            m.m_20256_(Vec3.f_82478_);
            m.f_19789_ = 0.0F;
        }
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
        }
    }

    @SubscribeEvent
    public static void dimension(final PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
        }
    }

    @SubscribeEvent
    public static void death(final LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stop(p);
        }
    }
}
