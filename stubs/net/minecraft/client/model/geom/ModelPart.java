// Stand-in for Minecraft's ModelPart: a posed part with cubes and named children; rendering emits 4 vertices per cube face (no UVs).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
   public float f_104200_;
   public float f_104201_;
   public float f_104202_;
   public float f_104203_;
   public float f_104204_;
   public float f_104205_;
   public float f_233553_ = 1.0F;
   public float f_233554_ = 1.0F;
   public float f_233555_ = 1.0F;
   public boolean f_104207_ = true;
   private final List<Cube> cubes;
   private final Map<String, ModelPart> children;
   private PartPose initialPose = PartPose.f_171404_;

   public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
      this.cubes = cubes;
      this.children = children;
   }

   public void setInitialPose(PartPose pose) {
      initialPose = pose;
   }

   public void m_233569_() {
      loadPose(initialPose);
   }

   public void loadPose(PartPose pose) {
      f_104200_ = pose.x;
      f_104201_ = pose.y;
      f_104202_ = pose.z;
      f_104203_ = pose.xRot;
      f_104204_ = pose.yRot;
      f_104205_ = pose.zRot;
      f_233553_ = f_233554_ = f_233555_ = 1.0F;
   }

   public void m_104315_(ModelPart other) {
      f_233553_ = other.f_233553_;
      f_233554_ = other.f_233554_;
      f_233555_ = other.f_233555_;
      f_104203_ = other.f_104203_;
      f_104204_ = other.f_104204_;
      f_104205_ = other.f_104205_;
      f_104200_ = other.f_104200_;
      f_104201_ = other.f_104201_;
      f_104202_ = other.f_104202_;
   }

   public ModelPart m_171324_(String name) {
      ModelPart child = children.get(name);
      if (child == null) throw new NoSuchElementException("Can't find part " + name);
      return child;
   }

   public Stream<ModelPart> m_171331_() {
      return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
   }

   public void m_104227_(float x, float y, float z) {
      f_104200_ = x;
      f_104201_ = y;
      f_104202_ = z;
   }

   public void m_171327_(float xRot, float yRot, float zRot) {
      f_104203_ = xRot;
      f_104204_ = yRot;
      f_104205_ = zRot;
   }

   public void m_104299_(PoseStack pose) {
      pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
      if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
      if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) pose.m_85841_(f_233553_, f_233554_, f_233555_);
   }

   public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) {
      m_104306_(pose, out, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
   }

   public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
      if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
      pose.m_85836_();
      m_104299_(pose);
      for (Cube cube : cubes) cube.compile(pose.m_85850_(), out, light, overlay, r, g, b, a);
      for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
      pose.m_85849_();
   }

   /**
    * A cube keeps only its grown box here; Minecraft's cube also builds texture-mapped polygons
    * from texture offsets and size.
    */
   public static final class Cube {
      private final float[] min;
      private final float[] max;

      public Cube(float x, float y, float z, float width, float height, float depth, float growX, float growY, float growZ) {
         this.min = new float[]{x - growX, y - growY, z - growZ};
         this.max = new float[]{x + width + growX, y + height + growY, z + depth + growZ};
      }

      public void compile(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
         Matrix4f matrix = pose.m_252922_();
         for (int axis = 0; axis < 3; axis++) {
            int u = (axis + 1) % 3, v = (axis + 2) % 3;
            for (int side = 0; side < 2; side++) {
               float[] n = new float[3];
               n[axis] = side * 2 - 1;
               Vector3f normal = pose.m_252943_().transform(new Vector3f(n));
               for (int corner = 0; corner < 4; corner++) {
                  float[] p = new float[3];
                  p[axis] = side == 0 ? min[axis] : max[axis];
                  p[u] = corner == 1 || corner == 2 ? max[u] : min[u];
                  p[v] = corner >= 2 ? max[v] : min[v];
                  Vector4f at = matrix.transform(new Vector4f(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, 1.0F));
                  out.m_5954_(at.x(), at.y(), at.z(), r, g, b, a, 0.0F, 0.0F, overlay, light, normal.x(), normal.y(), normal.z());
               }
            }
         }
      }
   }
}
