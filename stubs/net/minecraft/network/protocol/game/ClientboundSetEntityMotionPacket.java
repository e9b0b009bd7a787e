// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's id and motion, taken when made.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClientboundSetEntityMotionPacket(int id, Vec3 motion) implements Packet<ClientGamePacketListener> {
   public ClientboundSetEntityMotionPacket(Entity entity) {
      this(entity.m_19879_(), entity.m_20184_());
   }
}
