/*
 * A stackable item bound to one relic kind that a player holds to use; when the hold completes on
 * the server and every check passes, that kind is recorded as owned, one item is consumed, and a
 * relic scene, a sound and particles follow. eligible gates both the start in m_7203_ and the
 * completion in m_5922_. A player whose state changes during the hold therefore gets nothing at
 * completion, for example if the bond ends or Rooted.locked becomes true. m_5929_ only adds
 * particles while the hold runs.
 */
package com.ralriren.treasure;

import com.ralriren.common.Bonding;
import com.ralriren.common.Rooted;
import com.ralriren.common.ShadowWalk;
import com.ralriren.network.SceneNetwork;
import com.ralriren.skill.Subclasses;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A consumable relic fragment; using it while bonded absorbs the relic and plays its scene. */
public final class SpiritRelicItem extends Item {
    /**
     * Drives the ownership checks, the tooltip key and the ordinal sent to SceneNetwork, so
     * reordering the Kind constants changes the number a client receives.
     */
    public final SpiritRelics.Kind kind;

    public SpiritRelicItem(SpiritRelics.Kind kind) {
        super(new Properties().m_41487_(64).m_41486_().m_41497_(Rarity.RARE));
        this.kind = kind;
    }

    /**
     * All six conditions must hold; the owned check is what stops a second copy of the same kind
     * from being absorbed.
     */
    public static boolean eligible(Player player, SpiritRelics.Kind kind) {
        return Bonding.active(player) && player.m_6084_() && !player.m_5833_()
                && !SpiritRelics.owned(player, kind) && !Rooted.locked(player)
                && !ShadowWalk.active(player) && !Subclasses.changing(player);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // m_5922_ compares m_21252_() against this same 20, so the two values are kept equal.
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The message goes out only when f_46443_ is false. Its key is "relic.ralriren.already"
        // when the kind is owned and "relic.ralriren.bond" for every other refusal, including a
        // lock or a subclass change.
        if (!eligible(player, kind)) {
            if (!level.f_46443_) player.m_5661_(Component.m_237115_(
                    SpiritRelics.owned(player, kind) ? "relic.ralriren.already" : "relic.ralriren.bond"), true);
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int count) {
        // Only server players, and only when count is a multiple of 4 (20, 16, 12 and so on), emit
        // particles, placed 0.55 along the view vector from m_146892_ and 0.35 lower.
        if (!(user instanceof ServerPlayer player) || count % 4 != 0) return;
        Vec3 point = player.m_146892_().m_82549_(player.m_20154_().m_82490_(0.55))
                .m_82520_(0, -0.35, 0);
        player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(0.18f, 1f, 0.3f), 0.65f),
                point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.04, 0.04, 0.01);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Everything is checked again at completion because the player may have changed during the
        // hold. absorb writes the ownership flag, so it must stay last in this short-circuit
        // chain, after every read-only check.
        if (user instanceof ServerPlayer player && player.m_21211_() == stack && player.m_21252_() >= 20
                && stack.m_41720_() == this && eligible(player, kind) && SpiritRelics.absorb(player, kind)) {
            // The stack shrinks only after absorb has returned true, so a refused absorb keeps the
            // item.
            stack.m_41774_(1);
            SceneNetwork.relic(player, kind.ordinal());
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12404_,
                    SoundSource.PLAYERS, 0.8f, 0.7f);
            Vec3 point = player.m_20182_().m_82520_(0, 1.1, 0);
            player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(0.18f, 1f, 0.3f), 0.8f),
                    point.f_82479_, point.f_82480_, point.f_82481_, 24, 0.25, 0.25, 0.25, 0.02);
        }
        // The same stack object is returned, already shrunk in place when the absorb succeeded.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // The key is built from the kind id; for example, FLAMING_HEART gives
        // "item.ralriren.flaming_heart.tooltip".
        tooltip.add(Component.m_237115_("item.ralriren." + kind.id() + ".tooltip"));
    }
}
