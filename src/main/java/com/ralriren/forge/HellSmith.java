/*
 * A villager-based NPC that stays at the forge. It keeps a home position, is pulled back there
 * when it strays, and refuses damage, death, knockback and riding. A main-hand interaction on the
 * server opens the forge session through HellForge. The home position is saved as "ForgeHome" and
 * restored through the same setter, so the restriction set by home(BlockPos) is rebuilt on load.
 */
package com.ralriren.forge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class HellSmith extends Villager {
    /**
     * While home equals this initial value, m_8024_ does nothing, so no pull-back or wandering
     * happens before home is set.
     */
    private BlockPos home = BlockPos.f_121853_;

    public HellSmith(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        m_21530_();
        m_20331_(true);
        m_34375_(m_7141_().m_35567_(VillagerType.f_35821_)
        .m_35565_(VillagerProfession.f_35599_).m_35561_(5));
    }

    public BlockPos home() {
        return home;
    }

    /**
     * Stores the result of m_7949_ and applies m_21446_ with radius 4 from the same position.
     */
    public void home(BlockPos pos) {
        home = pos.m_7949_();
        m_21446_(home, 4);
    }

    /**
     * Only two look goals are registered, at priorities 1 and 2.
     */
    protected void m_8099_() {
        f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 6.0F));
        f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    protected void m_8024_() {
        if (home.equals(BlockPos.f_121853_)) return;
        // Pull the smith back if it strayed or fell below its home
        if (m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5) > 36.0
            || m_20186_() < home.m_123342_() - 1) {
            m_8127_();
            m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
            m_20334_(0.0, 0.0, 0.0);
            m_21573_().m_26573_();
        }
        // Every 100 ticks it picks a cell offset from home by m_188503_(5) - 2 on x and z. It
        // walks there only if that cell and the one above pass m_46859_ and the block below passes
        // m_60783_.
        if (f_19797_ % 100 == 0) {
            BlockPos pos = home.m_7918_(f_19796_.m_188503_(5) - 2, 0, f_19796_.m_188503_(5) - 2);
            if (m_9236_().m_46859_(pos)
                && m_9236_().m_46859_(pos.m_7494_())
                && m_9236_().m_8055_(pos.m_7495_()).m_60783_(m_9236_(), pos.m_7495_(), Direction.UP))
                m_21573_().m_26519_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.55);
        }
        // These two calls run every tick, whether or not the smith was moved.
        m_20095_();
        m_21153_(m_21233_());
    }

    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND)
            HellForge.open(serverPlayer, this);
        // The same result goes to both sides. The session is opened only by the server-side
        // main-hand call.
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_6074_() {
    }

    public void m_6667_(DamageSource source) {
        m_21153_(m_21233_());
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public void m_147240_(double amount, double x, double z) {
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    public boolean m_7998_(Entity vehicle, boolean force) {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128356_("ForgeHome", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading runs through home(BlockPos), so the m_21446_ restriction is re-applied, and
        // m_20331_(true) is set again after super has read its own data.
        home(BlockPos.m_122022_(tag.m_128454_("ForgeHome")));
        m_20331_(true);
    }
}
