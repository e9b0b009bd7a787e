/*
 * Runs a timed shield ability for bonded players. request starts it after many gating checks,
 * tickPlayer counts it down each server tick, and stop ends it. All state lives in the tag from
 * Bonding.data under ShieldTicks, ShieldAge, ShieldCooldown and ShieldRetract, so every method
 * reads and writes the same per-player tag. request saves any effects the player already has under
 * ShieldResistance and ShieldRegeneration so that stop can give them back, shortened by the
 * shield's age. While the shield is up, hurt events may hit the attacker back.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class CapeShield {
  /**
   * At 20 ticks per second this is 200 ticks (10 s) of shield and 400 ticks (20 s) of cooldown.
   */
  public static final int DURATION = 10 * 20, COOLDOWN = 20 * 20;

  public static boolean active(Player p) {
    return Bonding.active(p) && Bonding.data(p).m_128451_("ShieldTicks") > 0;
  }

  public static boolean request(ServerPlayer p) {
    if (Interrogated.active(p)) return false;
    // A second request while the shield is up turns it off and still reports success.
    if (active(p)) { stop(p); return true; }
    CompoundTag t = Bonding.data(p);
    if (Cocoon.active(p) || !p.m_20096_() || p.m_20159_() || !Bonding.active(p) || !p.m_6084_() || p.m_5833_() || p.m_5803_()
        || SuitModes.current(p) != SuitModes.CLOAK || CapeAxe.consumed(p) || BattleMode.engaged(p) || p.m_21255_()
        || !SkillProgress.has(p, "cape_shield") || t.m_128451_("ShieldCooldown") > 0) return false;
    // Halt every other action before raising the shield.
    TightGrip.release(p); ChainPull.stop(p); SuitDodge.stop(p); p.m_20256_(Vec3.f_82478_);
    SuitAbilities.reveal(p); Disguise.stop(p); p.m_5810_();
    SuitActions.interrupt(p);
    // ShieldAge starts at 0 so that restore can later subtract the elapsed ticks from saved
    // durations.
    t.m_128405_("ShieldTicks", DURATION); t.m_128405_("ShieldAge", 0);
    // Saving has to come before the new instances are added, or the saved copy would be the
    // shield's own.
    save(p, MobEffects.f_19606_, "ShieldResistance");
    save(p, MobEffects.f_19605_, "ShieldRegeneration");
    p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, DURATION, 2, false, false, true));
    p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, DURATION, 1, false, false, true));
    // This third effect outlasts the shield by 100 ticks and is never saved or restored, so it
    // runs out by itself.
    p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, DURATION + 100, 2, false, false, true));
    AbilitySounds.play(p, "shield_sequence", SoundSource.PLAYERS, 0.72F);
    SpawnNetwork.broadcastBond(p);
    return true;
  }

  private static void save(Player p, MobEffect effect, String key) {
    MobEffectInstance current = p.m_21124_(effect);
    if (current != null) Bonding.data(p).m_128365_(key, current.m_19555_(new CompoundTag()));
    else Bonding.data(p).m_128473_(key);
  }

  private static void restore(Player p, MobEffect effect, String key, int amplifier, int age) {
    CompoundTag t = Bonding.data(p);
    MobEffectInstance current = p.m_21124_(effect);
    // Remove only the instance applied by this ability. If an equal-or-longer user
    // effect existed when it started or appeared during the shield, preserve it.
    if (current != null && current.m_19564_() == amplifier && current.m_19557_() <= Math.max(0, DURATION - age) + 2) {
      p.m_21195_(effect);
    }
    // 10 is the compound tag type id
    if (t.m_128425_(key, 10)) {
      MobEffectInstance old = MobEffectInstance.m_19560_(t.m_128469_(key));
      if (old != null) {
        // A saved instance that passes the m_267577_ check comes back with -1 as is; otherwise it
        // loses the ticks the shield ran, e.g. 300 saved at age 200 leaves 100, and 0 is not
        // reapplied.
        int remaining = old.m_267577_() ? -1 : Math.max(0, old.m_19557_() - age);
        if (remaining > 0 || old.m_267577_()) {
          p.m_7292_(new MobEffectInstance(effect, remaining, old.m_19564_(), old.m_19571_(), old.m_19572_(), old.m_19575_()));
        }
      }
    }
    t.m_128473_(key);
  }

  public static void stop(Player p) {
    CompoundTag t = Bonding.data(p); if (t.m_128451_("ShieldTicks") <= 0) return;
    int age = t.m_128451_("ShieldAge");
    // Cooldown and the 12-tick retract are set however the shield ended, including a manual
    // toggle-off.
    t.m_128405_("ShieldTicks", 0); t.m_128405_("ShieldCooldown", COOLDOWN); t.m_128405_("ShieldRetract", 12);
    restore(p, MobEffects.f_19606_, "ShieldResistance", 2, age);
    restore(p, MobEffects.f_19605_, "ShieldRegeneration", 1, age);
    if (p instanceof ServerPlayer s) SpawnNetwork.broadcastBond(s);
  }

  public static void tickPlayer(ServerPlayer p) {
    CompoundTag t = Bonding.data(p);
    // Cooldown and retract count down even while no shield is active.
    if (t.m_128451_("ShieldCooldown") > 0) t.m_128405_("ShieldCooldown", t.m_128451_("ShieldCooldown") - 1);
    if (t.m_128451_("ShieldRetract") > 0) t.m_128405_("ShieldRetract", t.m_128451_("ShieldRetract") - 1);
    if (t.m_128451_("ShieldTicks") <= 0) return;
    if (!p.m_6084_() || p.m_5833_() || !Bonding.active(p) || SuitModes.current(p) != SuitModes.CLOAK
        || CapeAxe.consumed(p) || !SkillProgress.has(p, "cape_shield")) { stop(p); return; }
    t.m_128405_("ShieldAge", t.m_128451_("ShieldAge") + 1);
    // The last tick calls stop instead of dropping to 0. stop returns early once ShieldTicks is 0,
    // so it would otherwise skip the cooldown and the effect restore.
    if (t.m_128451_("ShieldTicks") == 1) stop(p); else t.m_128405_("ShieldTicks", t.m_128451_("ShieldTicks") - 1);
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent e) {
    // Only the END phase on server players is handled, so the countdown advances once per tick.
    if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
  }

  /**
   * LOWEST priority runs this after other handlers. It skips zero damage, one excluded damage type
   * and players without an active shield.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void thorns(LivingHurtEvent e) {
    if (e.getAmount() <= 0F || !(e.getEntity() instanceof ServerPlayer p) || !active(p)
        || e.getSource().m_276093_(DamageTypes.f_268440_)) return;
    // The counter-hit needs a living attacker other than the player, a distance check against 64,
    // and a 0.45 random roll; it deals 1 plus a random bonus.
    if (e.getSource().m_7639_() instanceof LivingEntity attacker && attacker != p && attacker.m_6084_()
        && p.m_20280_(attacker) < 64D && p.m_217043_().m_188501_() < 0.45F)
      attacker.m_6469_(p.m_269291_().m_269374_(p), 1 + p.m_217043_().m_188503_(4));
  }
}
