// Stand-in for GeckoLib's IValue.
package com.eliotlash.mclib.math;

public interface IValue {
}
