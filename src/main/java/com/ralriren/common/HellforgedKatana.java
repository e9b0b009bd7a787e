/*
 * Drives the hellforged katana counter. prepare takes a necroplasm cost, records it and starts the
 * long cooldown. When a counter lands during the KATANA_FORGED_DRAW action, counterConfirmed
 * refunds down to the success cost, swaps in the short cooldown and teleports behind a living,
 * non-projectile attacker. guarding reports the draw's open window. reflected tags deflected
 * projectiles with an owner UUID and a damage scale in their persistent data, and returnedHit
 * multiplies hurt amounts from projectiles still carrying that tag.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SubclassPerks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellforgedKatana {
    public static final int COST = 15;
    public static final int SUCCESS_COST = 5;
    public static final int COOLDOWN = 300;
    public static final int SUCCESS_COOLDOWN = 100;
    public static final int COUNTER_FRAME = 11;
    public static final String COOLDOWN_KEY = "ForgedKatanaCooldown";
    private static final DustParticleOptions SOUL = new DustParticleOptions(
            new Vector3f(0.35F, 1.0F, 0.12F), 1.25F);
    /**
     * Records the cost prepare actually took, so counterConfirmed can refund the difference once.
     */
    private static final String PAID = "ForgedKatanaPaid";
    /**
     * Damage multiplier on a reflected projectile: at least 1, doubled per perfect reflection,
     * capped at 256.
     */
    private static final String RETURN_SCALE = "ForgedKatanaReturnScale";
    /**
     * UUID of the player who last reflected the projectile; returnedHit requires the projectile's
     * m_19749_ to match it or be null.
     */
    private static final String RETURN_OWNER = "ForgedKatanaReturnOwner";

    public static boolean selected(Player player) {
        return CloakKatana.selected(player) && KatanaBond.hellforged(player);
    }

    /**
     * True only at draw progress 5 to 10 inclusive, while the action is not being held, and before
     * KatanaParrySuccess marks a successful parry.
     */
    public static boolean guarding(Player player) {
        return player instanceof ServerPlayer serverPlayer && selected(player) && Bonding.active(player) && player.m_6084_()
                && !Rooted.locked(player) && CapeAxe.usable(player, player.m_21205_())
                && !Bonding.data(player).m_128471_("KatanaParrySuccess")
                && SuitActions.currentAction(player.m_20148_()) == SuitActions.Action.KATANA_FORGED_DRAW
                && !SuitActions.holding(player.m_20148_())
                && SuitActions.progress(serverPlayer) >= 5.0F
                && SuitActions.progress(serverPlayer) <= 10.0F;
    }

    /**
     * Sets the full cooldown up front; counterConfirmed later overwrites it with the shorter
     * success cooldown.
     */
    public static boolean prepare(ServerPlayer player) {
        int cost = BattleMode.attackCost(player, COST);
        if (!selected(player) || SuitModes.necroplasm(player) < cost) {
            return false;
        }
        CompoundTag tag = Bonding.data(player);
        tag.m_128405_("Necroplasm", SuitModes.necroplasm(player) - cost);
        tag.m_128405_(PAID, cost);
        tag.m_128405_(COOLDOWN_KEY, SubclassPerks.recharge(player, COOLDOWN));
        // Resetting the success flag reopens guarding for this draw.
        tag.m_128379_("KatanaParrySuccess", false);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void counterConfirmed(ServerPlayer player, Entity source, boolean projectile) {
        if (!selected(player) || SuitActions.currentAction(player.m_20148_()) != SuitActions.Action.KATANA_FORGED_DRAW) {
            return;
        }
        CompoundTag tag = Bonding.data(player);
        int paid = tag.m_128451_(PAID);
        int refund = BattleMode.attackCost(player, SUCCESS_COST);
        // Refunds paid minus the success cost, capped at SuitModes.maximum. Paid 15 with a success
        // cost of 5 returns 10 and leaves PAID at 5, so a second confirmation in the same draw
        // refunds nothing.
        if (paid > refund) {
            tag.m_128405_("Necroplasm", Math.min(SuitModes.maximum(player), SuitModes.necroplasm(player) + paid - refund));
            tag.m_128405_(PAID, refund);
        }
        // The success cooldown replaces the long one whether or not a refund happened.
        tag.m_128405_(COOLDOWN_KEY, SubclassPerks.recharge(player, SUCCESS_COOLDOWN));
        // Projectiles never trigger the teleport; only a living source does.
        if (!projectile && source instanceof LivingEntity target) {
            teleportBehind(player, target);
        }
        SuitActions.counterKatana(player);
        SpawnNetwork.broadcastBond(player);
    }

    /** A spot is safe when it is loaded, inside the border, free of collisions and fluids, and has ground below. */
    private static boolean safe(ServerPlayer player, Vec3 position) {
        ServerLevel level = player.m_284548_();
        // Shifts the player's current box by position minus the current position, giving the box
        // the player would occupy there.
        AABB destination = player.m_20191_().m_82383_(position.m_82546_(player.m_20182_()));
        if (position.f_82480_ < level.m_141937_() || destination.f_82292_ >= level.m_151558_()
                || !level.m_46805_(BlockPos.m_274446_(position))
                || !level.m_6857_().m_61935_(destination)
                || !level.m_45756_(player, destination)) {
            return false;
        }
        // Every block the box overlaps must be loaded and have a fluid state passing m_76178_.
        for (BlockPos candidate : BlockPos.m_121940_(BlockPos.m_274561_(destination.f_82288_, destination.f_82289_, destination.f_82290_),
                BlockPos.m_274561_(destination.f_82291_, destination.f_82292_, destination.f_82293_))) {
            if (!level.m_46805_(candidate) || !level.m_6425_(candidate).m_76178_()) {
                return false;
            }
        }
        // A short ray from 0.05 above to 0.2 below must hit a block collider, so there must be
        // ground just under the feet.
        return level.m_45547_(new ClipContext(position.m_82520_(0.0, 0.05, 0.0), position.m_82520_(0.0, -0.2, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() != HitResult.Type.MISS;
    }

    public static Vec3 destination(ServerPlayer player, LivingEntity target) {
        // Refuses a target in another level, one failing m_6084_, one farther than 64 by m_20280_,
        // an ally by m_7307_, or a player that m_7099_ rejects.
        if (target.m_9236_() != player.m_9236_() || !target.m_6084_() || player.m_20280_(target) > 64.0
                || player.m_7307_(target) || (target instanceof Player other && !player.m_7099_(other))) {
            return null;
        }
        double targetYaw = Math.toRadians(target.f_20883_);
        // Gap between centres: both half-widths plus 0.65. Two entities 0.6 wide give 0.3 + 0.3 +
        // 0.65 = 1.25.
        double distance = target.m_20205_() * 0.5 + player.m_20205_() * 0.5 + 0.65;
        // For f_20883_ of 0 this is (0,0,-1), the reverse of the (0,0,1) facing built the same way
        // in HellJump.
        Vec3 behind = new Vec3(Math.sin(targetYaw), 0.0, -Math.cos(targetYaw));
        // Straight behind is tried first, then offsets of 0.35 and 0.7 either side, each at the
        // same height, one up and one down. That is up to 15 spots, and the first safe one with a
        // clear line to the target wins.
        for (double yawOffset : new double[]{0.0, 0.35, -0.35, 0.7, -0.7}) {
            for (double vertical : new double[]{0.0, 1.0, -1.0}) {
                Vec3 candidate = target.m_20182_()
                        .m_82549_(behind.m_82524_((float) yawOffset).m_82490_(distance)).m_82520_(0.0, vertical, 0.0);
                if (safe(player, candidate)) {
                    // The ray runs from the target at the lower of its half height and the
                    // player's eye height to half eye height above the spot, so a wall between
                    // them rejects the spot.
                    Vec3 from = target.m_20182_().m_82520_(0.0, Math.min(target.m_20206_() * 0.5, player.m_20192_()), 0.0);
                    Vec3 to = candidate.m_82520_(0.0, player.m_20192_() * 0.5, 0.0);
                    if (player.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    private static void cloud(ServerPlayer player, Vec3 position) {
        player.m_284548_().m_8767_(SOUL, position.f_82479_, position.f_82480_ + player.m_20206_() * 0.55,
                position.f_82481_, 18, 0.3, 0.6, 0.3, 0.02);
        player.m_284548_().m_8767_(ParticleTypes.f_123762_, position.f_82479_, position.f_82480_ + 1.0, position.f_82481_,
                12, 0.3, 0.5, 0.3, 0.035);
    }

    public static boolean teleportBehind(ServerPlayer player, LivingEntity target) {
        Vec3 destination = destination(player, target);
        if (destination == null) {
            return false;
        }
        Vec3 previous = player.m_20182_();
        // Vector from the destination's eye point to the target's box centre. Yaw is atan2(-x, z)
        // in degrees; pitch is the negated angle of the vertical part over the horizontal length,
        // so a target above gives negative pitch.
        Vec3 look = target.m_20191_().m_82399_().m_82546_(destination.m_82520_(0.0, player.m_20192_(), 0.0));
        float yaw = (float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.f_82480_, Math.hypot(look.f_82479_, look.f_82481_)));
        cloud(player, previous);
        player.m_8999_(player.m_284548_(), destination.f_82479_, destination.f_82480_, destination.f_82481_, yaw, pitch);
        // After m_8999_ the position and every yaw field are set to the same values, so body and
        // head face the target; motion is then zeroed and f_19789_ cleared.
        player.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.f_20883_ = yaw;
        player.m_5616_(yaw);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        cloud(player, destination);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.7F, 0.7F);
        return true;
    }

    public static void reflected(ServerPlayer player, Projectile projectile, boolean perfect) {
        CompoundTag tag = projectile.getPersistentData();
        // Anything non-finite or below 1 counts as 1.
        double inherited = tag.m_128459_(RETURN_SCALE);
        if (!Double.isFinite(inherited) || inherited < 1.0) {
            inherited = 1.0;
        }
        boolean speedDamage = projectile instanceof AbstractArrow && !(projectile instanceof ThrownTrident);
        // A perfect reflection doubles the scale up to 256, so eight perfect ones give 1, 2, 4 …
        // 256. An AbstractArrow that is not a ThrownTrident keeps its scale.
        double next = perfect && !speedDamage ? Math.min(256.0, inherited * 2.0) : inherited;
        // A first, imperfect reflection tags nothing; once tagged, any later reflection rewrites
        // the owner and scale.
        if (perfect || tag.m_128403_(RETURN_OWNER)) {
            tag.m_128362_(RETURN_OWNER, player.m_20148_());
            tag.m_128347_(RETURN_SCALE, next);
        }
    }

    /**
     * Lowest priority makes this multiply the amount left after other handlers of this event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void returnedHit(LivingHurtEvent event) {
        if (event.getAmount() <= 0.0F || !Float.isFinite(event.getAmount())
                || !(event.getSource().m_7640_() instanceof Projectile projectile)) {
            return;
        }
        CompoundTag tag = projectile.getPersistentData();
        if (!tag.m_128403_(RETURN_OWNER) || projectile.m_19749_() != null
                && !projectile.m_19749_().m_20148_().equals(tag.m_128342_(RETURN_OWNER))) {
            return;
        }
        double scale = tag.m_128459_(RETURN_SCALE);
        // Scale must be finite and in (1, 256]: 6 damage with scale 4 becomes 24, and the product
        // is capped at Float.MAX_VALUE.
        if (Double.isFinite(scale) && scale > 1.0 && scale <= 256.0) {
            event.setAmount((float) Math.min(Float.MAX_VALUE, event.getAmount() * scale));
        }
    }

    /**
     * Only PAID is removed; the cooldown and KatanaParrySuccess stay as they are.
     */
    public static void clear(Player player) {
        Bonding.data(player).m_128473_(PAID);
    }
}
