// Stand-in for Minecraft's EntityRenderDispatcher: the renderer registered for each entity type and player skin, and the camera orientation of the frame.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
   public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
   public final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
   private Quaternionf cameraOrientation = new Quaternionf();

   public void prepare(Camera camera) {
      cameraOrientation = camera.m_253121_();
   }

   @SuppressWarnings("unchecked")
   public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
      // In this stub an unregistered skin model name gives null, unlike Minecraft, which falls
      // back to the "default" player renderer.
      return (EntityRenderer<? super T>) (entity instanceof AbstractClientPlayer player ? playerRenderers.get(player.m_108564_()) : renderers.get(entity.m_6095_()));
   }

   public Quaternionf m_253208_() {
      return cameraOrientation;
   }
}
