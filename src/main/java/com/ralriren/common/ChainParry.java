/*
 * Runs a timed parry window stored in the player's bond data. request opens the window, and
 * tickPlayer counts the window, visual timer and cooldown down each server tick. When the window
 * runs out without a hit, a miss cooldown starts. While guarding, the high-priority attack
 * listener cancels incoming hits: projectiles are sent back through intercept, and living
 * attackers are countered with damage. Both paths go through success, which closes the window
 * without any cooldown. clear is used when eligibility is lost or the player logs out.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Chain parry: a short guard window that counters melee attackers and reflects projectiles. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class ChainParry {
    public static final int WINDOW = 20;
    public static final int ANIMATION = 30;
    public static final int MISS_COOLDOWN = 100;
    /**
     * Set while this class deals counter damage, so the damage event that counter raises is
     * ignored by the attack listener.
     */
    private static boolean reflecting;

    private ChainParry() {
    }

    public static boolean eligible(Player player) {
        return !Warhead.active(player) && !Interrogated.active(player)
                && !NecroIncinerate.active(player) && !ShadowWalk.active(player) && !Subclasses.changing(player)
                && Bonding.active(player) && player.m_6084_() && !player.m_5833_()
                && !player.m_5803_() && !player.m_20159_() && !Rooted.locked(player) && !BattleMode.changing(player)
                && SkillProgress.has(player, "chain_parry");
    }

    /** True while the parry window is open or the cloak katana is guarding. */
    public static boolean guarding(Player player) {
        // Evaluates as (eligible and window open) or katana guarding, so a guarding cloak katana
        // counts even when the player is otherwise ineligible.
        return eligible(player) && Bonding.data(player).m_128451_("ParryWindow") > 0 || CloakKatana.guarding(player);
    }

    /** Counts a successful katana guard against the attacker. */
    public static void katanaSuccess(ServerPlayer player, LivingEntity attacker) {
        if (CloakKatana.guarding(player)) {
            Bonding.data(player).m_128405_("ParryVisual", 10);
            success(player, attacker);
        }
    }

    public static int missDuration(Player player) {
        int duration = Bonding.data(player).m_128451_("ParryCooldownDuration");
        // A stored duration of zero or less falls back to MISS_COOLDOWN.
        return duration > 0 ? duration : MISS_COOLDOWN;
    }

    public static int cooldown(Player player) {
        return Math.max(0, Bonding.data(player).m_128451_("ParryCooldown"));
    }

    /** Opens the parry window unless the player is busy or the chains are recovering. */
    public static boolean request(ServerPlayer player) {
        if (Fury.active(player) || AbilityCharge.active(player)) return false;
        if (!eligible(player)) return false;
        CompoundTag data = Bonding.data(player);
        if (cooldown(player) > 0) {
            // Cooldown ticks are shown as seconds, e.g. 37 ticks prints "1.9s".
            player.m_5661_(Component.m_237113_("Chains recovering: " + String.format(Locale.ROOT, "%.1f", cooldown(player) / 20f) + "s"), true);
            return false;
        }
        // An already open window isn't restarted.
        if (data.m_128451_("ParryWindow") > 0) return false;
        // The miss cooldown is fixed at request time, so it applies when this window later misses
        // or is cleared.
        data.m_128405_("ParryCooldownDuration", SlashingFlurry.cooldown(player, MISS_COOLDOWN));
        data.m_128405_("ParryWindow", WINDOW);
        data.m_128405_("ParryVisual", ANIMATION);
        data.m_128379_("ParrySuccess", false);
        // Opening the window interrupts the player's other active abilities first.
        Pierce.stop(player); SuitDodge.stop(player); ChainPull.stop(player); TightGrip.release(player); SuitActions.interrupt(player); SuitAbilities.reveal(player); Disguise.stop(player);
        player.m_5810_();
        AbilitySounds.play(player, 8, .66f);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        boolean changed = false;
        int cooldown = cooldown(player);
        // The cooldown ticks down silently; clients get a sync only on the tick it reaches zero.
        if (cooldown > 0) { data.m_128405_("ParryCooldown", cooldown - 1); changed = cooldown == 1; }
        int visual = data.m_128451_("ParryVisual");
        if (visual > 0) data.m_128405_("ParryVisual", visual - 1);
        int window = data.m_128451_("ParryWindow");
        if (window > 0) {
            // Losing eligibility mid-window goes through clear, which turns the open window into a
            // miss cooldown.
            if (!eligible(player)) {
                clear(player);
                changed = true;
            } else {
                data.m_128405_("ParryWindow", window - 1);
                // The window's last tick starts the miss cooldown.
                if (window == 1) { data.m_128405_("ParryCooldown", missDuration(player)); changed = true; }
            }
        }
        // Values are read before decrement. After a request sets the visual to 30 and the window
        // to 20, the twentieth tick reads visual 11 and window 1. This sound therefore marks an
        // unsuccessful window closing, because success caps the visual at 10 so it never reaches
        // 11 again.
        if (visual == 11) {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, .65f, .7f);
            changed = true;
        }
        // Without an active bond, the visual and the IN_THE_ZONE effect are dropped each tick.
        if (!Bonding.active(player)) { data.m_128405_("ParryVisual", 0); player.m_21195_(RalriRen.IN_THE_ZONE.get()); }
        if (changed) SpawnNetwork.broadcastBond(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) tickPlayer(player);
    }

    private static void success(ServerPlayer player, Entity attacker) {
        success(player, attacker, false);
    }

    private static void success(ServerPlayer player, Entity attacker, boolean arrow) {
        boolean hellforged = HellforgedKatana.guarding(player);
        CompoundTag data = Bonding.data(player);
        // A successful parry closes the window and clears any cooldown, so the player can parry
        // again immediately.
        data.m_128405_("ParryWindow", 0);
        data.m_128405_("ParryCooldown", 0);
        data.m_128379_("ParrySuccess", true);
        if (CloakKatana.guarding(player)) { data.m_128405_("ParryVisual", 10); data.m_128379_("KatanaParrySuccess", true); }
        if (hellforged) HellforgedKatana.counterConfirmed(player, attacker, arrow);
        // Caps the visual at 10 so the miss sound at 11 in tickPlayer never follows a success.
        data.m_128405_("ParryVisual", Math.min(10, data.m_128451_("ParryVisual")));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, .65f, .7f);
        // The original attacker may be null for reflected projectiles, and self-hits are excluded,
        // so only another living attacker gets the two 40-tick effects.
        if (attacker instanceof LivingEntity living && living != player) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 0));
        }
        player.m_7292_(new MobEffectInstance(RalriRen.IN_THE_ZONE.get(), 60, 0, false, false, true));
        // Particles spawn 0.85 blocks ahead of the eyes along the look vector, 0.2 lower.
        Vec3 hit = player.m_146892_().m_82549_(player.m_20154_().m_82490_(.85D));
        player.m_284548_().m_8767_(ParticleTypes.f_175830_, hit.f_82479_, hit.f_82480_ - .2D, hit.f_82481_, 12, .22D, .25D, .15D, .10D);
        AbilitySounds.play(player, hellforged ? 90 : 8, .78f); SpawnNetwork.broadcastBond(player);
    }

    public static boolean intercept(ServerPlayer player, Projectile projectile) {
        // Projectiles the player already owns aren't reflected again.
        if (!guarding(player) || !projectile.m_6084_() || projectile.m_19749_() == player) return false;
        boolean hellforged = HellforgedKatana.guarding(player);
        Entity originalOwner = projectile.m_19749_();
        Vec3 velocity = projectile.m_20184_();
        // Aims back at the centre of the shooter's bounding box when the shooter is still alive,
        // otherwise along the player's look.
        Vec3 direction = originalOwner != null && originalOwner.m_6084_() ? originalOwner.m_20191_().m_82399_().m_82546_(projectile.m_20182_()) : player.m_20154_();
        // A near-zero aim falls back to the reversed incoming velocity, then to the look vector.
        if (direction.m_82556_() < 1.0E-4D) direction = velocity.m_82556_() > 1.0E-4D ? velocity.m_82490_(-1D) : player.m_20154_();
        // A plain parry returns the projectile at least 0.6 fast, while a hellforged guard doubles
        // it with a 0.03 floor. An arrow arriving at 0.4 leaves at 0.6 normally and at 0.8 with
        // the hellforged katana.
        double speed = hellforged ? Math.max(.03D, velocity.m_82553_()) * 2.0D : Math.max(.6D, velocity.m_82553_());
        Vec3 reflected = direction.m_82541_().m_82490_(speed);
        if (!CloakKatana.guarding(player)) SpiritRelics.reflected(player, projectile); else projectile.getPersistentData().m_128473_("ralriren:HeatedChainOwner");
        // Ownership passes to the player, so the reflected shot is credited to them.
        projectile.m_5602_(player);
        HellforgedKatana.reflected(player, projectile, hellforged);
        SlashingFlurry.redirect(player, projectile);
        projectile.m_20256_(reflected);
        // Both flags are set so the new velocity is pushed to clients instead of being
        // overwritten.
        projectile.f_19812_ = true;
        projectile.f_19864_ = true;
        if (projectile instanceof AbstractHurtingProjectile fireball) {
            // Fireball-style projectiles keep accelerating, so their acceleration is turned to 0.1
            // along the new direction or they would curve back.
            Vec3 acceleration = reflected.m_82541_().m_82490_(.1D);
            fireball.f_36813_ = acceleration.f_82479_; fireball.f_36814_ = acceleration.f_82480_; fireball.f_36815_ = acceleration.f_82481_;
        }
        // The motion packet also goes straight to the parrying player.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(projectile));
        // Passes the original shooter, not the projectile, as the attacker.
        success(player, originalOwner, true);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        // Runs before other listeners. It ignores zero, negative or non-finite damage and events
        // raised by this class's own counter hit.
        if (reflecting || !(event.getEntity() instanceof ServerPlayer player) || !guarding(player)
                || event.getAmount() <= 0.0F || !Float.isFinite(event.getAmount())) return;
        DamageSource source = event.getSource();
        // Damage carrying any of these three tags can't be parried at all.
        if (source.m_269533_(DamageTypeTags.f_268738_) || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268745_)) return;
        // Projectiles are reflected; any other hit needs a living direct attacker to be countered.
        if (source.m_7640_() instanceof Projectile projectile) {
            // The hit is only cancelled if the reflection succeeded, but the projectile path
            // returns either way.
            if (intercept(player, projectile)) event.setCanceled(true);
            return;
        }
        if (!(source.m_7640_() instanceof LivingEntity attacker) || attacker == player) return;
        boolean hellforged = HellforgedKatana.guarding(player);
        // Both flags are read before success runs, and the counter path later uses them.
        boolean blade = !CloakKatana.guarding(player);
        event.setCanceled(true);
        success(player, attacker);
        // A hellforged guard deals no counter damage here; its counter is handled by
        // HellforgedKatana.counterConfirmed inside success.
        if (hellforged) return;
        // The flag keeps the counter hit from being handled by this listener again.
        reflecting = true;
        try {
            // The counter is scaled from the blocked amount by SlashingFlurry.damage. Without the
            // cloak katana it goes through SpiritRelics.hit; with it, the attacker is hurt
            // directly.
            if (blade) SpiritRelics.hit(player, attacker, player.m_269291_().m_269075_(player), SlashingFlurry.damage(player, event.getAmount()));
            else attacker.m_6469_(player.m_269291_().m_269075_(player), SlashingFlurry.damage(player, event.getAmount()));
        } finally {
            // Resetting in finally keeps the listener working even if the counter hit throws.
            reflecting = false;
        }
    }

    public static void clear(Player player) {
        CompoundTag data = Bonding.data(player);
        // An open window becomes a miss cooldown, but Math.max keeps any longer cooldown already
        // running from being shortened.
        if (data.m_128451_("ParryWindow") > 0) data.m_128405_("ParryCooldown", Math.max(missDuration(player), cooldown(player)));
        data.m_128405_("ParryWindow", 0);
        data.m_128405_("ParryVisual", 0);
        data.m_128379_("ParrySuccess", false);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing on logout means a window open at logout comes back as a cooldown, not an active
        // guard.
        clear(event.getEntity());
    }
}
