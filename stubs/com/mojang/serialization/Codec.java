// Stand-in for DataFixerUpper's Codec: decodes a value from JSON (no DynamicOps; errors throw JsonParseException).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

@FunctionalInterface
public interface Codec<A> {
   Codec<String> STRING = json -> primitive(json).getAsString();
   Codec<Integer> INT = json -> primitive(json).getAsInt();
   Codec<Float> FLOAT = json -> primitive(json).getAsFloat();
   Codec<Boolean> BOOL = json -> primitive(json).getAsBoolean();

   A decode(JsonElement json);

   private static JsonElement primitive(JsonElement json) {
      if (!json.isJsonPrimitive()) throw new JsonParseException("Not a primitive value: " + json);
      return json;
   }

   default MapCodec<A> fieldOf(String name) {
      return object -> {
         if (!object.has(name)) throw new JsonParseException("No key " + name + " in " + object);
         return decode(object.get(name));
      };
   }

   default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
      return object -> object.has(name) ? decode(object.get(name)) : defaultValue;
   }

   default Codec<List<A>> listOf() {
      return json -> {
         if (!json.isJsonArray()) throw new JsonParseException("Not a list: " + json);
         List<A> out = new ArrayList<>();
         for (JsonElement e : json.getAsJsonArray()) out.add(decode(e));
         return out;
      };
   }

   default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
      return json -> to.apply(decode(json));
   }
}
