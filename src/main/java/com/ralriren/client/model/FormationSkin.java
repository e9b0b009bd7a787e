/*
 * Draws the player's own skin and clothing layers over the posed suit model as a suit forms,
 * showing only the part that renderUncovered leaves for the current coverage. Static
 * initialisation bakes a wide and a slim Skin for each suit style. Each Skin holds ten base and
 * ten clothing meshes matched against that style's target suit meshes. prepare collects every
 * distinct mesh once and totals their prepareGrowth counts. render picks the Skin and walks the
 * head, the body and four two-segment limbs through part and limb, which apply bone transforms.
 * surface then computes coverage progress for a slot and draws both layers.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

public final class FormationSkin {
    /**
     * Slot indices are shared by the target arrays, CLOTHING and both Skin arrays. Each limb's
     * lower segment sits at its upper index + 1, and limb depends on that.
     */
    private static final int HEAD = 0;
    private static final int BODY = 1;
    private static final int RIGHT_ARM = 2;
    private static final int RIGHT_FOREARM = 3;
    private static final int LEFT_ARM = 4;
    private static final int LEFT_FOREARM = 5;
    private static final int RIGHT_THIGH = 6;
    private static final int RIGHT_SHIN = 7;
    private static final int LEFT_THIGH = 8;
    private static final int LEFT_SHIN = 9;

    /**
     * Target meshes in slot order. Both thighs here use the same THIGH mesh, whereas the other
     * styles list right and left thighs separately.
     */
    private static final SuitMesh[] TARGET = {
            SuitGeometry.HEAD, SuitGeometry.BODY,
            SuitGeometry.RIGHT_UPPER_ARM, SuitGeometry.RIGHT_FOREARM,
            SuitGeometry.LEFT_UPPER_ARM, SuitGeometry.LEFT_FOREARM,
            SuitGeometry.THIGH, SuitGeometry.RIGHT_SHIN,
            SuitGeometry.THIGH, SuitGeometry.LEFT_SHIN
    };

    private static final SuitMesh[] NINJA_TARGET = {
            NinjaSuitGeometry.HEAD, NinjaSuitGeometry.BODY,
            NinjaSuitGeometry.RIGHT_UPPER_ARM, NinjaSuitGeometry.RIGHT_FOREARM,
            NinjaSuitGeometry.LEFT_UPPER_ARM, NinjaSuitGeometry.LEFT_FOREARM,
            NinjaSuitGeometry.RIGHT_THIGH, NinjaSuitGeometry.RIGHT_SHIN,
            NinjaSuitGeometry.LEFT_THIGH, NinjaSuitGeometry.LEFT_SHIN
    };
    private static final SuitMesh[] KNIGHT_TARGET = {
            KnightSuitGeometry.HEAD, KnightSuitGeometry.BODY,
            KnightSuitGeometry.RIGHT_UPPER_ARM, KnightSuitGeometry.RIGHT_FOREARM,
            KnightSuitGeometry.LEFT_UPPER_ARM, KnightSuitGeometry.LEFT_FOREARM,
            KnightSuitGeometry.RIGHT_THIGH, KnightSuitGeometry.RIGHT_SHIN,
            KnightSuitGeometry.LEFT_THIGH, KnightSuitGeometry.LEFT_SHIN
    };

    /**
     * Clothing toggle per slot; the upper and lower segments of a limb share one sleeve or
     * pants-leg toggle, so they always show or hide together.
     */
    private static final PlayerModelPart[] CLOTHING = {
            PlayerModelPart.HAT, PlayerModelPart.JACKET,
            PlayerModelPart.RIGHT_SLEEVE, PlayerModelPart.RIGHT_SLEEVE,
            PlayerModelPart.LEFT_SLEEVE, PlayerModelPart.LEFT_SLEEVE,
            PlayerModelPart.RIGHT_PANTS_LEG, PlayerModelPart.RIGHT_PANTS_LEG,
            PlayerModelPart.LEFT_PANTS_LEG, PlayerModelPart.LEFT_PANTS_LEG
    };

    /**
     * Declaration order matters here. Each slim bake clones arrays from its wide Skin, so the wide
     * field must be initialised first, and the target array must be set before either bake reads
     * it.
     */
    private static final SuitMesh[] FUTURE_TARGET =
            FutureSuitGeometry.TARGET;
    private static final Skin FUTURE_WIDE =
            bake(false, FUTURE_TARGET, null);
    private static final Skin FUTURE_SLIM =
            bake(true, FUTURE_TARGET, FUTURE_WIDE);

    private static final SuitMesh[] SHADOW_TARGET = ShadowSuitGeometry.TARGET;
    private static final Skin SHADOW_WIDE =
            bake(false, SHADOW_TARGET, null);
    private static final Skin SHADOW_SLIM =
            bake(true, SHADOW_TARGET, SHADOW_WIDE);

    private static final Skin WIDE = bake(false, TARGET, null);
    private static final Skin SLIM = bake(true, TARGET, WIDE);
    private static final Skin NINJA_WIDE = bake(false, NINJA_TARGET, null);
    private static final Skin NINJA_SLIM = bake(true, NINJA_TARGET, NINJA_WIDE);
    private static final Skin KNIGHT_WIDE =
            bake(false, KNIGHT_TARGET, null);
    private static final Skin KNIGHT_SLIM =
            bake(true, KNIGHT_TARGET, KNIGHT_WIDE);

    private FormationSkin() {}

    public static int prepare() {
        // An identity set is used because each slim Skin shares its wide Skin's head, body and leg
        // mesh objects. Duplicates therefore appear only once, so no mesh is prepared or counted
        // twice.
        var meshes = Collections.<SuitMesh>newSetFromMap(new IdentityHashMap<>());
        Collections.addAll(meshes, WIDE.base);
        Collections.addAll(meshes, WIDE.clothes);
        Collections.addAll(meshes, SLIM.base);
        Collections.addAll(meshes, SLIM.clothes);
        Collections.addAll(meshes, NINJA_WIDE.base);
        Collections.addAll(meshes, NINJA_WIDE.clothes);
        Collections.addAll(meshes, NINJA_SLIM.base);
        Collections.addAll(meshes, NINJA_SLIM.clothes);
        Collections.addAll(meshes, KNIGHT_WIDE.base);
        Collections.addAll(meshes, KNIGHT_WIDE.clothes);
        Collections.addAll(meshes, KNIGHT_SLIM.base);
        Collections.addAll(meshes, KNIGHT_SLIM.clothes);
        Collections.addAll(meshes, SHADOW_WIDE.base);
        Collections.addAll(meshes, SHADOW_WIDE.clothes);
        Collections.addAll(meshes, SHADOW_SLIM.base);
        Collections.addAll(meshes, SHADOW_SLIM.clothes);
        Collections.addAll(meshes, FUTURE_WIDE.base);
        Collections.addAll(meshes, FUTURE_WIDE.clothes);
        Collections.addAll(meshes, FUTURE_SLIM.base);
        Collections.addAll(meshes, FUTURE_SLIM.clothes);
        int vertices = 0;
        for (var mesh : meshes) vertices += mesh.prepareGrowth();
        return vertices;
    }

    /** Draws the living mesh over the live-posed player model. */
    public static void render(PoseStack poseStack, MultiBufferSource buffers,
            AbstractClientPlayer player, SpawnSuitModel playerModel,
            int lightLevel, int overlayCoord, HumanoidArm onlyArm) {
        // Nothing is drawn in the subclass form, once formation reaches 1, or while
        // player.m_20145_() is true.
        if (playerModel.subclassForm
                || playerModel.formation >= 1F || player.m_20145_()) return;
        // The literal is compared against the returned value, so any other value, including null,
        // selects the wide bake.
        boolean slim = "slim".equals(player.m_108564_());
        // Flag priority is future, shadow, knight, ninja, then the default. surface applies the
        // same order when choosing targets, and the two must stay in step so that meshes and
        // coverage come from one style.
        Skin skin = playerModel.futureSuit
                ? (slim ? FUTURE_SLIM : FUTURE_WIDE)
                : playerModel.shadowSuit
                ? (slim ? SHADOW_SLIM : SHADOW_WIDE)
                : playerModel.knightSuit
                ? (slim ? KNIGHT_SLIM : KNIGHT_WIDE)
                : playerModel.ninjaSuit
                ? (slim ? NINJA_SLIM : NINJA_WIDE)
                : (slim ? SLIM : WIDE);
        VertexConsumer consumer = buffers.m_6299_(
                RenderType.m_110458_(player.m_108560_()));
        // A single-arm pass draws only that arm and its forearm, with the same parent-then-child
        // transforms as the full pass.
        if (onlyArm != null) {
            boolean right = onlyArm == HumanoidArm.RIGHT;
            limb(poseStack, consumer, player, playerModel, skin,
                    right ? RIGHT_ARM : LEFT_ARM,
                    right ? playerModel.f_102811_ : playerModel.f_102812_,
                    right ? playerModel.rightForearm : playerModel.leftForearm,
                    lightLevel, overlayCoord);
            return;
        }
        part(poseStack, consumer, player, playerModel, skin, HEAD, playerModel.f_102808_, lightLevel, overlayCoord);
        part(poseStack, consumer, player, playerModel, skin, BODY, playerModel.f_102810_, lightLevel, overlayCoord);
        limb(poseStack, consumer, player, playerModel, skin, RIGHT_ARM, playerModel.f_102811_, playerModel.rightForearm, lightLevel, overlayCoord);
        limb(poseStack, consumer, player, playerModel, skin, LEFT_ARM, playerModel.f_102812_, playerModel.leftForearm, lightLevel, overlayCoord);
        limb(poseStack, consumer, player, playerModel, skin, RIGHT_THIGH, playerModel.f_102813_, playerModel.rightShin, lightLevel, overlayCoord);
        limb(poseStack, consumer, player, playerModel, skin, LEFT_THIGH, playerModel.f_102814_, playerModel.leftShin, lightLevel, overlayCoord);
    }

    /** Renders one vanilla part's surface. */
    private static void part(PoseStack poseStack, VertexConsumer consumer,
            AbstractClientPlayer player, SpawnSuitModel playerModel, Skin skin,
            int index, ModelPart bone, int lightLevel, int overlayCoord) {
        // A bone whose f_104207_ flag is false is skipped, together with everything drawn under
        // it.
        if (!bone.f_104207_) return;
        poseStack.m_85836_();
        bone.m_104299_(poseStack);
        surface(poseStack, consumer, player, playerModel, skin, index, lightLevel, overlayCoord);
        poseStack.m_85849_();
    }

    /** Renders a parent surface plus one live-posed child surface. */
    private static void limb(PoseStack poseStack, VertexConsumer consumer,
            AbstractClientPlayer player, SpawnSuitModel playerModel, Skin skin,
            int index, ModelPart upper, ModelPart lower, int lightLevel, int overlayCoord) {
        // When the upper bone's f_104207_ is false, the lower segment is skipped as well, even if
        // its own flag is true.
        if (!upper.f_104207_) return;
        poseStack.m_85836_();
        upper.m_104299_(poseStack);
        surface(poseStack, consumer, player, playerModel, skin, index, lightLevel, overlayCoord);
        // Drawn inside the upper bone's pose, so the lower segment is placed relative to the
        // parent; index + 1 selects the lower segment's slot.
        part(poseStack, consumer, player, playerModel, skin, index + 1, lower, lightLevel, overlayCoord);
        poseStack.m_85849_();
    }

    /** Emits the skin and clothing layers through the rig-specific visibility masks. */
    private static void surface(PoseStack poseStack, VertexConsumer consumer,
            AbstractClientPlayer player, SpawnSuitModel playerModel, Skin skin,
            int index, int lightLevel, int overlayCoord) {
        SuitMesh[] target = playerModel.futureSuit
                ? FUTURE_TARGET
                : playerModel.shadowSuit
                ? SHADOW_TARGET
                : playerModel.knightSuit
                ? KNIGHT_TARGET
                : playerModel.ninjaSuit ? NINJA_TARGET : TARGET;
        // Coverage is computed from this slot's target mesh, so the skin gives way in step with
        // the same suit piece that covers it.
        float progress = SuitFormation.coverage(target[index],
                playerModel.formation);
        // Only the head is uncovered upward.
        boolean upward = index == HEAD;
        skin.base[index].renderUncovered(poseStack, consumer, lightLevel,
                overlayCoord, progress, upward);
        // The clothing layer is drawn only when the player has that model part enabled, and it
        // uses the same progress so both layers recede together.
        if (player.m_36170_(CLOTHING[index])) {
            skin.clothes[index].renderUncovered(poseStack, consumer, lightLevel,
                    overlayCoord, progress, upward);
        }
    }

    /**
     * A wide bake builds all ten slots. A slim bake starts from copies of the wide arrays and
     * rebuilds only the four arm slots, with a width of 3 and a right-arm x origin of -2 instead
     * of 4 and -3. The head, body and leg meshes are therefore shared with the wide Skin, and wide
     * must be non-null whenever slim is true.
     */
    private static Skin bake(boolean slim, SuitMesh[] target, Skin wide) {
        SuitMesh[] base = slim ? wide.base.clone() : new SuitMesh[10];
        SuitMesh[] clothes = slim ? wide.clothes.clone() : new SuitMesh[10];

        if (!slim) {
            box(base, clothes, target, HEAD, -4F, -8F, -4F,
                    8F, 8F, 8F, 0, 0, 32, 0, 8, 0, 0.5F);
            box(base, clothes, target, BODY, -4F, 0F, -2F,
                    8F, 12F, 4F, 16, 16, 16, 32, 12, 0, 0.25F);
        }
        int width = slim ? 3 : 4;
        float rightOrigin = slim ? -2F : -3F;
        // The two segments of a limb reuse the same UVs and textureHeight 12, and differ only by
        // partOffset (0 or 6) and their y origin (-2 for the upper arm, 0 for the forearm).
        box(base, clothes, target, RIGHT_ARM, rightOrigin, -2F, -2F,
                width, 6F, 4F, 40, 16, 40, 32, 12, 0, 0.25F);
        box(base, clothes, target, RIGHT_FOREARM, rightOrigin, 0F, -2F,
                width, 6F, 4F, 40, 16, 40, 32, 12, 6, 0.25F);
        box(base, clothes, target, LEFT_ARM, -1F, -2F, -2F,
                width, 6F, 4F, 32, 48, 48, 48, 12, 0, 0.25F);
        box(base, clothes, target, LEFT_FOREARM, -1F, 0F, -2F,
                width, 6F, 4F, 32, 48, 48, 48, 12, 6, 0.25F);
        if (!slim) {
            box(base, clothes, target, RIGHT_THIGH, -2F, 0F, -2F,
                    4F, 6F, 4F, 0, 16, 0, 32, 12, 0, 0.25F);
            box(base, clothes, target, RIGHT_SHIN, -2F, 0F, -2F,
                    4F, 6F, 4F, 0, 16, 0, 32, 12, 6, 0.25F);
            box(base, clothes, target, LEFT_THIGH, -2F, 0F, -2F,
                    4F, 6F, 4F, 16, 48, 0, 48, 12, 0, 0.25F);
            box(base, clothes, target, LEFT_SHIN, -2F, 0F, -2F,
                    4F, 6F, 4F, 16, 48, 0, 48, 12, 6, 0.25F);
        }
        return new Skin(base, clothes);
    }

    private static void box(SuitMesh[] base, SuitMesh[] clothes,
            SuitMesh[] target, int index, float x, float y, float z,
            float width, float height, float depth, int u, int v,
            int clothingU, int clothingV, int textureHeight, int partOffset,
            float inflate) {
        // The skin box is built with zero inflation and the clothing box with the given inflation
        // (0.5 for the head, 0.25 elsewhere) and clothing UVs. Both are matched to the same target
        // slot mesh, so both layers follow one growth.
        var inner = new SuitMesh.Builder();
        inner.skinBox(x, y, z, width, height, depth, u, v,
                textureHeight, partOffset, 0F);
        base[index] = inner.build().matchGrowth(target[index]);

        var outer = new SuitMesh.Builder();
        outer.skinBox(x, y, z, width, height, depth, clothingU, clothingV,
                textureHeight, partOffset, inflate);
        clothes[index] = outer.build().matchGrowth(target[index]);
    }

    /**
     * base and clothes are parallel ten-slot arrays indexed by the slot constants.
     */
    private record Skin(SuitMesh[] base, SuitMesh[] clothes) {}
}
