/*
 * Runs a server-side grab-and-throw ability: a player with an empty main hand grabs the closest
 * qualifying mob along their view, pulls it in front of them every player tick, and later releases
 * or throws it. Holds sit in two static maps (player to hold, mob to player), and the player's
 * Bonding tag keeps mirrored integers and countdowns that `broadcastBond` sends out. A throw moves
 * the mob from the hold maps into a flight map, which the server tick advances until the mob hits
 * a block or runs out of range or time. `request` toggles: the first call grabs, and a repeated
 * call releases or throws. Event handlers stop held mobs from attacking or exploding and empty
 * every map when the server stops.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class TightGrip {
    /**
     * Countdowns that `tickPlayer` lowers by one per tick, stopping at zero; `GripCooldown` above
     * zero blocks a new grab.
     */
    private static final String[] TICK_TIMERS = {"GripCooldown", "GripRetract", "GripThrowPose"};
    private static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_,
        new ResourceLocation("ralriren", "bosses"));
    /**
     * A limit of -1 means the hold never times out, because `tickPlayer` only applies limits above
     * zero.
     */
    private record Hold(ServerPlayer owner, Mob target, int limit) {}
    /**
     * Keyed by the grabbing player's UUID.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();
    /**
     * Reverse index from a held mob's UUID to its holder's UUID, so that `held` is a single
     * lookup; it must stay in step with HOLDS.
     */
    private static final Map<UUID, UUID> TARGETS = new HashMap<>();
    /**
     * Reach of the grab ray in blocks; the relic extends it from 3.2 to 4.0.
     */
    public static double reach(Player player) { return SpiritRelics.active(player, SpiritRelics.Kind.DEMON_PARASITE) ? 4.0 : 3.2; }
    public static final double THROW_RANGE = 10.0;
    private static final class Flight {
        final ServerPlayer owner;
        final Mob target;
        Vec3 velocity;
        /**
         * Accumulated distance the mob actually moved, not the distance it was asked to move; it
         * drives range cut-off and impact damage.
         */
        double distance;
        /**
         * Ticks since the throw; the flight aborts past 30.
         */
        int age;
        /**
         * Set only when a sub-step is stopped by a block, and used for impact particles.
         */
        Impact impact;
        Flight(ServerPlayer owner, Mob target, Vec3 velocity) {
            this.owner = owner; this.target = target; this.velocity = velocity;
        }
    }
    private record Impact(BlockState state, Vec3 position) {}
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    public static boolean thrown(Entity entity) {
        // Flights exist only on the server, so client-side entities always report false.
        return !entity.m_9236_().f_46443_ && FLIGHTS.containsKey(entity.m_20148_());
    }
    public static boolean controlledMovement(Entity entity) {
        // Used to keep entities under grab or throw control from being grabbed again.
        return held(entity) || thrown(entity) || Hellbreaker.thrown(entity);
    }
    public static float impactDamage(double distance) {
        // Damage falls linearly with distance flown, clamped to the 0..10 range, with a floor of
        // 2: distance 0 gives 10, distance 5 gives 10 - 4 = 6, and distance 10 or more gives 2.
        return (float) Math.max(2.0, 10.0 - 8.0 * Math.max(0.0, Math.min(THROW_RANGE, distance))
            / THROW_RANGE);
    }

    public static boolean active(Player player) {
        return Bonding.data(player).m_128451_("GripEntity") != 0;
    }

    public static boolean held(Entity entity) {
        return !entity.m_9236_().f_46443_ && (TARGETS.containsKey(entity.m_20148_())
            || Interrogated.held(entity));
    }

    public static int category(Mob mob) {
        // Neutral is tested before enemy, so a mob that is both gets 2; creatures and water mobs
        // that are neither get 1, and everything else gets 2.
        return mob instanceof NeutralMob ? 2 : mob instanceof Enemy ? 3
            : mob.m_6095_().m_20674_() == MobCategory.CREATURE || mob.m_6095_().m_20674_() == MobCategory.WATER_CREATURE || mob.m_6095_().m_20674_() == MobCategory.WATER_AMBIENT ? 1 : 2;
    }

    public static int limit(int category) {
        // Hold length in ticks: category 1 is unlimited (-1), category 2 lasts 400 ticks (20 s),
        // and any other category lasts 200.
        return category == 1 ? -1 : category == 2 ? 20 * 20 : 200;
    }

    public static boolean request(ServerPlayer player) {
        if (Interrogated.active(player) || NecroIncinerate.active(player)) return false;
        // A second request while holding throws at skill level 2 or above when the player is not
        // holding sneak; otherwise it releases and still reports success.
        if (active(player)) {
            if (SkillProgress.value(player, "tight_grip") >= 2.0 && !player.m_6144_()) return throwHeld(player);
            release(player);
            return true;
        }
        CompoundTag data = Bonding.data(player);
        int grip = (int) SkillProgress.value(player, "tight_grip");
        if (grip < 1 || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
            || player.m_5803_() || player.m_20159_() || Rooted.locked(player)
            || BattleMode.changing(player) || !player.m_21205_().m_41619_()
            || data.m_128451_("GripCooldown") > 0) return false;
        // Ray from the eyes along the look vector, `reach` blocks long.
        Vec3 start = player.m_146892_(); Vec3 end = start.m_82549_(player.m_20154_()
            .m_82490_(reach(player)));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(start, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Shortening the ray to the first block hit, and seeding `best` with that squared length,
        // means only mobs hit before the wall can win.
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
        Mob target = null; double best = start.m_82557_(end);
        // Candidates come from the player's box stretched along the view and inflated by 0.5; the
        // filter rejects bosses, riders and vehicles, anything already grabbed or thrown or held
        // by other abilities, mobs at least 1.8 wide or 3 tall, and mobs whose max health is over
        // 100.
        for (Mob candidate : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82369_(player.m_20154_()
                    .m_82490_(reach(player))).m_82400_(0.5), c -> c.m_6084_()
                    && !c.m_6095_().m_204039_(BOSSES) && !c.m_20159_() && !c.m_20160_()
                    && !controlledMovement(c)
                    && !Hostage.held(c) && !Ambush.carrying(c) && c.m_20205_() < 1.8
                    && c.m_20206_() < 3.0F && c.m_21233_() <= 100.0F)) {
            // Each box is inflated by 0.18 so small mobs are easier to hit; a miss maps to
            // MAX_VALUE and can never beat `best`.
            Optional<Vec3> clipped = candidate.m_20191_().m_82400_(0.18).m_82371_(start, end);
            double distance = clipped.map(start::m_82557_).orElse(Double.MAX_VALUE);
            if (distance < best && player.m_142582_(candidate)) { target = candidate; best = distance; }
        }
        if (target == null) return false;
        // Other movement and suit abilities are stopped before the hold starts, so they do not
        // fight over the player.
        ChainPull.stop(player); SuitDodge.stop(player); SuitActions.interrupt(player); SuitAbilities.reveal(player);
        int category = category(target);
        int limit = limit(category);
        // Both maps are written together; `release` removes from both.
        HOLDS.put(player.m_20148_(), new Hold(player, target, limit)); TARGETS.put(target.m_20148_(), player.m_20148_());
        // The tag copies the entity id, age and limit so the hold can be broadcast; `active` reads
        // GripEntity as the on/off flag.
        data.m_128405_("GripEntity", target.m_19879_()); data.m_128405_("GripAge", 0); data.m_128405_("GripLimit", limit);
        // Clears the mob's navigation and velocity so it does not resist the first pull.
        target.m_21573_().m_26573_(); target.m_20256_(Vec3.f_82478_);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void release(Player player) {
        // The map entry and the tag are cleared separately, so a tag still marking a grab after
        // the maps were emptied is also reset.
        Hold hold = HOLDS.remove(player.m_20148_()); if (hold != null) {
            TARGETS.remove(hold.target.m_20148_());
            hold.target.m_20256_(Vec3.f_82478_);
            // Resetting fall distance stops a dropped mob from taking damage for the height it was
            // carried at.
            hold.target.f_19789_ = 0.0F;
        }
        CompoundTag data = Bonding.data(player);
        // Returning early here means a release when nothing is held does not restart the cooldown
        // or retract countdowns.
        if (data.m_128451_("GripEntity") == 0) return;
        data.m_128405_("GripEntity", 0);
        // Sets a 20-tick cooldown before another grab and an 8-tick retract countdown.
        data.m_128405_("GripCooldown", 20);
        data.m_128405_("GripRetract", 8);
        if (player instanceof ServerPlayer server) SpawnNetwork.broadcastBond(server);
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        // Timers count down before any hold logic, so they run even when nothing is held.
        for (String key : TICK_TIMERS) if (data.m_128451_(key) > 0) data.m_128405_(key, data.m_128451_(key) - 1);
        Hold hold = HOLDS.get(player.m_20148_());
        if (hold == null) {
            // The tag says a grab is active but no hold exists, for example after the maps were
            // cleared, so the stale tag is reset.
            if (active(player)) release(player);
            return;
        }
        Mob target = hold.target;
        int age = data.m_128451_("GripAge") + 1; data.m_128405_("GripAge", age);
        // Any of these ends the hold: lost bond or skill, death, other dimension, mounting, a
        // filled main hand, being rooted, the age limit, or a squared distance over 25 (more than
        // 5 blocks apart).
        if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_() || !target.m_6084_()
            || target.m_213877_() || target.m_9236_() != player.m_9236_() || player.m_20159_()
            || target.m_20159_() || target.m_20160_() || !player.m_21205_().m_41619_()
            || Rooted.locked(player) || SkillProgress.value(player, "tight_grip") < 1.0
            || hold.limit > 0 && age >= hold.limit || player.m_20280_(target) > 25.0) {
            release(player); return;
        }
        Vec3 view = player.m_20154_();
        // Flattening the look vector keeps forward placement independent of pitch; looking
        // straight up or down gives a zero vector, which places the mob only vertically over the
        // player.
        Vec3 horizontal = view.m_82542_(1.0, 0.0, 1.0).m_82541_();
        // The target point is 0.65 + 0.45 × the mob's width ahead, with eye heights matched less
        // 0.1 (at least 0.1), plus pitch × 0.6 clamped to -0.3..0.5; a mob 0.6 wide held while
        // looking level sits 0.92 blocks ahead.
        Vec3 wanted = player.m_20182_().m_82549_(horizontal.m_82490_(0.65 + target.m_20205_() * 0.45))
            .m_82520_(0.0, Math.max(0.1, player.m_20192_() - target.m_20192_() - 0.10)
                + Math.max(-0.3, Math.min(0.5, view.f_82480_ * 0.6)), 0.0);
        Vec3 movement = wanted.m_82546_(target.m_20182_());
        // A block between the player's eyes and the target's eye point, or a collision at the next
        // box, ends the hold rather than pushing the mob through walls.
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(player.m_146892_(),
            wanted.m_82520_(0.0, target.m_20192_(), 0.0), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, player));
        AABB nextBox = target.m_20191_().m_82383_(movement);
        if (block.m_6662_() != HitResult.Type.MISS
            || !player.m_9236_().m_45756_(target, nextBox)) {
            release(player); return;
        }
        // Called every tick so a held creeper keeps a negative swell direction.
        if (target instanceof Creeper creeper) creeper.m_32283_(-1);
        target.m_5810_(); target.m_21573_().m_26573_(); target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        // Movement is capped at 0.65 blocks per tick, so a distant mob is pulled in over several
        // ticks instead of teleporting.
        target.m_6478_(MoverType.SELF, movement.m_82553_() > 0.65 ? movement.m_82541_().m_82490_(0.65)
            : movement);
        // Turns the mob to face the player.
        target.m_146922_(player.m_146908_() + 180.0F); target.m_5616_(target.m_146908_());
    }

    public static boolean throwHeld(ServerPlayer player) {
        Hold hold = HOLDS.get(player.m_20148_());
        if (Interrogated.active(player) || NecroIncinerate.active(player)
            || hold == null || SkillProgress.value(player, "tight_grip") < 2.0
            || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
            || Rooted.locked(player) || BattleMode.changing(player)
            || !player.m_21205_().m_41619_()) return false;
        Mob target = hold.target;
        if (!target.m_6084_() || target.m_213877_() || target.m_9236_() != player.m_9236_()) {
            release(player); return false;
        }
        // The direction is read before `release`, which also starts the grab cooldown and clears
        // TARGETS, so `held` turns false once `thrown` takes over.
        Vec3 direction = player.m_20154_().m_82541_(); release(player);
        // Launch velocity is 0.95 along the view plus 0.20 upward.
        FLIGHTS.put(target.m_20148_(), new Flight(player, target,
            direction.m_82490_(0.95).m_82520_(0.0, 0.20, 0.0)));
        target.m_20256_(Vec3.f_82478_); target.f_19789_ = 0.0F;
        target.m_21573_().m_26573_();
        target.m_5810_();
        // The pose countdown and the stored direction let the throw be shown after broadcast;
        // `clearThrows` resets them.
        CompoundTag data = Bonding.data(player); data.m_128405_("GripThrowPose", 12);
        data.m_128405_("GripThrowEntity", target.m_19879_()); data.m_128347_("GripThrowX",
            direction.f_82479_); data.m_128347_("GripThrowY", direction.f_82480_);
        data.m_128347_("GripThrowZ", direction.f_82481_);
        AbilitySounds.play(player, 23, 0.72F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void clearThrows(Player owner) {
        // Iterates over a copy because `finishFlight` removes entries from FLIGHTS.
        for (Flight flight : new ArrayList<>(FLIGHTS.values()).stream().filter(f ->
                f.owner.m_20148_().equals(owner.m_20148_())).toList()) finishFlight(flight, false);
        Bonding.data(owner).m_128405_("GripThrowPose", 0);
        Bonding.data(owner).m_128473_("GripThrowEntity");
    }

    private static void finishFlight(Flight flight, boolean collided) {
        // A two-argument remove only succeeds for this exact flight, so a flight is finished, and
        // damages, at most once.
        if (!FLIGHTS.remove(flight.target.m_20148_(), flight)) return;
        Mob target = flight.target;
        target.m_20256_(Vec3.f_82478_); target.f_19789_ = 0.0F;
        // Marks the mob so its zeroed velocity is synced.
        target.f_19864_ = true;
        if (collided && target.m_6084_()) {
            // The mob is the direct source and the thrower the cause of the impact damage.
            DamageSource source = new DamageSource(target.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(DamageTypes.f_268576_),
                target, flight.owner);
            target.m_6469_(source, impactDamage(flight.distance));
            if (flight.impact != null) {
                Vec3 point = flight.impact.position; ServerLevel level =
                    (ServerLevel) target.m_9236_();
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    flight.impact.state), point.f_82479_, point.f_82480_, point.f_82481_, 10, 0.34, 0.24, 0.24, 0.09);
                // This point sits 0.55 × the mob's width from its box centre, against the flight
                // direction.
                Vec3 front = target.m_20191_().m_82399_().m_82546_(flight.velocity
                    .m_82541_().m_82490_(target.m_20205_() * 0.55));
                level.m_8767_(ParticleTypes.f_123759_, front.f_82479_, front.f_82480_, front.f_82481_, 3,
                    0.22, 0.18, 0.22, 0.025);
            }
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.7F, 0.65F);
        }
    }

    private static Impact impactAt(Mob target, Vec3 blocked) {
        AABB box = target.m_20191_(), scan = box.m_82400_(0.035);
        Vec3 center = box.m_82399_();
        // The largest component of the blocked movement picks the face normal, with ties going to
        // x and then y; (0.1, 0, -0.05) gives normal (1, 0, 0), and a zero vector gives a zero
        // normal, so the box centre is used.
        double x = Math.abs(blocked.f_82479_), y = Math.abs(blocked.f_82480_), z = Math.abs(blocked.f_82481_);
        Vec3 normal = x >= y && x >= z ? new Vec3(Math.signum(blocked.f_82479_), 0.0, 0.0)
            : y >= z ? new Vec3(0.0, Math.signum(blocked.f_82480_), 0.0)
            : new Vec3(0.0, 0.0, Math.signum(blocked.f_82481_));
        // Centre of the box face on the side it was moving toward.
        Vec3 desired = center.m_82520_(normal.f_82479_ * box.m_82362_() * 0.5, normal.f_82480_ * box.m_82376_() * 0.5,
            normal.f_82481_ * box.m_82385_() * 0.5);
        Impact best = null; double bestDistance = Double.MAX_VALUE;
        CollisionContext context = CollisionContext.m_82750_(target);
        // Walks every block position overlapped by the box grown by 0.035, skipping air and empty
        // collision shapes.
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(scan.f_82288_, scan.f_82289_, scan.f_82290_),
                BlockPos.m_274561_(scan.f_82291_, scan.f_82292_, scan.f_82293_))) {
            BlockState state = target.m_9236_().m_8055_(pos);
            if (state.m_60795_()) continue;
            VoxelShape shape = state.m_60742_(target.m_9236_(), pos, context);
            if (shape.m_83281_()) continue;
            for (AABB part : shape.m_83299_()) {
                AABB world = part.m_82338_(pos);
                if (!world.m_82381_(scan)) continue;
                // Clamps the face centre into each collision box part; the closest clamped point
                // wins, pulled back 0.035 along the normal so the particles are not inside the
                // block.
                Vec3 point = new Vec3(Mth.m_14008_(desired.f_82479_, world.f_82288_, world.f_82291_),
                    Mth.m_14008_(desired.f_82480_, world.f_82289_, world.f_82292_),
                    Mth.m_14008_(desired.f_82481_, world.f_82290_, world.f_82293_));
                double distance = point.m_82557_(desired);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Impact(state, point.m_82546_(normal.m_82490_(0.035)));
                }
            }
        }
        // Null when no solid part touches the scan box; the caller still applies damage, just
        // without impact particles.
        return best;
    }

    public static void tickThrown(Mob target) {
        Flight flight = FLIGHTS.get(target.m_20148_());
        if (flight == null) return;
        // `++flight.age` is only reached when the checks before it pass, and the flight ends after
        // its 30th tick.
        if (!target.m_6084_() || target.m_213877_() || !flight.owner.m_6084_()
            || flight.owner.m_213877_() || flight.owner.m_9236_() != target.m_9236_()
            || target.m_20159_() || target.m_20160_() || !Bonding.active(flight.owner)
            || ++flight.age > 30) {
            finishFlight(flight, false); return;
        }
        // The mob's own AI and velocity are suppressed every tick, including during the wind-up.
        target.m_21573_().m_26573_(); target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        if (target instanceof Creeper creeper) creeper.m_32283_(-1);
        if (flight.age <= 3) return; // short wind-up before the mob starts moving
        Vec3 movement = flight.velocity;
        double remainingDistance = THROW_RANGE - flight.distance;
        // The last tick is shortened so the total never exceeds THROW_RANGE.
        if (movement.m_82553_() > remainingDistance) {
            movement = movement.m_82541_().m_82490_(remainingDistance);
        }
        // Sub-steps of at most 0.20 blocks catch collisions early; the launch speed of about 0.97
        // gives ceil(4.85) = 5 steps of about 0.19.
        int steps = Math.max(1, (int) Math.ceil(movement.m_82553_() / 0.20));
        Vec3 stepMovement = movement.m_82490_(1.0 / steps);
        for (int i = 0; i < steps; i++) {
            Vec3 before = target.m_20182_(); float previousStep = target.m_274421_();
            try {
                // no step-up, so the mob hits walls instead of climbing them
                target.m_274367_(0.0F);
                target.m_6478_(MoverType.SELF, stepMovement);
            } finally {
                // Restored in finally so an exception during the move cannot leave the mob without
                // step height.
                target.m_274367_(previousStep);
            }
            Vec3 actual = target.m_20182_().m_82546_(before);
            flight.distance += actual.m_82553_();
            target.f_19789_ = 0.0F;
            // A squared gap over 4.0e-6 (0.002 blocks) between intended and actual motion means
            // something stopped the mob; only block collisions count as a hit and deal damage.
            if (actual.m_82546_(stepMovement).m_82556_() > 4.0e-6) {
                AABB blockCheck = target.m_20191_().m_82400_(0.025);
                boolean block = false;
                for (VoxelShape shape : target.m_9236_().m_186434_(target, blockCheck)) {
                    if (!shape.m_83281_()) {
                        block = true;
                        break;
                    }
                }
                if (block) flight.impact = impactAt(target, stepMovement.m_82546_(actual));
                finishFlight(flight, block); return;
            }
        }
        target.f_19864_ = true;
        // Reaching range ends the flight quietly; otherwise gravity takes 0.025 from vertical
        // speed each tick.
        if (flight.distance >= THROW_RANGE - 0.001) finishFlight(flight, false);
        else flight.velocity = flight.velocity.m_82520_(0.0, -0.025, 0.0);
    }

    @SubscribeEvent
    public static void flightTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !FLIGHTS.isEmpty()) {
            // Copies the values because `tickThrown` can remove flights while looping.
            for (Flight flight : new ArrayList<>(FLIGHTS.values())) tickThrown(flight.target);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) tickPlayer(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        // Cancels any attack whose causing entity is held, so a grabbed mob cannot hit anyone.
        if (event.getSource().m_7639_() != null && held(event.getSource().m_7639_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Start event) {
        Entity source = event.getExplosion().m_253049_();
        // Cancels explosions from a held source.
        if (source != null && held(source)) event.setCanceled(true);
    }

    /**
     * The static maps hold live entity references, so they are emptied when the server stops.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { HOLDS.clear(); TARGETS.clear();
        FLIGHTS.clear(); }

}
