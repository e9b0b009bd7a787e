// Stand-in for Minecraft's StateDefinition: only its Builder, which collects a block's properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
   public static class Builder<O, S> {
      private final List<Property<?>> properties = new ArrayList<>();

      public List<Property<?>> properties() {
         return properties;
      }

      /**
       * Adds without checks; Minecraft throws on a duplicate or badly named property.
       */
      public Builder<O, S> m_61104_(Property<?>... added) {
         properties.addAll(Arrays.asList(added));
         return this;
      }
   }
}
