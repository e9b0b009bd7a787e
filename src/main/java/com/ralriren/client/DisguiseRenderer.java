package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.Bonding;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.client.event.RenderPlayerEvent;

// Renders a disguised player as a Villager proxy that mirrors the player's position, rotation,
// walk animation and pose, then draws glowing green bands around it.
public final class DisguiseRenderer {

    /**
     * One proxy per player UUID. The map is cleared whenever the level changes.
     */
    private static final Map<UUID,Villager> PROXIES = new HashMap<>();
    /**
     * Held only for identity comparison against the player's level.
     */
    private static Object level;

    /// Discard cached proxies from a disconnected or previous world.
    public static void clear(){
        PROXIES.clear();
        level = null;
    }

    public static void render(RenderPlayerEvent.Pre event, AbstractClientPlayer player){
        // A new world invalidates every proxy, since each was built in the old level.
        if (level != player.m_9236_()){
            clear();
            level = player.m_9236_();
        }
        // Keep the cache bounded.
        if (PROXIES.size() > 128) PROXIES.clear();
        // Reuse one proxy per player, created lazily in the player's client level.
        Villager v = PROXIES.computeIfAbsent(player.m_20148_(),id -> new Villager(EntityType.f_20492_,player.m_9236_()));

        // Copy everything the renderer reads so the proxy matches the player this frame.
        v.f_19797_ = player.f_19797_;
        v.m_146884_(player.m_20182_());
        v.f_19854_ = player.f_19854_; v.f_19855_ = player.f_19855_; v.f_19856_ = player.f_19856_; v.f_19859_ = player.f_19859_;
        v.m_146922_(player.m_146908_()); v.f_19860_ = player.f_19860_; v.m_146926_(player.m_146909_());
        v.f_20883_ = player.f_20883_; v.f_20884_ = player.f_20884_; v.f_20885_ = player.f_20885_; v.f_20886_ = player.f_20886_;
        // Copies the walk animation position, so the proxy's legs swing in step with the player.
        v.f_267362_.m_267566_(player.f_267362_.m_267731_(),1f);
        v.m_6853_(player.m_20096_());
        v.m_20124_(player.m_20089_());

        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = event.getPoseStack();
        float t = player.f_19797_ + event.getPartialTick();
        // Body yaw is interpolated between last and current rotation.
        mc.m_91290_().m_114382_(v).m_7392_(v,Mth.m_14189_(event.getPartialTick(),player.f_19859_,player.m_146908_()),
                event.getPartialTick(),pose,event.getMultiBufferSource(),event.getPackedLight());
        // Green bands drifting up the body: bright when the disguise starts, fading to a faint glow
        // over 24 ticks.
        float age = player.m_9236_().m_46467_() - Bonding.data(player).m_128454_("DisguiseAt") + event.getPartialTick();
        // Alpha starts at 0.165 and settles to 0.035 after 24 ticks.
        float alpha = 0.035f + 0.13f * (1f - Mth.m_14036_(age / 24f,0f,1f));
        VertexConsumer out = event.getMultiBufferSource().m_6299_(
                RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
        for (int band = 0; band < 7; band++) for (int i = 0; i < 16; i++){
            // Seven bands 0.31 apart scroll upward and wrap at 2.15 blocks.
            float y = (band * 0.31f + t * 0.017f) % 2.15f;
            float a = i * (float)Math.PI * 2 / 16, b = (i + 1) * (float)Math.PI * 2 / 16;
            // Radius wobbles ±0.018 around 0.35, so each ring ripples.
            float ra = 0.35f + 0.018f * Mth.m_14031_(t * 0.45f + band * 2 + i);
            float rb = 0.35f + 0.018f * Mth.m_14031_(t * 0.45f + band * 2 + i + 1);
            // Each of the 16 segments is a 0.014-tall quad between adjacent angles.
            vertex(pose,out,a,ra,y,alpha);
            vertex(pose,out,b,rb,y,alpha);
            vertex(pose,out,b,rb,y + 0.014f,alpha);
            vertex(pose,out,a,ra,y + 0.014f,alpha);
        }
    }

    private static void vertex(PoseStack p,VertexConsumer out,float a,float r,float y,float alpha){
        // Full-bright light and a single fixed texel. The normal points radially outward.
        out.m_252986_(p.m_85850_().m_252922_(),Mth.m_14089_(a) * r,y,Mth.m_14031_(a) * r)
            .m_85950_(0.65f,1f,0.76f,alpha).m_7421_(0.99609375f,0.99609375f)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
            .m_252939_(p.m_85850_().m_252943_(),Mth.m_14089_(a),0f,Mth.m_14031_(a)).m_5752_();
    }
}
