// Stand-in for DataFixerUpper's Codec: decodes a value from JSON (no DynamicOps; errors throw JsonParseException).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

@FunctionalInterface
public interface Codec<A> {
   A decode(JsonElement json);

   default MapCodec<A> fieldOf(String name) {
      return object -> {
         if (!object.has(name)) throw new JsonParseException("No key " + name + " in " + object);
         return decode(object.get(name));
      };
   }
}
