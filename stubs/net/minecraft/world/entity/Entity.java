// Stand-in for Minecraft's Entity: position, rotation, motion, box, synched and persistent data, riding and removal; moves are
// clipped by the blocks' collision boxes, and a landing hurts by the fall distance; sizes go through EntityEvent.Size.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

/**
 * Construction defines the synched data, then posts a Forge size event that sets the dimensions
 * and eye height. Each tick copies position and rotation into the old fields used for
 * interpolation. Moves are clipped against block boxes by collide and clip, and a landing calls
 * the fall hook. Saving and loading handle the shared fields first and then call the subclass
 * hooks.
 */
public abstract class Entity {
   public enum RemovalReason {
      KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
      private final boolean destroy;
      RemovalReason(boolean destroy) { this.destroy = destroy; }
      public boolean m_146965_() { return destroy; }
   }

   private static int nextId;
   private static long nextUuid;
   private final EntityType<?> type;
   private Level level;
   private int id = ++nextId;
   // Random in Minecraft; here counted per JVM (never reset, unlike ids), so runs repeat and no two entities share one.
   private UUID uuid = new UUID(0L, ++nextUuid);
   private Vec3 position = Vec3.f_82478_;
   private Vec3 deltaMovement = Vec3.f_82478_;
   private AABB bb;
   private float yRot, xRot;
   private EntityDimensions dimensions;
   private float eyeHeight;
   private Pose pose = Pose.STANDING;
   private boolean onGround, noGravity, invulnerable, invisible, glowing, shiftKeyDown, customNameVisible;
   private int remainingFireTicks, airSupply = 300;
   private float maxUpStep;
   private Component customName;
   private RemovalReason removalReason;
   private Entity vehicle;
   private final List<Entity> passengers = new ArrayList<>();
   private CompoundTag persistentData;
   private Collection<ItemEntity> captureDrops;
   // Unseeded in Minecraft; here seeded from the entity's id, so each entity draws its own sequence and runs repeat.
   protected final RandomSource f_19796_ = RandomSource.m_216335_(id * 0x9E3779B97F4A7C15L);
   protected final SynchedEntityData f_19804_;
   protected boolean f_19803_ = true;
   public int f_19797_;
   public int f_19802_;
   public float f_19789_;
   public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
   public float f_19859_, f_19860_;
   public boolean f_19862_, f_19863_, f_19864_, f_19812_, f_19794_;

   /**
    * Unlike Forge, this constructor posts no EntityConstructing event and gathers no capabilities.
    */
   public Entity(EntityType<?> type, Level level) {
      this.type = type;
      this.level = level;
      this.dimensions = type.m_20680_();
      this.f_19804_ = new SynchedEntityData(this);
      m_8097_();
      m_6034_(0.0, 0.0, 0.0);
      EntityEvent.Size size = new EntityEvent.Size(this, dimensions, m_6431_(Pose.STANDING, dimensions));
      MinecraftForge.EVENT_BUS.post(size);
      this.dimensions = size.getNewSize();
      this.eyeHeight = size.getNewEyeHeight();
   }

   protected abstract void m_8097_();
   protected abstract void m_7378_(CompoundTag tag);
   protected abstract void m_7380_(CompoundTag tag);

   public EntityType<?> m_6095_() { return type; }
   public SynchedEntityData m_20088_() { return f_19804_; }
   public Level m_9236_() { return level; }
   public void m_284535_(Level level) { this.level = level; }
   public MinecraftServer m_20194_() { return level.m_7654_(); }
   public DamageSources m_269291_() { return level.m_269111_(); }
   public RandomSource m_217043_() { return f_19796_; }
   public int m_19879_() { return id; }
   public void m_20234_(int id) { this.id = id; }
   public UUID m_20148_() { return uuid; }
   public void m_20084_(UUID uuid) { this.uuid = uuid; }
   public String m_20149_() { return uuid.toString(); }

   public CompoundTag getPersistentData() {
      if (persistentData == null) persistentData = new CompoundTag();
      return persistentData;
   }

