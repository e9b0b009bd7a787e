// Stand-in for GeckoLib's Keyframe: one segment of an axis track, its length in ticks, start and end values and easing.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;
import software.bernie.geckolib.core.animation.EasingType;

public record Keyframe<T extends IValue>(double length, T startValue, T endValue, EasingType easingType) {
}
