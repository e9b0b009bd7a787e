// Stand-in for Forge's PacketDistributor: resolves a target to the connected ServerPlayers (PLAYERS, set by the host).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
   public static final List<ServerPlayer> PLAYERS = new ArrayList<>();
   // Horizontal distance within which players track an entity (a 10-chunk view distance).
   private static final double TRACKING_RANGE = 160;
   public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
   public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
      List<ServerPlayer> out = new ArrayList<>();
      if (entity instanceof ServerPlayer self) out.add(self);
      for (ServerPlayer p : PLAYERS) if (tracks(p, entity)) out.add(p);
      return out;
   });
   public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(t -> PLAYERS.stream()
      .filter(p -> p.m_9236_().m_46472_() == t.dim && p.m_20275_(t.x, t.y, t.z) < t.r2 * t.r2).toList());

   private final Function<T, List<ServerPlayer>> players;

   // Host: whether the player's chunk map tracks the entity (another entity of its level within the tracking range).
   public static boolean tracks(ServerPlayer p, Entity entity) {
      double dx = p.m_20185_() - entity.m_20185_(), dz = p.m_20189_() - entity.m_20189_();
      return p != entity && p.m_9236_() == entity.m_9236_() && dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE;
   }

   private PacketDistributor(Function<T, List<ServerPlayer>> players) {
      this.players = players;
   }

   public PacketTarget with(Supplier<T> input) {
      return new PacketTarget(() -> players.apply(input.get()));
   }

   public record PacketTarget(Supplier<List<ServerPlayer>> players) {
   }

   public static class TargetPoint {
      public final double x, y, z, r2;
      public final ResourceKey<Level> dim;

      public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
         this.x = x;
         this.y = y;
         this.z = z;
         this.r2 = r2;
         this.dim = dim;
      }
   }
}
