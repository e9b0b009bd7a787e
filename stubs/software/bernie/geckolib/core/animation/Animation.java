// Stand-in for GeckoLib's Animation: a named clip and its bone tracks.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.keyframe.BoneAnimation;

public record Animation(String name, BoneAnimation[] boneAnimations) {
}
