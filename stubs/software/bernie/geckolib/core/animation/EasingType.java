// Stand-in for GeckoLib's EasingType: interpolates a keyframe's value at an animation point; only linear easing is provided.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.AnimationPoint;

@FunctionalInterface
public interface EasingType {
   EasingType LINEAR = p -> p.animationStartValue() + (p.animationEndValue() - p.animationStartValue()) * (p.currentTick() / p.transitionLength());

   double apply(AnimationPoint point);
}