   public void m_8119_() { m_6075_(); }

   /**
    * Unlike Minecraft, fire here burns on the client and in lava too, water does not put it out,
    * and the tick does no fluid, portal or freezing work.
    */
   public void m_6075_() {
      f_19854_ = f_19790_ = m_20185_();
      f_19855_ = f_19791_ = m_20186_();
      f_19856_ = f_19792_ = m_20189_();
      f_19859_ = yRot;
      f_19860_ = xRot;
      f_19797_++;
      if (remainingFireTicks > 0) {
         if (m_5825_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
         else {
            if (remainingFireTicks % 20 == 0) m_6469_(m_269291_().onFire(), 1.0F);
            remainingFireTicks--;
         }
      }
      f_19803_ = false;
   }

   public Vec3 m_20182_() { return position; }
   public double m_20185_() { return position.f_82479_; }
   public double m_20186_() { return position.f_82480_; }
   public double m_20189_() { return position.f_82481_; }
   public double m_20188_() { return position.f_82480_ + eyeHeight; }
   public BlockPos m_20183_() { return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_()); }
   public BlockPos m_20097_() { return BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_()); }

   public void m_6034_(double x, double y, double z) {
      position = new Vec3(x, y, z);
      bb = dimensions.m_20393_(x, y, z);
   }

   public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

   public void m_7678_(double x, double y, double z, float yRot, float xRot) {
      m_6034_(x, y, z);
      f_19854_ = f_19790_ = x;
      f_19855_ = f_19791_ = y;
      f_19856_ = f_19792_ = z;
      m_146922_(yRot);
      m_146926_(xRot);
      f_19859_ = this.yRot;
      f_19860_ = this.xRot;
   }

   public void m_20359_(Entity other) { m_7678_(other.m_20185_(), other.m_20186_(), other.m_20189_(), other.m_146908_(), other.m_146909_()); }
   public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
   public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

   // Moves by the movement clipped against the blocks' collision boxes (y, then x and z); blocked sideways on the ground, it
   // climbs up to its step height. A blocked axis stops the motion on it; a zero move changes nothing.
   public void m_6478_(MoverType type, Vec3 movement) {
      if (movement.m_82556_() == 0.0) return;
      Vec3 moved = collide(bb, movement);
      if (onGround && (moved.f_82479_ != movement.f_82479_ || moved.f_82481_ != movement.f_82481_) && m_274421_() > 0.0F) {
         Vec3 up = collide(bb, new Vec3(movement.f_82479_, m_274421_(), movement.f_82481_));
         Vec3 stepped = up.m_82549_(collide(bb.m_82383_(up), new Vec3(0.0, movement.f_82480_ - up.f_82480_, 0.0)));
         if (stepped.m_165925_() > moved.m_165925_()) moved = stepped;
      }
      m_146884_(position.m_82549_(moved));
      f_19862_ = moved.f_82479_ != movement.f_82479_ || moved.f_82481_ != movement.f_82481_;
      f_19863_ = moved.f_82480_ != movement.f_82480_;
      if (movement.f_82480_ != 0.0) onGround = f_19863_ && movement.f_82480_ < 0.0;
      // Falling adds to the fall distance; landing makes the fall hurt (Block.fallOn), then resets it.
      if (onGround) {
         if (f_19789_ > 0.0F) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_());
         f_19789_ = 0.0F;
      } else if (m_20072_()) f_19789_ = 0.0F;
      else if (moved.f_82480_ < 0.0) f_19789_ -= (float)moved.f_82480_;
      deltaMovement = new Vec3(moved.f_82479_ != movement.f_82479_ ? 0.0 : deltaMovement.f_82479_, f_19863_ ? 0.0 : deltaMovement.f_82480_,
         moved.f_82481_ != movement.f_82481_ ? 0.0 : deltaMovement.f_82481_);
   }

   private Vec3 collide(AABB box, Vec3 m) {
      List<AABB> blocks = new ArrayList<>();
      level.m_186434_(this, box.m_82369_(m)).forEach(shape -> blocks.addAll(shape.m_83299_()));
      double y = clip(blocks, box, 1, m.f_82480_);
      double x = clip(blocks, box = box.m_82386_(0.0, y, 0.0), 0, m.f_82479_);
      return new Vec3(x, y, clip(blocks, box.m_82386_(x, 0.0, 0.0), 2, m.f_82481_));
   }

   // How far the box goes along the axis (0 x, 1 y, 2 z), up to d, before it meets a block it overlaps on the other axes.
   private static double clip(List<AABB> blocks, AABB box, int axis, double d) {
      double[] e = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
      for (AABB block : blocks) {
         double[] b = {block.f_82288_, block.f_82289_, block.f_82290_, block.f_82291_, block.f_82292_, block.f_82293_};
         boolean across = true;
         for (int i = 0; i < 3; i++) if (i != axis && (b[i + 3] <= e[i] + 1.0E-7 || b[i] >= e[i + 3] - 1.0E-7)) across = false;
         if (!across) continue;
         if (d > 0.0 && b[axis] >= e[axis + 3] - 1.0E-7) d = Math.min(d, Math.max(0.0, b[axis] - e[axis + 3]));
         else if (d < 0.0 && b[axis + 3] <= e[axis] + 1.0E-7) d = Math.max(d, Math.min(0.0, b[axis + 3] - e[axis]));
      }
      return d;
   }

   public AABB m_20191_() { return bb; }
   public AABB m_6921_() { return bb; }

   public boolean m_6783_(double distSqr) {
      double size = (bb.f_82291_ - bb.f_82288_ + bb.f_82292_ - bb.f_82289_ + bb.f_82293_ - bb.f_82290_) / 3.0 * 64.0;
      return distSqr < size * size;
   }

   public boolean m_6000_(double camX, double camY, double camZ) {
      double dx = m_20185_() - camX, dy = m_20186_() - camY, dz = m_20189_() - camZ;
      return m_6783_(dx * dx + dy * dy + dz * dz);
   }

   public Vec3 m_20184_() { return deltaMovement; }
   public void m_20256_(Vec3 motion) { deltaMovement = motion; }
   public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

   public float m_146908_() { return yRot; }
   public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
   public float m_146909_() { return xRot; }
   public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
   public float m_5675_(float partial) { return partial == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partial; }
   public float m_5686_(float partial) { return partial == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partial; }
   public float m_6080_() { return 0.0F; }
   public void m_5616_(float yHeadRot) { }
   public void m_5618_(float yBodyRot) { }

   public Vec3 m_20154_() { return m_20252_(1.0F); }

   public Vec3 m_20252_(float partial) {
      double pitch = m_5686_(partial) * Math.PI / 180.0, yaw = -m_5675_(partial) * Math.PI / 180.0;
      double cp = Math.cos(pitch);
      return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
   }

   public Vec3 m_146892_() { return new Vec3(m_20185_(), m_20188_(), m_20189_()); }

   public Vec3 m_20299_(float partial) {
      return m_20318_(partial).m_82520_(0.0, eyeHeight, 0.0);
   }

   public Vec3 m_20318_(float partial) {
      return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partial, f_19855_ + (m_20186_() - f_19855_) * partial,
         f_19856_ + (m_20189_() - f_19856_) * partial);
   }

   public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
   protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }
   public float m_20192_() { return eyeHeight; }
   public float m_20205_() { return dimensions.f_20377_; }
   public float m_20206_() { return dimensions.f_20378_; }

   /**
    * Here the entity is only re-boxed in place, while Minecraft may also move a grown entity into
    * free space.
    */
   public void m_6210_() {
      EntityDimensions size = m_6972_(pose);
      EntityEvent.Size event = new EntityEvent.Size(this, size, m_6431_(pose, size));
      MinecraftForge.EVENT_BUS.post(event);
      dimensions = event.getNewSize();
      eyeHeight = event.getNewEyeHeight();
      m_6034_(m_20185_(), m_20186_(), m_20189_());
   }

   public Pose m_20089_() { return pose; }
   public void m_20124_(Pose pose) {
      if (this.pose == pose) return;
      this.pose = pose;
      m_6210_();
   }
   public boolean m_6047_() { return pose == Pose.CROUCHING; }
   public boolean m_6144_() { return shiftKeyDown; }
   public void m_20260_(boolean down) { shiftKeyDown = down; }

   public boolean m_20096_() { return onGround; }
   public void m_6853_(boolean onGround) { this.onGround = onGround; }
   public boolean m_20068_() { return noGravity; }
   public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
   public float m_274421_() { return maxUpStep; }
   public void m_274367_(float step) { maxUpStep = step; }
   /**
    * Minecraft answers from a flag set during each tick and tests the fluid tag, which covers
    * still and flowing fluid. Here each call scans the box's blocks for one exact fluid object.
    */
   public boolean m_20072_() { return touching(Fluids.f_76193_); }
   public boolean m_20077_() { return touching(Fluids.f_76195_); }

   private boolean touching(Fluid fluid) {
      for (int x = (int)Math.floor(bb.f_82288_ + 0.001); x <= (int)Math.floor(bb.f_82291_ - 0.001); x++)
         for (int y = (int)Math.floor(bb.f_82289_ + 0.001); y <= (int)Math.floor(bb.f_82292_ - 0.001); y++)
            for (int z = (int)Math.floor(bb.f_82290_ + 0.001); z <= (int)Math.floor(bb.f_82293_ - 0.001); z++)
               if (level.m_8055_(new BlockPos(x, y, z)).m_60819_().m_76152_() == fluid) return true;
      return false;
   }

   public void m_20301_(int air) { airSupply = air; }
   public int m_6062_() { return 300; }

   public boolean m_20145_() { return invisible; }
   public void m_6842_(boolean invisible) { this.invisible = invisible; }
   public void m_146915_(boolean glowing) { this.glowing = glowing; }
   public boolean m_142038_() { return glowing; }
   public int m_19876_() { return 16777215; }

   public boolean m_20147_() { return invulnerable; }
   public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

   /**
    * Minecraft also makes a fire-immune entity invulnerable to fire-tagged damage; this check
    * leaves that case out.
    */
   public boolean m_6673_(DamageSource source) {
      return removalReason != null || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_)
         && !(source.m_7639_() instanceof net.minecraft.world.entity.player.Player p && p.m_7500_());
   }

   public boolean m_6469_(DamageSource source, float amount) {
      if (m_6673_(source)) return false;
      f_19864_ = true;
      return false;
   }

   /**
    * Minecraft passes the fall on to each passenger before returning false; this only returns
    * false.
    */
   public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
   public boolean m_5825_() { return type.m_20672_(); }
   public void m_20254_(int seconds) {
      int ticks = seconds * 20;
      if (this instanceof LivingEntity living) ticks -= Mth.m_14143_(ticks * EnchantmentHelper.m_44836_(Enchantments.f_44966_, living) * 0.15F);
      remainingFireTicks = Math.max(remainingFireTicks, ticks);
   }
   public void m_20095_() { remainingFireTicks = 0; }
   public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }

   public void m_7822_(byte event) { }
   public void m_6457_(net.minecraft.server.level.ServerPlayer player) { }
   public void m_6452_(net.minecraft.server.level.ServerPlayer player) { }

   public boolean m_6084_() { return removalReason == null; }
   public boolean m_213877_() { return removalReason != null; }
   public RemovalReason m_146911_() { return removalReason; }
   public void m_146912_() { removalReason = null; }
   public void m_142467_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
   public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
   public void m_6074_() { m_142687_(RemovalReason.KILLED); }

   /**
    * Unlike Minecraft, which leaves its vehicle only when the reason destroys, this always
    * dismounts in both directions. m_142467_ here just records the reason.
    */
   public void m_142687_(RemovalReason reason) {
      if (removalReason == null) removalReason = reason;
      m_20153_();
      m_8127_();
   }

   public Iterable<ItemStack> m_6167_() { return List.of(); }
   public Iterable<ItemStack> m_6168_() { return List.of(); }

   public Iterable<ItemStack> m_20158_() {
      List<ItemStack> all = new ArrayList<>();
      m_6167_().forEach(all::add);
      m_6168_().forEach(all::add);
      return all;
   }

   public InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, InteractionHand hand) { return InteractionResult.PASS; }
   public InteractionResult m_7111_(net.minecraft.world.entity.player.Player player, Vec3 at, InteractionHand hand) { return InteractionResult.PASS; }
   public boolean m_6087_() { return false; }
   public boolean m_6094_() { return false; }
   public boolean m_6072_() { return true; }
   public boolean m_5833_() { return false; }
   public boolean m_7307_(Entity other) { return false; }

   public boolean m_20159_() { return vehicle != null; }
   public boolean m_20160_() { return !passengers.isEmpty(); }

   /**
    * The force flag is ignored, and none of Minecraft's checks on the pair or its mount event are
    * applied, so a ride loop is not refused.
    */
   public boolean m_7998_(Entity vehicle, boolean force) {
      if (vehicle == this || vehicle == this.vehicle) return false;
      m_8127_();
      this.vehicle = vehicle;
      vehicle.passengers.add(this);
      return true;
   }

   public void m_8127_() {
      if (vehicle != null) {
         vehicle.passengers.remove(this);
         vehicle = null;
      }
   }

   public void m_20153_() {
      for (Entity passenger : new ArrayList<>(passengers)) passenger.m_8127_();
   }

   public float m_20270_(Entity other) { return (float)Math.sqrt(m_20280_(other)); }
   public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
   public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

   public double m_20275_(double x, double y, double z) {
      double dx = m_20185_() - x, dy = m_20186_() - y, dz = m_20189_() - z;
      return dx * dx + dy * dy + dz * dz;
   }

   public Component m_7770_() { return customName; }
   public void m_6593_(Component name) { customName = name; }
   public boolean m_8077_() { return customName != null; }
   public boolean m_20151_() { return customNameVisible; }
   public void m_20340_(boolean visible) { customNameVisible = visible; }
   public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
   /**
    * Minecraft adds team formatting, a hover event and a UUID insertion to this name; here it is
    * the plain name.
    */
   public Component m_5446_() { return m_7755_(); }

   /**
    * Minecraft plays the sound at the entity unless the entity is silent; here nothing happens.
    */
   public void m_5496_(SoundEvent sound, float volume, float pitch) { }
   public void m_213846_(Component message) { }

   public ItemEntity m_19983_(ItemStack stack) { return m_19984_(stack, 0.0F); }

   public ItemEntity m_19984_(ItemStack stack, float offsetY) {
      if (stack.m_41619_() || level.f_46443_) return null;
      // The default pickup delay that Minecraft sets on the dropped item is not set here.
      ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + offsetY, m_20189_(), stack);
      if (captureDrops != null) captureDrops.add(item);
      else level.m_7967_(item);
      return item;
   }

   public Collection<ItemEntity> captureDrops(Collection<ItemEntity> drops) {
      Collection<ItemEntity> old = captureDrops;
      captureDrops = drops;
      return old;
   }

   /**
    * Position, motion, rotation, air and ground state are not saved here, though Minecraft saves
    * them, and loading does not restore them either.
    */
   public CompoundTag m_20240_(CompoundTag tag) {
      tag.m_128362_("UUID", uuid);
      tag.m_128405_("Fire", remainingFireTicks);
      if (invulnerable) tag.m_128379_("Invulnerable", true);
      if (noGravity) tag.m_128379_("NoGravity", true);
      if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
      if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
      if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
      m_7380_(tag);
      return tag;
   }

   public void m_20258_(CompoundTag tag) {
      if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
      remainingFireTicks = tag.m_128451_("Fire");
      invulnerable = tag.m_128471_("Invulnerable");
      noGravity = tag.m_128471_("NoGravity");
      if (tag.m_128425_("CustomName", 8)) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
      customNameVisible = tag.m_128471_("CustomNameVisible");
      if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
      m_7378_(tag);
   }
}
