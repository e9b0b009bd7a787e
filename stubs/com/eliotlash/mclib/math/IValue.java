// Stand-in for mclib's IValue (used by GeckoLib): a number a keyframe evaluates to.
package com.eliotlash.mclib.math;

@FunctionalInterface
public interface IValue {
   double get();
}
