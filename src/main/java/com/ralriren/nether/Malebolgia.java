/*
 * A fixed, immovable and undamageable entity holds two values that are synced to clients: an
 * anchor block, and the game time of its last slam. slam() stamps the current game time, and
 * slamAge lets the client measure how long ago that was, with partial ticks. Each tick it stays
 * still; every 100 ticks, if a player is near, it makes sure the forge site at the anchor exists.
 * Both values are saved to and read from NBT.
 */
package com.ralriren.nether;

import com.ralriren.forge.HellForgeSite;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class Malebolgia extends Entity {
   /**
    * A slam time of -1000 means that, before any slam, slamAge already reports 1000 ticks or more.
    */
   private static final EntityDataAccessor<Long> SLAM = SynchedEntityData.m_135353_(Malebolgia.class, EntityDataSerializers.f_244073_);
   private static final EntityDataAccessor<BlockPos> ANCHOR = SynchedEntityData.m_135353_(
      Malebolgia.class, EntityDataSerializers.f_135038_
   );

   public Malebolgia(EntityType<? extends Malebolgia> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.m_20242_(true);
   }

   protected void m_8097_() {
      this.f_19804_.m_135372_(SLAM, -1000L);
      this.f_19804_.m_135372_(ANCHOR, BlockPos.f_121853_);
   }

   public BlockPos anchor() {
      return this.f_19804_.m_135370_(ANCHOR);
   }

   public void setAnchor(BlockPos pos) {
      // Stores an immutable copy of the position.
      this.f_19804_.m_135381_(ANCHOR, pos.m_7949_());
   }

   public void slam() {
      this.f_19804_.m_135381_(SLAM, this.m_9236_().m_46467_());
   }

   public float slamAge(float partial) {
      return this.m_9236_().m_46467_() - this.f_19804_.m_135370_(SLAM) + partial;
   }

   public void m_8119_() {
      // A body sitting at exactly y 18 is moved to the island surface. Its previous-position
      // fields are set too, so clients do not draw it sliding up from 18.
      if (this.m_20186_() == 18.0) {
         this.m_6034_(this.m_20185_(), DeeperNetherPiece.ISLAND_SURFACE, this.m_20189_());
         this.f_19854_ = this.f_19790_ = this.m_20185_();
         this.f_19791_ = this.f_19855_ = DeeperNetherPiece.ISLAND_SURFACE;
         this.f_19856_ = this.f_19792_ = this.m_20189_();
      }

      // Runs every 100 game ticks, and only when some player is within 48 blocks of the anchor.
      if (this.m_9236_() instanceof ServerLevel server
         && server.m_46467_() % 100L == 0L
         && server.m_45924_(this.anchor().m_123341_(), this.anchor().m_123342_(), this.anchor().m_123343_(), 48.0, false) != null) {
         HellForgeSite.ensure(server, this.anchor());
      }

      // Zeroes motion each tick so nothing can move it.
      this.m_20334_(0.0, 0.0, 0.0);
      this.m_20095_();
      this.f_19803_ = false;
   }

   public AABB m_6921_() {
      // A large fixed culling box, 46 blocks wide in x, from y 18 to 90, and from 14 blocks behind
      // to 40 ahead in z, keeps it rendering while only part of it is on screen.
      return new AABB(this.m_20185_() - 23.0, 18.0, this.m_20189_() - 14.0, this.m_20185_() + 23.0, 90.0, this.m_20189_() + 40.0);
   }

   @Override
   public boolean m_6087_() {
      return false;
   }

   public boolean m_6094_() {
      return false;
   }

   public boolean m_6469_(DamageSource source, float amount) {
      return false;
   }

   public boolean m_6783_(double distance) {
      // 65536 is 256 squared, so it renders out to 256 blocks.
      return distance < 65536.0;
   }

   protected void m_7378_(CompoundTag tag) {
      this.setAnchor(BlockPos.m_122022_(tag.m_128454_("Anchor")));
      this.f_19804_.m_135381_(SLAM, tag.m_128454_("Slam"));
   }

   protected void m_7380_(CompoundTag tag) {
      tag.m_128356_("Anchor", this.anchor().m_121878_());
      tag.m_128356_("Slam", this.f_19804_.m_135370_(SLAM));
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}
