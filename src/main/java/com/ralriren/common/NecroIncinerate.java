/*
 * Runs a charged beam ability on the server. A start request pays necroplasm and opens a numbered
 * session that a short lease keeps alive. The per-tick handler charges for CHARGE ticks, then
 * damages living entities inside a widening box-shaped volume and drains necroplasm while the
 * input is held. Every stop resets the run state and starts the cooldown. Per-player state lives
 * in the compound from Bonding.data, shared by input, valid and tickPlayer, while SESSIONS keeps
 * the last accepted session number per player. Hits use a box-versus-volume contact test plus
 * block raycasts, and the visible beam is sent as a grid of ray endpoints.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SceneNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.SubclassPerks;
import com.ralriren.skill.Subclasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class NecroIncinerate {
    /**
     * Identifier looked up in the loadout slots and also recorded as the last used ability.
     */
    public static final String ID = "ralriren:necro_incinerate";
    /**
     * Ticks of charging before the first damage pulse; the phase moves from 1 to 2 when the age
     * reaches it.
     */
    public static final int CHARGE = 20;
    /**
     * Beam length in blocks along the look direction, also the far plane of the hit volume.
     */
    public static final int RANGE = 24;
    /**
     * Necroplasm paid on start, before BattleMode.attackCost adjusts it.
     */
    public static final int COST = 15;
    /**
     * Necroplasm paid every 20 ticks of firing, first at age 40.
     */
    public static final int DRAIN = 5;
    /**
     * Fallback cooldown in ticks, used when no duration was stored at start.
     */
    public static final int COOLDOWN = 300;
    /**
     * Ticks a held, unreleased input stays valid without a kind 1 refresh.
     */
    public static final int LEASE = 20;
    /**
     * Upper bound on entities visited per damage pulse; later ones in the search box are skipped.
     */
    public static final int MAX_CANDIDATES = 128;
    public static final int FRAME_COLUMNS = 9;
    public static final int FRAME_ROWS = 3;
    public static final int FRAME_POINTS = FRAME_COLUMNS * FRAME_ROWS;
    /**
     * Cross-section half sizes from the nozzle onward; halfWidth and halfHeight reach exactly
     * these at NOZZLE.
     */
    public static final double HALF_WIDTH = 2.0D;
    public static final double HALF_HEIGHT = 1.0D;
    /**
     * Cross-section half sizes at the origin point.
     */
    public static final double SOURCE_HALF_WIDTH = 0.13D;
    public static final double SOURCE_HALF_HEIGHT = 0.04D;
    public static final double NOZZLE = 0.7D;
    /**
     * Last accepted session number per player UUID, held in memory only; a new start must use a
     * strictly larger number.
     */
    private static final Map<UUID, Integer> SESSIONS = new HashMap<>();

    private NecroIncinerate() {}

    /**
     * Phase 1 is charging and 2 is firing; 0 or a missing key is idle.
     */
    public static boolean active(Player p) {
        return Bonding.data(p).m_128451_("IncineratePhase") > 0;
    }

    public static boolean firing(Player p) {
        return Bonding.data(p).m_128451_("IncineratePhase") == 2;
    }

    /**
     * Checked on start and on every tick; the last two checks compare the current suit mode and
     * that mode's loadout slot with the values recorded at start, so switching mode or loadout
     * ends the ability.
     */
    public static boolean valid(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        return Bonding.active(p) && Subclasses.active(p, "ralriren:shadow_subclass")
            && SkillProgress.has(p, "necro_incinerate") && p.m_6084_()
            && !p.m_213877_() && !p.m_5833_() && !p.m_5803_() && !p.m_20159_()
            && !p.m_21255_() && !p.m_6117_() && !Rooted.locked(p)
            && !StaggeredEffect.locked(p) && !Subclasses.changing(p)
            && !BattleMode.changing(p) && !Cocoon.active(p) && !ShadowWalk.active(p)
            && SuitModes.current(p) == t.m_128451_("IncinerateMode")
            && AbilityLoadouts.get(p, SuitModes.current(p),
                t.m_128451_("IncinerateSlot")).equals(ID);
    }

    /**
     * Turns one press into a start plus an immediate release, using the first of slots 0 to 2 that
     * holds this ability and the next session number; the tick handler then fires one pulse at age
     * CHARGE and stops.
     */
    public static boolean requestTap(ServerPlayer p) {
        for (int slot = 0; slot < 3; slot++) {
            if (AbilityLoadouts.get(p, SuitModes.current(p), slot).equals(ID)) {
                int session = SESSIONS.getOrDefault(p.m_20148_(), 0) + 1;
                // Incrementing Integer.MAX_VALUE wraps to a negative number, which is refused
                // here.
                if (session < 0) return false;
                if (!input(p, slot, session, 0)) return false;
                input(p, slot, session, 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Kind 0 starts, 1 keeps a held input alive, 2 releases and 3 cancels; kinds 1 to 3 act only
     * on the running session's slot and number.
     */
    public static boolean input(ServerPlayer p, int slot, int session, int kind) {
        if (slot < 0 || slot > 2 || session < 0 || kind < 0 || kind > 3) return false;
        CompoundTag t = Bonding.data(p);
        long now = p.m_9236_().m_46467_();
        if (kind == 0) {
            Integer last = SESSIONS.get(p.m_20148_());
            if (last != null && session <= last) return false;
            // The number is stored before the busy checks, so a refused start still uses it up and
            // a retry needs a larger number.
            SESSIONS.put(p.m_20148_(), session);
            // Refused while this or any listed action runs, while the cooldown runs, or when a
            // start came within 3 ticks of the stored AbilityRequestAt.
            if (active(p) || NecroAttacks.busy(p) || AbilityCharge.active(p)
                || Fury.active(p) || SuitDodge.active(p) || ChainPull.active(p)
                || TightGrip.active(p) || CapeAxe.consumed(p) || Pierce.active(p)
                || ChainParry.guarding(p)
                || SuitActions.currentAction(p.m_20148_()) != SuitActions.Action.NONE
                || !p.m_21205_().m_41619_() || t.m_128451_("IncinerateCooldown") > 0
                || (t.m_128441_("AbilityRequestAt")
                    && now - t.m_128454_("AbilityRequestAt") < 3L))
                return false;
            // Slot and mode must be written before valid runs because valid compares against them;
            // on refusal they stay written while the phase stays 0.
            t.m_128405_("IncinerateSlot", slot);
            t.m_128405_("IncinerateMode", SuitModes.current(p));
            if (!valid(p)) return false;
            // Example: with a cost of 15 and a reserve of 20, 5 remains; with 14 the start is
            // refused and nothing is paid.
            int cost = BattleMode.attackCost(p, COST);
            if (SuitModes.necroplasm(p) < cost) return false;
            SuitModes.setNecroplasm(p, SuitModes.necroplasm(p) - cost);
            t.m_128405_("IncineratePhase", 1);
            t.m_128405_("IncinerateAge", 0);
            t.m_128356_("IncinerateAt", now);
            t.m_128405_("IncinerateSession", session);
            t.m_128356_("IncinerateLease", now + LEASE);
            t.m_128379_("IncinerateReleased", false);
            // The cooldown length is fixed now but applied only when the ability stops, in
            // clearCopied.
            t.m_128405_("IncinerateCooldownDuration", SubclassPerks.recharge(p, COOLDOWN));
            t.m_128405_("IncinerateSequence",
                t.m_128451_("IncinerateSequence") + 1);
            t.m_128356_("AbilityRequestAt", now);
            t.m_128359_("AbilityUsed", ID);
            t.m_128356_("AbilityUsedAt", now);
            t.m_128405_("AbilityUseSequence",
                t.m_128451_("AbilityUseSequence") + 1);
            SuitAbilities.reveal(p);
            CoreProgress.interaction(p, ID);
            AbilitySounds.chargeBegin(p);
            SpawnNetwork.broadcastBond(p);
            return true;
        }
        // Later kinds for an idle player, another slot or a stale session are ignored.
        if (!active(p) || slot != t.m_128451_("IncinerateSlot")
            || session != t.m_128451_("IncinerateSession")) return false;
        // A cancel, an expired lease or a failed check ends the ability and reports false.
        if (kind == 3 || now > t.m_128454_("IncinerateLease")
            || !valid(p)) {
            stop(p);
            return false;
        }
        if (kind == 1) {
            // After release the lease is no longer refreshed, and tickPlayer stops checking it.
            if (!t.m_128471_("IncinerateReleased"))
                t.m_128356_("IncinerateLease", now + LEASE);
            return true;
        }
        // While charging, a release only sets the flag, so the charge completes and fires once;
        // while firing, it stops at once.
        t.m_128379_("IncinerateReleased", true);
        if (firing(p)) stop(p);
        return true;
    }

    /**
     * Applies the cooldown only if something was running, taking the larger of the remaining
     * cooldown and the stored duration (COOLDOWN when that is 0 or missing), then resets the run
     * state but keeps the session number. Example: remaining 40 and stored 300 give 300.
     */
    public static void clearCopied(CompoundTag t) {
        if (t.m_128451_("IncineratePhase") > 0) {
            t.m_128405_("IncinerateCooldown",
                Math.max(t.m_128451_("IncinerateCooldown"),
                    t.m_128451_("IncinerateCooldownDuration") > 0
                        ? t.m_128451_("IncinerateCooldownDuration") : COOLDOWN));
        }
        t.m_128405_("IncineratePhase", 0);
        t.m_128405_("IncinerateAge", 0);
        t.m_128473_("IncinerateLease");
        t.m_128473_("IncinerateAt");
        t.m_128379_("IncinerateReleased", false);
    }

    public static void stop(Player p) {
        // Idle players are skipped, so repeated stops send nothing.
        if (!active(p)) return;
        clearCopied(Bonding.data(p));
        AbilitySounds.cancelCharge(p);
        if (p instanceof ServerPlayer s) {
            SceneNetwork.incinerate(s, false, new Vec3[0], new int[0], false);
            SpawnNetwork.broadcastBond(s);
        }
    }

    /**
     * The cooldown counts down every tick, whether or not the ability runs.
     */
    public static void tickPlayer(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        int cd = t.m_128451_("IncinerateCooldown");
        if (cd > 0) t.m_128405_("IncinerateCooldown", cd - 1);
        if (!active(p)) return;
        boolean released = t.m_128471_("IncinerateReleased");
        // An unreleased input must be refreshed within LEASE ticks; after release only valid
        // matters.
        if (!valid(p) || (!released && p.m_9236_().m_46467_() > t.m_128454_("IncinerateLease"))) {
            stop(p);
            return;
        }
        int age = t.m_128451_("IncinerateAge") + 1;
        t.m_128405_("IncinerateAge", age);
        // At age 20 the first pulse deals base 12 and a stamped frame is sent; a release made
        // during charging stops the ability right after this.
        if (age == CHARGE) {
            t.m_128405_("IncineratePhase", 2);
            pulse(p, 12.0F);
            AbilitySounds.chargeRelease(p);
            AbilitySounds.at(p, p.m_146892_(), 13, 0.65F);
            frame(p, true);
            SpawnNetwork.broadcastBond(p);
            if (released) stop(p);
            return;
        }
        if (age > CHARGE) {
            if (released) {
                stop(p);
                return;
            }
            // Example: ages 40, 60 and 80 each pay the drain and pulse at base 7; with 12
            // necroplasm and a cost of 5, pulses happen at 40 and 60, and at 80 the reserve of 2
            // stops the beam.
            if ((age - CHARGE) % 20 == 0) {
                int cost = BattleMode.attackCost(p, DRAIN);
                int reserve = SuitModes.necroplasm(p);
                if (reserve < cost) {
                    stop(p);
                    return;
                }
                SuitModes.setNecroplasm(p, reserve - cost);
                pulse(p, 7.0F);
                SpawnNetwork.broadcastBond(p);
                // Spending exactly the last of the reserve still gets its pulse and a final frame
                // before stopping; a zero cost never ends the beam here.
                if (reserve == cost && cost > 0) {
                    frame(p, true);
                    stop(p);
                    return;
                }
            }
            // Frames go out every 4 ticks and are stamped every 8, so age 28 is unstamped and age
            // 32 is stamped.
            if (age % 4 == 0) frame(p, age % 8 == 0);
        }
    }

    /**
     * Horizontal unit vector perpendicular to the horizontal look direction for this yaw, used as
     * the beam's sideways axis; being orthogonal to the look vector, its cross product with it is
     * never zero.
     */
    public static Vec3 right(float yaw) {
        double y = Math.toRadians(yaw);
        return new Vec3(Math.cos(y), 0.0D, Math.sin(y));
    }

    // Widens from the source size to the full size over the nozzle length, then stays constant.
    public static double halfWidth(double distance) {
        // Example: at 0.35 blocks the half-width is 0.13 + 1.87 * 0.5 = 1.065; from 0.7 on it is
        // 2.0.
        return SOURCE_HALF_WIDTH + 1.87D
            * Mth.m_14008_(distance / NOZZLE, 0.0D, 1.0D);
    }

    /**
     * Same shape as halfWidth: 0.04 at the origin and 1.0 from the nozzle onward.
     */
    public static double halfHeight(double distance) {
        return SOURCE_HALF_HEIGHT + 0.96D
            * Mth.m_14008_(distance / NOZZLE, 0.0D, 1.0D);
    }

    /**
     * Maps beam coordinates to a world point: distance along d, with side and vertical given as
     * fractions from -1 to 1 of the half sizes at that distance, the vertical axis being d cross
     * r.
     */
    private static Vec3 point(Vec3 o, Vec3 d, Vec3 r, double distance, double side, double vertical) {
        return o.m_82549_(d.m_82490_(distance)).m_82549_(r.m_82490_(side * halfWidth(distance)))
            .m_82549_(d.m_82537_(r).m_82541_().m_82490_(vertical * halfHeight(distance)));
    }

    /**
     * Twelve corners in three cross-sections at 0, NOZZLE and RANGE; the index is section * 4 +
     * corner, bit 0 picks the side sign and bit 1 the vertical sign, and contact relies on this
     * layout to walk the edges.
     */
    private static Vec3[] vertices(Vec3 o, Vec3 d, Vec3 r) {
        Vec3[] v = new Vec3[12];
        for (int section = 0; section < 3; section++) {
            double distance = section == 0 ? 0.0D : section == 1 ? NOZZLE : RANGE;
            for (int corner = 0; corner < 4; corner++) {
                v[section * 4 + corner] = point(o, d, r, distance,
                    (corner & 1) == 0 ? -1.0D : 1.0D, (corner & 2) == 0 ? -1.0D : 1.0D);
            }
        }
        return v;
    }

    // Signed plane distances of a point against the beam volume; all non-positive means inside.
    private static double[] local(Vec3 o, Vec3 d, Vec3 r, Vec3 v) {
        // a, b and c are coordinates along the look, sideways and vertical axes. The first two
        // entries bound the length, the next four are the slanted nozzle faces and the last four
        // the flat full-size faces, and their intersection is the widening box.
        Vec3 q = v.m_82546_(o);
        Vec3 u = d.m_82537_(r).m_82541_();
        double a = q.m_82526_(d);
        double b = q.m_82526_(r);
        double c = q.m_82526_(u);
        // These are the nozzle slopes 1.87 / NOZZLE and 0.96 / NOZZLE, matching halfWidth and
        // halfHeight, so the slanted faces meet the flat ones exactly at a = 0.7.
        double kw = 2.6714285714285717D;
        double kh = 1.3714285714285714D;
        return new double[] {-a, a - RANGE, b - kw * a - SOURCE_HALF_WIDTH,
            -b - kw * a - SOURCE_HALF_WIDTH, c - kh * a - SOURCE_HALF_HEIGHT,
            -c - kh * a - SOURCE_HALF_HEIGHT, c - HALF_HEIGHT, -c - HALF_HEIGHT,
            b - HALF_WIDTH, -b - HALF_WIDTH};
    }

    private static boolean inside(Vec3 o, Vec3 d, Vec3 r, Vec3 v) {
        // The small tolerance counts points lying on a face as inside.
        for (double x : local(o, d, r, v)) if (x > 1.0e-7D) return false;
        return true;
    }

    // Nearest point to the origin where the box and the beam volume overlap, or null.
    public static Vec3 contact(Vec3 o, Vec3 look, float yaw, AABB box) {
        // Candidates cover every way two convex solids can touch: box corners inside the beam,
        // entry points of box edges into the beam, beam corners inside the box, and entry points
        // of beam edges into the box. The candidate closest by squared distance wins, and null is
        // returned when there are none.
        Vec3 d = look.m_82541_();
        Vec3 r = right(yaw);
        Vec3 best = null;
        double distance = Double.MAX_VALUE;
        Vec3[] b = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            b[i] = new Vec3((i & 1) == 0 ? box.f_82288_ : box.f_82291_, (i & 2) == 0 ? box.f_82289_ : box.f_82292_,
                (i & 4) == 0 ? box.f_82290_ : box.f_82293_);
        }
        List<Vec3> points = new ArrayList<>(64);
        for (Vec3 v : b) if (inside(o, d, r, v)) points.add(v);
        // Each pair i and i | bit, with that bit clear in i, is one of the box's 12 edges.
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit <= 4; bit <<= 1) {
                if ((i & bit) == 0) {
                    Vec3 a = b[i];
                    Vec3 z = b[i | bit];
                    double[] aa = local(o, d, r, a);
                    double[] zz = local(o, d, r, z);
                    double lo = 0.0D;
                    double hi = 1.0D;
                    boolean ok = true;
                    // Clips the edge against every plane: a rising value marks an exit and lowers
                    // hi, a falling one marks an entry and raises lo, and an edge parallel to a
                    // plane and outside it misses entirely. Example: plane values -1 then 3 give
                    // an exit at t = 0.25.
                    for (int j = 0; j < aa.length; j++) {
                        double delta = zz[j] - aa[j];
                        if (Math.abs(delta) < 1.0e-10D) {
                            if (aa[j] > 1.0e-7D) { ok = false; break; }
                        } else if (delta > 0.0D) {
                            hi = Math.min(hi, -aa[j] / delta);
                        } else {
                            lo = Math.max(lo, -aa[j] / delta);
                        }
                    }
                    if (ok && lo <= hi + 1.0e-9D && lo <= 1.0D && hi >= 0.0D) {
                        // Only the start of the inside stretch along the edge is kept.
                        points.add(a.m_165921_(z, Math.max(0.0D, Math.min(1.0D, lo))));
                    }
                }
            }
        }
        Vec3[] fan = vertices(o, d, r);
        // The box is grown by the same tolerance so that beam corners on its faces count.
        for (Vec3 v : fan) if (box.m_82400_(1.0e-7D).m_82390_(v)) points.add(v);
        for (int section = 0; section < 3; section++) {
            for (int corner = 0; corner < 4; corner++) {
                int index = section * 4 + corner;
                // Within a section, corners differing in one bit share an edge, four per section;
                // the longitudinal edges join each corner to the same corner of the next section.
                for (int bit = 1; bit <= 2; bit <<= 1) {
                    if ((corner & bit) == 0) {
                        box.m_82371_(fan[index], fan[section * 4 + (corner | bit)]).ifPresent(points::add);
                    }
                }
                if (section < 2) {
                    box.m_82371_(fan[index], fan[index + 4]).ifPresent(points::add);
                }
            }
        }
        for (Vec3 v : points) {
            double n = v.m_82557_(o);
            if (n < distance) {
                distance = n;
                best = v;
            }
        }
        return best;
    }

    /**
     * Excludes the caster, tamable entities whose owner UUID is the caster's, and players unless
     * p.m_7099_ allows them, besides the listed state checks.
     */
    public static boolean target(Player p, LivingEntity e) {
        return e != p && e.m_6084_() && e.m_6087_() && e.m_6097_()
            && !e.m_5833_() && !p.m_7307_(e)
            && !(e instanceof TamableAnimal tame && p.m_20148_().equals(tame.m_21805_()))
            && (!(e instanceof Player other) || p.m_7099_(other));
    }

    // Cuts the segment short just before it would enter an unloaded chunk.
    private static Vec3 loadedEnd(ServerPlayer p, Vec3 from, Vec3 to) {
        // Walks the chunk columns crossed in X and Z. Example: from x 5 with dx 30, the first
        // boundary at x 16 lies at t = 11/30, about 0.367, and each further boundary adds 16/30.
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = Mth.m_14107_(from.f_82479_) >> 4;
        int z = Mth.m_14107_(from.f_82481_) >> 4;
        // Starting in a missing chunk yields a zero-length segment.
        if (!p.m_284548_().m_7232_(x, z)) return from;

        int sx = Double.compare(dx, 0.0D);
        int sz = Double.compare(dz, 0.0D);
        double tx = sx == 0 ? Double.POSITIVE_INFINITY
            : ((sx > 0 ? x + 1 : x) * 16.0D - from.f_82479_) / dx;
        double tz = sz == 0 ? Double.POSITIVE_INFINITY
            : ((sz > 0 ? z + 1 : z) * 16.0D - from.f_82481_) / dz;
        double stepX = sx == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dx);
        double stepZ = sz == 0 ? Double.POSITIVE_INFINITY : 16.0D / Math.abs(dz);
        for (int i = 0; i < 16; i++) {
            double t = Math.min(tx, tz);
            if (t > 1.0D) return to;
            // Both flags are set when the line passes a chunk corner, so the diagonal neighbour is
            // checked too.
            boolean crossX = tx <= tz + 1.0e-10D;
            boolean crossZ = tz <= tx + 1.0e-10D;
            if ((crossX && !p.m_284548_().m_7232_(x + sx, z))
                || (crossZ && !p.m_284548_().m_7232_(x, z + sz))
                || (crossX && crossZ && !p.m_284548_().m_7232_(x + sx, z + sz))) {
                // Stops just before the boundary, so the raycast never reaches into the missing
                // chunk.
                return from.m_165921_(to, Math.max(0.0D, t - 1.0e-5D));
            }
            if (crossX) {
                x += sx;
                tx += stepX;
            }
            if (crossZ) {
                z += sz;
                tz += stepZ;
            }
        }
        // If 16 crossings do not reach the end, the start point is returned, as for an unloaded
        // start.
        return from;
    }

    /**
     * Raycasts against block collision shapes, ignoring fluids, only as far as loaded chunks
     * reach; a cut segment with no block in it ends as a miss at the cut point.
     */
    private static BlockHitResult clip(ServerPlayer p, Vec3 a, Vec3 b) {
        return p.m_9236_().m_45547_(new ClipContext(a, loadedEnd(p, a, b),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
    }

    /**
     * A segment cut short by a missing chunk counts as blocked, as does any block hit.
     */
    private static boolean clearSegment(ServerPlayer p, Vec3 from, Vec3 to) {
        return loadedEnd(p, from, to).m_82557_(to) < 1.0e-6D
            && clip(p, from, to).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * The beam is treated as leaving the origin (p.m_146892_()) through a point on the source
     * face, so a wall between them also blocks.
     */
    public static boolean visible(ServerPlayer p, Vec3 source, Vec3 to) {
        return clearSegment(p, p.m_146892_(), source) && clearSegment(p, source, to);
    }

    /**
     * Maps the contact point back to its side and height fractions, clamped to -1 to 1, then
     * checks the same bent path frame uses: origin to source, source to nozzle, nozzle to the
     * point. Past the nozzle the cross-section is constant, so the last leg runs along the look
     * direction.
     */
    private static boolean contactVisible(ServerPlayer p, Vec3 origin, Vec3 direction, Vec3 right, Vec3 at) {
        Vec3 delta = at.m_82546_(origin);
        Vec3 up = direction.m_82537_(right).m_82541_();
        double distance = delta.m_82526_(direction);
        double side = Mth.m_14008_(delta.m_82526_(right) / halfWidth(distance), -1.0D, 1.0D);
        double height = Mth.m_14008_(delta.m_82526_(up) / halfHeight(distance), -1.0D, 1.0D);
        Vec3 source = point(origin, direction, right, 0.0D, side, height);
        if (distance <= NOZZLE) return visible(p, source, at);
        Vec3 nozzle = point(origin, direction, right, NOZZLE, side, height);
        return visible(p, source, nozzle) && clearSegment(p, nozzle, at);
    }

    /**
     * The search box spans the beam's length and is grown by 2.3, which covers the half-width of
     * 2.
     */
    private static void pulse(ServerPlayer p, float base) {
        Vec3 origin = p.m_146892_();
        Vec3 d = p.m_20154_().m_82541_();
        Vec3 r = right(p.m_146908_());
        AABB broad = new AABB(origin, origin.m_82549_(d.m_82490_(RANGE))).m_82400_(2.3D);
        // A one-element array lets the lambda count; the 129th visit aborts the search, whether or
        // not the earlier entities were targets.
        int[] visits = {0};
        p.m_284548_().m_142646_().m_142137_(EntityTypeTest.m_156916_(LivingEntity.class), broad,
            e -> {
                if (++visits[0] > MAX_CANDIDATES) return AbortableIterationConsumer.Continuation.ABORT;
                if (target(p, e)) {
                    Vec3 at = contact(origin, d, p.m_146908_(), e.m_20191_());
                    if (at != null && contactVisible(p, origin, d, r, at)) {
                        // Damage uses a source built with p as both entities, with the base amount
                        // passed through SubclassPerks.energy.
                        e.m_6469_(p.m_269291_().m_269104_(p, p), SubclassPerks.energy(p, base));
                    }
                }
                return AbortableIterationConsumer.Continuation.CONTINUE;
            });
    }

    /**
     * Sends one ray per grid cell, with columns giving side fractions from -1 to 1 in steps of
     * 0.25 and rows giving heights -1, 0 and 1. Each ray follows origin, source, nozzle and far
     * end, recording its first block hit or the reached end, and the face is the hit direction's
     * ordinal, or 6 when nothing was hit.
     */
    private static void frame(ServerPlayer p, boolean stamp) {
        Vec3 o = p.m_146892_();
        Vec3 d = p.m_20154_().m_82541_();
        Vec3 r = right(p.m_146908_());
        Vec3[] ends = new Vec3[FRAME_POINTS];
        int[] faces = new int[FRAME_POINTS];
        for (int row = 0; row < FRAME_ROWS; row++) {
            for (int column = 0; column < FRAME_COLUMNS; column++) {
                int i = row * FRAME_COLUMNS + column;
                double side = (column - 4) / 4.0D;
                double height = row - 1;
                Vec3 source = point(o, d, r, 0.0D, side, height);
                Vec3 nozzle = point(o, d, r, NOZZLE, side, height);
                Vec3 end = point(o, d, r, RANGE, side, height);
                BlockHitResult hit = clip(p, o, source);
                if (hit.m_6662_() == HitResult.Type.MISS) {
                    hit = clip(p, source, nozzle);
                    if (hit.m_6662_() == HitResult.Type.MISS) hit = clip(p, nozzle, end);
                }
                ends[i] = hit.m_82450_();
                faces[i] = hit.m_6662_() == HitResult.Type.MISS ? 6 : hit.m_82434_().ordinal();
            }
        }
        SceneNetwork.incinerate(p, true, ends, faces, stamp);
    }

    /**
     * Runs the per-player update once per tick on the server, in the END phase.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
    }

    /**
     * Logging out forgets the session counter and stops the beam, which applies its cooldown.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        SESSIONS.remove(e.getEntity().m_20148_());
        stop(e.getEntity());
    }

    /**
     * Session counters do not outlive the server.
     */
    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent e) {
        SESSIONS.clear();
    }
}
