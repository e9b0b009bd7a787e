/*
 * A hostile boss runs a server-side state machine of timed attacks: arrival, three sword swings,
 * punch, rush, blast and holy dive. The current action, its START stamp, the locked yaw and key
 * positions are mirrored into synced entity data so clients can animate from the same values.
 * DuelGoal picks an attack through startAction from distance, cooldowns and a rotating sequence
 * counter. m_8107_ then calls advanceAction, which derives the action age from START and
 * dispatches to the rush, holy or blast steppers or to melee checks at fixed ages, and
 * cancelAction returns to IDLE. Saved NBT restores cooldowns and resumes an unfinished arrival.
 */
package com.ralriren.boss;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.EnergyRay;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AngelBoss extends Monster {
    /**
     * Action ids; their order matters because range checks treat SWORD_RIGHT..HOLY as startable,
     * SWORD_RIGHT..PUNCH as single-frame melee hits and SWORD_RIGHT..SWORD_OVERHEAD as ordinary
     * sword swings.
     */
    public static final int IDLE = 0;
    public static final int ARRIVAL = 1;
    public static final int SWORD_RIGHT = 2;
    public static final int SWORD_LEFT = 3;
    public static final int SWORD_OVERHEAD = 4;
    public static final int PUNCH = 5;
    public static final int RUSH = 6;
    public static final int BLAST = 7;
    public static final int HOLY = 8;
    /**
     * Age offsets counted from an action's START. The rush moves for ages 32 to 57 (26 steps), and
     * the holy dive lifts for ages 24 to 51, hovers for 52 to 87, then dives from 88 and must land
     * by 108.
     */
    public static final int ARRIVAL_DURATION = 64;
    public static final int RUSH_START = 32;
    public static final int RUSH_END = 58;
    public static final int BLAST_FIRE = 46;
    public static final int HOLY_LIFT = 24;
    public static final int HOLY_HOVER = 52;
    public static final int HOLY_DIVE = 88;
    public static final int HOLY_DIVE_END = 108;
    /**
     * RUSH_DISTANCE caps the rush's travel, BLAST_RANGE is both the ray length and DuelGoal's
     * engagement limit, and HOLY_HEIGHT is the highest lift clearLift probes.
     */
    public static final double RUSH_DISTANCE = 20.0;
    public static final double BLAST_RANGE = 32.0;
    public static final double HOLY_HEIGHT = 15.0;

    /**
     * BOSS_ID carries the value from bossBar.m_18860_(), and POINTS holds named positions as X/Y/Z
     * triples.
     */
    private static final EntityDataAccessor<Optional<UUID>> BOSS_ID =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> AIM =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<CompoundTag> POINTS =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<Float> LIFT_HEIGHT =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135029_);
    /**
     * HOLY_IMPACT stores the age at which the dive landed, or -1 before landing. The two sequence
     * counters go up by one per impact or blast, so each new event changes them.
     */
    private static final EntityDataAccessor<Integer> HOLY_IMPACT =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> IMPACT_SEQUENCE =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> IMPACT_START =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> BLAST_SEQUENCE =
            SynchedEntityData.m_135353_(AngelBoss.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossBar = new ServerBossEvent(
            m_5446_(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Players come in through m_6457_ and leave through m_6452_. Every tenth f_19797_ value,
     * m_8107_ shows or hides the bar for each of them.
     */
    private final Set<ServerPlayer> observers = new HashSet<>();
    /**
     * UUIDs already hit during the current action. It is cleared on start and cancel, and melee,
     * rush and holy contacts check it, so each victim is struck at most once per action.
     */
    private final Set<UUID> contacts = new HashSet<>();
    /**
     * Counts down in m_8107_, and DuelGoal only starts an attack at 0. cancelAction raises it to
     * at least 30, but a normal completion in advanceAction then overwrites it with a random value
     * based on 10 after sword swings or 24 otherwise.
     */
    private int decisionDelay = 35;
    /**
     * Last action age processed. -1 means none, and repeated calls within the same age return
     * early, so one-shot effects fire once.
     */
    private int lastAge = -1;
    /**
     * Counts attacks DuelGoal actually started. Its value modulo 7 walks the melee pattern and the
     * holy turn, and its parity gates the rush.
     */
    private int sequence;
    private int rushCooldown;
    private int blastCooldown;
    private int holyCooldown;
    /**
     * Chooses the circling direction in DuelGoal and flips after each completed action.
     */
    private int orbitSign = 1;
    private boolean arrivalCompleted;
    /**
     * Holds the m_20068_ value read before HOLY calls m_20242_(true), so the dive's landing, a
     * cancel or a reload can put it back.
     */
    private boolean gravityBeforeAction;
    private boolean rushBlocked;
    private boolean actionHadTarget;
    private Vec3 actionOrigin = Vec3.f_82478_;
    private double rushedDistance;

    /**
     * Only on the server side, each new boss is stamped into ARRIVAL at the current m_46467_()
     * with its current yaw locked; m_7378_ may later override this when loading.
     */
    public AngelBoss(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 50;
        m_274367_(1.0F);
        m_21530_();
        m_21559_(true);
        if (!level.f_46443_) {
            f_19804_.m_135381_(BOSS_ID, Optional.of(bossBar.m_18860_()));
            f_19804_.m_135381_(ACTION, ARRIVAL);
            f_19804_.m_135381_(START, level.m_46467_());
            f_19804_.m_135381_(AIM, m_146908_());
        }
    }

    /**
     * m_7378_ raises the 20.0 and 8.0 entries back to at least these values when loading.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 75.0)
                .m_22268_(Attributes.f_22284_, 20.0)
                .m_22268_(Attributes.f_22285_, 8.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.235)
                .m_22268_(Attributes.f_22277_, 36.0)
                .m_22268_(Attributes.f_22278_, 0.6);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(BOSS_ID, Optional.empty());
        f_19804_.m_135372_(ACTION, IDLE);
        // START -1000 and HOLY_IMPACT -1 serve as "nothing yet" markers; POINTS starts empty, so
        // every point lookup falls back until written.
        f_19804_.m_135372_(START, -1000L);
        f_19804_.m_135372_(AIM, 0.0F);
        f_19804_.m_135372_(IMPACT_SEQUENCE, 0);
        f_19804_.m_135372_(IMPACT_START, -1000L);
        f_19804_.m_135372_(POINTS, new CompoundTag());
        f_19804_.m_135372_(LIFT_HEIGHT, 0.0F);
        f_19804_.m_135372_(HOLY_IMPACT, -1);
        f_19804_.m_135372_(BLAST_SEQUENCE, 0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // DuelGoal at priority 1 outranks the stroll and look goals, and it claims MOVE and LOOK
        // while it runs.
        f_21345_.m_25352_(1, new DuelGoal());
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.5));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 14.0F));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean isFemaleVariant() {
        return m_6095_() == AngelContent.ANGEL_FEMALE.get();
    }

    public int action() {
        return f_19804_.m_135370_(ACTION);
    }

    /**
     * Age is m_46467_() minus START plus the partial value, floored at 0; for example START 1000,
     * time 1010 and partial 0.5 give 10.5. IDLE always reports 0.
     */
    public float actionAge(float partial) {
        return action() == IDLE
                ? 0.0F
                : Math.max(0.0F, m_9236_().m_46467_() - f_19804_.m_135370_(START) + partial);
    }

    public float lockedYaw() {
        return f_19804_.m_135370_(AIM);
    }

    public UUID bossEventId() {
        return f_19804_.m_135370_(BOSS_ID).orElse(null);
    }

    public boolean arrivalCompleted() {
        return arrivalCompleted;
    }

    public double rushedDistance() {
        return rushedDistance;
    }

    public float holyLiftHeight() {
        return f_19804_.m_135370_(LIFT_HEIGHT);
    }

    /**
     * Ticks since the dive landed, or -1 when the action is not HOLY or has not landed yet.
     */
    public float holyImpactAge() {
        if (action() != HOLY) {
            return -1.0F;
        }
        int impact = f_19804_.m_135370_(HOLY_IMPACT);
        return impact < 0 ? -1.0F : Math.max(0.0F, actionAge(0.0F) - impact);
    }

    public int holyImpactTick() {
        return f_19804_.m_135370_(HOLY_IMPACT);
    }

    public int impactSequence() {
        return f_19804_.m_135370_(IMPACT_SEQUENCE);
    }

    public long impactStartedAt() {
        return f_19804_.m_135370_(IMPACT_START);
    }

    public Vec3 impactPosition() {
        return point("Impact", m_20182_());
    }

    public int blastSequence() {
        return f_19804_.m_135370_(BLAST_SEQUENCE);
    }

    // Positions are synced to clients as X/Y/Z doubles inside one compound tag.
    private static void putPoint(CompoundTag tag, String key, Vec3 point) {
        tag.m_128347_(key + "X", point.f_82479_);
        tag.m_128347_(key + "Y", point.f_82480_);
        tag.m_128347_(key + "Z", point.f_82481_);
    }

    /**
     * The key's X entry alone decides whether the point exists; without it the caller's fallback
     * is returned.
     */
    private Vec3 point(String key, Vec3 fallback) {
        CompoundTag tag = f_19804_.m_135370_(POINTS);
        return tag.m_128441_(key + "X")
                ? new Vec3(tag.m_128459_(key + "X"), tag.m_128459_(key + "Y"), tag.m_128459_(key + "Z"))
                : fallback;
    }

    public Vec3 lockedTarget() {
        return point("Target", m_20182_());
    }

    public Vec3 blastFrom() {
        return point("From", m_146892_());
    }

    /**
     * Falls back to blastFrom, so a beam with no recorded end has zero length.
     */
    public Vec3 blastTo() {
        return point("To", blastFrom());
    }

    public Vec3 attackOrigin() {
        return point("Origin", m_20182_());
    }

    /**
     * Total length of each action in ages; IDLE and unknown ids give 0.
     */
    public static int duration(int action) {
        return switch (action) {
            case ARRIVAL -> ARRIVAL_DURATION;
            case SWORD_RIGHT, SWORD_LEFT -> 32;
            case SWORD_OVERHEAD -> 40;
            case PUNCH -> 64;
            case RUSH -> 90;
            case BLAST -> 82;
            case HOLY -> 140;
            default -> 0;
        };
    }

    /**
     * Until this age, advanceAction keeps turning toward the target and cancels the action if a
     * target it started with becomes invalid.
     */
    public static int aimLock(int action) {
        return switch (action) {
            case SWORD_RIGHT, SWORD_LEFT -> 7;
            case SWORD_OVERHEAD -> 10;
            case PUNCH -> 20;
            case RUSH -> 28;
            case BLAST -> 36;
            case HOLY -> 76;
            default -> 0;
        };
    }

    /**
     * The single age at which a melee action or the blast strikes; -1 means the action has no such
     * frame.
     */
    public static int impactTick(int action) {
        return switch (action) {
            case SWORD_RIGHT, SWORD_LEFT -> 12;
            case SWORD_OVERHEAD -> 17;
            case PUNCH -> 31;
            case BLAST -> BLAST_FIRE;
            default -> -1;
        };
    }

    /**
     * Swords fall to the default 12. The rush, blast and holy hits pass literal amounts equal to
     * their entries here rather than calling this.
     */
    public static float damageFor(int action) {
        return switch (action) {
            case PUNCH -> 15.0F;
            case RUSH -> 13.0F;
            case BLAST -> 8.0F;
            case HOLY -> 20.0F;
            default -> 12.0F;
        };
    }

    /**
     * For example, RUSH is in its window for every age from 32 to 57, while PUNCH is in its window
     * only at age 31.
     */
    public static boolean damageWindow(int action, int age) {
        return (action >= SWORD_RIGHT && action <= PUNCH && age == impactTick(action))
                || (action == RUSH && age >= RUSH_START && age < RUSH_END)
                || (action == BLAST && age == BLAST_FIRE);
    }

    /**
     * Rejects null, itself, entities failing the m_6084_ or m_213877_ checks, entities in another
     * level, those matching m_7307_, and players for whom m_7500_ or m_5833_ holds.
     */
    private boolean validTarget(LivingEntity target) {
        return target != null && target != this && target.m_6084_() && !target.m_213877_()
                && target.m_9236_() == m_9236_() && !m_7307_(target)
                && (!(target instanceof Player player) || (!player.m_7500_() && !player.m_5833_()));
    }

    /**
     * Every rejection happens before any state changes, so a false return leaves the boss
     * untouched.
     */
    public boolean startAction(int requested) {
        if (m_9236_().f_46443_ || !m_6084_() || action() != IDLE || requested < SWORD_RIGHT || requested > HOLY) {
            return false;
        }
        if ((requested == RUSH && rushCooldown > 0)
                || (requested == BLAST && blastCooldown > 0)
                || (requested == HOLY && holyCooldown > 0)) {
            return false;
        }
        // HOLY needs at least 3 of clear headroom. For example, if clearLift stops at 2.5, the
        // dive is refused and holyCooldown stays as it was.
        float lift = requested == HOLY ? clearLift() : 0.0F;
        if (requested == HOLY && lift < 3.0F) {
            return false;
        }
        m_21573_().m_26573_();
        m_7910_(0.0F);
        m_20256_(Vec3.f_82478_);
        // Remembered so that losing a target cancels only actions that started with one.
        actionHadTarget = validTarget(m_5448_());
        actionOrigin = m_20182_();
        gravityBeforeAction = m_20068_();
        rushedDistance = 0.0;
        rushBlocked = false;
        contacts.clear();
        lastAge = -1;
        f_19804_.m_135381_(ACTION, requested);
        f_19804_.m_135381_(START, m_9236_().m_46467_());
        f_19804_.m_135381_(AIM, m_146908_());
        f_19804_.m_135381_(HOLY_IMPACT, -1);
        f_19804_.m_135381_(LIFT_HEIGHT, lift);
        // A fresh tag replaces all earlier points, so Impact, From and To fall back to their
        // defaults until this action writes them again.
        CompoundTag points = new CompoundTag();
        putPoint(points, "Origin", m_20182_());
        // Without a valid target, the aim point lies 4 ahead along the horizontal part of
        // m_20154_().
        putPoint(points, "Target", validTarget(m_5448_())
                ? m_5448_().m_20182_()
                : m_20182_().m_82549_(m_20154_().m_82542_(1.0, 0.0, 1.0).m_82490_(4.0)));
        f_19804_.m_135381_(POINTS, points);
        if (requested == HOLY) {
            m_20242_(true);
            holyCooldown = 300;
        }
        if (requested == RUSH) {
            rushCooldown = 140;
        }
        if (requested == BLAST) {
            blastCooldown = 160;
        }
        boolean ordinarySword = requested >= SWORD_RIGHT && requested <= SWORD_OVERHEAD;
        SoundEvent windup = ordinarySword
                ? SoundEvents.f_11677_
                : (requested == BLAST ? SoundEvents.f_11739_ : SoundEvents.f_11867_);
        m_5496_(windup,
                ordinarySword ? 0.25F : 0.55F,
                ordinarySword ? 1.3F : (requested == HOLY ? 0.85F : 1.18F));
        return true;
    }

    /**
     * A finished or interrupted ARRIVAL both count as completed here. The gravity flag is restored
     * only when leaving HOLY, because only HOLY changes it.
     */
    public void cancelAction() {
        int previous = action();
        if (previous == ARRIVAL) {
            arrivalCompleted = true;
        }
        f_19804_.m_135381_(ACTION, IDLE);
        f_19804_.m_135381_(START, -1000L);
        lastAge = -1;
        contacts.clear();
        m_21573_().m_26573_();
        m_7910_(0.0F);
        m_20256_(Vec3.f_82478_);
        if (previous == HOLY) {
            m_20242_(gravityBeforeAction);
        }
        f_19789_ = 0.0F;
        // Callers that finish normally overwrite this afterwards.
        decisionDelay = Math.max(decisionDelay, 30);
    }

    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // During ARRIVAL, every source lacking the f_268738_ tag is rejected; otherwise the
        // inherited rule decides.
        return action() == ARRIVAL && !source.m_269533_(DamageTypeTags.f_268738_)
                || super.m_6673_(source);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void m_8107_() {
        // The rest runs only on the server. Cooldowns tick down on every call, even while an
        // action is playing.
        super.m_8107_();
        if (m_9236_().f_46443_) {
            return;
        }
        if (rushCooldown > 0) {
            rushCooldown--;
        }
        if (blastCooldown > 0) {
            blastCooldown--;
        }
        if (holyCooldown > 0) {
            holyCooldown--;
        }
        if (decisionDelay > 0) {
            decisionDelay--;
        }
        if (!m_6084_()) {
            if (action() != IDLE) {
                cancelAction();
            }
            bossBar.m_8321_(false);
            return;
        }
        advanceAction();
        // Bar progress is m_21223_() over m_21233_(), clamped to 0..1.
        bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
        bossBar.m_6456_(m_5446_());
        if (f_19797_ % 10 == 0) {
            for (ServerPlayer player : observers) {
                // 2304 is 48 squared, compared against m_20280_.
                boolean watching = player.m_6084_() && !player.m_5833_() && m_20280_(player) <= 2304.0;
                if (watching) {
                    bossBar.m_6543_(player);
                } else {
                    bossBar.m_6539_(player);
                }
            }
        }
    }

    private void advanceAction() {
        int attack = action();
        if (attack == IDLE) {
            return;
        }
        int age = (int) actionAge(0.0F);
        int recoveryStart = f_19804_.m_135370_(HOLY_IMPACT);
        // HOLY additionally waits until it has landed and 32 ages have passed since landing; a
        // landing at 100 therefore still ends at 140, the larger of 140 and 132.
        if (age >= duration(attack) && (attack != HOLY || (recoveryStart >= 0 && age >= recoveryStart + 32))) {
            cancelAction();
            // Completion sets a shorter delay after sword swings, overriding the floor of 30 that
            // cancelAction just set, and flips the orbit direction.
            decisionDelay = attack >= SWORD_RIGHT && attack <= SWORD_OVERHEAD
                    ? 10 + m_217043_().m_188503_(7)
                    : 24 + m_217043_().m_188503_(13);
            orbitSign = -orbitSign;
            return;
        }
        // A HOLY past age 168 ends outright, without the completion delay or orbit flip.
        if (attack == HOLY && age > 168) {
            cancelAction();
            return;
        }
        if (actionHadTarget && age < aimLock(attack) && !validTarget(m_5448_())) {
            cancelAction();
            return;
        }
        m_21573_().m_26573_();
        m_7910_(0.0F);
        // Until the dive lands, motion is zeroed so the stepper alone moves the boss; otherwise
        // horizontal motion is damped to a tenth.
        if (attack == HOLY && f_19804_.m_135370_(HOLY_IMPACT) < 0) {
            m_20256_(Vec3.f_82478_);
        } else {
            m_20256_(m_20184_().m_82542_(0.1, 1.0, 0.1));
        }
        if (attack == ARRIVAL) {
            // Locks the aim and plays the sound only when first processed. A reloaded arrival has
            // lastAge set, so the sound isn't replayed.
            if (lastAge < 0 && age <= 2) {
                f_19804_.m_135381_(AIM, m_146908_());
                AbilitySounds.play(this, "angel_arrival", SoundSource.HOSTILE, 0.84F);
            }
            m_5618_(lockedYaw());
            m_5616_(lockedYaw());
            lastAge = age;
            return;
        }
        if (age < aimLock(attack) && validTarget(m_5448_())) {
            Vec3 target = m_5448_().m_20182_();
            Vec3 delta = target.m_82546_(m_20182_());
            // The yaw is computed from atan2(dz, dx) in degrees minus 90; a target straight along
            // +Z gives atan2(1, 0) = 90, hence a yaw of 0. The locked yaw then moves toward it
            // through m_14148_ with a step of 5 for RUSH and 6 otherwise.
            float desired = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0F;
            f_19804_.m_135381_(AIM, Mth.m_14148_(lockedYaw(), desired, attack == RUSH ? 5.0F : 6.0F));
            CompoundTag points = f_19804_.m_135370_(POINTS).m_6426_();
            putPoint(points, "Target", target);
            f_19804_.m_135381_(POINTS, points);
        }
        m_146922_(lockedYaw());
        m_5616_(lockedYaw());
        m_5618_(lockedYaw());
        // Later steps run once per age value, because this method can be reached several times
        // within one age.
        if (age == lastAge) {
            return;
        }
        lastAge = age;
        if (attack == RUSH && age >= RUSH_START && age < RUSH_END) {
            advanceRush(age);
        } else if (attack == HOLY) {
            advanceHoly(age);
        } else if (attack == BLAST && age == BLAST_FIRE) {
            releaseBlast();
        } else if (attack >= SWORD_RIGHT && attack <= PUNCH && age == impactTick(attack)) {
            m_5496_(attack == PUNCH ? SoundEvents.f_12057_ : SoundEvents.f_12317_,
                    0.85F, attack == PUNCH ? 0.65F : 0.78F);
            // The wide box only gathers candidates; tryMeleeContact applies the real reach, arc
            // and line checks.
            for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(4.0, 2.5, 4.0),
                    entity -> entity instanceof Player || entity == m_5448_())) {
                tryMeleeContact(victim);
            }
        }
    }

    /**
     * Probes upward in 0.5 steps and stops at the first box that is blocked or reaches
     * m_151558_(). If 0.5 to 3.0 are free and 3.5 is blocked, the result is 3.0.
     */
    private float clearLift() {
        double clear = 0.0;
        for (double height = 0.5; height <= HOLY_HEIGHT; height += 0.5) {
            AABB box = m_20191_().m_82386_(0.0, height, 0.0);
            if (box.f_82292_ >= m_9236_().m_151558_() || !m_9236_().m_45756_(this, box)) {
                break;
            }
            clear = height;
        }
        return (float) clear;
    }

    private void advanceRush(int age) {
        if (rushBlocked || rushedDistance >= RUSH_DISTANCE) {
            return;
        }
        // Facing vector (-sin, 0, cos) of the locked yaw, matching the yaw formula in
        // advanceAction.
        Vec3 direction = new Vec3(-Mth.m_14031_(lockedYaw() * 0.017453292F), 0.0,
                Mth.m_14089_(lockedYaw() * 0.017453292F));
        // Speed follows (20/26)(1 - cos 2πp). Its average over the 26 steps is about 20/26, so the
        // total is about RUSH_DISTANCE. The peak is about 1.54 at mid-rush, and the first step is
        // only about 0.0056.
        double progress = (age - RUSH_START + 0.5) / (RUSH_END - RUSH_START);
        double speed = (RUSH_DISTANCE / (RUSH_END - RUSH_START)) * (1.0 - Math.cos(Math.PI * 2.0 * progress));
        // Clamping to what remains keeps the total travel at or under RUSH_DISTANCE.
        speed = Math.min(speed, RUSH_DISTANCE - rushedDistance);
        Vec3 before = m_20182_();
        AABB from = m_20191_();
        m_20256_(Vec3.f_82478_);
        m_6478_(MoverType.SELF, direction.m_82490_(speed).m_82520_(0.0, -0.08, 0.0));
        Vec3 displacement = m_20182_().m_82546_(before);
        // Only the horizontal part of the actual displacement counts, so being slowed by terrain
        // stretches the rush rather than overshooting it.
        rushedDistance += displacement.m_165924_();
        if (age == RUSH_START) {
            m_5496_(SoundEvents.f_11893_, 0.7F, 1.5F);
        }
        // Near-still steps, such as those at the start and end of the curve, skip contact checks.
        if (speed > 0.03) {
            for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                    from.m_82367_(m_20191_()).m_82377_(0.25, 0.2, 0.25),
                    entity -> entity instanceof Player || entity == m_5448_())) {
                tryRushContact(victim, from, before, m_20182_());
            }
        }
        // A step of less than 20% of the requested speed counts as blocked. Movement then stops
        // for the rest of the action, and an impact is published once.
        if (f_19862_ || (speed > 0.03 && displacement.m_165924_() < speed * 0.2)) {
            rushBlocked = true;
            publishImpact();
        }
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0.0F;
    }

    private boolean tryRushContact(LivingEntity victim, AABB from, Vec3 before, Vec3 after) {
        if (!validTarget(victim) || contacts.contains(victim.m_20148_())
                || !from.m_82367_(m_20191_()).m_82377_(0.35, 0.15, 0.35)
                .m_82381_(victim.m_20191_()) || !m_142582_(victim)) {
            return false;
        }
        // The victim's box is grown by half the boss's size plus margins, so testing the boss's
        // centre segment from before to after detects a sweep through the victim even at high
        // speed.
        AABB sweptVictim = victim.m_20191_()
                .m_82377_(m_20205_() * 0.5 + 0.35, m_20206_() * 0.5 + 0.15, m_20205_() * 0.5 + 0.35);
        Vec3 beforeCenter = before.m_82520_(0.0, m_20206_() * 0.5, 0.0);
        Vec3 afterCenter = after.m_82520_(0.0, m_20206_() * 0.5, 0.0);
        if (!sweptVictim.m_82390_(beforeCenter)
                && sweptVictim.m_82371_(beforeCenter, afterCenter).isEmpty()) {
            return false;
        }
        // The victim is recorded before damage, so a rejected hit is not retried during this rush.
        contacts.add(victim.m_20148_());
        boolean hit = victim.m_6469_(m_269291_().m_269333_(this), 13.0F);
        if (hit) {
            knockAway(victim, 1.15, 0.16);
        }
        return hit;
    }

    private void advanceHoly(int age) {
        f_19789_ = 0.0F;
        if (f_19804_.m_135370_(HOLY_IMPACT) >= 0) {
            return;
        }
        m_20256_(Vec3.f_82478_);
        if (age >= HOLY_LIFT && age < HOLY_HOVER) {
            if (age == HOLY_LIFT) {
                m_5496_(SoundEvents.f_11893_, 0.8F, 1.18F);
            }
            // Smoothstep easing; t runs from 1/28 to 1 by age 51. At age 37, t is 0.5 and smooth
            // is 0.5, so the boss aims for half the lift height.
            double t = (age - HOLY_LIFT + 1) / (double) (HOLY_HOVER - HOLY_LIFT);
            double smooth = t * t * (3.0 - 2.0 * t);
            double desiredY = actionOrigin.f_82480_ + holyLiftHeight() * smooth;
            // Only upward moves are requested, so the boss never sinks during the lift.
            m_6478_(MoverType.SELF, new Vec3(0.0, Math.max(0.0, desiredY - m_20186_()), 0.0));
            // When stopped short, LIFT_HEIGHT is lowered to the height actually climbed, so later
            // readers see the real lift.
            if (f_19863_ && m_20186_() < desiredY - 0.1) {
                f_19804_.m_135381_(LIFT_HEIGHT, (float) Math.max(0.0, m_20186_() - actionOrigin.f_82480_));
            }
            return;
        }
        if (age >= HOLY_HOVER && age < HOLY_DIVE) {
            // The sound repeats every 28 ages, which gives ages 52 and 80.
            if ((age - HOLY_HOVER) % 28 == 0) {
                m_5496_(SoundEvents.f_11893_, 0.45F, 1.25F);
            }
            return;
        }
        if (age >= HOLY_DIVE && f_19804_.m_135370_(HOLY_IMPACT) < 0) {
            Vec3 target = lockedTarget();
            // Each step covers the remaining offset divided by the steps left, capped at 2.7. At
            // age 88, with 20 steps left, a target 20 away gives a step of 1.0.
            double left = Math.max(1, HOLY_DIVE_END - age);
            Vec3 delta = target.m_82546_(m_20182_());
            Vec3 requested = delta.m_82490_(1.0 / left);
            if (requested.m_82553_() > 2.7) {
                requested = requested.m_82541_().m_82490_(2.7);
            }
            m_6478_(MoverType.SELF, requested);
            m_20256_(Vec3.f_82478_);
            // Being on the ground, bumping into something while descending, or having collision
            // just below all count as landing.
            boolean supported = m_20096_()
                    || (f_19863_ && requested.f_82480_ < 0.0)
                    || m_9236_().m_186434_(this, m_20191_().m_82386_(0.0, -0.08, 0.0)).iterator().hasNext();
            // A dive that hits a wall in the air, or reaches age 108 without support, is dropped
            // rather than landing.
            if (!supported && (f_19862_ || age >= HOLY_DIVE_END)) {
                cancelAction();
                return;
            }
            if (supported) {
                f_19804_.m_135381_(HOLY_IMPACT, age);
                publishImpact();
                AbilitySounds.play(this, "sfx_183", SoundSource.HOSTILE, 0.88F);
                for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(3.1, 2.0, 3.1),
                        entity -> entity instanceof Player || entity == m_5448_())) {
                    tryHolyContact(victim);
                }
                m_20242_(gravityBeforeAction);
                f_19789_ = 0.0F;
            }
        }
    }

    /**
     * A hit lands only at the exact impact age of a melee action, and only once per victim.
     */
    public boolean tryMeleeContact(LivingEntity victim) {
        int attack = action();
        int age = (int) actionAge(0.0F);
        if (m_9236_().f_46443_ || !m_6084_() || attack < SWORD_RIGHT || attack > PUNCH
                || age != impactTick(attack) || !validTarget(victim) || contacts.contains(victim.m_20148_())
                || !inMeleeArc(victim, attack) || !m_142582_(victim)) {
            return false;
        }
        contacts.add(victim.m_20148_());
        boolean hit = victim.m_6469_(m_269291_().m_269333_(this), damageFor(attack));
        if (hit) {
            knockAway(victim, attack == PUNCH ? 0.85 : 0.42, attack == PUNCH ? 0.12 : 0.0);
        }
        return hit;
    }

    /**
     * m_165925_ gives a squared value, compared with the square of the reach: 3.5 for swords and
     * 2.8 for the punch. The height gap may be at most 2.5.
     */
    public boolean inMeleeArc(LivingEntity victim, int attack) {
        Vec3 delta = victim.m_20182_().m_82546_(m_20182_());
        double distance = delta.m_165925_();
        double reach = attack == PUNCH ? 2.8 : 3.5;
        if (distance > reach * reach || Math.abs(delta.f_82480_) > 2.5) {
            return false;
        }
        // Victims within 0.2 of the centre have no usable direction and always count as in the
        // arc.
        if (distance < 0.04) {
            return true;
        }
        double yaw = lockedYaw() * 0.017453292F;
        // This is the cosine between the facing direction and the victim direction. Side swings
        // accept 0.20 (about 78 degrees either side), while overhead and punch need 0.72 (about 44
        // degrees); a victim dead ahead scores 1.
        double alignment = (-Math.sin(yaw) * delta.f_82479_ + Math.cos(yaw) * delta.f_82481_) / Math.sqrt(distance);
        return alignment >= (attack == SWORD_RIGHT || attack == SWORD_LEFT ? 0.20 : 0.72);
    }

    private boolean tryHolyContact(LivingEntity victim) {
        if (!validTarget(victim) || contacts.contains(victim.m_20148_())
                || m_20280_(victim) > 10.889999999999999 || !m_142582_(victim)) {
            return false;
        }
        contacts.add(victim.m_20148_());
        boolean hit = victim.m_6469_(m_269291_().m_269333_(this), 20.0F);
        if (hit) {
            knockAway(victim, 1.25, 0.22);
        }
        return hit;
    }

    /**
     * Shared by the blocked rush and the holy landing: it records the position, stamps
     * IMPACT_START and bumps the sequence.
     */
    private void publishImpact() {
        CompoundTag points = f_19804_.m_135370_(POINTS).m_6426_();
        putPoint(points, "Impact", m_20182_());
        f_19804_.m_135381_(POINTS, points);
        f_19804_.m_135381_(IMPACT_START, m_9236_().m_46467_());
        f_19804_.m_135381_(IMPACT_SEQUENCE, impactSequence() + 1);
    }

    private void releaseBlast() {
        Vec3 from = AngelPose.rightPalm(this, 0.0F);
        Vec3 target = lockedTarget().m_82520_(0.0, 0.9, 0.0);
        // Aims from the right palm at the locked target raised by 0.9, and only lets valid players
        // or the current target be struck.
        EnergyRay.Hit hit = EnergyRay.trace(m_9236_(), this, from, target.m_82546_(from), BLAST_RANGE, 0.35,
                entity -> validTarget(entity) && (entity instanceof Player || entity == m_5448_()));
        // The beam's traced ends are stored even on a miss, and BLAST_SEQUENCE marks each firing.
        CompoundTag points = f_19804_.m_135370_(POINTS).m_6426_();
        putPoint(points, "From", hit.from());
        putPoint(points, "To", hit.to());
        f_19804_.m_135381_(POINTS, points);
        f_19804_.m_135381_(BLAST_SEQUENCE, blastSequence() + 1);
        if (hit.victim() != null
                && hit.victim().m_6469_(m_269291_().m_269104_(this, this), 8.0F)) {
            knockAway(hit.victim(), 0.45, 0.0);
        }
        m_5496_(SoundEvents.f_11874_, 0.95F, 1.42F);
    }

    private void knockAway(LivingEntity victim, double strength, double lift) {
        // The push direction is horizontal from the boss to the victim. When they overlap within
        // 0.01, the facing vector is used instead.
        Vec3 away = victim.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (away.m_82556_() < 1.0E-4) {
            away = new Vec3(-Mth.m_14031_(lockedYaw() * 0.017453292F), 0.0,
                    Mth.m_14089_(lockedYaw() * 0.017453292F));
        }
        victim.m_147240_(strength, -away.f_82479_, -away.f_82481_);
        if (lift > 0.0) {
            victim.m_20256_(victim.m_20184_().m_82520_(0.0, lift, 0.0));
        }
        victim.f_19864_ = true;
        // Server players are also sent their new motion directly.
        if (victim instanceof ServerPlayer player) {
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        observers.add(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        observers.remove(player);
        bossBar.m_6539_(player);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        // m_7706_ on the bar runs before observers are dropped.
        super.m_142687_(reason);
        bossBar.m_7706_();
        observers.clear();
    }

    @Override
    public HumanoidArm m_5737_() {
        return HumanoidArm.LEFT;
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        return 2.2F;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11737_;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12008_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11738_;
    }

    @Override
    protected float m_6121_() {
        return 0.55F;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Records completion unless the boss is still mid-arrival, along with the clamped arrival
        // age to resume from.
        tag.m_128379_("AngelArrivalCompleted", arrivalCompleted || action() != ARRIVAL);
        tag.m_128405_("AngelArrivalAge", action() == ARRIVAL ? Mth.m_14045_((int) actionAge(0.0F), 0, ARRIVAL_DURATION) : ARRIVAL_DURATION);
        tag.m_128405_("AngelRushCooldown", rushCooldown);
        tag.m_128405_("AngelBlastCooldown", blastCooldown);
        tag.m_128405_("AngelHolyCooldown", holyCooldown);
        // Lets loading restore the gravity flag that HOLY had replaced.
        tag.m_128379_("AngelWasHoly", action() == HOLY);
        tag.m_128379_("AngelGravityBeforeAction", gravityBeforeAction);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Keeps these attributes at least at their 20.0 and 8.0 defaults.
        m_21051_(Attributes.f_22284_).m_22100_(Math.max(20.0, m_21051_(Attributes.f_22284_).m_22115_()));
        m_21051_(Attributes.f_22285_).m_22100_(Math.max(8.0, m_21051_(Attributes.f_22285_).m_22115_()));
        m_21559_(true);
        // Any saved action is dropped first; only an arrival is resumed.
        cancelAction();
        if (tag.m_128471_("AngelWasHoly")) {
            m_20242_(tag.m_128471_("AngelGravityBeforeAction"));
        }
        boolean savedArrival = tag.m_128441_("AngelArrivalCompleted");
        // With no saved key, the arrival replays from age 0 and plays its sound. Otherwise it
        // resumes at the saved age, clamped to 1..64, with START backdated; a saved 20 leaves 44
        // ages to play. lastAge then suppresses the arrival sound.
        arrivalCompleted = savedArrival && tag.m_128471_("AngelArrivalCompleted");
        if (!arrivalCompleted) {
            int age = savedArrival ? Mth.m_14045_(tag.m_128451_("AngelArrivalAge"), 1, ARRIVAL_DURATION) : 0;
            f_19804_.m_135381_(ACTION, ARRIVAL);
            f_19804_.m_135381_(START, m_9236_().m_46467_() - age);
            f_19804_.m_135381_(AIM, m_146908_());
            lastAge = savedArrival ? age : -1;
        }
        // Cooldowns are clamped to the values startAction assigns.
        rushCooldown = Mth.m_14045_(tag.m_128451_("AngelRushCooldown"), 0, 140);
        blastCooldown = Mth.m_14045_(tag.m_128451_("AngelBlastCooldown"), 0, 160);
        holyCooldown = Mth.m_14045_(tag.m_128451_("AngelHolyCooldown"), 0, 300);
        decisionDelay = 35;
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0.0F;
    }

    /**
     * Drives target selection for attacks and positioning while idle, and holds navigation still
     * while an action plays.
     */
    private final class DuelGoal extends Goal {
        DuelGoal() {
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return action() != IDLE || validTarget(m_5448_());
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8041_() {
            m_21573_().m_26573_();
            // Stopping the goal interrupts attacks but never an arrival.
            if (action() != IDLE && action() != ARRIVAL) {
                cancelAction();
            }
        }

        @Override
        public void m_8037_() {
            if (action() != IDLE) {
                m_21573_().m_26573_();
                return;
            }
            LivingEntity target = m_5448_();
            if (!validTarget(target)) {
                return;
            }
            m_21563_().m_24960_(target, 9.0F, 7.0F);
            double distance = m_20270_(target);
            boolean visible = m_142582_(target);
            // Out of sight or beyond blast range, the boss only paths toward the target.
            if (!visible || distance > BLAST_RANGE) {
                m_21573_().m_5624_(target, 0.88);
                return;
            }
            if (decisionDelay == 0 && m_20096_()) {
                // Close melee follows sequence modulo 7: steps 0 and 3 swing right, 1 and 5 swing
                // left, 2 goes overhead and 4 punches. Step 6 tries HOLY and otherwise swings
                // overhead. The counter advances only when an action starts, so a refused step is
                // retried.
                if (distance < 3.5) {
                    int step = sequence % 7;
                    if (step == 6 && holyCooldown == 0 && startAction(HOLY)) {
                        sequence++;
                        return;
                    }
                    int chosen = switch (step) {
                        case 1, 5 -> SWORD_LEFT;
                        case 2, 6 -> SWORD_OVERHEAD;
                        case 4 -> PUNCH;
                        default -> SWORD_RIGHT;
                    };
                    if (startAction(chosen)) {
                        sequence++;
                    }
                    return;
                }
                // Between 3.5 and 5 nothing is chosen. From 5 on, the order is: holy on step 6 if
                // closer than 16, rush on even counts within 20, then blast within 32.
                if (distance >= 5.0 && sequence % 7 == 6 && holyCooldown == 0
                        && distance < 16.0 && startAction(HOLY)) {
                    sequence++;
                    return;
                }
                if (distance >= 5.0 && distance <= RUSH_DISTANCE
                        && rushCooldown == 0 && sequence % 2 == 0 && startAction(RUSH)) {
                    sequence++;
                    return;
                }
                if (distance >= 5.0 && distance <= BLAST_RANGE
                        && blastCooldown == 0 && startAction(BLAST)) {
                    sequence++;
                    return;
                }
            }
            // With no attack started, the boss closes in until 4.2 and then, every 12th f_19797_
            // value, sidesteps along the tangent by 0.65.
            if (distance > 4.2) {
                m_21573_().m_5624_(target, 0.75);
                return;
            }
            if (f_19797_ % 12 == 0) {
                Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
                Vec3 tangent = new Vec3(to.f_82481_ * orbitSign, 0.0, -to.f_82479_ * orbitSign);
                Vec3 desired = m_20182_()
                        .m_82549_(tangent.m_82490_(0.65))
                        .m_82549_(to.m_82490_(distance < 2.4 ? -0.5 : distance > 3.5 ? 0.35 : 0.0));
                m_21573_().m_26519_(desired.f_82479_, desired.f_82480_, desired.f_82481_, 0.5);
            }
        }
    }
}
