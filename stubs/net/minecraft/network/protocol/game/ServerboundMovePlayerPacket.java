// Stand-in for Minecraft's ServerboundMovePlayerPacket: a client's move, position and rotation each optional (a missing one
// falls back to the given value).
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket {
   private final double x, y, z;
   private final float yRot, xRot;
   private final boolean hasPos, hasRot;

   public ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean hasPos, boolean hasRot) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.yRot = yRot;
      this.xRot = xRot;
      this.hasPos = hasPos;
      this.hasRot = hasRot;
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

   public float m_134131_(float fallback) {
      return hasRot ? yRot : fallback;
   }

   public float m_134142_(float fallback) {
      return hasRot ? xRot : fallback;
   }
}
