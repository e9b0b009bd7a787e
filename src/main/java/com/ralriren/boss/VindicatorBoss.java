/*
 * Server-driven boss monster that runs one committed attack at a time. It keeps the current
 * action, its start game time and a locked facing in synced entity data, so both sides derive the
 * same action age. DuelGoal calls tickDuel every tick: the boss circles the target on a ring, then
 * approaches, and once it is in reach and decisionDelay has run out it starts a sweep, slam or
 * screech through startAction. The per-tick update counts down the delays and runs advanceAction,
 * which holds the boss still, turns the locked yaw only during the aim-lock window, and applies
 * damage at the exact ages damageWindow accepts. The same update shows or hides the boss bar for
 * observing players every ten ticks.
 */
package com.ralriren.boss;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.Vec3;

/**
 * Vindicator boss with 250 health and three committed attacks: sweep, slam and screech.
 */
public final class VindicatorBoss extends Monster {
    /**
     * Action ids stored in the synced ACTION value; IDLE means no action, and startAction accepts
     * only 1 to 3.
     */
    public static final int IDLE = 0, SWEEP = 1, SLAM = 2, SCREECH = 3;

    /**
     * Action ages, in ticks after the start, at which melee lands: the sweep hits at 29 of its 64
     * ticks and the slam at 38 of its 76.
     */
    public static final int SWEEP_HIT = 29, SLAM_HIT = 38;
    /**
     * Screech pulses land at ages 40, 60 and 80; 100 is exclusive. The cooldown is set when the
     * screech starts, so about 200 of its 320 ticks remain once the 120-tick screech ends.
     */
    public static final int SCREECH_START = 40, SCREECH_END = 100, SCREECH_COOLDOWN = 320;
    public static final double SCREECH_RADIUS = 5.0;

    /**
     * About 0.2915; used as the base movement speed and reapplied when an older stored speed is
     * migrated on load.
     */
    public static final double WALK_SPEED = Math.sqrt(0.085);
    public static final double NAVIGATION_SPEED = 1.0;
    /**
     * Horizontal reach per action; inMeleeArc compares its square against the squared horizontal
     * offset.
     */
    public static final double SWEEP_REACH = 5.6;
    public static final double SLAM_REACH = 5.8;

