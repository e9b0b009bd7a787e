// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection; keeps the packets sent to the client and applies the client's moves, drops, creative slots and picks.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPickItemPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
   public ServerPlayer f_9743_;
   public final List<Packet<?>> sent = new ArrayList<>();

   public ServerGamePacketListenerImpl(ServerPlayer player) {
      this.f_9743_ = player;
      player.f_8906_ = this;
   }

   /**
    * Kept in sent; Minecraft sends it over the player's connection.
    */
   public void m_9829_(Packet<?> packet) { sent.add(packet); }

   /**
    * Only moves the player; Minecraft also sends a position packet and waits for the client to
    * confirm it.
    */
   public void m_9774_(double x, double y, double z, float yRot, float xRot) {
      f_9743_.m_7678_(x, y, z, yRot, xRot);
   }

   // The player moves (blocks in the way stop it) to the packet's position and turns to its rotation.
   public void m_7185_(ServerboundMovePlayerPacket packet) {
      double x = packet.m_134129_(f_9743_.m_20185_()), y = packet.m_134140_(f_9743_.m_20186_()), z = packet.m_134146_(f_9743_.m_20189_());
      // Minecraft disconnects the player on non-finite coordinates; here the packet is just
      // dropped.
      if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return;
      f_9743_.m_6478_(MoverType.PLAYER, new Vec3(x - f_9743_.m_20185_(), y - f_9743_.m_20186_(), z - f_9743_.m_20189_()));
      f_9743_.m_146922_(packet.m_134131_(f_9743_.m_146908_()));
      f_9743_.m_146926_(packet.m_134142_(f_9743_.m_146909_()));
   }

   public void m_7502_(ServerboundPlayerActionPacket packet) {
      switch (packet.m_134285_()) {
         case DROP_ITEM -> f_9743_.m_182294_(false);
         case DROP_ALL_ITEMS -> f_9743_.m_182294_(true);
         case RELEASE_USE_ITEM -> f_9743_.m_21253_();
         case START_DESTROY_BLOCK, STOP_DESTROY_BLOCK, ABORT_DESTROY_BLOCK ->
               f_9743_.f_8941_.m_214168_(packet.pos(), packet.m_134285_(), packet.direction(), f_9743_.m_9236_().m_151558_(), 0);
         case SWAP_ITEM_WITH_OFFHAND -> {
            ItemStack offhand = f_9743_.m_21120_(InteractionHand.OFF_HAND);
            f_9743_.m_21008_(InteractionHand.OFF_HAND, f_9743_.m_21120_(InteractionHand.MAIN_HAND));
            f_9743_.m_21008_(InteractionHand.MAIN_HAND, offhand);
            f_9743_.m_5810_();
         }
         default -> { }
      }
   }

   public void m_5964_(ServerboundSetCreativeModeSlotPacket packet) {
      int slot = packet.m_134561_();
      // A negative slot, which Minecraft treats as dropping the item, is ignored.
      if (f_9743_.f_8941_.m_9295_() && slot >= 1 && slot <= 45) f_9743_.f_36095_.m_38853_(slot).m_5852_(packet.m_134564_());
   }

   public void m_6321_(ServerboundPickItemPacket packet) {
      f_9743_.m_150109_().m_36038_(packet.slot());
   }
}
