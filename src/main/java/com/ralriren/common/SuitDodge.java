/*
 * Runs a short directional dash for bonded players and keeps its state in the bond data tag.
 * `request` checks the blocking conditions and turns the facing yaw plus a direction code into a
 * horizontal unit vector. It stores direction, ticks, cooldown and vector, interrupts other
 * actions and applies the first push. The end-of-tick handler counts cooldown and dodge ticks
 * down, pushes along the stored vector from the `SPEED` table, then halts horizontal motion.
 * `evade` cancels incoming attacks while `evasive` holds.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitDodge {
    /**
     * Direction codes accepted by `request`; any value outside 0..3 is rejected before anything is
     * written.
     */
    public static final int FORWARD = 0;
    public static final int BACK = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    /**
     * A dodge lasts 12 ticks: the first 8 push the player, elapsed tick 8 stops horizontal motion,
     * and the last 3 only count down.
     */
    public static final int DURATION = 12;
    public static final int MOVE_TICKS = 8;
    public static final int COOLDOWN = 40;

    // Horizontal speed per elapsed tick of the dodge movement phase
    private static final float[] SPEED = {0.76F, 0.92F, 0.92F, 0.84F, 0.7F, 0.54F, 0.36F, 0.18F};

    private SuitDodge() {}

    public static int remaining(Player player) {
        return Math.max(0, Bonding.data(player).m_128451_("DodgeTicks"));
    }

    public static int cooldown(Player player) {
        return Math.max(0, Bonding.data(player).m_128451_("DodgeCooldown"));
    }

    public static boolean active(Player player) {
        return Bonding.active(player) && remaining(player) > 0;
    }

    // Attacks are evaded only during the first ticks of a dodge
    public static boolean evasive(Player player) {
        // `remaining` starts at 12 and each tick handler call lowers it by one, so evasion covers
        // the request tick and the next six tick calls (values 12 down to 7).
        return active(player) && remaining(player) > 6 && player.m_6084_();
    }

    /**
     * Returns true only when a dodge actually starts; with battle mode and the hellbreaker skill,
     * the result comes from `Hellbreaker.request` instead.
     */
    public static boolean request(ServerPlayer player, int direction) {
        if (direction < FORWARD || direction > RIGHT) return false;
        if (BattleMode.active(player) && SkillProgress.has(player, "hellbreaker")) return Hellbreaker.request(player);
        if (Warhead.active(player) || Interrogated.active(player) || NecroIncinerate.active(player)
                || Rooted.locked(player) || ShadowWalk.active(player)
                || Subclasses.changing(player) || Fury.active(player) || AbilityCharge.active(player)
                || Cocoon.active(player) || BattleMode.changing(player)
                || CapeShield.active(player) || direction < FORWARD
                || direction > RIGHT || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
                || player.m_213877_() || player.m_5803_() || player.m_20159_()
                || player.m_20072_() || player.m_20077_() || player.m_150110_().f_35935_ || cooldown(player) > 0)
            return false;
        // Converts yaw degrees to radians. Yaw 0 gives forward (0,0,1) and left (1,0,0); yaw 90
        // gives forward (-1,0,0) and left (0,0,1).
        float yaw = player.m_146908_() * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        Vec3 left = new Vec3(Mth.m_14089_(yaw), 0.0D, Mth.m_14031_(yaw));
        // `default` stands for `RIGHT` only because the range was already checked above.
        Vec3 vector = switch (direction) {
            case FORWARD -> forward;
            case BACK -> forward.m_82490_(-1.0D);
            case LEFT -> left;
            default -> left.m_82490_(-1.0D);
        };
        // The vector is stored so the dash keeps its starting heading even if the player turns
        // mid-dodge.
        CompoundTag tag = Bonding.data(player);
        tag.m_128405_("DodgeDirection", direction);
        tag.m_128405_("DodgeTicks", DURATION);
        tag.m_128405_("DodgeCooldown", COOLDOWN);
        tag.m_128347_("DodgeX", vector.f_82479_);
        tag.m_128347_("DodgeZ", vector.f_82481_);
        TightGrip.release(player);
        ChainPull.stop(player);
        SuitAbilities.reveal(player);
        SuitActions.interrupt(player);
        // The first push uses `SPEED[0]`; the first tick after the request reads elapsed 0 again
        // and repeats it.
        impulse(player, 0);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 0.45F, 0.7F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Cooldown only ticks on the server at END phase for bonded, living, non-spectating
        // players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()) return;
        CompoundTag tag = Bonding.data(player);
        int cooldown = cooldown(player);
        // Cooldown counts down before the dodge check, so it runs down with no dodge active.
        if (cooldown > 0) tag.m_128405_("DodgeCooldown", cooldown - 1);
        int remaining = remaining(player);
        if (remaining <= 0) return;
        // Any of these states ends the dodge at once; only the `Rooted` lock also zeroes velocity
        // and resends it to the client.
        if (Rooted.locked(player) || player.m_20159_() || player.m_5803_()
                || player.m_20072_() || player.m_20077_() || player.m_150110_().f_35935_) {
            tag.m_128405_("DodgeTicks", 0);
            if (Rooted.locked(player)) {
                player.m_20256_(Vec3.f_82478_);
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            }
            SpawnNetwork.broadcastBond(player);
            return;
        }
        // Example: remaining 12 gives elapsed 0 (`SPEED[0]`), remaining 5 gives elapsed 7
        // (`SPEED[7]`), and remaining 4 gives elapsed 8, which keeps only vertical motion.
        int elapsed = DURATION - remaining;
        if (elapsed < MOVE_TICKS) {
            impulse(player, elapsed);
        } else if (elapsed == MOVE_TICKS) {
            player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }
        tag.m_128405_("DodgeTicks", remaining - 1);
    }

    private static void impulse(ServerPlayer player, int elapsed) {
        CompoundTag tag = Bonding.data(player);
        // `elapsed` must stay within 0..7 to index `SPEED`; with `FlashStep` active, elapsed 1
        // gives 0.92 × 2 = 1.84.
        float speed = SPEED[elapsed] * (FlashStep.active(player) ? 2 : 1);
        player.m_20334_(tag.m_128459_("DodgeX") * speed,
                player.m_20184_().f_82480_,
                tag.m_128459_("DodgeZ") * speed);
        player.f_19864_ = true;
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void evade(LivingAttackEvent event) {
        // Runs at highest priority so the cancel happens before lower-priority listeners. It
        // cancels only when the source has neither of the first two tags and either has the third
        // tag or its causing entity is a `LivingEntity`.
        if (!(event.getEntity() instanceof ServerPlayer player) || !evasive(player)) return;
        DamageSource source = event.getSource();
        if (!source.m_269533_(DamageTypeTags.f_268738_)
                && !source.m_269533_(DamageTypeTags.f_268415_)
                && (source.m_269533_(DamageTypeTags.f_268524_) || source.m_7639_() instanceof LivingEntity)) {
            event.setCanceled(true);
        }
    }

    /**
     * Clears only the remaining ticks; cooldown and the stored vector stay, and nothing is
     * broadcast.
     */
    public static void stop(Player player) {
        Bonding.data(player).m_128405_("DodgeTicks", 0);
    }
}
