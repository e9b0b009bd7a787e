// Stand-in for GeckoLib's BoneAnimation.
package software.bernie.geckolib.core.keyframe;

public record BoneAnimation() {
}
