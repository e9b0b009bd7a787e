/*
 * Runs a delayed server-side blink for the ninja subclass. request checks the cast, charges
 * necroplasm, resolves a landing point from the player's aim, and stores the origin, aim, target
 * and paid cost in the player's bond data before broadcasting it. The end-phase tick handler calls
 * tickPlayer, which counts down the cooldown, visual and transit timers. On the last transit tick,
 * finish re-casts the stored ray and teleports only if the same block face or the same corridor
 * end is still found and the target still passes safe; otherwise it refunds the cost and resets
 * the cooldown. clear runs on dimension change, on logout, and whenever a transit tick finds the
 * cast invalid or the dimension key changed.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Server-owned necromantic blink with a deliberate, disruptable transit. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class ShadowStep {
    /**
     * Besides identifying the ability, validCast requires this ID to be in the player's ability
     * loadout.
     */
    public static final String ID = "ralriren:shadow_step";
    /**
     * Transit length in ticks: request writes 4, the next three ticks lower it to 3, 2 and 1, and
     * the fourth tick sees 1 and calls finish.
     */
    public static final int TRANSIT = 4;
    /**
     * Counts down independently of transit and lives in the broadcast bond data; only a refund or
     * clear zeroes it early.
     */
    public static final int VISUAL = 9;
    /**
     * Green dust of colour (0.18, 0.64, 0.26) at scale 1.15, used as the smallest layer of cloud.
     */
    private static final DustParticleOptions NECRO_MIST =
        new DustParticleOptions(new Vector3f(0.18F, 0.64F, 0.26F), 1.15F);

    private ShadowStep() {}

    /**
     * Rounds the skill value to the nearest int, so 12.4 gives 12; any value of zero or below
     * yields the fallback instead.
     */
    private static int stat(ServerPlayer player, String key, int fallback) {
        double value = SkillProgress.value(player, key);
        return value > 0.0D ? (int) Math.round(value) : fallback;
    }

    /**
     * Builds the standing body box with its feet at the candidate, centred on its X and Z. Taking
     * the larger of standing and current size means a crouching player is still tested at full
     * standing size; a width of 0.6 gives a half-width of 0.3.
     */
    private static boolean safe(ServerPlayer player, Vec3 candidate) {
        ServerLevel level = player.m_284548_();
        EntityDimensions dimensions = player.m_6972_(Pose.STANDING);
        double width = Math.max(dimensions.f_20377_, player.m_20205_()) * 0.5D;
        double height = Math.max(dimensions.f_20378_, player.m_20206_());
        AABB body = new AABB(candidate.f_82479_ - width, candidate.f_82480_, candidate.f_82481_ - width,
            candidate.f_82479_ + width, candidate.f_82480_ + height, candidate.f_82481_ + width);
        // Rejects the box when it pokes below or above the level's vertical limits or fails the
        // level's boundary test.
        if (body.f_82289_ < level.m_141937_() || body.f_82292_ > level.m_151558_()
                || !level.m_6857_().m_61935_(body)) return false;
        // Floor of the minimum to ceiling of the maximum, exclusive, covers every block cell the
        // box overlaps: X from 10.2 to 10.8 tests only column 10.
        for (int x = (int) Math.floor(body.f_82288_); x < (int) Math.ceil(body.f_82291_); x++)
            for (int y = (int) Math.floor(body.f_82289_); y < (int) Math.ceil(body.f_82292_); y++)
                for (int z = (int) Math.floor(body.f_82290_); z < (int) Math.ceil(body.f_82293_); z++) {
                    BlockPos block = new BlockPos(x, y, z);
                    // One failing cell rejects the whole candidate at once.
                    if (!level.m_46805_(block) || !level.m_6425_(block).m_76178_()) return false;
                }
        // The final level-wide check on the box, made with this player, decides the result.
        return level.m_45756_(player, body);
    }

    /**
     * Returns null when the eye or ray end fails the boundary test or a crossed chunk column is
     * not loaded, so an unloaded area never yields a target. The ray is padded by 0.00001 so that
     * a face lying exactly at range is still hit.
     */
    private static BlockHitResult aimedBlock(ServerPlayer player, Vec3 eye, Vec3 direction, double range) {
        Vec3 unit = direction.m_82541_();
        Vec3 clip = eye.m_82549_(unit.m_82490_(range + 0.00001D));
        if (!player.m_284548_().m_6857_().m_61937_(BlockPos.m_274446_(eye))
                || !player.m_284548_().m_6857_().m_61937_(BlockPos.m_274446_(clip))) return null;
        // Every chunk column the ray crosses must be loaded.
        for (int x = (int) Math.floor(Math.min(eye.f_82479_, clip.f_82479_)) >> 4;
                x <= (int) Math.floor(Math.max(eye.f_82479_, clip.f_82479_)) >> 4; x++)
            for (int z = (int) Math.floor(Math.min(eye.f_82481_, clip.f_82481_)) >> 4;
                    z <= (int) Math.floor(Math.max(eye.f_82481_, clip.f_82481_)) >> 4; z++)
                if (!player.m_284548_().m_46805_(new BlockPos(x << 4, (int) eye.f_82480_, z << 4))) return null;
        // Clips against block outline shapes and ignores fluids.
        BlockHitResult hit = player.m_284548_().m_45547_(new ClipContext(eye, clip,
            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A hit found only because of the padding is pulled back to exactly range, keeping its
        // face. Comparing squared distances avoids a square root.
        if (hit.m_6662_() == HitResult.Type.BLOCK
                && eye.m_82557_(hit.m_82450_()) > (range + 1.0E-7D) * (range + 1.0E-7D))
            return BlockHitResult.m_82426_(eye.m_82549_(unit.m_82490_(range)), hit.m_82434_(),
                BlockPos.m_274446_(eye.m_82549_(unit.m_82490_(range))));
        return hit;
    }

    /**
     * Places the body against the hit face. On UP the feet sit 0.015 above the point. On DOWN the
     * whole body hangs below it with a 0.035 gap. On a side face the body is pushed out by half
     * its width plus 0.035 and lowered by the m_20192_ value.
     */
    private static Vec3 landing(ServerPlayer player, BlockHitResult hit) {
        EntityDimensions dimensions = player.m_6972_(Pose.STANDING);
        // A width of 0.6 gives 0.3 + 0.035 = 0.335, enough to keep the box clear of the face.
        double width = Math.max(dimensions.f_20377_, player.m_20205_()) * 0.5D + 0.035D;
        double height = Math.max(dimensions.f_20378_, player.m_20206_());
        Vec3 point = hit.m_82450_();
        Direction face = hit.m_82434_();
        Vec3 preferred = switch (face) {
            case UP -> point.m_82520_(0.0D, 0.015D, 0.0D);
            case DOWN -> point.m_82520_(0.0D, -height - 0.035D, 0.0D);
            default -> point.m_82520_(face.m_122429_() * width, -player.m_20192_(), face.m_122431_() * width);
        };
        if (safe(player, preferred)) return preferred;
        // For side faces only, retries standing on top of the hit block's shape at the hit's X and
        // Z. The retry is skipped when the top value isn't finite.
        if (face.m_122434_().m_122479_()) {
            double local = player.m_284548_().m_8055_(hit.m_82425_())
                .m_60808_(player.m_284548_(), hit.m_82425_()).m_83297_(Direction.Axis.Y);
            if (Double.isFinite(local)) {
                // Worked example: block Y 64 with a shape top of 1.0 puts the feet at 65.015.
                Vec3 above = new Vec3(point.f_82479_, hit.m_82425_().m_123342_() + local + 0.015D, point.f_82481_);
                if (safe(player, above)) return above;
            }
        }
        // Null means no landing was found, and request then fails without charging anything.
        return null;
    }

    /** Body destination for the aimed block or open corridor, capped at 15 blocks; null when none is safe. */
    public static Vec3 aimedDestination(ServerPlayer player, double range) {
        // Resolves the target the same way request does, from the current eye and look, but
        // charges and stores nothing. The range is capped at 15 here, while request also raises it
        // to at least 1.
        BlockHitResult hit = aimedBlock(player, player.m_146892_(), player.m_20154_(),
            Math.min(15.0D, range));
        if (hit == null) return null;
        // A block hit lands against that face; otherwise the corridor walk starts from the
        // m_20182_ position rather than the eye.
        if (hit.m_6662_() == HitResult.Type.BLOCK) return landing(player, hit);
        return destination(player, player.m_20182_(), player.m_20154_(),
            Math.min(15.0D, range));
    }

    /**
     * Every condition must hold. The check runs at request and on every transit tick, so losing
     * any of them mid-transit cancels through clear, which leaves the paid necroplasm spent.
     */
    private static boolean validCast(ServerPlayer player) {
        return Bonding.active(player) && player.m_6084_() && !player.m_5833_()
            && !player.m_5803_() && !player.m_20159_() && !Rooted.locked(player)
            && !BattleMode.changing(player) && !Interrogated.active(player)
            && !ShadowWalk.active(player) && Subclasses.active(player, "ralriren:ninja_subclass")
            && SkillProgress.has(player, "shadow_step")
            && AbilityLoadouts.contains(player, ID);
    }

    /** Furthest free sample along the ray, stopping at the first blocked one; null if none lies past one block. */
    public static Vec3 destination(ServerPlayer player, Vec3 start, Vec3 facing, double range) {
        // A facing with squared length under 0.01 has no usable direction.
        if (facing.m_82556_() < 0.01D) return null;
        Vec3 direction = facing.m_82541_();
        Vec3 last = null;
        // Samples every 0.5 blocks up to range, with a 0.0001 tolerance for accumulated error, so
        // range 15 gives 30 samples. The first unsafe sample ends the walk, so a wall hides free
        // space behind it. If the samples at 0.5 and 1.0 are safe and 1.5 is blocked, the 1.0
        // point is returned; the 0.5 sample is tested but never kept.
        for (double distance = 0.5D; distance <= range + 0.0001D; distance += 0.5D) {
            Vec3 candidate = start.m_82549_(direction.m_82490_(distance));
            if (!safe(player, candidate)) break;
            if (distance >= 1.0D) last = candidate;
        }
        return last;
    }

    /**
     * Returns false with no state change when the cast is invalid, cooling down, already in
     * transit, short of necroplasm, or lacks a target.
     */
    public static boolean request(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        if (!validCast(player) || data.m_128451_("ShadowStepCooldown") > 0
                || data.m_128451_("ShadowStepTransit") > 0) return false;
        // Base cost defaults to 10 and is adjusted by BattleMode before comparing with stored
        // necroplasm.
        int cost = BattleMode.attackCost(player, stat(player, "shadow_step_cost", 10));
        if (SuitModes.necroplasm(player) < cost) return false;
        // The range stat defaults to 15 and is clamped to between 1 and 15.
        double range = Math.min(15, Math.max(1,
            stat(player, "shadow_step_range", 15)));
        Vec3 origin = player.m_20182_();
        Vec3 eye = player.m_146892_();
        Vec3 facing = player.m_20154_();
        BlockHitResult aimed = aimedBlock(player, eye, facing, range);
        if (aimed == null) return false;
        Vec3 target = aimed.m_6662_() == HitResult.Type.BLOCK
            ? landing(player, aimed) : destination(player, origin, facing, range);
        if (target == null) return false;
        // The charge is taken now, and the amount is kept so finish can refund exactly what was
        // paid.
        data.m_128405_("Necroplasm", SuitModes.necroplasm(player) - cost);
        data.m_128405_("ShadowStepPaid", cost);
        data.m_128347_("ShadowStepTargetX", target.f_82479_);
        data.m_128347_("ShadowStepTargetY", target.f_82480_);
        data.m_128347_("ShadowStepTargetZ", target.f_82481_);
        // Only eye Y is stored; finish rebuilds the eye from the origin's X and Z plus this Y.
        data.m_128347_("ShadowStepEyeY", eye.f_82480_);
        // The block position, packed as a long, and the face ordinal let finish recognise the same
        // hit.
        data.m_128379_("ShadowStepBlockTarget", aimed.m_6662_() == HitResult.Type.BLOCK);
        data.m_128356_("ShadowStepBlock", aimed.m_82425_().m_121878_());
        data.m_128405_("ShadowStepFace", aimed.m_82434_().ordinal());
        // Cooldown is at least 1 and defaults to 120. It starts counting now, so it runs down
        // during transit; its full length is stored beside the counter.
        int cooldown = Math.max(1, stat(player, "shadow_step_cooldown", 120));
        data.m_128405_("ShadowStepCooldown", cooldown);
        data.m_128405_("ShadowStepCooldownDuration", cooldown);
        data.m_128405_("ShadowStepTransit", TRANSIT);
        data.m_128405_("ShadowStepVisual", VISUAL);
        data.m_128347_("ShadowStepOriginX", origin.f_82479_);
        data.m_128347_("ShadowStepOriginY", origin.f_82480_);
        data.m_128347_("ShadowStepOriginZ", origin.f_82481_);
        data.m_128347_("ShadowStepDirectionX", facing.f_82479_);
        data.m_128347_("ShadowStepDirectionY", facing.f_82480_);
        data.m_128347_("ShadowStepDirectionZ", facing.f_82481_);
        data.m_128347_("ShadowStepRange", range);
        // tickPlayer compares this key every transit tick and cancels on any mismatch.
        data.m_128359_("ShadowStepDimension", player.m_9236_().m_46472_().m_135782_().toString());
        cloud(player, origin);
        AbilitySounds.play(player, 21, 0.55F);
        // Sends the updated bond data so clients see the transit state.
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /** Necroplasm mist: two particle puffs plus green dust around the body. */
    public static void cloud(ServerPlayer player, Vec3 center) {
        ServerLevel level = player.m_284548_();
        // Centres the puffs at 0.51 of the player's height above the given feet point.
        double y = center.f_82480_ + player.m_20206_() * 0.51D;
        // Three layers of 28, 14 and 5 particles, with the dust layer spread the tightest.
        level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, y, center.f_82481_, 28, 0.44D, 0.78D, 0.44D, 0.035D);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, y, center.f_82481_, 14, 0.53D, 0.70D, 0.53D, 0.025D);
        level.m_8767_(NECRO_MIST, center.f_82479_, y, center.f_82481_, 5, 0.37D, 0.63D, 0.37D, 0.015D);
    }

    private static void finish(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        Vec3 origin = new Vec3(data.m_128459_("ShadowStepOriginX"),
            data.m_128459_("ShadowStepOriginY"), data.m_128459_("ShadowStepOriginZ"));
        Vec3 direction = new Vec3(data.m_128459_("ShadowStepDirectionX"),
            data.m_128459_("ShadowStepDirectionY"), data.m_128459_("ShadowStepDirectionZ"));
        Vec3 target = new Vec3(data.m_128459_("ShadowStepTargetX"),
            data.m_128459_("ShadowStepTargetY"), data.m_128459_("ShadowStepTargetZ"));
        // Re-casts from the stored origin and direction rather than the current view. Turning away
        // during transit doesn't matter, but a world change along the ray does.
        BlockHitResult current = aimedBlock(player, new Vec3(origin.f_82479_,
            data.m_128459_("ShadowStepEyeY"), origin.f_82481_), direction,
            data.m_128459_("ShadowStepRange"));
        // A block target needs the same block and face again; an open target needs the ray to
        // still hit no block.
        boolean stable = current != null && (data.m_128471_("ShadowStepBlockTarget")
            ? current.m_6662_() == HitResult.Type.BLOCK
            && current.m_82425_().m_121878_() == data.m_128454_("ShadowStepBlock")
            && current.m_82434_().ordinal() == data.m_128451_("ShadowStepFace")
            : current.m_6662_() != HitResult.Type.BLOCK);
        // An open target also re-walks the corridor and needs the same end point, within a squared
        // distance of 1e-6.
        if (stable && !data.m_128471_("ShadowStepBlockTarget")) {
            Vec3 corridor = destination(player, origin, direction, data.m_128459_("ShadowStepRange"));
            stable = corridor != null && corridor.m_82557_(target) < 1.0E-6D;
        }
        // Even a stable target must still fit the body.
        if (!stable || !safe(player, target)) target = null;
        // Zeroed before either branch so tickPlayer never calls finish twice.
        data.m_128405_("ShadowStepTransit", 0);
        if (target == null) {
            // The refund is capped at the maximum: with a maximum of 100, a current 95 and 10
            // paid, the result is 100. Resetting the cooldown lets the player cast again at once.
            data.m_128405_("Necroplasm", Math.min(SuitModes.maximum(player),
                SuitModes.necroplasm(player) + data.m_128451_("ShadowStepPaid")));
            data.m_128473_("ShadowStepPaid");
            data.m_128405_("ShadowStepCooldown", 0);
            data.m_128405_("ShadowStepVisual", 0);
            SpawnNetwork.broadcastBond(player);
            return;
        }
        data.m_128473_("ShadowStepPaid");
        // Moves the player to the target, keeping yaw and pitch, then sends its motion to its own
        // client when a connection exists.
        player.m_8999_(player.m_284548_(), target.f_82479_, target.f_82480_, target.f_82481_,
            player.m_146908_(), player.m_146909_());
        player.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        if (player.f_8906_ != null)
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        player.f_19789_ = 0.0F;
        cloud(player, target);
        AbilitySounds.play(player, 21, 0.72F);
        SpawnNetwork.broadcastBond(player);
    }

    /**
     * Cooldown and visual tick down every call, whether or not a transit is running.
     */
    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        int cooldown = data.m_128451_("ShadowStepCooldown");
        if (cooldown > 0) data.m_128405_("ShadowStepCooldown", cooldown - 1);
        int visual = data.m_128451_("ShadowStepVisual");
        if (visual > 0) data.m_128405_("ShadowStepVisual", visual - 1);
        int transit = data.m_128451_("ShadowStepTransit");
        if (transit <= 0) return;
        // An invalid cast or a changed dimension cancels the transit without refunding.
        if (!validCast(player) || !data.m_128461_("ShadowStepDimension").equals(
                player.m_9236_().m_46472_().m_135782_().toString())) {
            clear(player);
            SpawnNetwork.broadcastBond(player);
            return;
        }
        // Finishes on the tick the counter reads 1, before it would reach zero.
        if (transit == 1) finish(player);
        else data.m_128405_("ShadowStepTransit", transit - 1);
    }

    /**
     * Leaves the cooldown and necroplasm untouched. The stored target and origin fields stay in
     * place, but are unused until the next request overwrites them.
     */
    public static void clear(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        data.m_128405_("ShadowStepTransit", 0);
        data.m_128405_("ShadowStepVisual", 0);
        data.m_128473_("ShadowStepDimension");
        data.m_128473_("ShadowStepPaid");
        data.m_128473_("ShadowStepBlockTarget");
    }

    /**
     * Runs once per tick, at the END phase, for server players only.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) tickPlayer(player);
    }

    /**
     * Drops any transit on a dimension change, without a refund.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    /**
     * Drops transit state at logout so a later session doesn't resume it.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }
}
