// Stand-in for Forge's SimpleChannel: messages are encoded into a FriendlyByteBuf, queued, then decoded and handled when the host delivers.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
   // The player whose client runs in this JVM: sendToServer sends as this player, and client-bound messages reach the client only for it.
   public static ServerPlayer clientPlayer;
   private static final Queue<Delivery> PENDING = new ArrayDeque<>();
   private final ResourceLocation name;
   private final Map<Integer, Message<?>> byIndex = new HashMap<>();
   private final Map<Class<?>, Message<?>> byType = new HashMap<>();

   private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
         BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
   }

   private record Delivery(SimpleChannel channel, FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
   }

   public SimpleChannel(ResourceLocation name) {
      this.name = name;
   }

   public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
         BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) {
      if (index < 0 || index > 255 || byIndex.containsKey(index)) throw new IllegalArgumentException("Bad or duplicate message index " + index + " on " + name);
      Message<M> message = new Message<>(index, encoder, decoder, consumer, direction);
      byIndex.put(index, message);
      byType.put(type, message);
   }

   public <M> void sendToServer(M message) {
      if (clientPlayer != null) queue(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
   }

   public <M> void send(PacketDistributor.PacketTarget target, M message) {
      for (ServerPlayer p : target.players().get()) {
         FriendlyByteBuf buf = encode(message);
         // Only the player whose client runs in this JVM gets the message, delivered later by
         // deliverPending; for every other target it is encoded and then dropped, where Forge
         // sends it over each player's connection.
         if (p == clientPlayer) PENDING.add(new Delivery(this, buf, NetworkDirection.PLAY_TO_CLIENT, null));
      }
   }

   private <M> void queue(M message, NetworkDirection direction, ServerPlayer sender) {
      PENDING.add(new Delivery(this, encode(message), direction, sender));
   }

   @SuppressWarnings("unchecked")
   private <M> FriendlyByteBuf encode(M message) {
      Message<M> m = (Message<M>)byType.get(message.getClass());
      if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
      FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
      buf.writeByte(m.index);
      m.encoder.accept(message, buf);
      return buf;
   }

   // The host's tick: decodes and handles the messages sent so far (messages sent meanwhile wait for the next call).
   public static void deliverPending() {
      for (int n = PENDING.size(); n > 0; n--) {
         Delivery d = PENDING.poll();
         d.channel.receive(d);
      }
   }

   /**
    * The handler runs on the host's tick inside deliverPending, not on a network thread as in
    * Forge.
    */
   private <M> void receive(Delivery d) {
      @SuppressWarnings("unchecked")
      Message<M> m = (Message<M>)byIndex.get((int)d.buf.readUnsignedByte());
      if (m == null || m.direction.isPresent() && m.direction.get() != d.direction)
         throw new IllegalStateException("Invalid message for " + d.direction + " on channel " + name);
      M message = m.decoder.apply(d.buf);
      NetworkEvent.Context context = new NetworkEvent.Context(d.sender);
      m.consumer.accept(message, () -> context);
   }
}
