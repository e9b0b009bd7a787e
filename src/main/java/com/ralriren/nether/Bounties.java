/*
 * Runs timed kill bounties for players whose soul debt is running. Each end-of-tick on the server,
 * tickPlayer counts down the "BountyNext" delay, and when it reaches zero, assign picks one of the
 * eight nearest eligible humanoids in the level's BountyIndex within RADIUS blocks. The target is
 * stored in a "Bounty" compound inside the player's SoulDebt data and synced to the client. While
 * active, "Left" counts down to a timeout, and the bounty also closes if the target's level or
 * index entry is gone. killed settles every online player's matching bounty, and complete pays the
 * credited killer by resetting the debt and adding bonus time, XP and drops.
 */
package com.ralriren.nether;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.progression.CoreProgress;
import com.ralriren.treasure.HellCoreDrops;
import com.ralriren.treasure.KatanaPieceLoot;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Timed bounties that ask a player with a running soul debt to kill a nearby humanoid. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class Bounties {
    /**
     * BONUS_TICKS is 6000 ticks, which is five minutes at 20 ticks per second. RADIUS is a
     * horizontal distance in blocks.
     */
    public static final int REWARD_XP = 112, BONUS_TICKS = 6000, RADIUS = 1000, REVEAL = 35;

    /**
     * The bounty compound is nested under the soul debt data. Callers write into it only while a
     * bounty is active, so the compound exists then.
     */
    public static CompoundTag data(Player p) { return SoulDebt.data(p).m_128469_("Bounty"); }
    /**
     * A bounty counts as active only when a Target UUID is stored and Left ticks remain above
     * zero. A stored target with Left at 0 is treated as finished.
     */
    public static boolean active(Player p) { CompoundTag b = data(p); return b.m_128403_("Target") && b.m_128451_("Left") > 0; }
    /**
     * A new bounty needs a living, non-spectator player with a started debt that has time
     * remaining. There must also be no running Trial or Claim and no current bounty.
     */
    public static boolean canAssign(ServerPlayer p) {
        return p.m_6084_() && !p.m_5833_() && SoulDebt.started(p) && SoulDebt.data(p).m_128451_("Remaining") > 0
                && SoulDebt.data(p).m_128451_("Trial") == 0 && SoulDebt.data(p).m_128451_("Claim") == 0 && !active(p);
    }
    /**
     * Picks a whole number of seconds in [low, high], then converts it to ticks. The bound passed
     * is high-low+1 because the upper end of the random bound is exclusive. With the defaults 900
     * and 1200, the result is 18000 to 24000 ticks. If the configured maximum is below the
     * minimum, high is raised to low, so the delay is fixed.
     */
    public static int nextDelay(ServerPlayer p) {
        int low = DebtConfig.BOUNTY_MIN.get(), high = Math.max(low, DebtConfig.BOUNTY_MAX.get());
        return (low + p.m_217043_().m_188503_(high - low + 1)) * 20;
    }
    /**
     * Compares squared x/z distance to the block centre, so height is ignored and no square root
     * is taken. A target 600 east and 800 south is exactly 1000 away and still counts.
     */
    public static boolean inRange(Vec3 from, BlockPos to) {
        double dx = to.m_123341_() + .5D - from.f_82479_, dz = to.m_123343_() + .5D - from.f_82481_;
        return dx * dx + dz * dz <= (double) RADIUS * RADIUS;
    }
    public static String clue(Vec3 from, BountyIndex.Entry target) {
        double dx = target.pos().m_123341_() + .5D - from.f_82479_, dz = target.pos().m_123343_() + .5D - from.f_82481_;
        // Rounds the distance to the nearest 25 and floors it at 10. For example, 512 becomes 500,
        // 12 becomes 0 and is then raised to 10.
        int blocks = Math.max(10, (int) Math.round(Math.sqrt(dx * dx + dz * dz) / 25D) * 25);
        String[] names = {"East", "South-east", "South", "South-west", "West", "North-west", "North", "North-east"};
        // In Minecraft, +x is east and +z is south, so an angle of 0 gives East and +π/2 gives
        // South. Rounding to the nearest 45° step and applying floorMod maps negatives into 0..7.
        // For example, dx=0, dz=-100 gives -π/2, which becomes -2, which becomes 6: North.
        int sector = Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4D)), 8);
        return target.description() + "... " + blocks + " blocks... " + names[sector] + "...";
    }

    /**
     * Before choosing, every loaded humanoid mob in the player's level is re-remembered, which
     * refreshes positions and drops ineligible ones. Entries whose mob is not loaded are accepted
     * on their stored position. Loaded ones must still be eligible and not allied with the player,
     * and every entry must lie inside the world border.
     */
    public static boolean assign(ServerPlayer p) {
        if (!canAssign(p)) return false;
        BountyIndex index = BountyIndex.get(p.m_284548_());
        for (Entity e : p.m_284548_().m_8583_()) if (e instanceof Mob m && BountyIndex.humanoid(m)) index.remember(m);
        List<BountyIndex.Entry> choices = nearest(index.entries(), p.m_20182_(), e -> {
            if (!p.m_9236_().m_6857_().m_61937_(e.pos())) return false;
            Entity loaded = p.m_284548_().m_8791_(e.id());
            return loaded == null || loaded instanceof Mob m && BountyIndex.eligible(m) && !m.m_7307_(p);
        });
        if (choices.isEmpty()) return false;
        // Chooses uniformly among the up to eight nearest candidates rather than always the
        // closest one.
        return assign(p, choices.get(p.m_217043_().m_188503_(choices.size())));
    }

    /**
     * order is the entry's index in iteration order, used to break distance ties so that earlier
     * entries win.
     */
    private record Choice(BountyIndex.Entry entry, double distance, int order) {}
    /**
     * Keeps at most eight candidates in a reversed priority queue, so peek returns the worst kept
     * choice. A newcomer displaces that choice only if it is strictly closer, or equally close
     * with an earlier position. The result is sorted nearest first.
     */
    public static List<BountyIndex.Entry> nearest(Collection<BountyIndex.Entry> entries, Vec3 from, Predicate<BountyIndex.Entry> eligible) {
        Comparator<Choice> order = Comparator.comparingDouble(Choice::distance).thenComparingInt(Choice::order);
        PriorityQueue<Choice> closest = new PriorityQueue<>(8, order.reversed());
        int ordinal = 0;
        for (BountyIndex.Entry entry : entries) {
            // Positions are counted for every entry, including skipped ones, so tie-breaking
            // follows the collection's own order.
            int position = ordinal++;
            if (!inRange(from, entry.pos()) || !eligible.test(entry)) continue;
            // This squared distance is used only for ranking. The range check above stays
            // horizontal.
            double distance = entry.pos().m_203193_(from);
            if (closest.size() == 8) {
                Choice last = closest.peek();
                int compared = Double.compare(distance, last.distance());
                if (compared > 0 || compared == 0 && position >= last.order()) continue;
                closest.poll();
            }
            closest.add(new Choice(entry, distance, position));
        }
        return closest.stream().sorted(order).map(Choice::entry).toList();
    }
    public static boolean assign(ServerPlayer p, BountyIndex.Entry target) {
        // Re-checks range and index presence against the player's current level, because callers
        // may pass any entry.
        if (!canAssign(p) || !inRange(p.m_20182_(), target.pos()) || BountyIndex.get(p.m_284548_()).entry(target.id()) == null) return false;
        CompoundTag b = new CompoundTag();
        b.m_128362_("Target", target.id());
        b.m_128359_("Dimension", p.m_9236_().m_46472_().m_135782_().toString());
        // Left and Total both start at the deadline in ticks. The default of 600 s gives 12000.
        b.m_128405_("Left", DebtConfig.BOUNTY_TIMEOUT.get() * 20); b.m_128405_("Total", DebtConfig.BOUNTY_TIMEOUT.get() * 20);
        // The clue is computed once, from where the player stands at assignment, and is not
        // updated as either side moves.
        b.m_128359_("Clue", clue(p.m_20182_(), target)); b.m_128359_("Name", target.description());
        // Replacing the whole Bounty compound discards any earlier fields. The next delay is
        // scheduled now, so it already runs during this bounty.
        CompoundTag t = SoulDebt.data(p); t.m_128365_("Bounty", b); t.m_128405_("BountyNext", nextDelay(p));
        DebtNetwork.sync(p);
        SoulDebt.whisper(p, b.m_128461_("Clue") + " Bring me that soul.");
        return true;
    }

    private static ServerLevel targetLevel(ServerPlayer p) {
        // A stored dimension that does not parse gives null. tickPlayer treats that as a lost
        // target.
        ResourceLocation id = ResourceLocation.m_135820_(data(p).m_128461_("Dimension"));
        return id == null ? null : p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }
    /**
     * Only the bounty is cleared, and the existing BountyNext countdown keeps running.
     */
    public static void close(ServerPlayer p, String message) { SoulDebt.data(p).m_128473_("Bounty"); DebtNetwork.sync(p); SoulDebt.whisper(p, message); }

    public static void tickPlayer(ServerPlayer p) {
        // While NoHandsCanHold reports active, every bounty timer for this player is frozen.
        if (NoHandsCanHold.active(p)) return;
        if (!p.m_6084_() || p.m_5833_() || !SoulDebt.started(p)) return;
        CompoundTag t = SoulDebt.data(p);
        // BountyNext is created lazily the first time a started player ticks.
        if (!t.m_128441_("BountyNext")) t.m_128405_("BountyNext", nextDelay(p));
        // The delay only decreases while debt time remains and stops at 0, never going negative.
        if (t.m_128451_("Remaining") > 0 && t.m_128451_("BountyNext") > 0) t.m_128405_("BountyNext", t.m_128451_("BountyNext") - 1);
        if (active(p)) {
            CompoundTag b = data(p); int left = b.m_128451_("Left") - 1; b.m_128405_("Left", left);
            if (left <= 0) close(p, "Ten minutes, and nothing. A disappointing delay, my Spawn.");
            else if (p.f_19797_ % 20 == 0) {
                ServerLevel level = targetLevel(p);
                if (level == null || BountyIndex.get(level).entry(b.m_128342_("Target")) == null)
                    close(p, "That soul has slipped away. There will be others.");
            }
        } else if (canAssign(p) && t.m_128451_("BountyNext") <= 0 && !assign(p))
            t.m_128405_("BountyNext", 1200);
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        // Filtering to END and ServerPlayer runs the logic once per server tick per player and
        // never on the client.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
    }
    public static boolean killed(LivingEntity target) {
        if (!(target.m_9236_() instanceof ServerLevel level) || !BountyIndex.humanoid(target)) return false;
        // credit is the entity the game credits with this death. Only that player can be paid.
        boolean rewarded = false; LivingEntity credit = target.m_21232_();
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_())
            if (active(p) && data(p).m_128342_("Target").equals(target.m_20148_()) && data(p).m_128461_("Dimension").equals(level.m_46472_().m_135782_().toString()))
                if (credit == p && p.m_6084_() && !p.m_5833_()) rewarded |= complete(p, target);
                else close(p, "Another hand claimed that soul. I expected more of you.");
        // The entry is removed even when no bounty matched, so a dead humanoid cannot be assigned
        // later.
        BountyIndex.get(level).remove(target.m_20148_());
        return rewarded;
    }
    /**
     * Gives a 30% window. Rolls in [0, 0.30) drop a token, so 0.29 drops and 0.30 does not. NaN,
     * infinite and negative rolls never drop.
     */
    public static boolean tokenDrops(float roll) { return Float.isFinite(roll) && roll >= 0F && roll < .30F; }
    /**
     * These overloads fill each missing roll from the player's random source, so callers can fix
     * any subset of the rolls. piece is drawn from 0..2.
     */
    public static boolean complete(ServerPlayer p, LivingEntity target) { return complete(p, target, p.m_217043_().m_188501_()); }
    public static boolean complete(ServerPlayer p, LivingEntity target, float tokenRoll) { return complete(p, target, tokenRoll, p.m_217043_().m_188501_(), p.m_217043_().m_188503_(3)); }
    public static boolean complete(ServerPlayer p, LivingEntity target, float tokenRoll, float pieceRoll, int piece) {
        return complete(p, target, tokenRoll, pieceRoll, piece, p.m_217043_().m_188501_());
    }
    public static boolean complete(ServerPlayer p, LivingEntity target, float tokenRoll, float pieceRoll, int piece, float coreRoll) {
        // Re-validates everything killed checked and also requires the target to be dead, so a
        // direct call cannot pay out early.
        if (!active(p) || target.m_21223_() > 0F || target.m_21232_() != p || !p.m_6084_() || p.m_5833_()
                || !BountyIndex.humanoid(target) || !data(p).m_128342_("Target").equals(target.m_20148_())
                || !data(p).m_128461_("Dimension").equals(target.m_9236_().m_46472_().m_135782_().toString())) return false;
        // Remaining is set after the reset, from the Duration then stored, plus the 6000-tick
        // bonus.
        SoulDebt.data(p).m_128473_("Bounty"); SoulDebt.reset(p); CompoundTag t = SoulDebt.data(p);
        t.m_128405_("BonusTicks", BONUS_TICKS); t.m_128405_("Remaining", t.m_128451_("Duration") + BONUS_TICKS);
        p.m_6756_(REWARD_XP); HellCoreDrops.bounty(target, coreRoll);
        if (tokenDrops(tokenRoll)) target.m_19983_(new ItemStack(RalriRen.SPAWN_TOKEN.get()));
        // KatanaPieceLoot.drops tests pieceRoll against 0.5.
        if (KatanaPieceLoot.drops(pieceRoll, .5F)) target.m_19983_(KatanaPieceLoot.piece(piece));
        DebtNetwork.sync(p);
        String[] praise = {"Good. You remember who grants your power.", "A worthy offering. Five more minutes are yours.", "Acceptable, my Spawn. Your service pleases me."};
        SoulDebt.whisper(p, praise[p.m_217043_().m_188503_(praise.length)], false);
        AbilitySounds.personal(p, AbilitySounds.pick(p, 144, 148), .66F);
        // Effect kind 0 is shown 0.6 blocks above the target's feet, with a zero second vector.
        DebtNetwork.effect(p.m_284548_(), 0, target.m_20182_().m_82520_(0, .6D, 0), Vec3.f_82478_);
        CoreProgress.event(p, "bounty");
        return true;
    }
}
