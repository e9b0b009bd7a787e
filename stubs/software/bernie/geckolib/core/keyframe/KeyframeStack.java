// Stand-in for GeckoLib's KeyframeStack: the x, y and z keyframe tracks of one bone property.
package software.bernie.geckolib.core.keyframe;

import java.util.List;

public record KeyframeStack<T extends Keyframe<?>>(List<T> xKeyframes, List<T> yKeyframes, List<T> zKeyframes) {
}
