/*
 * Runs a tethered pull ability. request casts a ray from the eye out to RANGE and locks onto the
 * nearest eligible mob on it, or else onto the block it hit. It stores the anchor, target, launch
 * delay, cooldown and damage in the player's bond tag. Each server-side player tick, tickPlayer
 * counts down timers and either pulls the player toward a block anchor or hands off to tickMob.
 * tickMob damages the mob once and then drags it to the player. If the player strikes the pulled
 * mob after launch, counterHit queues a rebound, which the server tick applies and then clears.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class ChainPull {
  /**
   * Set only while tickMob applies its own pull damage, so counterHit does not treat that hit as a
   * counter strike.
   */
  private static boolean applyingPullDamage;
  private record Rebound(Mob mob, Vec3 away) {}
  /**
   * Keyed by mob UUID, so a mob hit more than once in one tick keeps only its latest rebound.
   * Cleared at the end of every server tick and when the server stops.
   */
  private static final Map<UUID, Rebound> REBOUNDS = new HashMap<>();
  /**
   * MAX_TICKS is counted from the request tick. The tick handlers allow RANGE + 4 before
   * cancelling, so small overshoots do not end the pull.
   */
  public static final int CONTACT = 12, COST = 10, COOLDOWN = 10, MAX_TICKS = 40; public static final double RANGE = 40.0;
  public static boolean active(Player p) { return Bonding.data(p).m_128471_("PullActive"); }
  /**
   * For block pulls this point is fixed. For mob pulls tickMob overwrites it with the mob's box
   * centre every tick.
   */
  public static Vec3 anchor(Player p) { CompoundTag t = Bonding.data(p); return new Vec3(t.m_128459_("PullX"), t.m_128459_("PullY"), t.m_128459_("PullZ")); }
  /**
   * The pull is free while FlashStep is active; otherwise the cost comes from BattleMode scaled
   * from COST.
   */
  public static int activationCost(Player p) { return FlashStep.active(p) ? 0 : BattleMode.attackCost(p, COST); }
  /**
   * Returns true only when a pull was started. Any competing ability, failed precondition, low
   * necroplasm or running cooldown returns false without changing state.
   */
  public static boolean request(ServerPlayer p) {
    if (Warhead.active(p) || Rooted.locked(p) || ShadowWalk.active(p) || Subclasses.changing(p) || Interrogated.active(p) || NecroIncinerate.active(p) || Fury.active(p) || AbilityCharge.active(p)) return false;
    CompoundTag t = Bonding.data(p); if (!Cocoon.active(p) && Bonding.active(p) && p.m_6084_() && !p.m_5833_() && !p.m_20159_() && !p.m_5803_() && !BattleMode.changing(p) && !CapeShield.active(p) && SkillProgress.has(p, "chain_pull") && SuitModes.necroplasm(p) >= activationCost(p) && t.m_128451_("PullCooldown") <= 0) {
      // The ray stops at block colliders and ignores fluids. end is the block hit point, or the
      // full-range endpoint when nothing was hit.
      Vec3 from = p.m_146892_(), to = from.m_82549_(p.m_20154_().m_82490_(RANGE)); BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)); Vec3 end = hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82450_() : to;
      // Starts at the squared distance to end, so only mobs the ray reaches before any blocking
      // surface can be chosen.
      Mob nearest = null; double closest = from.m_82557_(end);
      // Skips allies, the player's own tamed animals, and mobs already held or moved by another
      // ability.
      for (Mob mob : p.m_9236_().m_6443_(Mob.class, new AABB(from, end).m_82400_(0.35), m -> m.m_6084_() && m.m_6087_() && !m.m_7307_(p) && !TightGrip.controlledMovement(m) && !Hostage.held(m) && !Ambush.carrying(m) && !(m instanceof TamableAnimal tame && p.m_20148_().equals(tame.m_21805_())))) {
        // Each mob's box is inflated by 0.15 so thin rays still connect. The entry point of the
        // segment is compared by squared distance.
        Optional<Vec3> contact = mob.m_20191_().m_82400_(0.15).m_82371_(from, end);
        if (contact.isPresent() && from.m_82557_(contact.get()) < closest) { closest = from.m_82557_(contact.get()); nearest = mob; }
      }
      // Without a mob, the pull needs a real block hit that lies inside the world border.
      if (nearest == null && (hit.m_6662_() != HitResult.Type.BLOCK || !p.m_9236_().m_6857_().m_61937_(hit.m_82425_()))) return false;
      // A block anchor is nudged 0.07 out along the hit face's normal so it sits just outside the
      // surface rather than inside the block.
      Vec3 point = nearest == null ? hit.m_82450_().m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.07)) : nearest.m_20191_().m_82399_();
      // PullTarget is removed first so a stale mob target cannot turn a block pull into a mob
      // pull. PullLaunch = max(2, ceil(distance / 4)): a 20-block anchor waits 5 ticks, a 3-block
      // one waits 2.
      t.m_128473_("PullTarget"); t.m_128379_("PullHit", false); if (nearest != null) t.m_128362_("PullTarget", nearest.m_20148_()); t.m_128347_("PullX", point.f_82479_); t.m_128347_("PullY", point.f_82480_); t.m_128347_("PullZ", point.f_82481_); t.m_128356_("PullBlock", nearest == null ? hit.m_82425_().m_121878_() : nearest.m_20183_().m_121878_()); t.m_128379_("PullBattle", BattleMode.active(p)); t.m_128405_("PullLaunch", Math.max(2, (int) Math.ceil(from.m_82554_(point) / 4.0))); t.m_128405_("PullAge", 0); t.m_128405_("PullCooldown", SlashingFlurry.cooldown(p, COOLDOWN)); t.m_128350_("PullDamage", SlashingFlurry.damage(p, 1.0F)); t.m_128379_("PullActive", true); t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - activationCost(p)); t.m_128356_("PullAt", p.m_9236_().m_46467_()); TightGrip.release(p); SuitDodge.stop(p); SuitAbilities.reveal(p); SuitActions.interrupt(p); p.m_36321_(); t.m_128379_("Gliding", false); CoreProgress.interaction(p, "ralriren:chain_pull"); p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 0.8F, 1.1F); SpawnNetwork.broadcastBond(p); return true;
    }
    return false;
  }
  /**
   * Starts a 6-tick PullRetract countdown that tickPlayer decrements after the pull has ended.
   */
  public static void stop(Player p) { if (!active(p)) return; Bonding.data(p).m_128379_("PullActive", false); Bonding.data(p).m_128405_("PullRetract", 6); if (p instanceof ServerPlayer s) SpawnNetwork.broadcastBond(s); }
  public static void tickPlayer(ServerPlayer p) {
    // Cooldown and retract counters tick down even when no pull is active.
    CompoundTag t = Bonding.data(p); if (t.m_128451_("PullCooldown") > 0) t.m_128405_("PullCooldown", t.m_128451_("PullCooldown") - 1); if (t.m_128451_("PullRetract") > 0) t.m_128405_("PullRetract", t.m_128451_("PullRetract") - 1);
    if (!active(p)) return;
    // The motion packet is sent so the client also stops moving at once.
    if (Rooted.locked(p)) { stop(p); p.m_20256_(Vec3.f_82478_); p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p)); return; }
    if (t.m_128403_("PullTarget")) { tickMob(p); return; }
    BlockPos block = BlockPos.m_122022_(t.m_128454_("PullBlock")); int age = t.m_128451_("PullAge") + 1; t.m_128405_("PullAge", age);
    // The pull ends if the anchor block's chunk is not loaded, or its collision shape has become
    // empty (for example the block was broken), or MAX_TICKS has passed.
    if (Cocoon.active(p) || !Bonding.active(p) || !p.m_6084_() || p.m_5833_() || p.m_5803_() || p.m_20159_() || !SkillProgress.has(p, "chain_pull") || !p.m_9236_().m_46805_(block) || p.m_9236_().m_8055_(block).m_60812_(p.m_9236_(), block).m_83281_() || age > MAX_TICKS) { stop(p); return; }
    // Nothing moves until PullLaunch ticks have passed. The start point is taken at 65% of the
    // player's height.
    if (age < t.m_128451_("PullLaunch")) return; Vec3 from = p.m_20182_().m_82520_(0, p.m_20206_() * 0.65, 0); Vec3 target = anchor(p), delta = target.m_82546_(from); double distance = delta.m_82553_(); BlockHitResult obstruction = p.m_9236_().m_45547_(new ClipContext(from, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    // Ends on arrival within 0.95, beyond RANGE + 4, or when any block other than the anchor block
    // is in the way.
    if (distance < 0.95 || distance > RANGE + 4 || obstruction.m_6662_() == HitResult.Type.BLOCK && !obstruction.m_82425_().equals(block)) { stop(p); return; }
    // Launch effects fire only on the exact launch tick.
    if (age == t.m_128451_("PullLaunch")) { AbilitySounds.play(p, 38, 0.74F); SpawnNetwork.combat(p, 12, -1, target, delta.m_82541_()); }
    // Speed = min(1.65, 0.4 + 0.09 × distance): 10 blocks gives 1.3, and 20 blocks caps at 1.65.
    // Vertical speed is clamped to ±1.1 before FlashStep scales everything by 1.5. Fall distance
    // is reset so the pull never causes fall damage.
    Vec3 velocity = delta.m_82541_().m_82490_(Math.min(1.65, 0.4 + distance * 0.09)); velocity = new Vec3(velocity.f_82479_, Math.max(-1.1, Math.min(1.1, velocity.f_82480_)), velocity.f_82481_); if (FlashStep.active(p)) velocity = velocity.m_82490_(1.5); p.m_20256_(velocity); p.f_19789_ = 0; p.f_19864_ = true; p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
  }
  private static void tickMob(ServerPlayer p) {
    // The age is incremented here because tickPlayer returns to this method before its own
    // increment.
    CompoundTag t = Bonding.data(p); int age = t.m_128451_("PullAge") + 1; t.m_128405_("PullAge", age); Entity entity = p.m_284548_().m_8791_(t.m_128342_("PullTarget"));
    // Range is checked by squared distance against (RANGE + 4)² = 1936.
    if (!(entity instanceof Mob mob) || !mob.m_6084_() || mob.m_7307_(p) || !Bonding.active(p) || !p.m_6084_() || p.m_5833_() || age > MAX_TICKS || p.m_20280_(mob) > (RANGE + 4) * (RANGE + 4)) { stop(p); return; }
    // The anchor follows the mob, and clients are updated every 4 ticks.
    Vec3 point = mob.m_20191_().m_82399_(); t.m_128347_("PullX", point.f_82479_); t.m_128347_("PullY", point.f_82480_); t.m_128347_("PullZ", point.f_82481_); if (age % 4 == 0) SpawnNetwork.broadcastBond(p);
    // Any block between the player's eye and the mob cancels the pull.
    if (age < t.m_128451_("PullLaunch")) return; BlockHitResult obstruction = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)); if (obstruction.m_6662_() == HitResult.Type.BLOCK) { stop(p); return; }
    // PullHit limits the pull to one hit. Damage falls back to 1.0 if no value is stored. The flag
    // is reset in finally, so an exception cannot leave counterHit disabled.
    if (!t.m_128471_("PullHit")) { SpawnNetwork.combat(p, 12, mob.m_19879_(), point, p.m_146892_().m_82546_(point).m_82541_()); AbilitySounds.play(p, 8, 0.74F); t.m_128379_("PullHit", true); applyingPullDamage = true; try { SpiritRelics.hit(p, mob, p.m_269291_().m_269075_(p), t.m_128441_("PullDamage") ? t.m_128457_("PullDamage") : 1.0F); } finally { applyingPullDamage = false; } }
    // The mob is pulled toward a point 0.4 above the player's feet and released within 1.5 blocks.
    // Speed = min(1.8, 0.45 + 0.08 × distance), so 10 blocks gives 1.25. A 0.08 lift is added
    // before the vertical speed is clamped to ±0.9.
    Vec3 delta = p.m_20182_().m_82520_(0.0, 0.4, 0.0).m_82546_(mob.m_20182_()); if (delta.m_82553_() < 1.5) { stop(p); return; } Vec3 velocity = delta.m_82541_().m_82490_(Math.min(1.8, 0.45 + delta.m_82553_() * 0.08)); mob.m_20334_(velocity.f_82479_, Math.max(-0.9, Math.min(0.9, velocity.f_82480_ + 0.08)), velocity.f_82481_); mob.f_19864_ = true;
  }
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) { if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer p) tickPlayer(p); }
  /**
   * Runs at LOWEST priority so it sees the final damage amount. Only a player hit on their own
   * pulled mob, after launch and after the pull hit, counts. The rebound direction is horizontal,
   * and falls back to the player's look direction when the two positions coincide.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST) public static void counterHit(LivingDamageEvent event) { if (applyingPullDamage || event.getAmount() <= 0 || !(event.getSource().m_7639_() instanceof ServerPlayer p) || !(event.getEntity() instanceof Mob mob) || !active(p) || event.getSource().m_276093_(DamageTypes.f_268440_)) return; CompoundTag t = Bonding.data(p); if (!t.m_128403_("PullTarget") || !t.m_128342_("PullTarget").equals(mob.m_20148_()) || !t.m_128471_("PullHit") || t.m_128451_("PullAge") < t.m_128451_("PullLaunch")) return; Vec3 away = mob.m_20182_().m_82546_(p.m_20182_()).m_82542_(1.0, 0.0, 1.0); if (away.m_82556_() < 0.0001) away = p.m_20154_().m_82542_(1.0, 0.0, 1.0); REBOUNDS.put(mob.m_20148_(), new Rebound(mob, away.m_82541_())); stop(p); }
  /**
   * Knockback is applied on the following server-tick end, and skipped for mobs that are dead or
   * removed.
   */
  @SubscribeEvent public static void rebounds(TickEvent.ServerTickEvent event) { if (event.phase != TickEvent.Phase.END) return; for (Rebound rebound : REBOUNDS.values()) { Mob m = rebound.mob; if (m.m_6084_() && !m.m_213877_()) { m.m_147240_(1.0, -rebound.away.f_82479_, -rebound.away.f_82481_); m.f_19864_ = true; } } REBOUNDS.clear(); }
  /**
   * Clearing here stops rebounds from holding mobs across server restarts.
   */
  @SubscribeEvent public static void stopped(ServerStoppedEvent event) { REBOUNDS.clear(); }
}
