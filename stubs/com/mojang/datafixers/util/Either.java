// Stand-in for DataFixerUpper's Either.
package com.mojang.datafixers.util;

public abstract class Either<L, R> {
}
