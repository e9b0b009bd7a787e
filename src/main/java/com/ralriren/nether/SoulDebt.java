/*
 * Runs a per-player debt countdown kept in a compound under KEY in the player's persistent data,
 * with consequences that grow as it runs down. accept records an anchor. After that, the tick
 * handler starts the countdown once Bonding reaches READY and counts Remaining down. Once per 20
 * ticks it sends warnings and, past set fractions, runs betrayals, binds, raids and finally a
 * claim that hands the player to HellTrial.begin. Killing a villager or illager while the
 * countdown runs resets it. The other handlers expire tagged mobs, clear state on death or logout,
 * copy the compound to clones, resync clients through DebtNetwork, and register an operator
 * command tree.
 */
package com.ralriren.nether;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.ralriren.boss.EncounterSpawns;
import com.ralriren.common.Bonding;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.progression.CoreProgress;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The soul debt owed to Malebolgia: the countdown, its warnings, bindings,
 * betrayals, raids and the claim that starts the hell trial.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class SoulDebt {
  /**
   * accept checks for this key so that a second acceptance is refused, and clone copies the
   * compound only when this key is present.
   */
  public static final String KEY = "ralriren_debt";

  public static CompoundTag data(Player p) {
    return p.getPersistentData().m_128469_(KEY);
  }

  public static boolean started(Player p) {
    return data(p).m_128471_("Started");
  }

  /**
   * Remaining over Duration plus BonusTicks, clamped to 0..1. The denominator is at least 1, so an
   * empty compound yields 0 instead of dividing by zero. For example, Duration 72000, no bonus and
   * Remaining 18000 give 0.25, which has passed the 0.4 and 0.3 warnings.
   */
  public static float fraction(Player p) {
    CompoundTag t = data(p);
    return Math.max(0,
        Math.min(1, t.m_128451_("Remaining") / (float) Math.max(1, t.m_128451_("Duration") + t.m_128451_("BonusTicks"))));
  }

  /**
   * True while bound, while a claim is counting down, or while Trial is 2. bind checks this so
   * that a second binding cannot stack on the first.
   */
  public static boolean rooted(Player p) {
    return data(p).m_128451_("Bound") > 0 || data(p).m_128451_("Claim") > 0 || data(p).m_128451_("Trial") == 2;
  }

  public static void accept(ServerPlayer p, BlockPos anchor) {
    // Acceptance happens only once: an existing compound is kept as it is, so a repeated enroll
    // cannot move the stored Island anchor.
    if (p.getPersistentData().m_128441_(KEY)) return;
    CompoundTag t = new CompoundTag();
    t.m_128379_("Accepted", true);
    t.m_128356_("Island", anchor.m_121878_());
    p.getPersistentData().m_128365_(KEY, t);
  }

  /**
   * The tick handler calls this on every tick, so the countdown begins on the first tick where all
   * three conditions hold. Duration is the configured value times 20 ticks.
   */
  public static void start(ServerPlayer p) {
    CompoundTag t = data(p);
    if (!t.m_128471_("Accepted") || started(p) || Bonding.phase(p) < Bonding.READY) return;
    t.m_128379_("Started", true);
    t.m_128405_("Duration", DebtConfig.DURATION.get() * 20);
    reset(p);
    whisper(p, "One hour, my Spawn. Bring me the souls you promised.");
  }

  public static void reset(ServerPlayer p) {
    CompoundTag t = data(p);
    // normal is at least 20 ticks. Remaining is clamped between a full normal duration and normal
    // plus BonusTicks. For example, with Duration 72000 and BonusTicks 6000, a Remaining of 1000
    // becomes 72000, while 75000 stays 75000 and keeps the unspent bonus.
    int normal = Math.max(20, t.m_128451_("Duration"));
    int remaining = Math.max(normal, Math.min(normal + t.m_128451_("BonusTicks"), t.m_128451_("Remaining")));
    t.m_128405_("Remaining", remaining);
    // Once no bonus is left above normal, BonusTicks is dropped so that fraction's denominator
    // goes back to Duration alone.
    if (remaining <= normal) t.m_128473_("BonusTicks");
    // Clearing the mask lets every warning fire again during the next countdown.
    t.m_128405_("Warnings", 0);
    t.m_128405_("Bound", 0);
    t.m_128405_("Mash", 0);
    t.m_128405_("Claim", 0);
    t.m_128473_("ClaimOrigin");
    DebtNetwork.sync(p);
  }

  public static void whisper(ServerPlayer p, String text) {
    whisper(p, text, true);
  }

  /**
   * Sends a chat line prefixed in dark red. The sound plays only when voice is true.
   */
  public static void whisper(ServerPlayer p, String text, boolean voice) {
    p.m_5661_(Component.m_237113_("Malebolgia: ").m_130940_(ChatFormatting.DARK_RED)
        .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    if (voice)
      p.m_6330_(SoundEvents.f_12554_, SoundSource.AMBIENT, .55f, .48f);
  }

  public static void bind(ServerPlayer p) {
    // A bind is refused while the player is already rooted or in any trial stage. This class never
    // counts Bound down; only mash, reset, death or a claim clears it.
    if (rooted(p) || data(p).m_128451_("Trial") > 0) return;
    data(p).m_128405_("Bound", 240);
    data(p).m_128405_("Mash", 0);
    // -100 puts the previous press far in the past, so the first mash is never throttled.
    data(p).m_128356_("LastMash", -100L);
    DebtNetwork.effect(p.m_284548_(), 4, p.m_20182_(), Vec3.f_82478_);
    DebtNetwork.sync(p);
    p.m_6330_(SoundEvents.f_11745_, SoundSource.PLAYERS, 1, .5f);
  }

  /**
   * A press counts only if the player is alive, is bound, and at least 3 ticks have passed since
   * the last counted press. Twelve counted presses free the player and set BindGrace to 600 ticks,
   * during which tick will not bind again. Pressing on every tick frees the player after about 34
   * ticks. The return value tells the caller whether the press counted.
   */
  public static boolean mash(ServerPlayer p) {
    CompoundTag t = data(p);
    long now = p.m_9236_().m_46467_();
    if (!p.m_6084_() || t.m_128451_("Bound") <= 0 || now - t.m_128454_("LastMash") < 3) return false;
    t.m_128356_("LastMash", now);
    int n = t.m_128451_("Mash") + 1;
    t.m_128405_("Mash", n);
    if (n >= 12) {
      t.m_128405_("Bound", 0);
      t.m_128405_("BindGrace", 600);
      p.m_6330_(SoundEvents.f_11794_, SoundSource.PLAYERS, 1, .8f);
    }
    DebtNetwork.sync(p);
    return true;
  }

  /**
   * Stops at zero, so the counters never go negative.
   */
  private static void decrement(CompoundTag t, String key) {
    if (t.m_128451_(key) > 0) t.m_128405_(key, t.m_128451_(key) - 1);
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent e) {
    // Work is done only at END phase, for living server players that pass the m_5833_ check and
    // are not under NoHandsCanHold.active.
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || NoHandsCanHold.active(
        p) || !p.m_6084_() || p.m_5833_()) return;
    CompoundTag t = data(p);
    if (!t.m_128471_("Accepted")) return;
    start(p);
    if (!started(p)) return;
    OutsideDebt.tick(p);
    // logout sets ReturnPending. It is handled on the first tick after rejoining, before the trial
    // check, so the player is sent home once.
    if (t.m_128471_("ReturnPending")) {
      HellTrial.returnHome(p, false);
      t.m_128473_("ReturnPending");
    }
    // While a trial is running, the countdown and all punishments are frozen. Only HellTrial.tick
    // runs, with a sync once per second.
    if (t.m_128451_("Trial") > 0) {
      HellTrial.tick(p);
      if (p.f_19797_ % 20 == 0) DebtNetwork.sync(p);
      return;
    }

    decrement(t, "BindGrace");
    decrement(t, "Grace");
    // A claim lasts 80 ticks and freezes Remaining while it runs. The pull applies for n from 24
    // down to 1, the last 24 ticks, and the trial begins when n reaches 0.
    if (t.m_128451_("Claim") > 0) {
      int n = t.m_128451_("Claim") - 1;
      t.m_128405_("Claim", n);
      // During the last ticks of the claim the player is pulled toward the portal
      if (n > 0 && n < 25 && t.m_128441_("ClaimX")) {
        Vec3 target = new Vec3(t.m_128459_("ClaimX"), t.m_128459_("ClaimY"), t.m_128459_("ClaimZ"));
        // Each tick moves the player 12% of the remaining distance to the portal. The move is
        // skipped on any tick where the level check on the shifted bounding box fails.
        Vec3 step = target.m_82546_(p.m_20182_()).m_82490_(0.12D);
        if (p.m_9236_().m_45756_(p, p.m_20191_().m_82383_(step))) {
          p.m_6021_(p.m_20185_() + step.f_82479_, p.m_20186_() + step.f_82480_, p.m_20189_() + step.f_82481_);
          p.f_19789_ = 0.0F;
        }
      }
      if (n == 0) HellTrial.begin(p);
      if (p.f_19797_ % 5 == 0) DebtNetwork.sync(p);
      return;
    }
    // Remaining counts down only while the player is in Level.f_46428_; in any other dimension it
    // pauses.
    if (p.m_9236_().m_46472_() == Level.f_46428_) decrement(t, "Remaining");
    if (t.m_128451_("Bound") > 0 && p.f_19797_ % 200 == 0)
      DebtNetwork.effect(p.m_284548_(), 4, p.m_20182_(), Vec3.f_82478_);
    // Everything below runs once per 20 ticks. Clock counts these seconds, and the config
    // intervals are checked against it with modulo.
    if (p.f_19797_ % 20 != 0) return;
    int seconds = t.m_128451_("Clock") + 1;
    t.m_128405_("Clock", seconds);
    float f = fraction(p);
    int mask = t.m_128451_("Warnings");
    String[] words = {"Our bargain still binds you. Do not forget the souls.",
        "Has my servant forgotten where his loyalty belongs?", "The armor serves me. You merely wear it.",
        "Struggle, little Spawn. Even your chains remember their master."};
    float[] thresholds = {0.4f, 0.3f, 0.2f, 0.1f};
    // Warnings is a bitmask with bit i for threshold i, and at most one warning is sent per
    // second. If f drops straight to 0.15, seconds one to three send bits 0, 1 and 2, and bit 3
    // waits until f is 0.1 or less.
    for (int i = 0; i < 4; i++)
      if (f <= thresholds[i] && (mask & 1 << i) == 0) {
        mask |= 1 << i;
        whisper(p, words[i]);
        break;
      }
    t.m_128405_("Warnings", mask);

    // Grace, granted after dying or logging out mid-trial, suppresses every punishment. For
    // example, with BETRAYAL set to 30, betrayal fires on seconds 30, 60 and so on once f is 0.2
    // or less.
    if (t.m_128451_("Grace") == 0) {
      if (f <= .2f && seconds % DebtConfig.BETRAYAL.get() == 0) betray(p);
      if (f <= .1f && t.m_128451_("BindGrace") == 0 && seconds % DebtConfig.BIND.get() == 0) bind(p);
      if (f <= .1f && p.m_9236_().m_46462_() && seconds % DebtConfig.RAID.get() == 0 && p.m_217043_().m_188501_() < .4f)
        raid(p);
      // A claim needs Remaining at exactly zero and succeeds with a 45% chance per interval. It
      // clears Bound and records the origin position and dimension id under ClaimOrigin. The
      // portal point is the horizontal part of the m_20154_ vector, normalized and scaled to 3,
      // added to the player's position.
      if (f == 0 && seconds % DebtConfig.CLAIM.get() == 0 && p.m_217043_().m_188501_() < .45f) {
        t.m_128405_("Bound", 0);
        t.m_128405_("Claim", 80);
        CompoundTag origin = new CompoundTag();
        origin.m_128347_("X", p.m_20185_());
        origin.m_128347_("Y", p.m_20186_());
        origin.m_128347_("Z", p.m_20189_());
        origin.m_128359_("Dimension", p.m_9236_().m_46472_().m_135782_().toString());
        t.m_128365_("ClaimOrigin", origin);
        Vec3 portal = p.m_20182_().m_82549_(p.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(3));
        t.m_128347_("ClaimX", portal.f_82479_);
        t.m_128347_("ClaimY", portal.f_82480_);
        t.m_128347_("ClaimZ", portal.f_82481_);
        DebtNetwork.effect(p.m_284548_(), 3, portal, p.m_20182_());
        whisper(p, "Your debt is overdue. Come before me.");
      }
    }
    DebtNetwork.sync(p);
  }

  /** Flings up to two of the nearest visible hostile mobs at the player. */
  public static void betray(ServerPlayer p) {
    // Candidates are alive Enemy mobs inside the bounding box grown by 12 that pass both the
    // m_7307_ and m_142582_ checks. They are sorted by squared distance so that the two nearest
    // are taken.
    List<Mob> mobs = p.m_9236_().m_6443_(Mob.class, p.m_20191_().m_82400_(12),
        m -> m instanceof Enemy && m.m_6084_() && !m.m_7307_(p) && p.m_142582_(m));
    mobs.sort(Comparator.comparingDouble(p::m_20280_));
    for (int i = 0; i < Math.min(2, mobs.size()); i++) {
      Mob m = mobs.get(i);
      // The launch is the horizontal direction toward the player at length 1.2, plus 0.28 upward.
      Vec3 v = p.m_20182_().m_82546_(m.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(1.2).m_82520_(0, .28, 0);
      m.m_20256_(v);
      m.f_19864_ = true;
      m.m_6710_(p);
      DebtNetwork.effect(p.m_284548_(), 2, p.m_20182_().m_82520_(0, 1.4, 0), m.m_20191_().m_82399_());
    }
  }

  /**
   * Refused during a trial or before RaidUntil, and returns false if no ground is found within 6
   * of the point 10 blocks along +x. The 2400-tick cooldown is set before anything spawns, so even
   * a raid that places no pair uses it up.
   */
  public static boolean raid(ServerPlayer p) {
    CompoundTag t = data(p);
    if (t.m_128454_("RaidUntil") > p.m_9236_().m_46467_() || t.m_128451_("Trial") > 0) return false;
    BlockPos spot = HellTrial.safeGround(p.m_284548_(), p.m_20183_().m_7918_(10, 0, 0), 6);
    if (spot == null) return false;
    DebtNetwork.effect(p.m_284548_(), 1, Vec3.m_82539_(spot), Vec3.f_82478_);
    t.m_128356_("RaidUntil", p.m_9236_().m_46467_() + 2400);
    int spawned = 0;
    // Two to six pairs are attempted, laid out in rows of three. For example, pair 4 goes to
    // offset (1, 0, 1) from spot.
    int count = 2 + p.m_217043_().m_188503_(5);
    for (int i = 0; i < count; i++) {
      BlockPos at = HellTrial.safeGround(p.m_284548_(), spot.m_7918_(i % 3, 0, i / 3), 3);
      if (at == null) continue;
      ZombieHorse horse = EntityType.f_20502_.m_20615_(p.m_284548_());
      Husk rider = EntityType.f_20458_.m_20615_(p.m_284548_());
      if (horse == null || rider == null) continue;
      horse.m_7678_(at.m_123341_() + .5, at.m_123342_(), at.m_123343_() + .5, 0, 0);
      rider.m_20219_(horse.m_20182_());
      horse.m_30651_(true);
      rider.m_6710_(p);
      rider.m_21530_();
      // Only the first rider gets the head, chest and main-hand items.
      if (i == 0) {
        rider.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        rider.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        rider.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
      }
      for (EquipmentSlot slot : EquipmentSlot.values()) rider.m_21409_(slot, 0);
      for (Mob mob : new Mob[] {horse, rider}) {
        // These tags let raidTick steer each mob and remove it after 2400 ticks.
        mob.getPersistentData().m_128362_("DebtOwner", p.m_20148_());
        mob.getPersistentData().m_128356_("DebtExpires", p.m_9236_().m_46467_() + 2400);
      }
      boolean horseAdded = p.m_284548_().m_7967_(horse);
      // The rider is added only if the horse was added. If only part of a pair gets in, that part
      // is removed so no lone mob remains.
      boolean riderAdded = horseAdded && p.m_284548_().m_7967_(rider);
      if (horseAdded && riderAdded) {
        rider.m_7998_(horse, true);
        spawned++;
      } else {
        if (horseAdded) horse.m_146870_();
        if (riderAdded) rider.m_146870_();
      }
    }
    if (spawned > 0) EncounterSpawns.vindicator(p, "Horde");
    return spawned > 0;
  }

  @SubscribeEvent
  public static void raidTick(LivingEvent.LivingTickEvent e) {
    if (!(e.getEntity() instanceof Mob m) || m.m_9236_().f_46443_) return;
    // Once per second, a trial mob is removed if its owner is offline, not in a trial, or holds no
    // token or a different TrialToken. This clears mobs left from an earlier trial.
    if (m.getPersistentData().m_128403_("TrialOwner") && m.f_19797_ % 20 == 0) {
      ServerPlayer owner = m.m_20194_().m_6846_().m_11259_(m.getPersistentData().m_128342_("TrialOwner"));
      if (owner == null || data(owner).m_128451_("Trial") == 0 || !data(owner).m_128403_("TrialToken")
          || !m.getPersistentData().m_128342_("TrialToken").equals(data(owner).m_128342_("TrialToken"))) {
        m.m_146870_();
        return;
      }
    }
    if (!m.getPersistentData().m_128441_("DebtExpires")) return;
    if (m.m_9236_().m_46467_() >= m.getPersistentData().m_128454_("DebtExpires")) {
      m.m_146870_();
      return;
    }
    // The owner is looked up only in the mob's own level, so an owner in another dimension, dead,
    // or more than 96 blocks away (squared 9216) causes removal.
    if (m.f_19797_ % 10 != 0 || !m.getPersistentData().m_128403_("DebtOwner")) return;
    Player p = m.m_9236_().m_46003_(m.getPersistentData().m_128342_("DebtOwner"));
    if (p == null || !p.m_6084_() || p.m_20280_(m) > 96 * 96) {
      m.m_146870_();
      return;
    }
    // A ridden horse paths toward the owner at speed 1.3. Every other mob is given the owner as
    // target.
    if (m instanceof ZombieHorse && m.m_20160_()) m.m_21573_().m_5624_(p, 1.3);
    else m.m_6710_(p);
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void death(LivingDeathEvent e) {
    // LOWEST priority lets other handlers act first. A player for whom NoHandsCanHold.ready holds
    // is skipped entirely.
    if (e.getEntity() instanceof ServerPlayer rescued && NoHandsCanHold.ready(rescued)) return;
    HellTrial.killed(e.getEntity());
    if (e.getEntity() instanceof ServerPlayer dead) {
      CompoundTag t = data(dead);
      // Dying mid-trial ends it and grants Grace in ticks. Bindings and claims are cleared on any
      // player death, but Remaining is left unchanged.
      if (t.m_128451_("Trial") > 0) {
        HellTrial.cleanup(dead);
        t.m_128405_("Trial", 0);
        t.m_128405_("Grace", DebtConfig.GRACE.get() * 20);
      }
      t.m_128405_("Bound", 0);
      t.m_128405_("Claim", 0);
      t.m_128473_("ClaimOrigin");
      return;
    }
    if (Bounties.killed(e.getEntity())) return;
    // Only villagers and illagers not handled by Bounties count. The countdown resets only if the
    // m_21232_ entity is a player whose countdown has started.
    if (!(e.getEntity() instanceof Villager) && !(e.getEntity() instanceof AbstractIllager)) return;
    if (e.getEntity().m_21232_() instanceof ServerPlayer p && started(p)) {
      reset(p);
      CoreProgress.event(p, "owed");
      DebtNetwork.effect(p.m_284548_(), 0, e.getEntity().m_20182_().m_82520_(0, .6, 0), Vec3.f_82478_);
      p.m_6330_(SoundEvents.f_12404_, SoundSource.PLAYERS, .8f, .7f);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void protectVictory(LivingAttackEvent e) {
    // HIGHEST priority cancels attacks, and the next handler cancels hurt, on players whose Trial
    // is 2.
    if (e.getEntity() instanceof Player p && data(p).m_128451_("Trial") == 2) e.setCanceled(true);
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void protectVictoryDamage(LivingHurtEvent e) {
    if (e.getEntity() instanceof Player p && data(p).m_128451_("Trial") == 2) e.setCanceled(true);
  }

  @SubscribeEvent
  public static void clone(PlayerEvent.Clone e) {
    // Copying the compound onto the new player object lets the debt outlive respawn.
    if (e.getOriginal().getPersistentData().m_128441_(KEY))
      e.getEntity().getPersistentData().m_128365_(KEY, data(e.getOriginal()).m_6426_());
  }

  @SubscribeEvent
  public static void login(PlayerEvent.PlayerLoggedInEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) DebtNetwork.sync(p);
  }

  @SubscribeEvent
  public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) DebtNetwork.sync(p);
  }

  @SubscribeEvent
  public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
    if (e.getEntity() instanceof ServerPlayer p) DebtNetwork.sync(p);
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    // Logging out mid-trial cleans it up, grants Grace, and sets ReturnPending so the next tick
    // sends the player home.
    if (e.getEntity() instanceof ServerPlayer p && data(p).m_128451_("Trial") > 0) {
      HellTrial.cleanup(p);
      data(p).m_128405_("Trial", 0);
      data(p).m_128379_("ReturnPending", true);
      data(p).m_128405_("Grace", DebtConfig.GRACE.get() * 20);
    }
  }

  @SubscribeEvent
  public static void commands(RegisterCommandsEvent e) {
    LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("spawndebt")
        .requires(s -> s.m_6761_(2));
    root.then(Commands.m_82127_("enroll").executes(c -> {
      ServerPlayer p = c.getSource().m_81375_();
      // Returns 0 when the player is not READY or has already started. The structure search runs
      // in Level.f_46429_ around y 52 with radius 4.
      if (Bonding.phase(p) < Bonding.READY || started(p)) return 0;
      ServerLevel level = p.f_8924_.m_129880_(Level.f_46429_);
      if (level == null) return 0;
      // Search the nether near the player's position, scaled down when coming from the overworld
      TagKey<Structure> tag = TagKey.m_203882_(Registries.f_256944_,
          new ResourceLocation("ralriren", "deeper_nether"));
      double scale = p.m_9236_().m_46472_() == Level.f_46428_ ? 1 / 8D : 1D;
      BlockPos site = level.m_215011_(tag,
          BlockPos.m_274561_(p.m_20185_() * scale, 52, p.m_20189_() * scale), 4, false);
      if (site == null) return 0;
      // The anchor snaps to the found site's chunk. For example, site x 100 and z 100 give
      // (6*16+8, 6*16+17) = (104, 113). Because of the shift, x -5 gives -8.
      accept(p, new BlockPos((site.m_123341_() >> 4) * 16 + 8, DeeperNetherPiece.ISLAND_SURFACE, (site.m_123343_() >> 4) * 16 + 17));
      start(p);
      return 1;
    }));
    root.then(Commands.m_82127_("set").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 86400))
        .executes(c -> {
          ServerPlayer p = c.getSource().m_81375_();
          if (!started(p)) return 0;
          // Seconds become ticks and are capped at Duration, ignoring BonusTicks. For example, 120
          // gives 2400 ticks.
          data(p).m_128405_("Remaining", Math.min(data(p).m_128451_("Duration"),
              IntegerArgumentType.getInteger(c, "seconds") * 20));
          DebtNetwork.sync(p);
          return 1;
        })));
    root.then(Commands.m_82127_("bind").executes(c -> {
      // Reports 1 even when bind refuses a player who is already rooted or in a trial, unlike raid
      // and trial, which report their outcome.
      bind(c.getSource().m_81375_());
      return 1;
    }));
    root.then(Commands.m_82127_("raid")
        .executes(c -> raid(c.getSource().m_81375_()) ? 1 : 0));
    root.then(Commands.m_82127_("trial")
        .executes(c -> HellTrial.begin(c.getSource().m_81375_()) ? 1 : 0));
    e.getDispatcher().register(root);
  }
}
