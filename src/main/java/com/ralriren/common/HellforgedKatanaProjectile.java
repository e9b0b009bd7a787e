/*
 * Scans live projectiles within the player's box grown by 2.5, skipping the player's own and those
 * whose owner m_7307_ treats as an ally, and gives up after 32 candidates. The first one that
 * passes the range, facing, approach and m_142582_ tests and that ChainParry.intercept accepts
 * ends the scan.
 */
package com.ralriren.common;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class HellforgedKatanaProjectile {
    public static void scan(ServerPlayer player) {
        int checked = 0;
        Vec3 eye = player.m_146892_();
        Vec3 facing = player.m_20154_();
        for (Projectile projectile : player.m_9236_().m_6443_(Projectile.class, player.m_20191_().m_82400_(2.5),
                candidate -> candidate.m_6084_() && candidate.m_19749_() != player
                        && (candidate.m_19749_() == null || !player.m_7307_(candidate.m_19749_())))) {
            if (++checked > 32) {
                return;
            }
            Vec3 toProjectile = projectile.m_20182_().m_82546_(eye);
            // Within 2.5 of the eyes, less than about 69.5 degrees off the look direction (unit
            // dot above 0.35), and with its motion pointing toward the eyes.
            if (toProjectile.m_82553_() <= 2.5 && toProjectile.m_82541_().m_82526_(facing) > 0.35
                    && projectile.m_20184_().m_82526_(eye.m_82546_(projectile.m_20182_())) > 0.0
                    && player.m_142582_(projectile) && ChainParry.intercept(player, projectile)) {
                return;
            }
        }
    }
}
