// Stand-in for GeckoLib's Keyframe.
package software.bernie.geckolib.core.keyframe;

public record Keyframe<T extends com.eliotlash.mclib.math.IValue>() {
}
