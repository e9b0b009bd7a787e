/*
 * Runs a forward leap for a server player. request checks a long list of gates, spends necroplasm,
 * starts the JumpCooldown and JumpPose timers, and sets a launch vector from launch, which
 * simulates the vertical arc with arc. canPrepare is a shorter gate covering only some of
 * request's conditions. Per-player state lives in the CompoundTag from Bonding.data. On each
 * end-phase server player tick, tickPlayer counts both timers down by one and keeps f_19789_ at
 * zero while JumpLanding is set.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hell Jump: a forward leap whose launch is boosted at rank two and can be raised further by charging.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellJump {
    /**
     * tickPlayer decrements these keys once per tick; only positive values are decremented, so a
     * timer stops at zero.
     */
    private static final String[] TICK_TIMERS = {"JumpCooldown", "JumpPose"};
    /**
     * Stored as whatever SubclassPerks.recharge returns for 60, then counted down by tickPlayer.
     */
    public static final int COOLDOWN = 60;
    public static final int COST = 5;

    /**
     * Lighter than request: it prices the jump with BattleMode.attackCost and no charge, and skips
     * gates such as ShadowWalk, Bonding.active, Rooted and BattleMode.changing, so true here does
     * not guarantee request succeeds.
     */
    public static boolean canPrepare(ServerPlayer player) {
        return !Interrogated.active(player) && !NecroIncinerate.active(player) && SkillProgress.value(player, "hell_jump") > 0.0
                && player.m_20096_() && !player.m_20072_() && !player.m_20077_()
                && Bonding.data(player).m_128451_("JumpCooldown") == 0
                && SuitModes.necroplasm(player) >= BattleMode.attackCost(player, COST);
    }

    /**
     * Charge 0 makes launch return the fixed uncharged speeds.
     */
    public static boolean request(ServerPlayer player) {
        return request(player, 0.0F);
    }

    public static boolean request(ServerPlayer player, float charge) {
        // Clamped once so the cost, the stored JumpPower and the launch all use the same value.
        charge = AbilityCharge.clamp(charge);
        CompoundTag data = Bonding.data(player);
        double rank = SkillProgress.value(player, "hell_jump");
        // Rank below 1, any remaining cooldown or an unaffordable charged cost refuses; every
        // failing gate returns before any state is written.
        if (Interrogated.active(player) || NecroIncinerate.active(player) || ShadowWalk.active(player) || rank < 1.0 || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
                || !player.m_20096_() || player.m_20159_() || player.m_5803_() || player.m_20072_()
                || player.m_20077_() || Rooted.locked(player) || BattleMode.changing(player) || data.m_128451_("JumpCooldown") > 0
                || SuitModes.necroplasm(player) < AbilityCharge.cost(player, COST, charge)) {
            return false;
        }
        // Rank 2 or above scales both the horizontal and the vertical launch speed by 1.5.
        double boost = rank >= 2.0 ? 1.5 : 1.0;
        // Horizontal look direction: y is zeroed and the rest normalised.
        Vec3 facing = player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_();
        // Looking nearly straight up or down leaves almost no horizontal part, so the direction is
        // rebuilt from m_146908_ in degrees: 0 gives (0,0,1) and 90 gives (-1,0,0).
        if (facing.m_82556_() < 0.001) {
            facing = new Vec3(-Math.sin(Math.toRadians(player.m_146908_())), 0.0, Math.cos(Math.toRadians(player.m_146908_())));
        }
        NecroAttacks.stop(player);
        TightGrip.release(player);
        ChainPull.stop(player);
        SuitDodge.stop(player);
        SuitActions.interrupt(player);
        SuitAbilities.reveal(player);
        // Subtracts the same charged cost the gate compared against.
        data.m_128405_("Necroplasm", SuitModes.necroplasm(player) - AbilityCharge.cost(player, COST, charge));
        data.m_128405_("JumpCooldown", SubclassPerks.recharge(player, COOLDOWN));
        // JumpLanding cannot clear before these 18 ticks run out, even if the player counts as
        // grounded sooner.
        data.m_128405_("JumpPose", 18);
        data.m_128379_("JumpLanding", true);
        data.m_128350_("JumpPower", charge);
        // launch returns {horizontal speed, vertical speed}.
        double[] launch = launch(boost, charge);
        player.m_20256_(facing.m_82490_(launch[0]).m_82520_(0.0, launch[1], 0.0));
        player.m_6853_(false);
        player.f_19864_ = true;
        // The motion packet goes straight to this player's connection, so the owning client gets
        // the launch vector at once.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        AbilitySounds.play(player, 20, 0.72F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /** Peak height and airtime for the leap, using the vanilla drag/gravity integration. */
    public static double[] arc(double velocity) {
        double height = 0.0;
        double peak = 0.0;
        double current = velocity;
        int ticks = 0;
        // Tick by tick, the current speed is added to height, then 0.08 is subtracted and the
        // result multiplied by 0.98. For 0.72 the heights run 0.72, 1.3472, 1.8835… The loop ends
        // when height is no longer positive or after 200 ticks. A zero velocity stops after one
        // tick with peak 0.
        do {
            height += current;
            peak = Math.max(peak, height);
            current = (current - 0.08) * 0.98;
            ticks++;
        } while (height > 0.0 && ticks < 200);
        return new double[]{peak, ticks};
    }

    /**
     * Finds the launch speed that raises the peak height by the charge factor, and the horizontal speed
     * that scales the base jump distance by the same factor.
     */
    public static double[] launch(double boost, float charge) {
        // This is the uncharged vertical speed. Charged launches search upward
        // from it.
        double baseVelocity = 0.72 * boost;
        // With a charge that clamp leaves at 0.5, target is 1.5, so the search looks for a peak
        // 1.5 times the uncharged one.
        double target = 1.0F + AbilityCharge.clamp(charge);
        // Tests the raw charge, not the clamped one; zero or below returns 0.85×boost horizontal
        // and 0.72×boost vertical.
        if (charge <= 0.0F) {
            return new double[]{0.85 * boost, baseVelocity};
        }
        double desiredHeight = arc(baseVelocity)[0] * target;
        double low = baseVelocity;
        double high = baseVelocity * 2.0;
        // After 24 halvings the bracket is baseVelocity / 2^24 wide. A height above the peak at
        // twice the base speed converges on that upper bound.
        for (int i = 0; i < 24; i++) {
            double middle = (low + high) * 0.5;
            // In this model a faster launch gives a higher peak, so a short peak moves low up and
            // anything else moves high down.
            if (arc(middle)[0] < desiredHeight) {
                low = middle;
            } else {
                high = middle;
            }
        }
        double velocity = (low + high) * 0.5;
        // Horizontal speed multiplied by 0.91 each airborne tick covers (1 - 0.91^n)/0.09 times
        // the start speed over n ticks; for n = 10 that is about 6.78. Scaling by target ×
        // fullTravel / travel makes the leap reach target times the uncharged distance, even
        // though the charged arc stays airborne longer.
        double fullTravel = (1.0 - Math.pow(0.91, arc(baseVelocity)[1])) / 0.09;
        double travel = (1.0 - Math.pow(0.91, arc(velocity)[1])) / 0.09;
        return new double[]{0.85 * boost * target * fullTravel / travel, velocity};
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Acts only in the END phase and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        tickPlayer(player);
    }

    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        for (String timer : TICK_TIMERS) {
            if (data.m_128451_(timer) > 0) {
                data.m_128405_(timer, data.m_128451_(timer) - 1);
            }
        }
        if (data.m_128471_("JumpLanding")) {
            player.f_19789_ = 0.0F;
            // Clearing waits for both m_20096_ and the end of JumpPose, so the first ticks after
            // launch cannot end the landing state early.
            if (player.m_20096_() && data.m_128451_("JumpPose") == 0) {
                data.m_128379_("JumpLanding", false);
            }
        }
    }
}
