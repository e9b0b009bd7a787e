/*
 * Runs a timed ground-slam ability on the server. request() checks many blocking conditions and
 * stores the ability state in the player's bond tag, and tickPlayer advances that state each tick
 * while holding the player still. At tick IMPACT it spends the player's necroplasm and creates a
 * Wave. Each tick the wave's front grows by one block up to RANGE inside a forward cone; it
 * damages and launches targets as Flights and breaks a few ground blocks. serverTick moves
 * flights, and a flight that hits a wall becomes a PendingImpact that deals damage based on
 * distance. All runtime state lives in static UUID-keyed maps, which stop() and the lifecycle
 * events clear.
 */
package com.ralriren.common;

import com.ralriren.forge.HellSmith;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Hellbreaker {
	public static final String ID = "ralriren:hellbreaker";
	/**
	 * Tick of the ability at which the wave is released; the ability itself ends at DURATION, so
	 * the player stays locked for 60 - 44 = 16 ticks after impact.
	 */
	public static final int IMPACT = 44;
	public static final int DURATION = 60;
	/**
	 * Upper bound on successful block breaks per wave, counted in Wave.broken.
	 */
	public static final int MAX_BLOCKS = 12;
	/**
	 * The wave front grows one block per tick, so a wave lives for 20 ticks before it is removed.
	 */
	public static final double RANGE = 20;
	public static final float DAMAGE = 35;

	/**
	 * Blocks in this tag are rejected by ground() and never broken by the wave.
	 */
	private static final TagKey<Block> PROTECTED = TagKey.m_203882_(Registries.f_256747_,
			new ResourceLocation("ralriren", "hellbreaker_protected"));
	/**
	 * WAVES is keyed by owner UUID, while FLIGHTS and IMPACTS are keyed by the UUID of the
	 * launched target; all are shared across players and levels until the server stops.
	 */
	private static final Map<UUID, Wave> WAVES = new HashMap<>();
	private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
	private static final Map<UUID, PendingImpact> IMPACTS = new HashMap<>();
	/**
	 * Holds the owner's UUID only for the duration of a block-break call in breakGround, so
	 * breaking() reports true only inside that call.
	 */
	private static final Set<UUID> BREAKING = new HashSet<>();

	private Hellbreaker() {
	}

	public static boolean active(Player player) {
		return Bonding.data(player).m_128451_("HellbreakerTicks") > 0;
	}

	public static boolean committed(Player player) {
		return active(player) && !Bonding.data(player).m_128471_("HellbreakerImpact");
	}

	/**
	 * Elapsed ticks since the stored start game time plus the partial tick, clamped to [0,
	 * DURATION]; for example 10 ticks after start with partial 0.5 gives 10.5. Returns DURATION
	 * when inactive.
	 */
	public static float age(Player player, float partial) {
		return active(player) ? Mth.m_14036_(player.m_9236_().m_46467_() - Bonding.data(player).m_128454_(
				"HellbreakerAt") + partial, 0.0F, (float) DURATION) : (float) DURATION;
	}

	public static boolean breaking(Player player) {
		return BREAKING.contains(player.m_20148_());
	}

	/**
	 * True only on the server side, because the flight maps are filled only by server ticks.
	 */
	public static boolean thrown(Entity entity) {
		return !entity.m_9236_().f_46443_ && FLIGHTS.containsKey(entity.m_20148_());
	}

	/**
	 * Live distance while a flight exists, otherwise the value last persisted on the entity, which
	 * is 0 if it was never thrown.
	 */
	public static double flightDistance(Entity entity) {
		Flight flight = FLIGHTS.get(entity.m_20148_());
		return flight == null ? entity.getPersistentData().m_128459_("HellbreakerTravel") : flight.distance;
	}

	/**
	 * Minimal conditions that wave and flight processing keep checking each tick.
	 */
	private static boolean ownerValid(ServerPlayer player) {
		return player.m_6084_() && !player.m_213877_() && !player.m_5833_() && Bonding.active(player);
	}

	/**
	 * Stricter conditions required during the windup; a failure in tickPlayer stops the ability.
	 */
	private static boolean valid(ServerPlayer player) {
		return ownerValid(player) && SkillProgress.has(player, "hellbreaker") && !player.m_5803_()
				&& !player.m_20159_() && !player.m_21255_() && !player.m_150110_().f_35935_
				&& !player.m_20072_() && !player.m_20077_() && !Rooted.externallyLocked(player)
				&& !Subclasses.changing(player) && !Humanity.engaged(player) && !Cocoon.active(player);
	}

	/**
	 * Returns false with no side effects if any blocking condition holds; on success it writes the
	 * full state into the bond tag and broadcasts it.
	 */
	public static boolean request(ServerPlayer player) {
		// The player must stand on solid ground directly below the feet.
		if (player.m_9236_().f_46443_ || active(player) || !valid(player) || !BattleMode.active(player)
				|| SuitModes.necroplasm(player) <= 0 || !player.m_20096_()
				|| player.m_284548_().m_45756_(player, player.m_20191_().m_82386_(0, -0.12, 0))
				|| player.m_6117_() || BattleMode.changing(player) || Warhead.active(player)
				|| Interrogated.active(player)
				|| NecroIncinerate.active(player) || ShadowWalk.active(player) || AbilityCharge.active(player)
				|| NecroAttacks.busy(player) || Fury.active(player) || Pierce.active(player)
				|| TightGrip.active(player) || ChainPull.active(player) || SuitDodge.active(player)
				|| ChainParry.guarding(player) || Bonding.data(player).m_128451_("ShadowStepTransit") > 0
				|| SuitActions.currentAction(player.m_20148_()) != SuitActions.Action.NONE) {
			return false;
		}
		// Horizontal facing from yaw: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
		Vec3 direction = new Vec3(-Math.sin(Math.toRadians(player.m_146908_())), 0.0,
				Math.cos(Math.toRadians(player.m_146908_())));
		CompoundTag tag = Bonding.data(player);
		tag.m_128405_("HellbreakerTicks", DURATION);
		tag.m_128405_("HellbreakerAge", 0);
		tag.m_128356_("HellbreakerAt", player.m_9236_().m_46467_());
		tag.m_128379_("HellbreakerImpact", false);
		tag.m_128405_("HellbreakerSpent", 0);
		tag.m_128347_("HellbreakerDirX", direction.f_82479_);
		tag.m_128347_("HellbreakerDirZ", direction.f_82481_);
		// Provisional origin; tickPlayer overwrites it with the player's position at impact.
		origin(tag, player.m_20182_());
		player.m_5810_();
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0;
		SuitAbilities.reveal(player);
		SpawnNetwork.broadcastBond(player);
		return true;
	}

	private static void origin(CompoundTag tag, Vec3 position) {
		tag.m_128347_("HellbreakerX", position.f_82479_);
		tag.m_128347_("HellbreakerY", position.f_82480_);
		tag.m_128347_("HellbreakerZ", position.f_82481_);
	}

	/**
	 * Wave ticking is skipped on the tick the wave is created (age == IMPACT), so the first
	 * expansion happens one tick later. After the ability ends, !active lets the wave keep
	 * expanding until it reaches RANGE.
	 */
	public static void tickPlayer(ServerPlayer player) {
		if (active(player)) {
			CompoundTag tag = Bonding.data(player);
			// During the windup, leaving battle mode cancels the ability. After impact,
			// BattleMode.revert is called deliberately, so only the committed phase checks battle
			// mode.
			if (!valid(player) || committed(player) && !BattleMode.active(player)) {
				stop(player);
				return;
			}
			int age = tag.m_128451_("HellbreakerAge") + 1;
			tag.m_128405_("HellbreakerAge", age);
			// Remaining ticks mirror age, for example age 44 leaves 16.
			tag.m_128405_("HellbreakerTicks", Math.max(0, DURATION - age));
			player.m_20256_(Vec3.f_82478_);
			player.f_19789_ = 0;
			// The impact flag ensures the wave is created at most once per activation.
			if (age == IMPACT && !tag.m_128471_("HellbreakerImpact")) {
				Vec3 origin = player.m_20182_();
				Vec3 direction = new Vec3(tag.m_128459_("HellbreakerDirX"), 0.0, tag
						.m_128459_("HellbreakerDirZ")).m_82541_();
				origin(tag, origin);
				tag.m_128379_("HellbreakerImpact", true);
				// Records how much necroplasm was spent, then zeroes the player's pool and
				// remainder.
				tag.m_128405_("HellbreakerSpent", SuitModes.necroplasm(player));
				tag.m_128405_("Necroplasm", 0);
				tag.m_128347_("NecroRemainder", 0);
				tag.m_128356_("HellbreakerWaveAt", player.m_9236_().m_46467_());
				WAVES.put(player.m_20148_(), new Wave(player, origin, direction));
				BattleMode.revert(player);
				player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource
						.PLAYERS, 0.9F, 0.65F);
				SpawnNetwork.broadcastBond(player);
			}
			// At age 60 the ability ends, but any running wave stays in WAVES.
			if (age >= DURATION) {
				tag.m_128405_("HellbreakerTicks", 0);
				SpawnNetwork.broadcastBond(player);
			}
		}
		Wave wave = WAVES.get(player.m_20148_());
		if (wave != null && (!active(player) || Bonding.data(player).m_128451_("HellbreakerAge") != IMPACT)) {
			waveTick(player);
		}
	}

	public static void waveTick(ServerPlayer owner) {
		Wave wave = WAVES.get(owner.m_20148_());
		if (wave == null) {
			return;
		}
		if (!ownerValid(owner) || owner.m_9236_() != wave.level) {
			stop(owner);
			return;
		}
		// The front equals the wave's tick count, and radius is capped at RANGE.
		int front = ++wave.age;
		double radius = Math.min(RANGE, (double) front);
		// Query box spans ±RANGE horizontally and -0.5 to +3 vertically, matching the band checked
		// by inside(). The filter excludes entities this wave already hit, so each entity is hit
		// at most once.
		AABB area = new AABB(wave.origin.f_82479_ - RANGE, wave.origin.f_82480_ - 0.5, wave.origin.f_82481_ - RANGE,
				wave.origin.f_82479_ + RANGE, wave.origin.f_82480_ + 3, wave.origin.f_82481_ + RANGE);
		for (LivingEntity entity : owner.m_9236_().m_6443_(LivingEntity.class, area, target -> target(owner,
				target) && !wave.hit.contains(target.m_20148_()))) {
			// Hurting an entity can end the wave or invalidate the owner.
			if (WAVES.get(owner.m_20148_()) != wave || !ownerValid(owner) || owner.m_9236_() != wave.level) {
				return;
			}
			AABB box = entity.m_20191_();
			// Distance to the nearest point of the box, so a large entity is hit as soon as the
			// front reaches its edge.
			double distance = Math.sqrt(horizontalDistanceSqr(wave.origin, box));
			if (distance <= radius && inside(wave.origin, wave.direction, box) && visible(owner, wave.origin.m_82520_(0,
					0.9, 0), box.m_82399_())) {
				wave.hit.add(entity.m_20148_());
				// A launch happens only if the damage was applied and the entity survived it.
				if (entity.m_6469_(owner.m_269291_().m_269104_(owner, owner), DAMAGE) && entity.m_6084_()) {
					Vec3 away = entity.m_20182_().m_82546_(wave.origin).m_82542_(1, 0, 1).m_82541_();
					// An entity centred on the origin has no usable away vector, so it is pushed
					// along the wave direction.
					if (away.m_82556_() < 0.01) {
						away = wave.direction;
					}
					// Launch distance falls linearly from 15 at the origin to 10 at RANGE; at
					// distance 10, 15 - 5 * 0.5 = 12.5.
					double limit = 15.0 - 5.0 * Mth.m_14008_(distance / RANGE, 0.0, 1.0);
					startFlight(owner, entity, away, limit);
				}
			}
		}
		// Rechecked after the loop because damage dealt inside it can stop the wave or invalidate
		// the owner.
		if (WAVES.get(owner.m_20148_()) != wave || !ownerValid(owner) || owner.m_9236_() != wave.level) {
			return;
		}
		breakGround(wave, radius);
		if (front >= RANGE) {
			// The two-argument remove only deletes this exact wave instance, not one that replaced
			// it.
			WAVES.remove(owner.m_20148_(), wave);
		}
	}

	private static double horizontalDistanceSqr(Vec3 origin, AABB box) {
		// Clamping the origin into the box's extent yields zero on an axis where the origin lies
		// inside the box; for example origin x 0 and box x 3..4 give 3.
		double x = Mth.m_14008_(origin.f_82479_, box.f_82288_, box.f_82291_) - origin.f_82479_;
		double z = Mth.m_14008_(origin.f_82481_, box.f_82290_, box.f_82293_) - origin.f_82481_;
		return x * x + z * z;
	}

	public static boolean inside(Vec3 origin, Vec3 direction, AABB box) {
		// Vertical band check first, then the horizontal range check against RANGE squared.
		if (box.f_82292_ < origin.f_82480_ - 0.5 || box.f_82289_ > origin.f_82480_ + 3
				|| horizontalDistanceSqr(origin, box) > RANGE * RANGE) {
			return false;
		}
		// Within a 30 degree half-angle cone around the facing direction.
		Vec3 centre = box.m_82399_().m_82546_(origin).m_82542_(1, 0, 1);
		double len = centre.m_82553_();
		// The dot product of the unnormalised centre with the unit direction is compared against
		// len * cos 30°, which is about 0.866 * len. A box centred over the origin counts as
		// inside.
		return len < 0.001 || centre.m_82526_(direction.m_82541_()) >= len * Math.cos(Math.PI / 6);
	}

	/**
	 * Subset of target()'s exclusions, rechecked every tick during flights and pending impacts, so
	 * a target that becomes allied or tamed mid-flight is released.
	 */
	private static boolean protectedTarget(ServerPlayer owner, LivingEntity entity) {
		return owner.m_7307_(entity) || entity.m_7307_(owner) || entity instanceof TamableAnimal tamable
				&& tamable.m_21824_() || entity instanceof AbstractHorse horse && horse.m_30614_() || entity instanceof
				Player player && !owner.m_7099_(player);
	}

	public static boolean target(ServerPlayer owner, LivingEntity entity) {
		return entity != owner && entity.m_6084_() && !entity.m_213877_() && !entity.m_5833_() && entity
				.m_6087_() && entity.m_6097_() && !entity.m_20147_() && !owner.m_7307_(entity) && !entity
				.m_7307_(owner) && !(entity instanceof ArmorStand) && !(entity instanceof HellSmith) && !(entity
				instanceof TamableAnimal tamable && tamable.m_21824_()) && !(entity instanceof AbstractHorse horse &&
				horse.m_30614_()) && (!(entity instanceof Player player) || owner.m_7099_(player)) && (!TightGrip
				.controlledMovement(entity) && !Hostage.held(entity) && !Ambush.carrying(entity));
	}

	/**
	 * Checks that the chunks are loaded before the ray clip. Returns true only when the ray meets
	 * no block collider; fluids are ignored.
	 */
	private static boolean visible(ServerPlayer owner, Vec3 from, Vec3 end) {
		return loaded(owner, new AABB(from, end).m_82400_(0.01)) && owner.m_9236_().m_45547_(new ClipContext(from,
				end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).m_6662_() == HitResult.Type.MISS;
	}

	private static boolean loaded(ServerPlayer owner, AABB area) {
		// Rejects areas below the minimum build height, at or above the maximum, or outside the
		// world border.
		if (area.f_82289_ < owner.m_9236_().m_141937_() || area.f_82292_ >= owner.m_9236_().m_151558_() || !owner
				.m_9236_().m_6857_().m_61935_(area)) {
			return false;
		}
		// Every chunk the area touches must already be loaded.
		for (int x = Mth.m_14107_(area.f_82288_) >> 4; x <= Mth.m_14107_(area.f_82291_) >> 4; x++) {
			for (int z = Mth.m_14107_(area.f_82290_) >> 4; z <= Mth.m_14107_(area.f_82293_) >> 4; z++) {
				if (!owner.m_284548_().m_7232_(x, z)) {
					return false;
				}
			}
		}
		return true;
	}

	private static void startFlight(ServerPlayer owner, LivingEntity entity, Vec3 direction, double limit) {
		// A new flight replaces any pending wall impact for the same entity.
		IMPACTS.remove(entity.m_20148_());
		entity.getPersistentData().m_128347_("HellbreakerTravel", 0);
		Flight flight = new Flight(owner, entity, direction, limit);
		FLIGHTS.put(entity.m_20148_(), flight);
		entity.m_5810_();
		entity.f_19789_ = 0;
		if (entity instanceof Mob mob) {
			mob.m_21573_().m_26573_();
		}
		// Players move client-side, so they get the launch velocity plus a motion packet. Other
		// entities get zero motion and are moved step by step in tickThrown.
		if (entity instanceof ServerPlayer player) {
			player.m_20256_(flight.velocity);
			player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
		}
		else {
			entity.m_20256_(Vec3.f_82478_);
		}
		entity.f_19864_ = true;
	}

	public static void tickThrown(LivingEntity entity) {
		Flight flight = FLIGHTS.get(entity.m_20148_());
		if (flight != null) {
			// A flight ends when the owner becomes invalid, the target dies, is removed, changes
			// level, rides or is ridden, becomes protected, or passes 40 ticks.
			if (ownerValid(flight.owner) && entity.m_6084_() && !entity.m_213877_() && entity.m_9236_() == flight.owner
					.m_9236_() && !entity.m_20159_() && !entity.m_20160_() && !protectedTarget(flight.owner,
					entity) && ++flight.age <= 40) {
				if (entity instanceof ServerPlayer player) {
					// Players move client-side; track distance from their actual position.
					Vec3 travelled = entity.m_20182_().m_82546_(flight.last);
					flight.distance += travelled.m_82542_(1, 0, 1).m_82553_();
					flight.last = entity.m_20182_();
					player.f_19789_ = 0;
					// Wall check: a horizontal collision while the box nudged 0.08 ahead is not
					// free space.
					if (player.f_19862_ && !player.m_9236_().m_45756_(player, player.m_20191_()
							.m_82383_(flight.direction.m_82490_(0.08)))) {
						finishFlight(flight, true);
					}
					else if (flight.distance >= flight.limit) {
						finishFlight(flight, false);
					}
					else {
						flight.velocity = flight.velocity.m_82520_(0, -0.03, 0);
						// Scales x and z so that no more than the remaining distance is covered;
						// with 0.5 left and 0.95 horizontal, both scale by about 0.526 and y is
						// unchanged.
						double left = flight.limit - flight.distance;
						double horizontal = flight.velocity.m_82542_(1, 0, 1).m_82553_();
						Vec3 next = horizontal > left ? new Vec3(flight.velocity.f_82479_ * left / horizontal, flight
								.velocity.f_82480_, flight.velocity.f_82481_ * left / horizontal) : flight.velocity;
						// Ends the flight rather than moving into an unloaded or out-of-bounds
						// area.
						if (!loaded(flight.owner, player.m_20191_().m_82369_(next).m_82400_(0.01))) {
							finishFlight(flight, false);
						}
						else {
							player.m_20256_(next);
							player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
						}
					}
				}
				else {
					if (entity instanceof Mob mob) {
						mob.m_21573_().m_26573_();
					}
					// Motion is zeroed so the entity's own physics add nothing to the manual steps
					// below.
					entity.m_20256_(Vec3.f_82478_);
					entity.f_19789_ = 0;
					Vec3 velocity = flight.velocity;
					double remain = flight.limit - flight.distance;
					if (remain <= 0.001) {
						finishFlight(flight, false);
					}
					else {
						double horizontal = velocity.m_82542_(1, 0, 1).m_82553_();
						if (horizontal > remain) {
							velocity = new Vec3(velocity.f_82479_ * remain / horizontal, velocity.f_82480_,
									velocity.f_82481_ * remain / horizontal);
						}
						if (!loaded(flight.owner, entity.m_20191_().m_82369_(velocity).m_82400_(0.01))) {
							finishFlight(flight, false);
						}
						else {
							// Move in small steps without step-up so walls are detected reliably.
							int steps = Math.max(1, (int) Math.ceil(velocity.m_82553_() / 0.2));
							Vec3 step = velocity.m_82490_(1.0 / steps);
							float originalStep = entity.m_274421_();
							entity.m_274367_(0.0F);
							try {
								// Stops stepping if a wall hit already ended this flight.
								for (int i = 0; i < steps && FLIGHTS.get(entity.m_20148_()) == flight; i++) {
									Vec3 before = entity.m_20182_();
									entity.m_6478_(MoverType.SELF, step);
									Vec3 actual = entity.m_20182_().m_82546_(before);
									flight.distance += actual.m_82542_(1, 0, 1).m_82553_();
									// Any shortfall above 0.0001 on x or z between the requested
									// and actual move is treated as a wall.
									boolean wall = Math.abs(actual.f_82479_ - step.f_82479_) > 0.0001
											|| Math.abs(actual.f_82481_ - step.f_82481_) > 0.0001;
									if (wall) {
										finishFlight(flight, true);
										break;
									}
								}
							}
							finally {
								// Restores the step height even if a move throws.
								entity.m_274367_(originalStep);
							}
							// Gravity of 0.03 per tick is subtracted from the initial upward 0.38.
							flight.velocity = velocity.m_82520_(0, -0.03, 0);
							if (flight.distance >= flight.limit - 0.001) {
								finishFlight(flight, false);
							}
						}
					}
				}
			}
			else {
				finishFlight(flight, false);
			}
			// Persisted each tick so flightDistance still answers after the flight has ended.
			entity.getPersistentData().m_128347_("HellbreakerTravel", flight.distance);
		}
		// A wall impact waits until the entity's f_19802_ counter is 10 or below, then deals its
		// damage once. It is dropped after 30 ticks or when the owner or target becomes invalid.
		PendingImpact hit = IMPACTS.get(entity.m_20148_());
		if (hit != null) {
			if (!ownerValid(hit.owner) || !entity.m_6084_() || entity.m_213877_() || entity.m_9236_() != hit
					.owner.m_9236_() || protectedTarget(hit.owner, entity) || ++hit.age > 30) {
				IMPACTS.remove(entity.m_20148_(), hit);
			}
			else if (entity.f_19802_ <= 10) {
				IMPACTS.remove(entity.m_20148_(), hit);
				// The target is passed as the direct entity and the owner as the causing entity.
				DamageSource source = new DamageSource(entity.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
						.m_246971_(DamageTypes.f_268576_), entity, hit.owner);
				entity.m_6469_(source, hit.damage);
			}
		}
	}

	private static void finishFlight(Flight flight, boolean wall) {
		// The two-argument remove makes this idempotent and ignores a flight that has already been
		// replaced.
		if (!FLIGHTS.remove(flight.target.m_20148_(), flight)) {
			return;
		}
		LivingEntity entity = flight.target;
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19789_ = 0;
		entity.f_19864_ = true;
		entity.getPersistentData().m_128347_("HellbreakerTravel", flight.distance);
		if (entity instanceof ServerPlayer player) {
			player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
		}
		if (wall && entity.m_6084_()) {
			IMPACTS.put(entity.m_20148_(), new PendingImpact(flight));
			// Samples the block just ahead of the entity, 0.6 of its width plus 0.1 along the
			// flight direction. Unloaded positions read as air, and air falls back to the block at
			// m_20097_ for particle texture.
			BlockPos at = BlockPos.m_274446_(entity.m_20191_().m_82399_().m_82549_(flight.direction.m_82490_(entity
					.m_20205_() * 0.6 + 0.1)));
			BlockState state = entity.m_9236_().m_46805_(at) ? entity.m_9236_().m_8055_(at) : Blocks.f_50016_
					.m_49966_();
			if (state.m_60795_() && entity.m_9236_().m_46805_(entity.m_20097_())) {
				state = entity.m_9236_().m_8055_(entity.m_20097_());
			}
			var level = flight.owner.m_284548_();
			Vec3 center = entity.m_20191_().m_82399_();
			level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), center.f_82479_, center.f_82480_,
					center.f_82481_, 10, 0.3, 0.3, 0.3, 0.08);
			level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.2, 0.2,
					0.2, 0.02);
			level.m_5594_(null, entity.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.7F, 0.65F);
		}
	}

	private static boolean ground(ServerPlayer owner, BlockPos at, BlockState state) {
		// Only blocks in the minecraft namespace qualify. They must also have a hardness between 0
		// and 5 (negative rejects unbreakable blocks), be outside PROTECTED, and carry one of four
		// block tags.
		ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
		float hardness = state.m_60800_(owner.m_9236_(), at);
		return id.m_135827_().equals("minecraft") && !state.m_60795_() && !state.m_155947_() && !state.m_204336_(
				PROTECTED) && hardness >= 0 && hardness <= 5.0F && (state.m_204336_(BlockTags.f_144274_) || state
				.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_13062_) || state.m_204336_(BlockTags
				.f_13029_));
	}

	private static void breakGround(Wave wave, double front) {
		if (wave.broken >= MAX_BLOCKS) {
			return;
		}
		ServerPlayer owner = wave.owner;
		int distance = (int) front;
		// Breaks only at even front distances of 2 or more (2, 4, ..., 20), giving ten rounds of
		// three lanes capped at MAX_BLOCKS.
		if (distance < 2 || distance % 2 != 0) {
			return;
		}
		// Three lanes spread across the cone at the current front distance.
		Vec3 side = new Vec3(wave.direction.f_82481_, 0.0, -wave.direction.f_82479_);
		for (int lane = -1; lane <= 1 && wave.broken < MAX_BLOCKS; lane++) {
			// Lateral offset is lane * distance * tan 30° * 0.85, keeping the side lanes inside
			// the cone; at distance 10 this is about 4.91 blocks.
			Vec3 point = wave.origin.m_82549_(wave.direction.m_82490_(distance)).m_82549_(side.m_82490_(lane
					* distance * Math.tan(Math.PI / 6) * 0.85));
			// Targets the block just under the origin's feet level.
			BlockPos at = BlockPos.m_274561_(point.f_82479_, wave.origin.f_82480_ - 0.15, point.f_82481_);
			// attempted.add returning false skips positions already tried. A position also needs
			// to be loaded, inside the border and pass the level's permission check for the owner.
			if (!wave.attempted.add(at) || !owner.m_284548_().m_46805_(at) || !owner.m_9236_().m_6857_()
					.m_61937_(at) || !owner.m_284548_().m_7966_(owner, at)) {
				continue;
			}
			BlockState state = owner.m_9236_().m_8055_(at);
			// Requires line of sight from just above the origin to just above the block's top
			// face.
			if (!ground(owner, at, state) || !visible(owner, wave.origin.m_82520_(0, 0.4, 0), Vec3.m_82539_(at
					.m_7494_()).m_82520_(0, 0.15, 0))) {
				continue;
			}
			BREAKING.add(owner.m_20148_());
			try {
				// Only successful breaks count toward the cap.
				if (owner.f_8941_.m_9280_(at)) {
					wave.broken++;
				}
			}
			finally {
				BREAKING.remove(owner.m_20148_());
			}
		}
	}

	/**
	 * Removes every ability key; used by stop and on player clone.
	 */
	public static void clearCopied(CompoundTag tag) {
		for (String key : new String[] { "HellbreakerTicks", "HellbreakerAt", "HellbreakerAge", "HellbreakerImpact",
				"HellbreakerSpent", "HellbreakerX", "HellbreakerY", "HellbreakerZ", "HellbreakerDirX",
				"HellbreakerDirZ", "HellbreakerWaveAt" }) {
			tag.m_128473_(key);
		}
	}

	public static void stop(Player player) {
		// Does nothing unless persistent data holds a compound (NBT type 10) under the bond key.
		if (!player.getPersistentData().m_128425_("ralriren_bond", 10)) {
			return;
		}
		boolean was = active(player);
		clearCopied(Bonding.data(player));
		WAVES.remove(player.m_20148_());
		BREAKING.remove(player.m_20148_());
		// Iterates a copy because finishFlight removes entries from FLIGHTS.
		for (Flight flight : new ArrayList<>(FLIGHTS.values())) {
			if (flight.owner.m_20148_().equals(player.m_20148_())) {
				finishFlight(flight, false);
			}
		}
		IMPACTS.values().removeIf(hit -> hit.owner.m_20148_().equals(player.m_20148_()));
		// Broadcasts only if the ability was active, avoiding packets for an idle player.
		if (was && player instanceof ServerPlayer server) {
			SpawnNetwork.broadcastBond(server);
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event) {
		if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
			tickPlayer(player);
		}
	}

	@SubscribeEvent
	public static void serverTick(TickEvent.ServerTickEvent event) {
		// Skips work entirely when there is nothing to tick.
		if (event.phase != TickEvent.Phase.END || FLIGHTS.isEmpty() && IMPACTS.isEmpty()) {
			return;
		}
		// Targets are collected first because tickThrown mutates both maps. The set also ensures
		// an entity that has both a flight and an impact is ticked once.
		Set<LivingEntity> entities = new HashSet<>();
		for (Flight flight : FLIGHTS.values()) {
			entities.add(flight.target);
		}
		for (PendingImpact hit : IMPACTS.values()) {
			entities.add(hit.target);
		}
		for (LivingEntity entity : entities) {
			tickThrown(entity);
		}
	}

	@SubscribeEvent
	public static void death(LivingDeathEvent event) {
		// A dying player ends their own ability; any dying entity loses its flight and pending
		// impact.
		if (event.getEntity() instanceof Player player) {
			stop(player);
		}
		Flight flight = FLIGHTS.get(event.getEntity().m_20148_());
		if (flight != null) {
			finishFlight(flight, false);
		}
		IMPACTS.remove(event.getEntity().m_20148_());
	}

	/**
	 * Lowest priority runs this after other clone listeners, clearing ability keys from the new
	 * player's bond tag.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void clone(PlayerEvent.Clone event) {
		if (event.getEntity().getPersistentData().m_128425_("ralriren_bond", 10)) {
			clearCopied(Bonding.data(event.getEntity()));
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		stop(event.getEntity());
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		stop(event.getEntity());
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		stop(event.getEntity());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		stop(event.getEntity());
	}

	/**
	 * Drops all static state so none survives into another server session.
	 */
	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		WAVES.clear();
		FLIGHTS.clear();
		IMPACTS.clear();
		BREAKING.clear();
	}

	/**
	 * Per-activation wave state: hit prevents repeat damage, attempted prevents retrying block
	 * positions, age is the front distance and broken counts successful breaks.
	 */
	private static final class Wave {
		final ServerPlayer owner;
		final ServerLevel level;
		final Vec3 origin;
		final Vec3 direction;
		final Set<UUID> hit = new HashSet<>();
		final Set<BlockPos> attempted = new HashSet<>();
		int age;
		int broken;

		Wave(ServerPlayer owner, Vec3 origin, Vec3 direction) {
			this.owner = owner;
			level = owner.m_284548_();
			this.origin = origin;
			this.direction = direction;
		}
	}

	/**
	 * Launch state of one target: velocity starts at 0.95 along the direction plus 0.38 upward.
	 * last is used only for players to measure their client-driven movement.
	 */
	private static final class Flight {
		final ServerPlayer owner;
		final LivingEntity target;
		final Vec3 direction;
		final double limit;
		Vec3 velocity;
		Vec3 last;
		double distance;
		int age;

		Flight(ServerPlayer owner, LivingEntity target, Vec3 direction, double limit) {
			this.owner = owner;
			this.target = target;
			this.direction = direction;
			this.limit = limit;
			velocity = direction.m_82490_(0.95).m_82520_(0, 0.38, 0);
			last = target.m_20182_();
		}
	}

	/**
	 * Damage is fixed when the flight ends, from the distance travelled via
	 * TightGrip.impactDamage.
	 */
	private static final class PendingImpact {
		final ServerPlayer owner;
		final LivingEntity target;
		final float damage;
		int age;

		PendingImpact(Flight flight) {
			owner = flight.owner;
			target = flight.target;
			damage = TightGrip.impactDamage(flight.distance);
		}
	}
}
