// Stand-in for Minecraft's LevelRenderer: the packed light at a block, and line boxes emitted as 24 line vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LevelRenderer {
   /**
    * Reads only the two light layers; Minecraft also gives full brightness for emissive blocks and
    * raises block light to the block's own emission.
    */
   public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
      return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
   }

   public static void m_109608_(PoseStack pose, VertexConsumer out, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
      Matrix4f m = pose.m_85850_().m_252922_();
      Matrix3f n = pose.m_85850_().m_252943_();
      double[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
      for (int axis = 0; axis < 3; axis++) {
         for (int i = 0; i < 4; i++) {
            for (int end = 0; end < 2; end++) {
               int[] c = axis == 0 ? new int[]{end, i & 1, i >> 1} : axis == 1 ? new int[]{i & 1, end, i >> 1} : new int[]{i & 1, i >> 1, end};
               out.m_252986_(m, (float) xs[c[0]], (float) ys[c[1]], (float) zs[c[2]]).m_85950_(r, g, b, a)
                     .m_252939_(n, axis == 0 ? 1F : 0F, axis == 1 ? 1F : 0F, axis == 2 ? 1F : 0F).m_5752_();
            }
         }
      }
   }
}
