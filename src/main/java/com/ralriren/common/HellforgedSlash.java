/*
 * Runs a travelling slash wave for each player, launched by launch or launchKatana and advanced
 * once per server tick until it reaches RANGE, hits a block, enters an unloaded position or its
 * owner becomes invalid. Each tick the wave sweeps one segment of its ray, damages eligible living
 * entities inside a box around that segment and remembers their ids so each is struck at most
 * once. A spawn packet starts each wave, and finish sends the matching stop packet and sparks. The
 * static WAVES map is the only shared state; clear and the logout, dimension and death handlers
 * end a wave early, and server stop empties the map.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SubclassPerks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Listens on the ralriren event bus. Each player has at most one wave in flight, keyed by UUID,
 * and no more than 128 waves exist across the server.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellforgedSlash {
    /**
     * Reuse delay constant; nothing in this class reads it.
     */
    public static final int COOLDOWN = 600;
    /**
     * SPAWN/STOP and VERTICAL_SPAWN/VERTICAL_STOP are the effect ids passed to SpawnNetwork.combat
     * when a horizontal or vertical wave starts and ends.
     */
    public static final int SPAWN = 7;
    public static final int STOP = 8;

    public static final int VERTICAL_SPAWN = 10;
    public static final int VERTICAL_STOP = 11;
    public static final double RANGE = 20.0;
    /**
     * Distance the wave front advances per tick, so a full 20-block run takes 20 / 1.25 = 16
     * ticks.
     */
    public static final double SPEED = 1.25;
    public static final double HALF_WIDTH = 2.4;
    public static final float DAMAGE = 30.0F;

    /**
     * One live wave per owner UUID; launch methods refuse a second while one is present.
     */
    private static final Map<UUID, Wave> WAVES = new HashMap<>();
    private static final DustParticleOptions SPARK =
        new DustParticleOptions(new Vector3f(0.35F, 1.0F, 0.12F), 1.1F);

    /**
     * Per-wave state: a fixed ray from origin along direction, with side and up as the wave's
     * width and height axes; distance is how far along the ray the front has swept.
     */
    private static final class Wave {
        final ServerPlayer owner;
        final ServerLevel level;
        final Vec3 origin;
        final Vec3 direction;
        final Vec3 side;
        final Vec3 up;
        final boolean vertical;
        final float damage;
        /**
         * Entity ids already struck, so overlapping segments on later ticks never damage the same
         * target twice.
         */
        final Set<Integer> hit = new HashSet<>();
        double distance;

        Wave(ServerPlayer player, boolean vertical) {
            this.vertical = vertical;
            // Base damage is 18 for the vertical katana wave and DAMAGE (30) otherwise, then
            // passed through the cloak and energy perk modifiers.
            this.damage = SubclassPerks.energy(player,
                SubclassPerks.cloak(player,
                    vertical ? 18.0F : DAMAGE));
            owner = player;
            level = player.m_284548_();
            origin = player.m_146892_().m_82520_(0.0, -0.25, 0.0);
            direction = player.m_20154_().m_82541_();
            // Horizontal perpendicular; falls back to +X when looking straight up or down
            Vec3 horizontal = new Vec3(direction.f_82481_, 0.0, -direction.f_82479_);
            side = horizontal.m_82556_() < 0.001 ? new Vec3(1.0, 0.0, 0.0)
                : horizontal.m_82541_();
            // Third axis from direction and side, used by the vertical wave to measure a target's
            // offset across the blade.
            up = direction.m_82537_(side).m_82541_();
        }
    }

    private HellforgedSlash() {
    }

    public static void launch(ServerPlayer player) {
        // Refuses when requirements fail, the player already has a wave, or 128 waves exist
        // server-wide; the wave is stored before the spawn packet and sounds.
        if (!CapeAxe.hellforged(player) ||
            !CapeAxe.usable(player, player.m_21205_()) ||
            WAVES.containsKey(player.m_20148_()) || WAVES.size() >= 128) return;
        Wave wave = new Wave(player, false);
        WAVES.put(player.m_20148_(), wave);
        SpawnNetwork.combat(player, SPAWN, 0, wave.origin, wave.direction);
        wave.level.m_5594_(null, player.m_20183_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4F, 0.55F);
        wave.level.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_,
            SoundSource.PLAYERS, 0.75F, 0.75F);
    }

    public static void launchKatana(ServerPlayer player) {
        // Same guards as launch plus the katana checks; the wave is flagged vertical, which
        // narrows its width and deepens its height reach in tick.
        if (!KatanaBond.hellforged(player) || !CloakKatana.selected(player) ||
            !CapeAxe.usable(player, player.m_21205_()) ||
            WAVES.containsKey(player.m_20148_()) || WAVES.size() >= 128) return;
        Wave wave = new Wave(player, true);
        WAVES.put(player.m_20148_(), wave);
        SpawnNetwork.combat(player, VERTICAL_SPAWN, 0, wave.origin, wave.direction);
        AbilitySounds.katanaSwing(player);
    }

    public static boolean travelling(Player player) {
        return WAVES.containsKey(player.m_20148_());
    }

    /**
     * Excludes the owner, allies, the owner's own tamed animals, and any player the owner is not
     * allowed to hurt.
     */
    private static boolean valid(Wave wave, LivingEntity entity) {
        return entity != wave.owner && entity.m_6084_() && entity.m_6097_() &&
            !entity.m_5833_() && !wave.owner.m_7307_(entity) &&
            !(entity instanceof TamableAnimal pet &&
                wave.owner.m_20148_().equals(pet.m_21805_())) &&
            (!(entity instanceof Player other) || wave.owner.m_7099_(other));
    }

    /**
     * Casts against block collision shapes only, ignoring fluids.
     */
    private static HitResult wall(Wave wave, Vec3 a, Vec3 b) {
        return wave.level.m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, wave.owner));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates a copy because damaging a player can fire the death handler, which removes that
        // player's wave from WAVES mid-loop.
        Iterator<Wave> it = new ArrayList<>(WAVES.values()).iterator();
        while (it.hasNext()) {
            Wave wave = it.next();
            ServerPlayer player = wave.owner;
            // Skips a wave already removed or replaced since the copy was taken.
            if (WAVES.get(player.m_20148_()) != wave) continue;
            if (!player.m_6084_() || player.m_213877_() ||
                player.m_284548_() != wave.level || !Bonding.active(player)) {
                finish(wave, wave.origin.m_82549_(wave.direction.m_82490_(wave.distance)));
                WAVES.remove(player.m_20148_(), wave);
                continue;
            }

            // Segment a to b is this tick's sweep; next is capped so the last step stops exactly
            // at RANGE.
            double next = Math.min(RANGE, wave.distance + SPEED);
            Vec3 a = wave.origin.m_82549_(wave.direction.m_82490_(wave.distance));
            Vec3 b = wave.origin.m_82549_(wave.direction.m_82490_(next));
            // An unloaded end point ends the wave at a, the last swept position.
            if (!wave.level.m_46805_(BlockPos.m_274446_(b))) {
                finish(wave, a);
                WAVES.remove(player.m_20148_(), wave);
                continue;
            }
            HitResult collision = wall(wave, a, b);
            boolean blocked = collision.m_6662_() != HitResult.Type.MISS;
            if (blocked) {
                b = collision.m_82450_();
                // Shortens the sweep to the hit point, projected back onto the ray, so targets
                // past the wall are not reached.
                next = b.m_82546_(wave.origin).m_82526_(wave.direction);
            }

            // Broad query box: the segment inflated by HALF_WIDTH sideways and 0.9 (2.2 for
            // vertical) in height, refined by the exact checks below.
            for (LivingEntity target : wave.level.m_6443_(LivingEntity.class,
                    new AABB(a, b).m_82377_(HALF_WIDTH,
                        wave.vertical ? 2.2 : 0.9, HALF_WIDTH),
                    candidate -> valid(wave, candidate))) {
                if (wave.hit.contains(target.m_19879_())) continue;
                Vec3 center = target.m_20191_().m_82399_();
                Vec3 relative = center.m_82546_(wave.origin);
                double along = relative.m_82526_(wave.direction);
                double radius = target.m_20205_() * 0.5;
                // Target's span along the ray must overlap this tick's [distance, next]; e.g.
                // along 10, radius 0.3, distance 8.75, next 10: 10.3 >= 8.75 and 9.7 <= 10, so it
                // passes, then lateral offset must be within 2.4 + radius (0.45 + radius
                // vertical).
                if (along < 0.0 || along > RANGE || along + radius < wave.distance ||
                    along - radius > next ||
                    Math.abs(relative.m_82526_(wave.side)) > (wave.vertical ? 0.45 : HALF_WIDTH) + radius) continue;
                Vec3 onRay = wave.origin.m_82549_(wave.direction.m_82490_(along));
                // Horizontal waves compare world height with the ray; vertical waves measure
                // offset along the up axis, with 1.7 instead of 0.45 extra tolerance.
                double vertical = wave.vertical ? Math.abs(center.m_82546_(onRay).m_82526_(wave.up))
                    : Math.abs(center.f_82480_ - onRay.f_82480_);
                if (vertical > target.m_20206_() * 0.5 + (wave.vertical ? 1.7 : 0.45)) continue;
                // Hit point at the ray's height, clamped inside the target's body
                Vec3 contact = new Vec3(center.f_82479_,
                    Math.max(target.m_20186_() + 0.05,
                        Math.min(onRay.f_82480_, target.m_20186_() + target.m_20206_() - 0.05)),
                    center.f_82481_);
                // Requires clear sight both from the launch origin and from the segment start, so
                // walls between ray and target block the hit.
                if (wall(wave, wave.origin, contact).m_6662_() == HitResult.Type.MISS &&
                    wall(wave, a, contact).m_6662_() == HitResult.Type.MISS) {
                    // Recorded before damage, so a target whose damage is rejected is not retried
                    // on later ticks.
                    wave.hit.add(target.m_19879_());
                    if (target.m_6469_(player.m_269291_().m_269104_(player, player), wave.damage)) {
                        target.m_147240_(0.65, -wave.direction.f_82479_, -wave.direction.f_82481_);
                        if (target instanceof ServerPlayer serverPlayer) {
                            // Sends the new motion straight to the struck player so its client
                            // shows the knockback.
                            serverPlayer.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(serverPlayer));
                        }
                        wave.level.m_8767_(SPARK, contact.f_82479_, contact.f_82480_, contact.f_82481_,
                            10, 0.2, 0.3, 0.2, 0.02);
                    }
                }
            }
            wave.distance = next;
            if (blocked || next >= RANGE) {
                // Ends at b, which is the wall hit point when blocked.
                finish(wave, b);
                WAVES.remove(player.m_20148_(), wave);
            }
        }
    }

    /**
     * Shared end step: sends the stop effect at the given point and spawns a larger spark burst
     * there.
     */
    private static void finish(Wave wave, Vec3 at) {
        SpawnNetwork.combat(wave.owner, wave.vertical ? VERTICAL_STOP : STOP, 0,
            at, wave.direction);
        wave.level.m_8767_(SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 18, 0.6, 0.35, 0.6, 0.02);
    }

    public static void clear(ServerPlayer player) {
        // Removes first so a repeated call for the same player does nothing.
        Wave wave = WAVES.remove(player.m_20148_());
        if (wave != null) finish(wave, wave.origin.m_82549_(wave.direction.m_82490_(wave.distance)));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) clear(player);
    }
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Drops all waves without stop packets, since the server has stopped.
        WAVES.clear();
    }
}
