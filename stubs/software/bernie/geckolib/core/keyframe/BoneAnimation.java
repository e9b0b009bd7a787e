// Stand-in for GeckoLib's BoneAnimation: a bone's rotation (radians) and position tracks within one animation.
package software.bernie.geckolib.core.keyframe;

import com.eliotlash.mclib.math.IValue;

public record BoneAnimation(String boneName, KeyframeStack<Keyframe<IValue>> rotationKeyFrames, KeyframeStack<Keyframe<IValue>> positionKeyFrames) {
}
