// Stand-in for Minecraft's RenderType: a named draw state (entity types are one per texture), the key the recording buffers count vertices under.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
   private static final Map<String, RenderType> ENTITY_TYPES = new HashMap<>();
   private static final RenderType GUI = m_173215_("gui", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, CompositeState.m_110628_().m_110691_(false));

   /**
    * The format, mode, buffer size and both flags are taken and then dropped in this stub, unlike
    * Minecraft, whose render types keep them. Only the name and the setup and clear actions reach
    * the parent.
    */
   public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
      super(name, setup, clear);
   }

   public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
      return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {
         @Override
         public String toString() {
            return "RenderType[" + f_110133_ + ":" + state + "]";
         }
      };
   }

   private static RenderType entity(String name, ResourceLocation texture) {
      // Each entity type here holds only its texture shard, unlike Minecraft, whose entity types
      // also set a shader and further draw state. The same name and texture always give back the
      // same instance.
      return ENTITY_TYPES.computeIfAbsent(name + "[" + texture + "]", key -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
            CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
   }

   public static RenderType m_110446_(ResourceLocation texture) {
      return entity("entity_solid", texture);
   }

   public static RenderType m_110452_(ResourceLocation texture) {
      return entity("entity_cutout", texture);
   }

   public static RenderType m_110458_(ResourceLocation texture) {
      return entity("entity_cutout_no_cull", texture);
   }

   public static RenderType m_110473_(ResourceLocation texture) {
      return entity("entity_translucent", texture);
   }

   public static RenderType m_234338_(ResourceLocation texture) {
      return entity("entity_translucent_emissive", texture);
   }

   public static RenderType m_110488_(ResourceLocation texture) {
      return entity("eyes", texture);
   }

   public static RenderType m_110491_(ResourceLocation texture) {
      return entity("outline", texture);
   }

   public static RenderType m_285907_() {
      return GUI;
   }

   public static final class CompositeState {
      private final List<RenderStateShard> states;

      private CompositeState(List<RenderStateShard> states) {
         this.states = states;
      }

      public static CompositeStateBuilder m_110628_() {
         return new CompositeStateBuilder();
      }

      @Override
      public String toString() {
         return states.toString();
      }

      public static class CompositeStateBuilder {
         private final List<RenderStateShard> states = new ArrayList<>();

         private CompositeStateBuilder add(RenderStateShard state) {
            states.add(state);
            return this;
         }

         public CompositeStateBuilder m_173292_(ShaderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_173290_(RenderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_110685_(RenderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_110663_(RenderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_110661_(RenderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_110687_(RenderStateShard state) {
            return add(state);
         }

         public CompositeStateBuilder m_110673_(LineStateShard state) {
            return add(state);
         }

         /**
          * The outline argument is ignored in this stub, unlike Minecraft, where it decides
          * whether the type gets an outline counterpart.
          */
         public CompositeState m_110691_(boolean outline) {
            return new CompositeState(List.copyOf(states));
         }
      }
   }
}
