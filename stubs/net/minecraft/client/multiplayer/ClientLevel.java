// Stand-in for Minecraft's ClientLevel: the client's Level with its players and entities to render, and the blocks its server level sends.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
   public ClientLevel(ResourceKey<Level> dimension) {
      super(dimension, true, 0L);
   }

   // Host: the server level whose chunks (blocks and sky light) this level receives, as the chunk data packets bring them.
   public Level chunks;

   @Override
   public BlockState m_8055_(BlockPos pos) {
      return chunks != null ? chunks.m_8055_(pos) : super.m_8055_(pos);
   }

   @Override
   public boolean m_45527_(BlockPos pos) {
      return chunks != null ? chunks.m_45527_(pos) : super.m_45527_(pos);
   }

   @Override
   public List<AbstractClientPlayer> m_6907_() {
      return live().stream().filter(AbstractClientPlayer.class::isInstance).map(AbstractClientPlayer.class::cast).toList();
   }

   // Host: the entities the server sends for this level (the client's own player among them).
   public void sync(List<Entity> seen) {
      entities.clear();
      entities.addAll(seen);
   }

   public Iterable<Entity> m_104735_() {
      return live();
   }

   // Sky brightness factor in [0.2, 1] from the time of day (no weather).
   public float m_104805_(float partialTick) {
      float f = 1.0F - (Mth.m_14089_(timeOfDay() * ((float)Math.PI * 2F)) * 2.0F + 0.2F);
      return (1.0F - Mth.m_14036_(f, 0.0F, 1.0F)) * 0.8F + 0.2F;
   }
}
