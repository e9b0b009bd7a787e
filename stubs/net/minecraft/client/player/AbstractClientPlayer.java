// Stand-in for Minecraft's AbstractClientPlayer: a player on the client; game type kept here, default skin and model chosen
// from the id as Minecraft does, motion lerped between ticks.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractClientPlayer extends Player {
   public GameType gameType = GameType.SURVIVAL;
   private Vec3 deltaMovementOnPreviousTick = Vec3.f_82478_;

   public AbstractClientPlayer(ClientLevel level, String name) {
      super(level, BlockPos.f_121853_, 0.0F, name);
   }

   @Override
   public boolean m_5833_() { return gameType == GameType.SPECTATOR; }

   @Override
   public boolean m_7500_() { return gameType == GameType.CREATIVE; }

   @Override
   public void m_8119_() {
      deltaMovementOnPreviousTick = m_20184_();
      super.m_8119_();
   }

   public Vec3 m_272267_(float partial) {
      Vec3 now = m_20184_(), old = deltaMovementOnPreviousTick;
      return new Vec3(old.f_82479_ + (now.f_82479_ - old.f_82479_) * partial, old.f_82480_ + (now.f_82480_ - old.f_82480_) * partial,
         old.f_82481_ + (now.f_82481_ - old.f_82481_) * partial);
   }

   private boolean slim() { return (m_20148_().hashCode() & 1) == 1; }

   /**
    * Always the default skin for the id; Minecraft uses the skin from the player's profile info
    * when it has one, falling back to this.
    */
   public ResourceLocation m_108560_() { return new ResourceLocation(slim() ? "textures/entity/alex.png" : "textures/entity/steve.png"); }

   public String m_108564_() { return slim() ? "slim" : "default"; }
}
