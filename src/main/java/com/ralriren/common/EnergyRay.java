/*
 * Traces a ray from a point and returns where it stops and the nearest eligible living entity it
 * reaches first, with blocks cutting the ray short and hiding entities behind them.
 */
package com.ralriren.common;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EnergyRay {
    public record Hit(Vec3 from, Vec3 to, LivingEntity victim) {}
    private EnergyRay() {}

    public static Hit trace(Level level, Entity source, Vec3 from, Vec3 direction, double range, double padding, Predicate<LivingEntity> eligible) {
        // A near-zero direction or a non-finite or non-positive range yields a zero-length Hit
        // with no victim.
        Vec3 unit = direction.m_82541_(); if (unit.m_82556_() < 1.0E-4D || !Double.isFinite(range) || range <= 0.0D) return new Hit(from, from, null);
        Vec3 end = from.m_82549_(unit.m_82490_(Math.min(range, 128.0D)));
        BlockHitResult block = level.m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();

        // Squared distance to the closest hit so far.
        LivingEntity nearest = null; double distance = from.m_82557_(end); double grow = Math.max(0.0D, Math.min(padding, 1.0D));
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, new AABB(from, end).m_82400_(grow), eligible)) {
            // A source already inside a box hits at distance 0; otherwise the ray's entry point is
            // used.
            AABB box = candidate.m_20191_(); Vec3 point = box.m_82390_(from) ? from : box.m_82371_(from, end).orElse(null);
            if (point == null || from.m_82557_(point) >= distance) continue;
            // The block check is repeated up to the candidate's own hit point.
            if (level.m_45547_(new ClipContext(from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source)).m_6662_() != HitResult.Type.MISS) continue;
            nearest = candidate; distance = from.m_82557_(point);
        }
        // end moves back to the victim's hit point, so a squared distance of 36 places it 6 along
        // the ray.
        if (nearest != null) end = from.m_82549_(unit.m_82490_(Math.sqrt(distance)));
        return new Hit(from, end, nearest);
    }
}
