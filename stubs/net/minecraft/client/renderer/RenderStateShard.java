// Stand-in for Minecraft's RenderStateShard: a named piece of GL state; setting it up does nothing here.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
   protected static final RenderStateShard f_110139_ = new Named("translucent_transparency");
   protected static final RenderStateShard f_110110_ = new Named("no_cull");
   protected static final RenderStateShard f_110111_ = new Named("no_depth_test");
   protected static final RenderStateShard f_110113_ = new Named("lequal_depth_test");
   protected static final RenderStateShard f_110115_ = new Named("color_write");
   protected static final ShaderStateShard f_173095_ = new ShaderStateShard();
   protected final String f_110133_;

   /**
    * The setup and clear actions are dropped, so no state is ever applied; Minecraft runs them
    * around each draw.
    */
   public RenderStateShard(String name, Runnable setup, Runnable clear) {
      this.f_110133_ = name;
   }

   @Override
   public String toString() {
      return f_110133_;
   }

   private static final class Named extends RenderStateShard {
      Named(String name) {
         super(name, () -> {}, () -> {});
      }
   }

   public static class ShaderStateShard extends RenderStateShard {
      public ShaderStateShard(Supplier<ShaderInstance> shader) {
         super("shader", () -> {}, () -> {});
      }

      public ShaderStateShard() {
         super("no_shader", () -> {}, () -> {});
      }
   }

   public static class TextureStateShard extends RenderStateShard {
      private final ResourceLocation texture;

      /**
       * Blur and mipmap are ignored; Minecraft applies them as texture filtering and shows them in
       * toString.
       */
      public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
         super("texture", () -> {}, () -> {});
         this.texture = texture;
      }

      @Override
      public String toString() {
         return f_110133_ + "[" + texture + "]";
      }
   }

   public static class LineStateShard extends RenderStateShard {
      private final OptionalDouble width;

      public LineStateShard(OptionalDouble width) {
         super("line_width", () -> {}, () -> {});
         this.width = width;
      }

      @Override
      public String toString() {
         return f_110133_ + "[" + (width.isPresent() ? width.getAsDouble() : "window_scale") + "]";
      }
   }
}
