// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from field codecs and the record's constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
   private final MapCodec<F> decoder;

   public RecordCodecBuilder(MapCodec<F> decoder) {
      this.decoder = decoder;
   }

   @SuppressWarnings("unchecked")
   public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
      MapCodec<O> decoder = ((RecordCodecBuilder<O, O>)builder.apply(new Instance<>())).decoder;
      return json -> {
         // A non-object input throws here; the real codec reports a failed DataResult instead.
         if (!json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
         return decoder.decode(json.getAsJsonObject());
      };
   }

   @SuppressWarnings("unchecked")
   public static <F> F field(App<?, F> builder, JsonObject json) {
      return ((RecordCodecBuilder<?, F>)builder).decoder.decode(json);
   }

   public static final class Mu<O> {
   }

   public static final class Instance<O> {
      public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
         return new Products.P1<>(t1);
      }

      @SuppressWarnings("unchecked")
      public <F> App<F, O> combine(MapCodec<O> decoder) {
         return (App<F, O>)(App<?, O>)new RecordCodecBuilder<O, O>(decoder);
      }
   }
}
