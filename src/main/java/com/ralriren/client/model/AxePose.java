/*
 * Turns the sampled axe animation into model changes. grip derives the weapon's position and
 * rotation and pulls the held ends back within arm reach. weapon moves the pose stack onto that
 * grip so the weapon can be drawn there, and apply adds the animated torso, leg and shin values
 * onto the model parts. solveGrip then bends the arms so the hands land on the grip. solveGrip
 * reads the body part's current rotation and offset to place the hand targets, so apply's torso
 * changes must already be in place when it runs. Each of these calls samples the animation itself
 * for the given partial tick.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.ClientBondState;
import com.ralriren.client.animation.AxeAnimation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Applies the axe animation pose and solves the arms to follow the axe grip. */
public final class AxePose {
    /**
     * position is in model pixels (weapon divides it by 16). upperY and lowerY are the two hand
     * points along the weapon's local Y axis.
     */
    public record Grip(Vector3f position, Quaternionf rotation, float upperY, float lowerY) {}
    private static float ease(float value) { return ClientBondState.smooth(value); }

    public static Grip grip(AbstractClientPlayer player, float partialTick) {
        AxeAnimation.Pose pose = AxeAnimation.pose(player, partialTick);
        Vector3f rotation = pose.rotation("weapon");
        Vector3f hands = pose.position("hands");
        Quaternionf grip = new Quaternionf().rotationXYZ(rotation.x, rotation.y, rotation.z);
        // boundGrip moves the given position vector in place and returns it. The hand points come
        // from the "hands" channel's x and y.
        return new Grip(boundGrip(pose.position("weapon"), grip, hands.x, hands.y, AxeAnimation.oneHand(player)),
                grip, hands.x, hands.y);
    }

    public static Vector3f boundGrip(Vector3f position, Quaternionf rotation, float upperY, float lowerY) {
        return boundGrip(position, rotation, upperY, lowerY, false);
    }

    /**
     * Shoulders sit at (side*5, 2, 0) with a reach of 9.45. In one-hand mode only side 1, the
     * lowerY end, is checked. Moving one end can push the other out of reach, so the pass repeats
     * up to 8 times.
     */
    public static Vector3f boundGrip(Vector3f position, Quaternionf rotation, float upperY, float lowerY, boolean oneHand) {
        // Pulls the grip back until each held end is within reach of its own shoulder.
        Vector3f hand = new Vector3f();
        for (int iteration = 0; iteration < 8; iteration++) {
            boolean clipped = false;
            for (int side = oneHand ? 1 : -1; side <= 1; side += 2) {
                float y = side < 0 ? upperY : lowerY;
                // The 0.7 matches the scale that weapon applies after rotating, so this point lies
                // on the drawn weapon.
                rotation.transform(hand.set(0F, y * 0.7F, 0F));
                hand.add(position).sub(side * 5F, 2F, 0F);
                float length = hand.length();
                // Scaling the shoulder-to-hand vector by 9.45/length - 1 puts that hand exactly at
                // reach. At length 10.5 the grip moves back by a tenth of the vector.
                if (length > 9.45F) { position.add(hand.mul(9.45F / length - 1F)); clipped = true; }
            }
            // Stops early once no hand needed pulling in.
            if (!clipped) break;
        }
        return position;
    }

    /**
     * Order matters: body transform, then the grip translation in blocks, then the grip rotation,
     * then the 0.7 scale, then the facing adjustment.
     */
    public static void weapon(PoseStack pose, AbstractClientPlayer player, SpawnSuitModel model, float partialTick) {
        Grip grip = grip(player, partialTick);
        model.f_102810_.m_104299_(pose);
        pose.m_252880_(grip.position.x / 16F, grip.position.y / 16F, grip.position.z / 16F);
        pose.m_252781_(grip.rotation);
        pose.m_85841_(0.7F, 0.7F, 0.7F);
        WeaponFacing.thirdPerson(pose, player);
    }

    /**
     * Angles and offsets are added to whatever the model already holds, so each extra call adds
     * the animation again.
     */
    public static void apply(AbstractClientPlayer player, SpawnSuitModel model, float partialTick) {
        AxeAnimation.Pose pose = AxeAnimation.pose(player, partialTick);
        Vector3f torso = pose.rotation("torso");
        Vector3f offset = pose.position("torso");
        model.f_102810_.f_104203_ += torso.x; model.f_102810_.f_104204_ += torso.y; model.f_102810_.f_104205_ += torso.z;
        model.f_102810_.f_104200_ += offset.x; model.f_102810_.f_104201_ += offset.y; model.f_102810_.f_104202_ += offset.z;

        Vector3f right = pose.rotation("right_leg"), left = pose.rotation("left_leg");
        Vector3f shin = pose.position("knees");
        model.f_102813_.f_104203_ += right.x; model.f_102813_.f_104204_ += right.y; model.f_102813_.f_104205_ += right.z;
        model.f_102814_.f_104203_ += left.x; model.f_102814_.f_104204_ += left.y; model.f_102814_.f_104205_ += left.z;
        // The "knees" channel carries the right and left shin bend in degrees in x and y.
        // 0.017453292 is π/180.
        model.rightShin.f_104203_ += shin.x * 0.017453292F; model.leftShin.f_104203_ += shin.y * 0.017453292F;
    }

