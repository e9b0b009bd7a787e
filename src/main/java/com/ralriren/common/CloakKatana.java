/*
 * Quick-draws the katana. It cuts up to four living targets in a forward cone, nearest first, and
 * records a parry success on any target caught mid-attack. It then deflects at most one projectile
 * flying toward the player. guarding defines the parry window that other code checks during the
 * draw action.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SubclassPerks;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

/** Katana quick-draw: cuts nearby targets in front of the player, counters attackers and intercepts incoming projectiles. */
public final class CloakKatana {
  public static final float DAMAGE = 7.0F, HELLFORGED_DAMAGE = 10.0F; public static final double SPEED = 1.008, REACH = 5.0; public static final int COOLDOWN = 60;
  public static boolean drawAction(SuitActions.Action action) { return action == SuitActions.Action.KATANA_DRAW || action == SuitActions.Action.KATANA_FORGED_DRAW; }
  public static int sheathedUntil(SuitActions.Action action) { return action == SuitActions.Action.KATANA_FORGED_DRAW ? 10 : 6; }
  public static boolean isModel(String model) { return model.equals("cloak_katana") || model.equals("katana"); }
  public static boolean selected(Player p) { return isModel(Cosmetics.selected(p, "axe").model()) && KatanaBond.unlocked(p); }
  /**
   * A forged draw defers to HellforgedKatana. Otherwise the window is the KATANA_DRAW action at
   * progress 5 to 10 inclusive, not held, and closed once a parry has succeeded.
   */
  public static boolean guarding(Player p) {
    if (SuitActions.currentAction(p.m_20148_()) == SuitActions.Action.KATANA_FORGED_DRAW) return HellforgedKatana.guarding(p);
    return p instanceof ServerPlayer s && Bonding.active(p) && p.m_6084_() && !Rooted.locked(p) && selected(p) && !Bonding.data(p).m_128471_("KatanaParrySuccess") && CapeAxe.usable(p, p.m_21205_()) && SuitActions.currentAction(p.m_20148_()) == SuitActions.Action.KATANA_DRAW && !SuitActions.holding(p.m_20148_()) && SuitActions.progress(s) >= 5.0F && SuitActions.progress(s) <= 10.0F;
  }
  public static void draw(ServerPlayer p) {
    if (!selected(p) || !CapeAxe.usable(p, p.m_21205_())) return;
    // Damage is the player's attack attribute × 1.5 (8 becomes 12) before SubclassPerks.cloak
    // adjusts it.
    WeaponMaster.maintain(p); int hits = 0; Vec3 eye = p.m_146892_(), look = p.m_20154_(); float damage = (float) p.m_21133_(Attributes.f_22281_) * 1.5F;
    // Sorting nearest-first means the four-hit cap keeps the closest targets.
    List<LivingEntity> targets = p.m_9236_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(REACH), e -> e != p && e.m_6084_() && e.m_6097_() && !e.m_5833_() && !p.m_7307_(e) && (!(e instanceof Player target) || p.m_7099_(target))); targets.sort(Comparator.comparingDouble(p::m_20280_));
    // A dot product of at least 0.45 limits the cone to about 63° from the look direction. Only
    // hits whose damage is accepted count toward the cap and trigger parry, knockback and effects.
    for (LivingEntity target : targets) { Vec3 to = target.m_20191_().m_82399_().m_82546_(eye); if (to.m_82553_() > REACH || to.m_82541_().m_82526_(look) < 0.45 || !p.m_142582_(target)) continue; boolean counter = target.f_20911_ || target.m_21324_(0.0F) > 0.0F || target instanceof Mob mob && mob.m_5448_() == p && target.m_6117_(); if (ForgeHooks.onPlayerAttackTarget(p, target) && target.m_6469_(p.m_269291_().m_269075_(p), SubclassPerks.cloak(p, damage))) { if (counter) ChainParry.katanaSuccess(p, target); target.m_147240_(0.25, p.m_20185_() - target.m_20185_(), p.m_20189_() - target.m_20189_()); p.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(), 8, 0.18, 0.2, 0.18, 0.04); SpawnNetwork.combat(p, SuitActions.AXE_IMPACT, target.m_19879_(), target.m_20191_().m_82399_(), new Vec3(0, 1, 0)); if (++hits >= 4) break; } }
    // A shot must be within 3 blocks, in front of the player, moving toward the eye (positive
    // velocity dot product) and visible. The loop stops after the first successful intercept.
    for (Projectile shot : p.m_9236_().m_6443_(Projectile.class, p.m_20191_().m_82400_(3.0), e -> e.m_6084_() && e.m_19749_() != p && (e.m_19749_() == null || !p.m_7307_(e.m_19749_())))) { Vec3 to = shot.m_20182_().m_82546_(eye), incoming = eye.m_82546_(shot.m_20182_()); if (to.m_82553_() <= 3.0 && to.m_82541_().m_82526_(look) > 0.45 && shot.m_20184_().m_82526_(incoming) > 0 && p.m_142582_(shot) && ChainParry.intercept(p, shot)) break; }
    AbilitySounds.play(p, 204, 0.7F);
  }
}