    public static final ResourceKey<DamageType> SCREECH_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("ralriren", "vindicator_screech"));

    /**
     * Synced action id, read through action() on both sides.
     */
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(VindicatorBoss.class, EntityDataSerializers.f_135028_);
    /**
     * Game time at which the current action started; -1000 while idle, matching cancelAction.
     */
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.m_135353_(VindicatorBoss.class, EntityDataSerializers.f_244073_);
    /**
     * Locked yaw in degrees. Attacks aim along this value, not along the live rotation.
     */
    private static final EntityDataAccessor<Float> AIM =
            SynchedEntityData.m_135353_(VindicatorBoss.class, EntityDataSerializers.f_135029_);

    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Players added and removed by the tracking overrides; the update scans them every ten ticks
     * to show or hide the bar.
     */
    private final Set<ServerPlayer> observers = new HashSet<>();
    /**
     * Per-action bookkeeping cleared by startAction and cancelAction: one melee hit per entity per
     * action.
     */
    private final Set<UUID> meleeHits = new HashSet<>();
    /**
     * Players already given the stagger during the current screech, so each player is staggered at
     * most once per action.
     */
    private final Set<UUID> stunAttempted = new HashSet<>();
    /**
     * Last pulse age that hit each player, which stops one pulse from landing twice.
     */
    private final Map<UUID, Integer> pulseHits = new HashMap<>();
    /**
     * Ticks before tickDuel may start another action; it is 40 at spawn and after load, and at
     * least 30 after a cancel.
     */
    private int decisionDelay = 40;
    private int screechCooldown;
    /**
     * Last action age already processed by advanceAction; -1 lets age 0 run.
     */
    private int lastActionAge = -1;
    /**
     * Even values choose a sweep and odd values a slam; starting a screech resets it to 0.
     */
    private int meleeSequence;
    /**
     * Orbit direction, +1 or -1; it flips after each action, when a ring point is rejected and
     * when an approach times out.
     */
    private int orbitSign = 1;

    // Duel ring: circle the target first, then approach to strike.
    public static final int CIRCLE = 0, APPROACH = 1;
    public static final int CIRCLE_TICKS = 32;     // 1.6 s
    /**
     * Approach ticks allowed before the duel gives up, flips orbitSign and circles again.
     */
    public static final int APPROACH_LIMIT = 100;
    private int duelPhase = CIRCLE;
    private int duelPhaseAge;

    public int duelPhase() { return duelPhase; }
    public int duelPhaseAge() { return duelPhaseAge; }
    private void resetDuel() { duelPhase = CIRCLE; duelPhaseAge = 0; }

    /**
     * Client-side slam marker set by event 61; it starts far in the past, so any age computed from
     * it is large.
     */
    private long visualSlamAt = -100000L;
    private Vec3 visualSlamPosition = Vec3.f_82478_;
    public long visualSlamAt() { return visualSlamAt; }
    public Vec3 visualSlamPosition() { return visualSlamPosition; }

    public VindicatorBoss(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 35;
        m_274367_(1.0F);
        m_21530_();
    }

    @Override
    public void m_7822_(byte eventId) {
        // Event 61 is broadcast by advanceAction on the slam's hit tick. The position is 1.5
        // blocks ahead along the locked yaw.
        if (eventId == 61) {
            // Record when and where the slam lands for the client-side visuals.
            visualSlamAt = m_9236_().m_46467_();
            visualSlamPosition = m_20182_().m_82549_(Vec3.m_82498_(0.0F, lockedYaw()).m_82490_(1.5));
        } else super.m_7822_(eventId);
    }

    /**
     * Health is 250. The second value, 9, is read back by tryMeleeContact as the damage of each
     * melee hit.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 250.0)
                .m_22268_(Attributes.f_22281_, 9.0)
                .m_22268_(Attributes.f_22279_, WALK_SPEED)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22278_, 0.65);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Initial synced state is idle with START at -1000, the same values cancelAction writes.
        f_19804_.m_135372_(ACTION, IDLE);
        f_19804_.m_135372_(START, -1000L);
        f_19804_.m_135372_(AIM, 0.0F);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        // The duel goal at priority 1 outranks the stroll and look goals, taking movement and look
        // while it can run.
        f_21345_.m_25352_(1, new DuelGoal());
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int action() { return f_19804_.m_135370_(ACTION); }
    /**
     * Age is current game time minus START plus the partial tick, clamped at 0. For example, START
     * 1000 at game time 1029 gives 29, which is SWEEP_HIT.
     */
    public float actionAge(float partialTick) {
        if (action() == IDLE) return 0.0F;
        return Math.max(0.0F, (float) (m_9236_().m_46467_() - f_19804_.m_135370_(START)) + partialTick);
    }
    public float lockedYaw() { return f_19804_.m_135370_(AIM); }
    public int screechCooldown() { return screechCooldown; }

    public static int duration(int action) {
        return switch (action) { case SWEEP -> 64; case SLAM -> 76; case SCREECH -> 120; default -> 0; };
    }

    public static int aimLock(int action) {
        return switch (action) { case SWEEP -> 18; case SLAM -> 24; case SCREECH -> 30; default -> 0; };
    }

    /** Exactly one authoritative damage tick per action; screech is the only pulse train. */
    public static boolean damageWindow(int action, int age) {
        return action == SWEEP && age == SWEEP_HIT
                || action == SLAM && age == SLAM_HIT
                || action == SCREECH && age >= SCREECH_START && age < SCREECH_END
                        && (age - SCREECH_START) % 20 == 0;
    }

    public boolean startAction(int action) {
        // Runs only on the server, while alive and idle, and only for ids 1 to 3.
        if (m_9236_().f_46443_ || !m_6084_() || action() != IDLE || action < SWEEP || action > SCREECH) return false;
        if (action == SCREECH && screechCooldown > 0) return false;
        m_21573_().m_26573_();
        // Keeps vertical velocity and zeroes horizontal velocity, so the windup starts from a
        // standstill.
        m_20256_(m_20184_().m_82542_(0.0, 1.0, 0.0));
        f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(START, m_9236_().m_46467_());
        f_19804_.m_135381_(AIM, m_146908_());
        lastActionAge = -1;
        meleeHits.clear();
        pulseHits.clear();
        stunAttempted.clear();
        m_5496_(BossContent.WINDUP_SOUND.get(), 0.85F, action == SCREECH ? 0.72F : 0.91F);
        // The cooldown starts with the screech and is counted down in the update; startAction
        // refuses SCREECH until it reaches 0.
        if (action == SCREECH) screechCooldown = SCREECH_COOLDOWN;
        return true;
    }

    public void cancelAction() {
        f_19804_.m_135381_(ACTION, IDLE);
        f_19804_.m_135381_(START, -1000L);
        lastActionAge = -1;
        meleeHits.clear();
        pulseHits.clear();
        stunAttempted.clear();
        m_21573_().m_26573_();
        // Guarantees at least 30 ticks before the next action; advanceAction overwrites this with
        // its own dwell when an action completes.
        decisionDelay = Math.max(decisionDelay, 30);
        resetDuel();
    }

    /**
     * Always refuses the direct attack request, so damage only comes from the scripted windows in
     * advanceAction.
     */
    @Override
    public boolean m_7327_(Entity ignored) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) {
            return;
        }
        // Both counters tick down even while an action runs, so the dwell and the cooldown overlap
        // with attacks.
        if (screechCooldown > 0) {
            screechCooldown--;
        }
        if (decisionDelay > 0) {
            decisionDelay--;
        }
        // A dead boss drops any action and hides the bar instead of advancing.
        if (!m_6084_()) {
            if (action() != IDLE) {
                cancelAction();
            }
            bossBar.m_8321_(false);
            return;
        }

        advanceAction();
        // Progress is health over max health clamped to 0..1; for example, 125 of 250 gives 0.5.
        bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
        bossBar.m_6456_(m_5446_());
        if (f_19797_ % 10 == 0) {
            for (ServerPlayer player : observers) {
                boolean visible = m_5448_() != null && m_5448_().m_6084_()
                        && player.m_6084_() && !player.m_5833_() && m_20280_(player) <= 1600.0D;
                if (visible) {
                    bossBar.m_6543_(player);
                } else {
                    bossBar.m_6539_(player);
                }
            }
        }
    }

    private void advanceAction() {
        int action = action();
        if (action == IDLE) {
            return;
        }
        int age = (int) actionAge(0.0F);
        // On completion, cancelAction sets a floor of 30, but it is replaced by a random dwell of
        // 22 to 36 ticks.
        if (age >= duration(action)) {
            cancelAction();
            // A short dwell, then orbit the other way.
            decisionDelay = 22 + m_217043_().m_188503_(15);
            orbitSign = -orbitSign;
            return;
        }

        m_21573_().m_26573_();
        m_7910_(0.0F);
        // Damps horizontal drift to a quarter each tick while keeping vertical motion, so the boss
        // settles during an action.
        m_20256_(m_20184_().m_82542_(0.25, 1.0, 0.25));
        // Only during the aim-lock window (18, 24 or 30 ticks) does the yaw track the target.
        // atan2 in degrees minus 90 gives the heading, and it turns 4 degrees per step for a
        // screech and 7 otherwise.
        if (age < aimLock(action) && validTarget(m_5448_())) {
            Vec3 delta = m_5448_().m_20182_().m_82546_(m_20182_());
            float goal = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875) - 90.0F;
            f_19804_.m_135381_(AIM, Mth.m_14148_(lockedYaw(), goal, action == SCREECH ? 4.0F : 7.0F));
        }
        // Body, head and yaw all follow the locked value, so the visible facing matches the arc
        // used for hits.
        m_146922_(lockedYaw());
        m_5616_(lockedYaw());
        m_5618_(lockedYaw());
        // Age comes from game time, so a repeated call within the same game tick would otherwise
        // replay sounds and hits.
        if (age == lastActionAge) {
            return;
        }
        lastActionAge = age;

        if (action == SCREECH && age == SCREECH_START) {
            m_5496_(BossContent.SCREECH_SOUND.get(), 0.95F, 1.0F);
        }
        if (!damageWindow(action, age)) {
            return;
        }
        if (action == SCREECH) {
            // The query box is inflated by the radius around the bounding box; tryScreechPulse
            // then applies the exact squared-distance limit of 25.
            for (Player player : m_9236_().m_45976_(Player.class,
                    m_20191_().m_82400_(SCREECH_RADIUS))) {
                tryScreechPulse(player, age);
            }
        } else {
            m_5496_(BossContent.IMPACT_SOUND.get(), 1.0F, action == SLAM ? 0.74F : 1.03F);
            // The box, 5.8 wide and 2.5 tall, covers both reaches; only players and the current
            // target are passed on.
            for (LivingEntity candidate : m_9236_().m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.8, 2.5, 5.8),
                    entity -> entity instanceof Player || entity == m_5448_())) {
                tryMeleeContact(candidate);
            }
            if (action == SLAM) {
                m_9236_().m_7605_(this, (byte) 61);
            }
        }
    }

    private boolean validTarget(LivingEntity target) {
        // Rejects null or dead targets, targets in another level, and players in the two excluded
        // player states.
        return target != null && target.m_6084_() && target.m_9236_() == m_9236_()
                && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    public boolean tryMeleeContact(LivingEntity target) {
        int action = action();
        int age = (int) actionAge(0.0F);
        // Re-checks the window itself, so an outside caller outside the hit tick is refused.
        if (m_9236_().f_46443_ || !m_6084_() || action == SCREECH || !damageWindow(action, age)
                || !validTarget(target) || meleeHits.contains(target.m_20148_())
                || !inMeleeArc(target, action) || !m_142582_(target)) {
            return false;
        }
        // The hit is recorded before damage is applied, so a refused hurt still uses up this
        // action's hit on that entity.
        meleeHits.add(target.m_20148_());
        boolean applied = target.m_6469_(m_269291_().m_269333_(this),
                (float) m_21133_(Attributes.f_22281_));
        if (applied) {
            Vec3 away = target.m_20182_().m_82546_(m_20182_());
            // Knockback strength is 0.9 for a slam and 0.55 for a sweep.
            target.m_147240_(action == SLAM ? 0.9 : 0.55, -away.f_82479_, -away.f_82481_);
        }
        return applied;
    }

    public boolean inMeleeArc(LivingEntity target, int action) {
        Vec3 toTarget = target.m_20182_().m_82546_(m_20182_());
        double horizontal = toTarget.m_165925_();
        double maxReach = action == SWEEP ? SWEEP_REACH : SLAM_REACH;
        // Rejects targets beyond reach horizontally or more than 2.4 blocks above or below.
        if (horizontal > maxReach * maxReach || Math.abs(toTarget.f_82480_) > 2.4) {
            return false;
        }
        // Within 0.2 blocks horizontally the direction is undefined, so the target counts as
        // inside the arc.
        if (horizontal < 0.04) {
            return true;
        }
        double radians = lockedYaw() * 0.017453292F;
        // Cosine between the facing (-sin yaw, cos yaw) and the offset. At yaw 0, a target at (0,
        // 0, 3) gives 1, while one at (3, 0, 0) gives 0 and misses.
        double forward = (-Math.sin(radians) * toTarget.f_82479_ + Math.cos(radians) * toTarget.f_82481_)
                / Math.sqrt(horizontal);
        // Sweep is a wide forward cone; slam is a tighter forward stamp.
        return forward >= (action == SWEEP ? 0.25 : 0.80);
    }

    public boolean tryScreechPulse(Player player, int age) {
        // The age must equal the current action age, so a pulse only lands on its own tick; an
        // abilities flag on the player also excludes it.
        if (m_9236_().f_46443_ || !m_6084_() || action() != SCREECH || (int) actionAge(0.0F) != age
                || !damageWindow(SCREECH, age) || !validTarget(player) || player.m_150110_().f_35934_
                || m_20280_(player) > SCREECH_RADIUS * SCREECH_RADIUS || !m_142582_(player)
                || pulseHits.getOrDefault(player.m_20148_(), -1) == age) {
            return false;
        }
        pulseHits.put(player.m_20148_(), age);
        boolean applied = player.m_6469_(screechDamage(), 1.0F);
        // Set.add returns false after the first pulse, so the stagger is attempted once per player
        // per screech.
        if (applied && stunAttempted.add(player.m_20148_())) {
            StaggeredEffect.inflict(player);
        }
        return applied;
    }

    /**
     * A new source is built for each pulse, with the boss as the attacker.
     */
    public DamageSource screechDamage() {
        return new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(SCREECH_DAMAGE), this);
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
        // Hides the bar immediately for a player who stops observing, instead of waiting for the
        // ten-tick scan.
        bossBar.m_6539_(player);
    }

    @Override
    public void m_142687_(RemovalReason reason) {
        super.m_142687_(reason);
        // Clears the bar's players on removal so no client keeps a stale bar.
        bossBar.m_7706_();
        observers.clear();
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        return 2.52F;
    }

    @Override
    protected SoundEvent m_7515_() {
        return BossContent.BREATH_SOUND.get();
    }

    @Override
    public int m_8100_() {
        // Interval for the ambient breath sound.
        return 160;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected float m_6121_() {
        return 0.72F;
    }

    @Override
    protected SoundEvent m_5592_() {
        return BossContent.IMPACT_SOUND.get();
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        // Only the screech cooldown is saved; the action state is not, because loading always
        // resets it.
        tag.m_128405_("ScreechCooldown", screechCooldown);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (Math.abs(m_21051_(Attributes.f_22279_).m_22115_() - 0.205) < 1.0e-6) {
            // Migrate the older stored movement speed.
            m_21051_(Attributes.f_22279_).m_22100_(WALK_SPEED);
        }
        if (m_21051_(Attributes.f_22276_).m_22115_() == 45.0) {
            // Older 45-health bosses scale up to 250, keeping their health fraction.
            float fraction = m_21223_() / 45.0F;
            m_21051_(Attributes.f_22276_).m_22100_(250.0);
            m_21153_(250.0F * fraction);
        }
        // Loading always starts idle, with the cooldown clamped to 0..320; a missing key reads as
        // 0, so the screech is ready.
        cancelAction();
        screechCooldown = Mth.m_14045_(tag.m_128451_("ScreechCooldown"), 0, SCREECH_COOLDOWN);
        decisionDelay = 40;
    }

    /**
     * Holds movement and look while the boss has a valid target or an action is running, so a
     * started action finishes even if the target is lost.
     */
    private final class DuelGoal extends Goal {
        DuelGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return validTarget(m_5448_()) || action() != IDLE;
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            // Requests a tick every game tick, which the circling and approach counters assume.
            return true;
        }

        /**
         * Stopping the goal drops navigation, the duel phase and any running action.
         */
        @Override
        public void m_8041_() {
            m_21573_().m_26573_();
            resetDuel();
            if (action() != IDLE) {
                cancelAction();
            }
        }

        @Override
        public void m_8037_() {
            tickDuel();
        }
    }

    /**
     * Duel control: circle the target, then approach and alternate sweep and slam;
     * after two melee actions, screech once its cooldown is ready.
     */
    public void tickDuel() {
        if (m_9236_().f_46443_ || !m_6084_()) return;
        // During an action the duel only keeps navigation stopped; advanceAction owns the boss.
        if (action() != IDLE) { m_21573_().m_26573_(); return; }
        LivingEntity target = m_5448_();
        // Losing the target restarts the duel from circling.
        if (!validTarget(target)) { m_21573_().m_26573_(); resetDuel(); return; }
        m_21563_().m_24960_(target, 9.0F, 7.0F);

        double distance = m_20270_(target);
        boolean visible = m_142582_(target);

        // A hidden or distant target skips the circling and goes straight to the approach.
        if (duelPhase == CIRCLE && (!visible || distance > 12.0)) { duelPhase = APPROACH; duelPhaseAge = 0; }
        if (duelPhase == CIRCLE) {
            // The counter is incremented before the check, so the 32nd tick switches to the
            // approach without moving.
            if (++duelPhaseAge >= CIRCLE_TICKS) {
                // Circling time elapsed: approach from the next tick.
                duelPhase = APPROACH; duelPhaseAge = 0; m_21573_().m_26573_(); return;
            }
            // The ring point is refreshed on the first tick, every sixth tick, or when navigation
            // finishes.
            if (duelPhaseAge == 1 || duelPhaseAge % 6 == 0 || m_21573_().m_26571_()) {
                Vec3 radial = m_20182_().m_82546_(target.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                // When the boss stands on the target's axis, the radial falls back to +z to avoid
                // normalizing a zero vector.
                if (radial.m_82556_() < 0.01) radial = new Vec3(0.0, 0.0, 1.0);
                // The point is 6.8 blocks from the target, rotated 0.4 radians (about 23 degrees)
                // ahead in the orbit direction.
                Vec3 ring = target.m_20182_().m_82549_(radial.m_82541_().m_82524_(orbitSign * 0.4F).m_82490_(6.8));
                // A rejected ring point flips the arc.
                if (!m_9236_().m_46805_(BlockPos.m_274446_(ring))
                        || !m_21573_().m_26519_(ring.f_82479_, ring.f_82480_, ring.f_82481_, 1.0)) orbitSign = -orbitSign;
            }
            return;
        }

        // After 100 approach ticks without striking, the duel resets to circling the other way.
        if (++duelPhaseAge > APPROACH_LIMIT) {
            m_21573_().m_26573_(); resetDuel(); orbitSign = -orbitSign; return;
        }
        // With a screech pending, the boss closes to 4.8, inside SCREECH_RADIUS, so the chorus
        // check can pass; otherwise it strikes from 5.4.
        double strikingDistance = screechCooldown == 0 && meleeSequence >= 2 ? 4.8 : 5.3999999999999995;
        if (visible && distance <= strikingDistance && Math.abs(target.m_20186_() - m_20186_()) <= 2.4) {
            m_21573_().m_26573_();
            // Actions start only once decisionDelay has reached 0 and the boss is on the ground.
            if (decisionDelay == 0 && m_20096_()) {
                // The screech needs two melee actions since the last one. If it is not ready, the
                // sequence goes on: at 2 it picks a sweep, at 3 a slam, and so on.
                boolean chorus = screechCooldown == 0 && meleeSequence >= 2 && distance <= SCREECH_RADIUS;
                if (chorus) {
                    if (startAction(SCREECH)) meleeSequence = 0;
                } else if (startAction(meleeSequence % 2 == 0 ? SWEEP : SLAM)) {
                    meleeSequence++;
                }
            }
            return;
        }
        // The path to the target is recomputed on the same cadence as the ring point.
        if (duelPhaseAge == 1 || duelPhaseAge % 6 == 0 || m_21573_().m_26571_()) {
            m_21573_().m_5624_(target, 1.0);
        }
    }
}
