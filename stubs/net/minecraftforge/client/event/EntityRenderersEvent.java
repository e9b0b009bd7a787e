// Stand-in for Forge's EntityRenderersEvent: collects entity/block-entity renderer providers and layer definitions, and hands out player skin renderers to add layers to.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
   public static class RegisterRenderers extends EntityRenderersEvent {
      /**
       * Registrations are only kept in these maps, in order, and a second one for the same type
       * replaces the first, while Forge's event passes each one straight on to the game's renderer
       * registry.
       */
      private final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new LinkedHashMap<>();
      private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

      public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
         entityRenderers.put(type, provider);
      }

      public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
         blockEntityRenderers.put(type, provider);
      }

      public Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() {
         return entityRenderers;
      }

      public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
         return blockEntityRenderers;
      }
   }

   public static class RegisterLayerDefinitions extends EntityRenderersEvent {
      private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layerDefinitions = new LinkedHashMap<>();

      public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
         // Only stored here, while Forge's event hands the definition on to the game's model
         // layers.
         layerDefinitions.put(location, supplier);
      }

      public Map<ModelLayerLocation, Supplier<LayerDefinition>> getLayerDefinitions() {
         return layerDefinitions;
      }
   }

   public static class AddLayers extends EntityRenderersEvent {
      private final Map<String, EntityRenderer<? extends Player>> skins;
      private final EntityRendererProvider.Context context;

      public AddLayers(Map<String, EntityRenderer<? extends Player>> skins, EntityRendererProvider.Context context) {
         this.skins = skins;
         this.context = context;
      }

      public Set<String> getSkins() {
         return skins.keySet();
      }

      @SuppressWarnings("unchecked")
      public <R extends EntityRenderer<? extends Player>> R getSkin(String name) {
         return (R) skins.get(name);
      }

      public EntityRendererProvider.Context getContext() {
         return context;
      }
   }
}
