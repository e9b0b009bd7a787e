// Stand-in for DataFixerUpper's Either: one of two values.
package com.mojang.datafixers.util;

import java.util.Optional;

public abstract class Either<L, R> {
   public abstract Optional<L> left();

   public abstract Optional<R> right();

   public static <L, R> Either<L, R> left(L value) {
      return new Either<>() {
         public Optional<L> left() {
            return Optional.of(value);
         }

         public Optional<R> right() {
            return Optional.empty();
         }
      };
   }

   public static <L, R> Either<L, R> right(R value) {
      return new Either<>() {
         public Optional<L> left() {
            return Optional.empty();
         }

         public Optional<R> right() {
            return Optional.of(value);
         }
      };
   }
}
