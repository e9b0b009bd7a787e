// Stand-in for Forge's NetworkRegistry: builds named channels with their protocol version checks.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
   public static class ChannelBuilder {
      private final ResourceLocation name;
      private Supplier<String> version;
      private Predicate<String> clientAccepted, serverAccepted;

      private ChannelBuilder(ResourceLocation name) {
         this.name = name;
      }

      public static ChannelBuilder named(ResourceLocation name) {
         return new ChannelBuilder(name);
      }

      public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
         this.version = version;
         return this;
      }

      public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
         this.clientAccepted = accepted;
         return this;
      }

      public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
         this.serverAccepted = accepted;
         return this;
      }

      // Client and server run in one JVM with the same version, so a channel refusing its own version could never connect.
      public SimpleChannel simpleChannel() {
         String v = version.get();
         if (!clientAccepted.test(v) || !serverAccepted.test(v)) throw new IllegalStateException("Channel " + name + " refuses its own version " + v);
         return new SimpleChannel(name);
      }
   }
}