    public static void solveGrip(AbstractClientPlayer player, SpawnSuitModel model, float partialTick) {
        Grip grip = grip(player, partialTick);
        // Hand targets are placed in grip space, then carried into the body part's frame using its
        // current ZYX rotation and offset.
        Vector3f rightHand = new Vector3f(0F, grip.upperY * 0.7F, 0F).rotate(grip.rotation).add(grip.position);
        Vector3f leftHand = new Vector3f(0F, grip.lowerY * 0.7F, 0F).rotate(grip.rotation).add(grip.position);
        Quaternionf torso = new Quaternionf().rotationZYX(model.f_102810_.f_104205_, model.f_102810_.f_104204_, model.f_102810_.f_104203_);
        rightHand.rotate(torso).add(model.f_102810_.f_104200_, model.f_102810_.f_104201_, model.f_102810_.f_104202_);
        leftHand.rotate(torso).add(model.f_102810_.f_104200_, model.f_102810_.f_104201_, model.f_102810_.f_104202_);
        // In one-hand mode the right arm starts from its animated angles. From animation time 18
        // it blends toward the solved arm over 6 ticks, so time 21 gives follow 0.5, halfway.
        if (AxeAnimation.oneHand(player)) {
            AxeAnimation.Pose pose = AxeAnimation.pose(player, partialTick);
            Vector3f rightArm = pose.rotation("right_arm"), rightForearm = pose.rotation("right_forearm");
            model.f_102811_.m_171327_(rightArm.x, rightArm.y, rightArm.z);
            model.rightForearm.m_171327_(rightForearm.x, rightForearm.y, rightForearm.z);
            float follow = Mth.m_14036_((pose.time() - 18F) / 6F, 0F, 1F);
            if (follow > 0F) {
                solve(model.f_102811_, model.rightForearm, rightHand, -1);
                model.f_102811_.m_171327_(Mth.m_14179_(follow, rightArm.x, model.f_102811_.f_104203_),
                        Mth.m_14179_(follow, rightArm.y, model.f_102811_.f_104204_),
                        Mth.m_14179_(follow, rightArm.z, model.f_102811_.f_104205_));
                model.rightForearm.m_171327_(Mth.m_14179_(follow, rightForearm.x, model.rightForearm.f_104203_),
                        Mth.m_14179_(follow, rightForearm.y, model.rightForearm.f_104204_),
                        Mth.m_14179_(follow, rightForearm.z, model.rightForearm.f_104205_));
            }
        } else {
            solve(model.f_102811_, model.rightForearm, rightHand, -1);
        }
        // The left arm is solved in both modes.
        solve(model.f_102812_, model.leftForearm, leftHand, 1);
    }

    /**
     * Two-bone solve with an upper bone of length 4 and a forearm of length 5.8. It runs from the
     * upper part's pivot to the hand target, and bendSign picks the side the elbow points to.
     */
    public static void solve(ModelPart upper, ModelPart lower, Vector3f hand, int bendSign) {
        Vector3f shoulder = new Vector3f(upper.f_104200_, upper.f_104201_, upper.f_104202_);
        Vector3f toHand = new Vector3f(hand).sub(shoulder);
        // Clamped to 0.4..9.6, just under the full reach of 9.8.
        float distance = Mth.m_14036_(toHand.length(), 0.4F, 9.6F);
        toHand.normalize();
        // Law of cosines gives how far along the shoulder-to-hand line the elbow sits: (d² + 16 -
        // 33.64)/(2d). At d = 9.6 that is about 3.88, leaving about 0.97 of sideways offset.
        float cos = (-17.64F + distance * distance) / (2F * distance);
        float side = (float) Math.sqrt(Math.max(0F, 16F - cos * cos));
        Vector3f bend = new Vector3f(bendSign, 0.65F, 0.25F);
        // The bend hint is made perpendicular to the reach direction, so the elbow moves only
        // sideways from that line.
        bend.sub(new Vector3f(toHand).mul(bend.dot(toHand))).normalize();
        Vector3f armAxis = new Vector3f(toHand).mul(cos).add(bend.mul(side));
        // Rotates the part's +Y axis onto the upper arm's direction.
        Quaternionf upperRotation = new Quaternionf().rotationTo(new Vector3f(0F, 1F, 0F), new Vector3f(armAxis).normalize());
        Vector3f angles = upperRotation.getEulerAnglesZYX(new Vector3f());
        upper.m_171327_(angles.x, angles.y, angles.z);
        Vector3f forearmAxis = new Vector3f(hand).sub(shoulder).sub(armAxis);
        // Taking the forearm vector into the upper arm's local frame makes the forearm angles
        // relative to the upper arm.
        upperRotation.conjugate().transform(forearmAxis);
        Quaternionf lowerRotation = new Quaternionf().rotationTo(new Vector3f(0F, 1F, 0F), forearmAxis.normalize());
        angles = lowerRotation.getEulerAnglesZYX(angles);
        lower.m_171327_(angles.x, angles.y, angles.z);
        // The forearm pivot sits 0.85 toward the side opposite bendSign.
        lower.f_104200_ = -bendSign * 0.85F;
    }

}
