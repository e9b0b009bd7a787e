// Stand-in for DataFixerUpper's Either: one of two values; left() is empty for a right value.
package com.mojang.datafixers.util;

import java.util.Optional;

public abstract class Either<L, R> {
   public abstract Optional<L> left();

   public static <L, R> Either<L, R> left(L value) {
      return new Either<>() {
         public Optional<L> left() {
            return Optional.of(value);
         }
      };
   }

   public static <L, R> Either<L, R> right(R value) {
      return new Either<>() {
         public Optional<L> left() {
            return Optional.empty();
         }
      };
   }
}
