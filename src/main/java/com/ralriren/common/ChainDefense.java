/*
 * Runs the server side of chain combat against mobs and projectiles. Repel starts from a mob's hit
 * in damaged(), or from a random roll on the player tick. beginRepel writes a cooldown and a
 * windup into the player's Bonding data, and tick() counts the windup down and calls contact()
 * when it ends. Every other tick, projectiles near the player are scanned. consider() rolls once
 * per player per projectile and stores the outcome in the projectile's own tag. It then deflects
 * at once or queues an Intercept, which tick() resolves later. Both static maps are keyed by
 * player UUID and are emptied by clear() and stop().
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server combat for the Spirit-Chain actions: Repel against nearby hostile
 * mobs, projectile blocking and deflection, and the wound effect for
 * projectile hits. Repel strikes after a short windup; projectile deflections
 * wait a few ticks of lead before they resolve.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class ChainDefense {
  /**
   * Effect codes passed as the second argument of SpawnNetwork.combat.
   */
  public static final int REPEL_BEGIN = 1;
  public static final int SWAT_BEGIN = 2;
  public static final int SWAT_CONTACT = 3;
  public static final int WOUND = 4;
  public static final int REPEL_CONTACT = 5;
  /**
   * Default Repel interval in ticks, used when critical_cooldown has no positive value.
   */
  public static final int REPEL_COOLDOWN = 400;
  /** Ticks between the start of Repel and its contact (0.2 seconds). */
  public static final int REPEL_WINDUP = 4;
  /** Radius searched for Repel targets. */
  public static final double REPEL_RANGE = 4.0D;
  /**
   * Pending deflections per player, shared server-wide; consider() caps each list at 16 entries.
   */
  private static final Map<UUID, List<Intercept>> INTERCEPTS = new HashMap<>();
  /** Last projectile impact on each player, used to place the wound effect. */
  private static final Map<UUID, Impact> IMPACTS = new HashMap<>();

  private ChainDefense() {}

  /**
   * Every condition must hold: not in ShadowWalk, bonded, suit set to CHAINS, plus three
   * player-state checks.
   */
  public static boolean eligible(Player player) {
    return !ShadowWalk.active(player) && Bonding.active(player)
        && SuitModes.current(player) == SuitModes.CHAINS && player.m_6084_()
        && !player.m_5833_() && !player.m_5803_();
  }

  /** Remaining ticks before the next spontaneous Repel. */
  public static int cooldown(Player player) {
    // A missing key reads as 0, so a player with no stored cooldown can Repel at once; negative
    // values clamp to 0.
    return Math.max(0, Bonding.data(player).m_128451_("RepelCooldown"));
  }

  /** Reset interval for Repel, shortened by the critical_cooldown skill. */
  public static int reactivation(Player player) {
    // The skill value is truncated, so 250.7 gives 250 before SlashingFlurry.cooldown adjusts it;
    // zero or below falls back to 400.
    double compressed = SkillProgress.value(player, "critical_cooldown");
    return SlashingFlurry.cooldown(player,
        compressed > 0.0D ? (int) compressed : REPEL_COOLDOWN);
  }

  /**
   * The mob must be alive and not allied with the player, and must either be an Enemy or have this
   * player as its m_5448_ target.
   */
  private static boolean hostile(Mob mob, Player player) {
    return mob.m_6084_() && !mob.m_7307_(player)
        && (mob instanceof Enemy || mob.m_5448_() == player);
  }

  /**
   * The box is grown by 4 on each side, and candidates must also pass player.m_142582_.
   */
  private static List<Mob> nearby(ServerPlayer player) {
    // The squared-distance check trims the box corners to a sphere.
    return player.m_9236_().m_6443_(Mob.class,
        player.m_20191_().m_82400_(REPEL_RANGE),
        mob -> hostile(mob, player) && player.m_20280_(mob) <= REPEL_RANGE * REPEL_RANGE
            && player.m_142582_(mob));
  }

  /**
   * Sends the wound effect for projectile hits, then may answer a hostile
   * mob's hit with Repel.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void damaged(LivingDamageEvent event) {
    // LOWEST priority means the amount already includes changes from other handlers; zero or
    // negative damage does nothing.
    if (!(event.getEntity() instanceof ServerPlayer player) || !Bonding.active(player)
        || event.getAmount() <= 0f) {
      return;
    }
    if (event.getSource().m_7640_() instanceof Projectile projectile) {
      // The record is removed even when it doesn't match, so a stale impact can't be reused by a
      // later hit.
      Impact impact = IMPACTS.remove(player.m_20148_());
      // The record is used only for the same projectile id within one tick. An impact at tick 100
      // matches damage at 101, but at 102 the projectile's current position and motion are used
      // instead.
      boolean recorded = impact != null && impact.projectile == projectile.m_19879_()
          && player.m_9236_().m_46467_() - impact.tick <= 1;
      Vec3 point = recorded ? impact.point : projectile.m_20182_();
      Vec3 movement = recorded ? impact.velocity : projectile.m_20184_();
      // The yaw field is in degrees and is converted here; the sine and cosine rotate world x/z
      // into the player's facing frame.
      float radians = player.f_20883_ * 3.1415927F / 180.0f;
      double sin = Math.sin(radians);
      double cos = Math.cos(radians);
      Vec3 offset = point.m_82546_(player.m_20182_());
      // Rotated offset in units of 1/16 block, with y measured downward from 24. A point 1 block
      // straight above the feet gives (0, 8, 0).
      Vec3 from = new Vec3(
          (offset.f_82479_ * cos + offset.f_82481_ * sin) * 16.0D,
          24.0D - offset.f_82480_ * 16.0D,
          (offset.f_82479_ * sin - offset.f_82481_ * cos) * 16.0D);
      // The velocity gets the same rotation and y flip as the offset, then is normalized to a
      // direction.
      Vec3 travel = new Vec3(
          movement.f_82479_ * cos + movement.f_82481_ * sin,
          -movement.f_82480_,
          movement.f_82479_ * sin - movement.f_82481_ * cos).m_82541_();
      SpawnNetwork.combat(player, WOUND, projectile.m_19879_(), from, travel);
    }
    // Repel from a hit needs no cooldown, a non-lethal hit (amount strictly below m_21223_()), and
    // a hostile Mob as the source's m_7639_ entity.
    if (!eligible(player) || cooldown(player) > 0
        || !(event.getAmount() < player.m_21223_())
        || !(event.getSource().m_7639_() instanceof Mob mob) || !hostile(mob, player)) {
      return;
    }
    beginRepel(player);
  }

  /**
   * Returns true only when Repel starts, which needs the critical_opening skill and at least one
   * target in range.
   */
  public static boolean beginRepel(ServerPlayer player) {
    if (!eligible(player) || !SkillProgress.has(player, "critical_opening")
        || cooldown(player) > 0) {
      return false;
    }
    List<Mob> targets = nearby(player);
    if (targets.isEmpty()) {
      return false;
    }
    // Sorted ascending by squared distance, so index 0 is the nearest mob.
    targets.sort(Comparator.comparingDouble(player::m_20280_));
    CompoundTag data = Bonding.data(player);
    // The cooldown is set right away, so further hits and tick rolls can't start another Repel
    // during the windup.
    data.m_128405_("RepelCooldown", reactivation(player));
    data.m_128405_("RepelWindup", REPEL_WINDUP);
    Vec3 first = targets.get(0).m_20191_().m_82399_();
    // With a single target, both points sent to the client are the same.
    Vec3 second = targets.size() > 1 ? targets.get(1).m_20191_().m_82399_() : first;
    SpawnNetwork.combat(player, REPEL_BEGIN, -1, first, second);
    SpawnNetwork.broadcastBond(player);
    AbilitySounds.play(player, 8, 0.66f);
    return true;
  }

  /** Resolves Repel contact: knocks back, hits and disrupts every nearby hostile mob. */
  public static void contact(ServerPlayer player) {
    // Eligibility is checked again at contact, and targets are gathered anew, so mobs that left or
    // arrived during the windup are handled as they stand now.
    if (!eligible(player) || !SkillProgress.has(player, "critical_opening")) {
      return;
    }
    for (Mob mob : nearby(player)) {
      // Horizontal push direction only; a mob on the player's exact x/z (squared length under
      // 0.01) is pushed along +z.
      Vec3 knock = mob.m_20182_().m_82546_(player.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
      if (knock.m_82556_() < 0.01D) {
        knock = new Vec3(0.0D, 0.0D, 1.0D);
      }
      knock = knock.m_82541_();
      mob.m_147240_(1.35D, -knock.f_82479_, -knock.f_82481_);
      mob.f_19864_ = true;
      interfere(player, mob);
      // Damage is 2 while SlashingFlurry is active, plus chain_damage. A skill of 3 with flurry
      // gives 5; with neither, the hit deals 0.
      float damage = (float) (SlashingFlurry.active(player) ? 2 : 0)
          + (float) SkillProgress.value(player, "chain_damage");
      SpiritRelics.hit(player, mob, player.m_269291_().m_269075_(player), damage);
    }
    // The contact effect is placed 0.8 above the player's position, with a zero second vector.
    SpawnNetwork.combat(player, REPEL_CONTACT, -1,
        player.m_20182_().m_82520_(0.0D, 0.8D, 0.0D), Vec3.f_82478_);
    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11794_,
        SoundSource.PLAYERS, 0.8f, 0.65f);
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    // Runs once per tick, at END, for server players only.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
      return;
    }
    Impact recordedImpact = IMPACTS.get(player.m_20148_());
    // Drops impacts older than one tick, the same window damaged() accepts.
    if (recordedImpact != null && player.m_9236_().m_46467_() - recordedImpact.tick > 1) {
      IMPACTS.remove(player.m_20148_());
    }
    // Without a bond, queued deflections are dropped and the windup is zeroed so contact can't
    // fire later. The cooldown is kept, not counted down.
    if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_()) {
      INTERCEPTS.remove(player.m_20148_());
      Bonding.data(player).m_128405_("RepelWindup", 0);
      return;
    }
    CompoundTag data = Bonding.data(player);
    int cooldown = cooldown(player);
    // The value is captured before the decrement, so on the tick it goes from 1 to 0 the
    // spontaneous roll below still sees 1 and waits.
    if (cooldown > 0) {
      data.m_128405_("RepelCooldown", cooldown - 1);
    }
    // Checked when f_19797_ is a multiple of 20. The finisher has its own deadline in game time,
    // pushed forward by reactivation() each time it is tried.
    if (eligible(player) && cooldown == 0 && player.f_19797_ % 20 == 0) {
      long now = player.m_9236_().m_46467_();
      if (now >= data.m_128454_("FinisherCheckAt")
          && SkillProgress.has(player, "critical_opening")) {
        data.m_128356_("FinisherCheckAt", now + reactivation(player));
        ChainFinisher.tryStart(player);
      }
      // The cooldown is read again because ChainFinisher.tryStart may have changed it; each check
      // has a 35% chance.
      if (cooldown(player) == 0 && player.m_217043_().m_188501_() < 0.35F) {
        beginRepel(player);
      }
    }
    // beginRepel sets 4, which counts 4, 3, 2, 1; contact fires on the tick that reads 1,
    // including the tick Repel started, since windup is handled after the roll.
    int windup = data.m_128451_("RepelWindup");
    if (windup > 0) {
      data.m_128405_("RepelWindup", windup - 1);
      if (windup == 1) {
        contact(player);
      }
    }
    List<Intercept> pending = INTERCEPTS.get(player.m_20148_());
    if (pending != null) {
      // Walks backwards so remove(i) doesn't skip the following entry.
      for (int i = pending.size() - 1; i >= 0; i--) {
        Intercept next = pending.get(i);
        // The projectile is looked up by UUID; a missing or dead projectile, or an ineligible
        // player, drops the entry.
        Entity candidate = player.m_284548_().m_8791_(next.projectile);
        if (!(candidate instanceof Projectile projectile) || !projectile.m_6084_()
            || !eligible(player)) {
          pending.remove(i);
          continue;
        }
        // On its last tick, the entry deflects only within 8 blocks (64 squared), without a guard,
        // and with a clear path. Otherwise it is dropped with the roll left at 1, so projectile()
        // can still deflect on impact.
        if (next.ticks <= 1) {
          if (player.m_20280_(projectile) < 64.0D && !ChainParry.guarding(player)
              && clearPath(player, projectile.m_20182_())) {
            deflect(player, projectile);
          }
          pending.remove(i);
        } else {
          // Records are immutable, so a copy with one fewer tick replaces the entry.
          pending.set(i, new Intercept(next.projectile, next.ticks - 1));
        }
      }
      if (pending.isEmpty()) INTERCEPTS.remove(player.m_20148_());
    }
    // The projectile scan runs only on even values of f_19797_.
    if (!eligible(player) || !SkillProgress.has(player, "projectile_block")
        || (player.f_19797_ & 1) != 0) {
      return;
    }
    List<Projectile> incoming = new ArrayList<>(64);
    // Collects at most 64 projectiles within 6 blocks that the player doesn't own, with squared
    // speed above 0.025 (about 0.16 blocks per tick).
    player.m_9236_().m_260826_(EntityTypeTest.m_156916_(Projectile.class),
        player.m_20191_().m_82400_(6.0D),
        projectile -> projectile.m_6084_() && projectile.m_19749_() != player
            && projectile.m_20184_().m_82556_() > 0.025D,
        incoming, 64);
    for (Projectile projectile : incoming) {
      // A projectile already rolled for this player is skipped; each pair gets one roll.
      if (checks(projectile).m_128441_(player.m_20149_())) continue;
      Vec3 movement = projectile.m_20184_();
      Vec3 start = projectile.m_20182_();
      // Checks whether four ticks of straight travel enter the player's box grown by 0.18.
      Optional<Vec3> entry = player.m_20191_().m_82400_(0.18D)
          .m_82371_(start, start.m_82549_(movement.m_82490_(4.0D)));
      if (entry.isPresent() && clearPath(player, start)) {
        // Ticks to the entry point minus one, clamped to 1..3. An entry 2.4 away at speed 0.6
        // gives 4-1=3; one 0.9 away at speed 1.0 gives -1, clamped to 1.
        int lead = Math.max(1, Math.min(3,
            (int) (start.m_82554_(entry.get()) / movement.m_82553_()) - 1));
        consider(player, projectile, lead);
      }
    }
  }

  /**
   * Shield and stun effects are stored as game-time deadlines in the mob's persistent data;
   * interrupted() enforces them on each mob tick, shield for 40 ticks and stun for 20.
   */
  public static void interfere(ServerPlayer player, Mob mob) {
    long until = player.m_9236_().m_46467_() + 40L;
    if (mob.m_21254_()) {
      mob.m_5810_();
      mob.getPersistentData().m_128356_("SpawnShieldDisabled", until);
    }
    // Occasionally dislodge the weapon of common armed mobs.
    boolean equipmentMob = mob instanceof Zombie || mob instanceof AbstractSkeleton
        || mob instanceof Pillager;
    if (equipmentMob && !mob.m_21205_().m_41619_()
        && player.m_217043_().m_188501_() < 0.40F) {
      ItemStack weapon = mob.m_21205_();
      mob.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
      // The stack is captured before the slot is emptied, and the drop call may return null.
      ItemEntity dropped = mob.m_19983_(weapon);
      if (dropped != null) dropped.m_32010_(100);
    }
    // Mobs with low maximum health are rarely stunned for a second.
    if (mob.m_21233_() <= 30.0F && player.m_217043_().m_188501_() < 0.12F) {
      mob.getPersistentData().m_128356_("SpawnStunned", player.m_9236_().m_46467_() + 20L);
    }
    if (mob instanceof Creeper creeper) creeper.m_32283_(-1);
  }

  @SubscribeEvent
  public static void interrupted(LivingEvent.LivingTickEvent event) {
    // Deadlines are compared strictly against the current game time; absent keys read 0 and never
    // apply.
    if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
    CompoundTag data = mob.getPersistentData();
    long now = mob.m_9236_().m_46467_();
    if (data.m_128454_("SpawnShieldDisabled") > now) {
      mob.m_5810_();
    }
    if (data.m_128454_("SpawnStunned") > now) {
      // Horizontal motion is cleared but vertical motion kept, so a stunned mob still falls.
      mob.m_21573_().m_26573_();
      Vec3 motion = mob.m_20184_();
      mob.m_20334_(0.0D, motion.f_82480_, 0.0D);
      mob.m_5810_();
    }
  }

  @SubscribeEvent
  public static void stunnedAttack(LivingAttackEvent event) {
    // While the stun deadline is ahead, any attack whose source is that mob is cancelled.
    if (event.getSource().m_7639_() instanceof Mob mob
        && mob.getPersistentData().m_128454_("SpawnStunned") > mob.m_9236_().m_46467_()) {
      event.setCanceled(true);
    }
  }

  /**
   * Per-projectile tag keyed by player UUID string: 0 is a failed roll, 1 is a block pending, 2 is
   * deflected. It is created on first access, so callers can write into the result.
   */
  private static CompoundTag checks(Projectile projectile) {
    CompoundTag data = projectile.getPersistentData();
    // 10 is the compound tag type
    if (!data.m_128425_("SpawnChainChecks", 10)) {
      data.m_128365_("SpawnChainChecks", new CompoundTag());
    }
    return data.m_128469_("SpawnChainChecks");
  }

  /**
   * A cached roll returns true only for 1, so a projectile already deflected (2) returns false.
   * The chance caps at 0.95; a skill value of 0.4 gives 40%.
   */
  public static boolean consider(ServerPlayer player, Projectile projectile, int lead) {
    if (ChainParry.guarding(player) || !eligible(player)
        || !SkillProgress.has(player, "projectile_block")
        || projectile.m_19749_() == player || !projectile.m_6084_()) return false;
    CompoundTag rolls = checks(projectile);
    String key = player.m_20149_();
    if (rolls.m_128441_(key)) return rolls.m_128451_(key) == 1;
    double chance = Math.min(0.95D, SkillProgress.value(player, "projectile_block"));
    boolean block = player.m_217043_().m_188501_() < chance;
    rolls.m_128405_(key, block ? 1 : 0);
    if (!block) return false;

    // Predicted position after lead ticks, sent for the swat effect; a negative lead counts as 0.
    Vec3 future = projectile.m_20182_().m_82549_(projectile.m_20184_().m_82490_(Math.max(0, lead)));
    SpawnNetwork.combat(player, SWAT_BEGIN, projectile.m_19879_(), future, projectile.m_20184_());
    List<Intercept> list = INTERCEPTS.computeIfAbsent(player.m_20148_(), uuid -> new ArrayList<>());
    // A lead of 0, or a full list of 16, deflects immediately. Queued waits are capped at 3 ticks.
    if (lead > 0 && list.size() < 16) {
      list.add(new Intercept(projectile.m_20148_(), Math.min(3, lead)));
    } else {
      deflect(player, projectile);
    }
    return true;
  }

  private static boolean clearPath(ServerPlayer player, Vec3 target) {
    // Check from one block above the player's feet.
    Vec3 origin = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
    // Tests block colliders while ignoring fluids; only a MISS counts as clear.
    return player.m_9236_().m_45547_(new ClipContext(origin, target,
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
        .m_6662_() == HitResult.Type.MISS;
  }

  /**
   * Acts only on a roll of 1 and sets 2 first, so the tick queue and the impact event together
   * deflect the projectile at most once.
   */
  private static void deflect(ServerPlayer player, Projectile projectile) {
    CompoundTag rolls = checks(projectile);
    if (rolls.m_128451_(player.m_20149_()) != 1) return;
    rolls.m_128405_(player.m_20149_(), 2);

    // The push points away from a spot 0.9 above the feet. If that vector is near zero, reversed
    // velocity is used, then +z.
    Vec3 away = projectile.m_20182_().m_82546_(player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D));
    if (away.m_82556_() < 0.01D) away = projectile.m_20184_().m_82490_(-1.0D);
    if (away.m_82556_() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
    away = away.m_82541_();
    // Horizontal perpendicular to away. The result tilts 0.7 sideways and 0.28 up, then keeps the
    // old speed clamped to 0.55..3, so speed 0.3 becomes 0.55 and speed 5 becomes 3.
    Vec3 tangent = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);
    Vec3 reversed = away.m_82549_(tangent.m_82490_(0.70D)).m_82520_(0.0D, 0.28D, 0.0D).m_82541_()
        .m_82490_(Math.max(0.55D, Math.min(3.0D, projectile.m_20184_().m_82553_())));
    projectile.m_5602_(player);
    SpiritRelics.reflected(player, projectile);
    SlashingFlurry.redirect(player, projectile);
    projectile.m_20256_(reversed);
    projectile.f_19812_ = true;
    projectile.f_19864_ = true;
    if (projectile instanceof AbstractArrow arrow) arrow.m_36762_(false);
    // These projectiles carry three extra direction fields; they are overwritten with the new
    // direction scaled to 0.1.
    if (projectile instanceof AbstractHurtingProjectile fireball) {
      Vec3 direction = reversed.m_82541_().m_82490_(0.1D);
      fireball.f_36813_ = direction.f_82479_;
      fireball.f_36814_ = direction.f_82480_;
      fireball.f_36815_ = direction.f_82481_;
    }
    // The motion packet goes directly to this player's connection.
    player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(projectile));
    SpawnNetwork.combat(player, SWAT_CONTACT, projectile.m_19879_(), projectile.m_20182_(), reversed);
    AbilitySounds.at(player, projectile.m_20182_(), 8, 0.66f);
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void projectile(ProjectileImpactEvent event) {
    // HIGHEST priority lets a parry, dodge or deflection skip the entity hit before later handlers
    // run.
    if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
        || !(hit.m_82443_() instanceof ServerPlayer player) || !Bonding.active(player)) {
      return;
    }
    Projectile projectile = event.getProjectile();
    // A parry or a dodge takes precedence over a chain deflection.
    if (ChainParry.intercept(player, projectile)) {
      event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
      return;
    }
    if (SuitDodge.evasive(player)) {
      event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
      return;
    }
    if (eligible(player) && projectile.m_19749_() != player) {
      // -1 means never rolled. A 0 or 2 falls through to recording the impact.
      int cached = checks(projectile).m_128441_(player.m_20149_())
          ? checks(projectile).m_128451_(player.m_20149_()) : -1;
      // consider() with lead 0 already deflects, so the deflect() call that follows finds 2 and
      // returns.
      if (cached == 1 || (cached < 0 && consider(player, projectile, 0))) {
        deflect(player, projectile);
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        return;
      }
    }
    // Remember where the projectile hit, for the wound effect in damaged().
    IMPACTS.put(player.m_20148_(), new Impact(projectile.m_19879_(),
        impactPoint(player, projectile), projectile.m_20184_(),
        player.m_9236_().m_46467_()));
  }

  /**
   * Point where the projectile's movement this tick enters the player's box,
   * or the projectile's position if the segment misses it.
   */
  public static Vec3 impactPoint(Player player, Projectile projectile) {
    Vec3 start = projectile.m_20182_();
    Vec3 end = start.m_82549_(projectile.m_20184_());
    // Clips the projectile's motion for this tick against the player's box, falling back to the
    // start point.
    return player.m_20191_().m_82371_(start, end).orElse(start);
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    clear(event.getEntity());
  }

  @SubscribeEvent
  public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    clear(event.getEntity());
  }

  /**
   * Resets the windup but keeps RepelCooldown, which lives in Bonding data.
   */
  public static void clear(Player player) {
    ChainParry.clear(player);
    INTERCEPTS.remove(player.m_20148_());
    IMPACTS.remove(player.m_20148_());
    Bonding.data(player).m_128405_("RepelWindup", 0);
    SuitDodge.stop(player);
  }

  @SubscribeEvent
  public static void stop(ServerStoppedEvent event) {
    // Drops every player's pending deflections and impacts when the server stops.
    INTERCEPTS.clear();
    IMPACTS.clear();
  }

  /** Projectile waiting the given number of ticks before it is deflected. */
  private record Intercept(UUID projectile, int ticks) {}

  /** Projectile impact recorded for a player. */
  private record Impact(int projectile, Vec3 point, Vec3 velocity, long tick) {}
}
