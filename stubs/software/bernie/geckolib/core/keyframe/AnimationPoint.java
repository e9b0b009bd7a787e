// Stand-in for GeckoLib's AnimationPoint.
package software.bernie.geckolib.core.keyframe;

public class AnimationPoint {
}
