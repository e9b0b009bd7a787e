// Stand-in for Forge's RegisterGuiOverlaysEvent: collects HUD overlays, in draw order, named in the registering mod's namespace.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
   private final String namespace;
   private final List<NamedGuiOverlay> overlays = new ArrayList<>();

   public RegisterGuiOverlaysEvent(String namespace) {
      this.namespace = namespace;
   }

   /**
    * Adds a duplicate id again without a check, unlike Forge, which rejects an id already
    * registered.
    */
   public void registerAboveAll(String id, IGuiOverlay overlay) {
      overlays.add(new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
   }

   public List<NamedGuiOverlay> getOverlays() {
      return overlays;
   }
}
