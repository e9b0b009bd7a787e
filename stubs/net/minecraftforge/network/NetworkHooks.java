// Stand-in for Forge's NetworkHooks: the spawn packet for a modded entity, carrying the entity for the host's client.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
   public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
      return new SpawnEntity(entity);
   }

   public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
   }
}
