// Stand-in for DataFixerUpper's Products: the grouped fields of a record codec, applied to the record's constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public interface Products {
   final class P1<F, T1> {
      private final App<F, T1> t1;

      public P1(App<F, T1> t1) {
         this.t1 = t1;
      }

      public <R> App<F, R> apply(RecordCodecBuilder.Instance<R> instance, Function<T1, R> function) {
         return instance.combine(json -> function.apply(RecordCodecBuilder.field(t1, json)));
      }
   }
}
