// Stand-in for GeckoLib's AnimationPoint: a moment inside a keyframe, what an easing function interpolates.
package software.bernie.geckolib.core.keyframe;

public record AnimationPoint(Keyframe<?> keyFrame, double currentTick, double transitionLength, double animationStartValue, double animationEndValue) {
}
