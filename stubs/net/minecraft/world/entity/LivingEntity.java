// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, item use, hurt/heal/death arithmetic; travel by
// input and motion under gravity and drag; Forge's living events posted where Forge's patches post them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
   private static final TagKey<Block> CLIMBABLE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("climbable"));
   private final AttributeMap attributes;
   private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
   private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
   private final Brain<?> brain = new Brain<>();
   private float health;
   private float absorptionAmount;
   private boolean dead, fallFlying;
   private int fallFlyTicks;
   private Optional<BlockPos> sleepingPos = Optional.empty();
   private LivingEntity lastHurtByMob;
   private int lastHurtByMobTimestamp;
   protected Player f_20888_;
   protected int f_20889_;
   protected ItemStack f_20935_ = ItemStack.f_41583_;
   protected int f_20936_;
   private InteractionHand usedHand = InteractionHand.MAIN_HAND;
   protected float f_20898_;
   public float f_20883_, f_20884_, f_20885_, f_20886_;
   public boolean f_20911_;
   public int f_20913_, f_20916_, f_20917_, f_20919_;
   public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
   public final WalkAnimationState f_267362_ = new WalkAnimationState();
   public float f_20900_, f_20901_, f_20902_;
   protected boolean f_20899_;
   private float attackAnim, oAttackAnim, speed;
   protected int f_20938_;
   private int noJumpDelay;

   protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
      super(type, level);
      attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
      health = m_21233_();
      m_274367_(0.6F);
      f_20885_ = f_20883_ = m_146908_();
   }

   @Override
   protected void m_8097_() { }

   public static AttributeSupplier.Builder m_21183_() {
      // Forge's own living attributes (swim speed, nametag distance, entity gravity, step height
      // addition) are not added here, unlike Forge.
      return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
         .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
   }

   public AttributeMap m_21204_() { return attributes; }
   public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
   public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
   public Brain<?> m_6274_() { return brain; }

   public float m_21223_() { return health; }
   public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
   public float m_21233_() { return (float)m_21133_(Attributes.f_22276_); }
   public boolean m_21224_() { return health <= 0.0F; }
   public float m_6103_() { return absorptionAmount; }
   public void m_7911_(float amount) { absorptionAmount = Math.max(0.0F, amount); }
   public int m_21230_() { return (int)Math.floor(m_21133_(Attributes.f_22284_)); }

   @Override
   public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

   public void m_5634_(float amount) {
      LivingHealEvent event = new LivingHealEvent(this, amount);
      if (!MinecraftForge.EVENT_BUS.post(event) && event.getAmount() > 0.0F && health > 0.0F) m_21153_(health + event.getAmount());
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      updateUsingItem();
      if (!m_9236_().f_46443_) detectEquipmentUpdates();
      // Swings always last 6 ticks here; Minecraft shortens them with Haste and lengthens them
      // with Mining Fatigue.
      if (f_20911_ && ++f_20913_ >= 6) {
         f_20913_ = 0;
         f_20911_ = false;
      }
      oAttackAnim = attackAnim;
      attackAnim = f_20911_ ? f_20913_ / 6.0F : 0.0F;
      m_8107_();
      double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
      f_267362_.m_267566_(Math.min((float)Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
   }

   @Override
   public void m_6075_() {
      super.m_6075_();
      if (f_20916_ > 0) f_20916_--;
      if (f_19802_ > 0) f_19802_--;
      if (f_20889_ > 0 && --f_20889_ == 0) f_20888_ = null;
      if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
      if (m_21224_()) m_6153_();
      m_21217_();
      f_20886_ = f_20885_;
      f_20884_ = f_20883_;
   }

   protected void m_6153_() {
      if (++f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
   }

   // AI, then a jump while jumping on the ground (0.42 up, more with Jump Boost; not again for 10 ticks), then travel.
   public void m_8107_() {
      if (noJumpDelay > 0) noJumpDelay--;
      if (!m_9236_().f_46443_ && !m_21224_()) m_6140_();
      if (f_20938_ > 0) f_20938_--;
      if (!f_20899_) noJumpDelay = 0;
      else if (m_20096_() && noJumpDelay == 0) {
         MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
         // Unlike Minecraft, there is no sprint-jump forward push, no block jump factor and no
         // jumping up out of liquids here.
         m_20334_(m_20184_().f_82479_, 0.42 + (boost == null ? 0.0 : 0.1 * (boost.m_19564_() + 1)), m_20184_().f_82481_);
         noJumpDelay = 10;
      }
      m_21323_();
      if (m_6084_()) m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
   }

   protected void m_6140_() { }

   // The input pushes, the motion moves the entity, then gravity pulls and the ground or air slows it; in water a climbable
   // wall lifts it at 0.2. A fall-flying entity glides instead.
   public void m_7023_(Vec3 input) {
      if (m_21255_()) {
         glide();
         return;
      }
      // Ground friction is fixed at 0.6 here; Minecraft uses the block underfoot (ice 0.98) and
      // has separate water and lava movement.
      float friction = m_20096_() ? 0.6F : 1.0F;
      Vec3 motion = m_21074_(input, friction);
      if (m_20072_() && f_19862_ && m_6147_()) motion = new Vec3(motion.f_82479_, 0.2D, motion.f_82481_);
      else if (!m_20068_()) motion = motion.m_82520_(0.0, -0.08, 0.0);
      m_20334_(motion.f_82479_ * friction * 0.91, motion.f_82480_ * 0.98, motion.f_82481_ * friction * 0.91);
   }

   // Fall flying: gravity lessened by cos² of the look's pitch (times 0.75), falling speed turned into speed along the look,
   // looking up trading speed for climb, the horizontal motion steered toward the look, then drag; while it falls slower than
   // 0.5 a tick its fall distance stays at 1.
   private void glide() {
      if (m_20184_().f_82480_ > -0.5 && f_19789_ > 1.0F) f_19789_ = 1.0F;
      Vec3 look = m_20154_(), motion = m_20184_();
      double pitch = m_146909_() * Math.PI / 180.0, flat = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
      double speed = motion.m_165924_(), lift = Math.cos(pitch) * Math.cos(pitch) * Math.min(1.0, look.m_82553_() / 0.4);
      motion = motion.m_82520_(0.0, 0.08 * (lift * 0.75 - 1.0), 0.0);
      if (motion.f_82480_ < 0.0 && flat > 0.0) {
         double turned = motion.f_82480_ * -0.1 * lift;
         motion = motion.m_82520_(look.f_82479_ * turned / flat, turned, look.f_82481_ * turned / flat);
      }
      if (pitch < 0.0 && flat > 0.0) {
         double climb = speed * -Math.sin(pitch) * 0.04;
         motion = motion.m_82520_(-look.f_82479_ * climb / flat, climb * 3.2, -look.f_82481_ * climb / flat);
      }
      if (flat > 0.0) motion = motion.m_82520_((look.f_82479_ / flat * speed - motion.f_82479_) * 0.1, 0.0, (look.f_82481_ / flat * speed - motion.f_82481_) * 0.1);
      // Unlike Minecraft, hitting a wall while gliding does no damage here, and Slow Falling does
      // not lower the 0.08 gravity.
      m_20256_(motion.m_82542_(0.99, 0.98, 0.99));
      m_6478_(MoverType.SELF, m_20184_());
   }

   public Vec3 m_21074_(Vec3 input, float friction) {
      double speed = m_20096_() ? m_6113_() * 0.216F / (friction * friction * friction) : 0.02F, yaw = m_146908_() * Math.PI / 180.0;
      Vec3 push = input.m_82556_() < 1.0E-7 ? Vec3.f_82478_ : (input.m_82556_() > 1.0 ? input.m_82541_() : input).m_82490_(speed);
      m_20256_(m_20184_().m_82520_(push.f_82479_ * Math.cos(yaw) - push.f_82481_ * Math.sin(yaw), push.f_82480_,
         push.f_82481_ * Math.cos(yaw) + push.f_82479_ * Math.sin(yaw)));
      // Climbable blocks cap no speed here, and only a wall collision, not jumping, climbs at 0.2,
      // unlike Minecraft.
      m_6478_(MoverType.SELF, m_20184_());
      Vec3 motion = m_20184_();
      return f_19862_ && m_6147_() ? new Vec3(motion.f_82479_, 0.2D, motion.f_82481_) : motion;
   }

   // Declared here, as in Minecraft, so the mod's mixin can target it.
   @Override
   public float m_274421_() { return super.m_274421_(); }

   public boolean m_6147_() { return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_204336_(CLIMBABLE); }

   private void m_21323_() {
      // Minecraft also ends gliding when no usable elytra is worn; this stub does not check the
      // chest slot.
      if (fallFlying && (m_20096_() || m_20159_() || m_21023_(MobEffects.f_19620_))) fallFlying = false;
      fallFlyTicks = fallFlying ? fallFlyTicks + 1 : 0;
   }

   public boolean m_21255_() { return fallFlying; }
   protected void setFallFlying(boolean flying) { fallFlying = flying; }
   public int m_21256_() { return fallFlyTicks; }
   public boolean m_21209_() { return f_20938_ > 0; }

   public boolean m_5803_() { return sleepingPos.isPresent(); }
   public void m_5796_() { sleepingPos = Optional.empty(); }

   public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
   public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
   public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

   // The client's copy of an effect the server sent, replacing any it had (forceAddEffect), or dropping one (removeEffectNoUpdate).
   public void m_147215_(MobEffectInstance effect, Entity source) {
      if (activeEffects.put(effect.m_19544_(), effect) == null) effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
   }

   public MobEffectInstance m_6234_(MobEffect effect) {
      MobEffectInstance removed = activeEffects.remove(effect);
      if (removed != null) m_7285_(removed);
      return removed;
   }
   public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

   public boolean m_147207_(MobEffectInstance effect, Entity source) {
      // No canBeAffected check or Forge MobEffectEvent.Applicable here; Minecraft refuses, for
      // one, Poison and Regeneration on undead mobs.
      MobEffectInstance old = activeEffects.get(effect.m_19544_());
      MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
      if (old == null) {
         activeEffects.put(effect.m_19544_(), effect);
         effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
         m_6842_(m_21023_(MobEffects.f_19609_));
         return true;
      }
      if (!old.m_19558_(effect)) return false;
      old.m_19544_().m_6386_(this, attributes, old.m_19564_());
      old.m_19544_().m_6385_(this, attributes, old.m_19564_());
      return true;
   }

   public boolean m_21195_(MobEffect effect) {
      if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, activeEffects.get(effect)))) return false;
      MobEffectInstance removed = activeEffects.remove(effect);
      if (removed == null) return false;
      m_7285_(removed);
      return true;
   }

   protected void m_7285_(MobEffectInstance effect) {
      effect.m_19544_().m_6386_(this, attributes, effect.m_19564_());
      m_6842_(m_21023_(MobEffects.f_19609_));
   }

   protected void m_21217_() {
      if (m_9236_().f_46443_) return;
      for (MobEffectInstance effect : new ArrayList<>(activeEffects.values()))
         if (!effect.m_19552_(this) && activeEffects.remove(effect.m_19544_(), effect)) m_7285_(effect);
   }

   public abstract Iterable<ItemStack> m_6168_();
   public abstract ItemStack m_6844_(EquipmentSlot slot);
   public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);
   public abstract HumanoidArm m_5737_();

   @Override
   public Iterable<ItemStack> m_6167_() { return List.of(m_21205_(), m_21206_()); }

   public ItemStack m_21120_(InteractionHand hand) {
      return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
   }

   public void m_21008_(InteractionHand hand, ItemStack stack) {
      m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
   }

   public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
   public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

   public void m_21011_(InteractionHand hand, boolean updateSelf) {
      if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
         f_20913_ = -1;
         f_20911_ = true;
         f_20912_ = hand;
      }
   }

   public float m_21324_(float partial) {
      float diff = attackAnim - oAttackAnim;
      if (diff < 0.0F) diff++;
      return oAttackAnim + diff * partial;
   }

   public void m_6672_(InteractionHand hand) {
      ItemStack stack = m_21120_(hand);
      // Forge's LivingEntityUseItemEvent.Start, which may change or cancel the duration, is not
      // posted here.
      if (stack.m_41619_() || m_6117_() || stack.m_41779_() <= 0) return;
      f_20935_ = stack;
      f_20936_ = stack.m_41779_();
      usedHand = hand;
   }

   public boolean m_6117_() { return !f_20935_.m_41619_(); }
   public ItemStack m_21211_() { return f_20935_; }
   public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - f_20936_ : 0; }

   public void m_5810_() {
      f_20935_ = ItemStack.f_41583_;
      f_20936_ = 0;
   }

   public void m_21253_() {
      if (!f_20935_.m_41619_()) f_20935_.m_41674_(m_9236_(), this, f_20936_);
      m_5810_();
   }

   // Each tick of use, as Forge: LivingEntityUseItemEvent.Tick may change the remaining ticks (cancelled: -1, never finishing).
   private void updateUsingItem() {
      if (!m_6117_()) return;
      if (!ItemStack.m_41656_(m_21120_(usedHand), f_20935_)) {
         m_5810_();
         return;
      }
      f_20935_ = m_21120_(usedHand);
      LivingEntityUseItemEvent.Tick tick = new LivingEntityUseItemEvent.Tick(this, f_20935_, f_20936_);
      f_20936_ = MinecraftForge.EVENT_BUS.post(tick) ? -1 : tick.getDuration();
      if (f_20936_ > 0) f_20935_.m_41731_(m_9236_(), this, f_20936_);
      // Items that finish on release (useOnRelease) still complete at zero here; Minecraft leaves
      // them to the release.
      if (--f_20936_ == 0 && !m_9236_().f_46443_) m_8095_();
   }

   // Eating: the food's effects, each at its chance (server side), and one item used up unless in creative mode.
   public ItemStack m_5584_(Level level, ItemStack stack) {
      if (!stack.m_41614_()) return stack;
      if (!level.f_46443_) for (com.mojang.datafixers.util.Pair<MobEffectInstance, Float> e : stack.m_41720_().m_41473_().m_38749_())
         if (f_19796_.m_188501_() < e.getSecond()) m_7292_(new MobEffectInstance(e.getFirst()));
      if (!(this instanceof Player p && p.m_7500_())) stack.m_41774_(1);
      return stack;
   }

   protected void m_8095_() {
      if (!f_20935_.m_41619_()) {
         ItemStack copy = f_20935_.m_41777_(), result = f_20935_.m_41671_(m_9236_(), this);
         // The event's result stack is ignored here; under Forge a listener's setResultStack
         // decides what the hand ends up holding.
         MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, copy, f_20936_));
         if (result != f_20935_) m_21008_(usedHand, result);
      }
      m_5810_();
   }

   // A slot whose stack changed since the last tick: LivingEquipmentChangeEvent, and the old stack's attribute modifiers give way
   // to the new one's.
   private void detectEquipmentUpdates() {
      for (EquipmentSlot slot : EquipmentSlot.values()) {
         ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
         if (ItemStack.m_41728_(last, now)) continue;
         MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot));
         lastEquipment.put(slot, now.m_41777_());
         last.m_41638_(slot).forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            if (instance != null) instance.m_22120_(modifier.m_22209_());
         });
         now.m_41638_(slot).forEach((attribute, modifier) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            if (instance != null) {
               instance.m_22120_(modifier.m_22209_());
               instance.m_22125_(modifier);
            }
         });
      }
   }

   public boolean m_21254_() {
      return m_6117_() && f_20935_.m_41780_() == net.minecraft.world.item.UseAnim.BLOCK && m_21252_() >= 5;
   }

   public boolean m_21275_(DamageSource source) {
      Vec3 from = source.m_7270_();
      if (!m_21254_() || from == null) return false;
      // The vertical part is kept here; Minecraft flattens the direction and exempts
      // bypasses_shield damage and piercing arrows.
      Vec3 to = from.m_82505_(m_20182_()).m_82541_();
      return to.m_82526_(m_20252_(1.0F)) < 0.0;
   }

   public boolean m_142582_(Entity other) {
      if (other.m_9236_() != m_9236_()) return false;
      Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
      return to.m_82554_(from) <= 128.0
         && m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
   }

   // How visible this entity is to the looker (sneaking 0.8, invisible 0.7 scaled by the armour worn), then
   // LivingVisibilityEvent's listeners scale it.
   public double m_20968_(Entity looker) {
      double visibility = m_6144_() ? 0.8 : 1.0;
      if (m_20145_()) {
         int worn = 0, slots = 0;
         for (ItemStack armor : m_6168_()) {
            slots++;
            if (!armor.m_41619_()) worn++;
         }
         visibility *= 0.7 * Math.max(0.1F, slots == 0 ? 0.0F : (float)worn / slots);
      }
      // Minecraft also halves visibility when this entity wears the looker's own mob head
      // (skeleton, zombie, creeper, piglin); not here.
      LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looker, visibility);
      MinecraftForge.EVENT_BUS.post(event);
      return Math.max(0.0, event.getVisibilityModifier());
   }

   public void m_6862_(boolean jumping) { f_20899_ = jumping; }
   public boolean m_6162_() { return false; }
   public boolean m_6097_() { return true; }
   public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())) && target.m_6097_(); }
   @Override
   public boolean m_6087_() { return !m_213877_(); }
   @Override
   public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }

   @Override
   public float m_6080_() { return f_20885_; }
   @Override
   public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
   @Override
   public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
   public float m_6113_() { return speed; }
   public void m_7910_(float speed) { this.speed = speed; }

   public LivingEntity m_21188_() { return lastHurtByMob; }
   public int m_21213_() { return lastHurtByMobTimestamp; }

   public void m_6703_(LivingEntity mob) {
      lastHurtByMob = mob;
      lastHurtByMobTimestamp = f_19797_;
   }

   public LivingEntity m_21232_() { return f_20888_ != null ? f_20888_ : lastHurtByMob; }

   public boolean m_7327_(Entity target) { return false; }

   @Override
   public boolean m_6469_(DamageSource source, float amount) {
      if (m_6673_(source) || m_9236_().f_46443_ || m_21224_() || !ForgeHooks.onLivingAttack(this, source, amount)) return false;
      if (m_5803_()) m_5796_();
      boolean blocked = amount > 0.0F && m_21275_(source);
      // A blocked hit just becomes 0 here; Minecraft also wears the shield, pushes a melee
      // attacker back and posts Forge's ShieldBlockEvent.
      if (blocked) amount = 0.0F;
      boolean fresh = true;
      if (f_19802_ > 10) {
         if (amount <= f_20898_) return false;
         m_6475_(source, amount - f_20898_);
         f_20898_ = amount;
         fresh = false;
      } else {
         f_20898_ = amount;
         f_19802_ = 20;
         m_6475_(source, amount);
         f_20917_ = 10;
         f_20916_ = f_20917_;
      }
      Entity attacker = source.m_7639_();
      if (attacker instanceof LivingEntity living) m_6703_(living);
      if (attacker instanceof Player player) {
         f_20889_ = 100;
         f_20888_ = player;
      }
      if (fresh && !blocked) {
         f_19864_ = true;
         if (attacker != null) {
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > 1.0E-8) m_147240_(0.4, dx, dz);
         }
      }
      // No Totem of Undying check here; in Minecraft a held totem can save the entity before die
      // is called.
      if (m_21224_()) m_6667_(source);
      return !blocked;
   }

   protected void m_6475_(DamageSource source, float amount) {
      if (m_6673_(source) || (amount = ForgeHooks.onLivingHurt(this, source, amount)) <= 0.0F) return;
      // Armour here reduces every source and loses no durability; Minecraft skips damage tagged
      // bypasses_armor and wears the armour down.
      amount = m_6515_(source, m_21161_(source, amount));
      float absorbed = Math.min(amount, absorptionAmount);
      m_7911_(absorptionAmount - absorbed);
      amount = ForgeHooks.onLivingDamage(this, source, amount - absorbed);
      if (amount != 0.0F) m_21153_(health - amount);
   }

   protected float m_21161_(DamageSource source, float amount) {
      float armor = m_21230_(), toughness = (float)m_21133_(Attributes.f_22285_);
      float effective = Math.max(armor * 0.2F, Math.min(armor - amount / (2.0F + toughness / 4.0F), 20.0F));
      return amount * (1.0F - effective / 25.0F);
   }

   // Resistance, then the protection enchantments of the armour worn.
   protected float m_6515_(DamageSource source, float amount) {
      MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
      // Resistance and protection apply to every source here; Minecraft skips them for damage
      // tagged bypasses_resistance, bypasses_effects or bypasses_enchantments.
      if (resistance != null) amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
      int protection = amount <= 0.0F ? 0 : EnchantmentHelper.m_44856_(m_6168_(), source);
      return protection > 0 ? amount * (1.0F - Math.min(protection, 20) / 25.0F) : amount;
   }

   public void m_147240_(double strength, double x, double z) {
      LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float)strength, x, z);
      if (MinecraftForge.EVENT_BUS.post(event)) return;
      strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
      x = event.getRatioX();
      z = event.getRatioZ();
      if (strength <= 0.0) return;
      f_19812_ = true;
      Vec3 motion = m_20184_(), push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
      m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
         motion.f_82481_ / 2.0 - push.f_82481_);
   }

   @Override
   public boolean m_142535_(float distance, float multiplier, DamageSource source) {
      LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
      if (MinecraftForge.EVENT_BUS.post(event)) return false;
      distance = event.getDistance();
      multiplier = event.getDamageMultiplier();
      MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
      // No fall_damage_immune tag check here; Minecraft gives such entity types no fall damage.
      int damage = (int)Math.ceil((distance - 3.0F - (jump == null ? 0.0F : jump.m_19564_() + 1)) * multiplier);
      if (damage <= 0) return false;
      m_6469_(source, damage);
      return true;
   }

   public void m_6667_(DamageSource source) {
      if (ForgeHooks.onLivingDeath(this, source) || m_213877_() || dead) return;
      dead = true;
      // Only the drops happen here; Minecraft also credits the killer and sets the dying pose.
      if (!m_9236_().f_46443_) m_6668_(source);
   }

   protected void m_6668_(DamageSource source) {
      captureDrops(new ArrayList<>());
      // Looting is always 0 and only custom death loot runs here; Minecraft also rolls the loot
      // table and drops equipment and experience.
      m_7472_(source, 0, f_20889_ > 0);
      Collection<ItemEntity> drops = captureDrops(null);
      if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) drops.forEach(m_9236_()::m_7967_);
   }

   protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) { }

   /**
    * Null here, unlike Minecraft's LivingEntity, which gives the generic hurt and death sounds.
    */
   protected SoundEvent m_7975_(DamageSource source) { return null; }
   protected SoundEvent m_5592_() { return null; }
   protected float m_6121_() { return 1.0F; }

   @Override
   public void m_7380_(CompoundTag tag) {
      // Only these four keys are written; Minecraft also saves the hurt and death timers,
      // FallFlying, the sleeping position and the brain.
      tag.m_128350_("Health", health);
      tag.m_128350_("AbsorptionAmount", absorptionAmount);
      tag.m_128365_("Attributes", attributes.m_22180_());
      ListTag effects = new ListTag();
      for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.m_19555_(new CompoundTag()));
      if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
   }

   @Override
   public void m_7378_(CompoundTag tag) {
      m_7911_(tag.m_128457_("AbsorptionAmount"));
      if (tag.m_128425_("Attributes", 9)) attributes.m_22168_(tag.m_128437_("Attributes", 10));
      for (int i = 0; i < tag.m_128437_("ActiveEffects", 10).size(); i++) {
         MobEffectInstance effect = MobEffectInstance.m_19560_(tag.m_128437_("ActiveEffects", 10).m_128728_(i));
         if (effect != null) activeEffects.put(effect.m_19544_(), effect);
      }
      if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
   }
}
