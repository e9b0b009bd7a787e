// Stand-in for Minecraft's ServerboundMovePlayerPacket: a client's move, each coordinate optional (falls back to the given value).
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket {
   private final double x, y, z;
   private final boolean hasPos;

   public ServerboundMovePlayerPacket(double x, double y, double z, boolean hasPos) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.hasPos = hasPos;
   }

   public double m_134129_(double fallback) {
      return hasPos ? x : fallback;
   }

   public double m_134140_(double fallback) {
      return hasPos ? y : fallback;
   }

   public double m_134146_(double fallback) {
      return hasPos ? z : fallback;
   }
}
