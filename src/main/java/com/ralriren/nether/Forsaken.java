/*
 * Zombie variant with its own attribute values and no experience. An empty override discards the
 * parent's death-drop callback. It also pulls its target toward itself: every 100 ticks the
 * server-side tick checks its target and, if that target is within 12 blocks, sets the target's
 * motion and plays an effect.
 */
package com.ralriren.nether;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A heavy zombie of the lower Nether that periodically yanks its target toward itself.
 */
public final class Forsaken extends Zombie {
    public Forsaken(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Grants no experience.
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the zombie base attributes and overrides six values.
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 80.0).m_22268_(Attributes.f_22281_, 8.0).m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.29).m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.35);
    }

    @Override protected boolean m_5884_() { return false; }
    /**
     * The empty body means the parent's handling of this death callback never runs.
     */
    @Override protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) {}

    @Override public void m_8107_() {
        super.m_8107_();
        // Runs only on the server, when the tick counter is a multiple of 100, for a target that
        // passes the sight check and whose squared distance is under 144, which is 12 blocks.
        if (!m_9236_().f_46443_ && f_19797_ % 100 == 0 && m_5448_() != null
                && m_142582_(m_5448_()) && m_20280_(m_5448_()) < 144) {
            LivingEntity target = m_5448_();
            // Horizontal direction from the target toward this mob, scaled to 0.8 with 0.25 added
            // upward; a target 5 blocks east gets motion (-0.8, 0.25, 0).
            Vec3 hoist = m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_()
                    .m_82490_(0.8).m_82520_(0, 0.25, 0);
            target.m_20256_(hoist);
            target.f_19864_ = true;
            if (target instanceof ServerPlayer player)
                player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
            DebtNetwork.effect((ServerLevel) m_9236_(), 2, m_20182_().m_82520_(0, 1.4, 0), target.m_20191_().m_82399_());
        }
    }
}
