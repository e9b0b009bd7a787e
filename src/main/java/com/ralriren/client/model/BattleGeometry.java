/*
 * Builds the battle armor and chain meshes once when the class loads, then draws them each frame
 * on the suit model's arms, forearms and shins. armor scales the gauntlet, chain wrap and boots by
 * the battle-armor progress, which shrinks to nothing as the player is absorbed. swirl covers the
 * same absorption with four strands of links that spiral inward and collapse. Both return early
 * for the shadow suit and share the suit texture.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.BattleVisuals;
import com.ralriren.client.ChainGlow;
import com.ralriren.client.HellbreakerVisuals;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

/** Battle armor grown onto the arms and shins, and the chain swirl drawn while it is absorbed. */
public final class BattleGeometry {
    /**
     * All four meshes are built at class load and reused every frame; each render only changes the
     * pose and tint.
     */
    private static final SuitMesh GAUNTLET = gauntlet(), WRAP = wrap(), BOOT = boot(), LINK = link();

    /**
     * A single chain link at the origin, reused for every link in the absorption swirl.
     */
    private static SuitMesh link() {
        SuitMesh.Builder m = new SuitMesh.Builder();
        m.link(0f, 0f, 0f, 0f, 1f, 0f, 0f, 0.28f, 0.47f, 0.09f, 0xBAC5C4);
        return m.build();
    }

    /**
     * Crimson forearm shell with a front plate, three rows of five spikes and four knuckle plates
     * with claws.
     */
    private static SuitMesh gauntlet() {
        SuitMesh.Builder m = new SuitMesh.Builder();
        m.bevelBox(-1f, 3.25f, 0f, 6.6f, 8.0f, 6.2f, .65f, 0x751124);
        m.bevelBox(-1f, 3.1f, -3.12f, 5.5f, 6.7f, 0.5f, .20f, 0xB42D3C);
        for (int row=0; row<3; row++) for (int k=0; k<5; k++) {
            // Spikes sit 72 degrees apart, shifted by .15 of a step so none points straight
            // forward; for k=0 the angle is about 0.19 rad.
            float ang=(k+.15f)*(float)Math.PI*2f/5, xa=(float)Math.cos(ang), za=(float)Math.sin(ang);
            // Rows step up by 2.7, and spike length alternates 2.9 and 4.3 between neighbours.
            float y=.1f+row*2.7f, len=2.9f+(k%2)*1.4f;
            m.cone(-1f+xa*2.8f,y,za*2.65f,-1f+xa*(3f+len),y-.8f,za*(2.65f+len),.72f,5,0xC1CCBB);
            m.bevelBox(-1f+xa*2.9f,y,za*2.7f,0.55f,.65f,0.55f,.10f,0xB39F72);
        }
        m.bevelBox(-1f,6.1f,-.25f,6.2f,2.3f,5.9f,.4f,0x9C2436);
        // The four knuckle plates sit at x = -2.875, -1.625, -0.375 and 0.875, centred on -1.
        for (int j=0;j<4;j++){float xA=-1f+(j-1.5f)*1.25f;
            m.bevelBox(xA,6.3f,-3f,1.05f,1.55f,.55f,.16f,0xCF4A47);
            m.cone(xA,7.1f,-1f,xA,9f,-1.4f,.36f,5,0xBFBFAD);
        }
        return m.build();
    }
    /**
     * Chain wrap for the left forearm: two bands with a helix of links between them and four claws
     * above.
     */
    private static SuitMesh wrap() {
        SuitMesh.Builder m=new SuitMesh.Builder();
        m.bevelBox(1f,0,0,5.3f,.7f,5.3f,.2f,0x58656C); m.bevelBox(1f,6.9f,0,5.3f,.7f,5.3f,.2f,0x58656C);
        // 84 links turn by .32 rad and rise by .083 each, so the helix climbs from -.15 to about
        // 6.74, just under the top band, in roughly 4.3 turns.
        for(int i=0;i<84;i++){float a=i*.32f,xa=(float)Math.cos(a),za=(float)Math.sin(a),y=-.15f+i*.083f;
            // Odd links get a quarter turn so neighbours interlock, and every third link is
            // darker.
            m.link(1f+xa*2.85f,y,za*2.85f,-za,.12f,xa,(i&1)*1.5708f,.40f,.62f,.15f,i%3==0?0x71848B:0xBDC8C7);}
        for(int s=0;s<4;s++) m.cone(1f+(s-1.5f),6.8f,-.9f,1f+(s-1.5f)*1.08f,8.5f,-1.1f,.29f,5,0xA5B5B4);
        return m.build();
    }
    private static SuitMesh boot() {
        SuitMesh.Builder m=new SuitMesh.Builder();
        m.bevelBox(0,3.0f,0,5.0f,6.1f,5.3f,.4f,0x81192B);
        m.bevelBox(0,3f,-2.75f,4.15f,5.2f,.6f,.2f,0xB43542);
        // Three spikes on each side of the shin; r%2 makes the middle spike stick out one unit
        // further.
        for(int side:new int[]{-1,1}) for(int r=0;r<3;r++) m.cone(side*2.35f,.5f+r*1.8f,-.3f,side*(4.3f+(r%2)),r*1.8f-1f,-.7f,.52f,5,0xB4BDAE);
        return m.build();
    }
    /**
     * When only names an arm, just that arm is drawn and the boots are skipped.
     */
    public static void armor(PoseStack p, MultiBufferSource buffers, int light, AbstractClientPlayer player,
        SpawnSuitModel m, float partial, HumanoidArm only) {
        if(m.shadowSuit)return;
        // Armor progress times the part not yet absorbed; full absorption drives the scale to
        // zero.
        float armor=BattleVisuals.armor(player,partial)*(1-HellbreakerVisuals.absorbed(player,partial));
        if(armor<=0)return;
        VertexConsumer out=buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        for(int i=0;i<2;i++) {
            HumanoidArm arm=i==0?HumanoidArm.RIGHT:HumanoidArm.LEFT;
            if(only!=null&&only!=arm)continue;
            p.m_85836_();
            (i==0?m.f_102811_:m.f_102812_).m_104299_(p);
            (i==0?m.rightForearm:m.leftForearm).m_104299_(p);
            // Scales about a pivot 1/16 to the side and .20 up, mirrored per arm, so the piece
            // grows out of the forearm.
            p.m_252880_((i==0?-1:1)/16f,.20f,0); p.m_85841_(armor,armor,armor); p.m_252880_((i==0?1:-1)/16f,-.20f,0);
            (i==0?GAUNTLET:WRAP).render(p,out,light,OverlayTexture.f_118083_,1,i==0?1:ChainGlow.green(player),i==0?1:ChainGlow.blue(player),1);
            p.m_85849_();
        }
        if(only!=null)return;
        for(int i=0;i<2;i++){p.m_85836_();(i==0?m.f_102813_:m.f_102814_).m_104299_(p);(i==0?m.rightShin:m.leftShin).m_104299_(p);p.m_85841_(armor,armor,armor);BOOT.render(p,out,light,OverlayTexture.f_118083_,1,1,1,1);p.m_85849_();}
    }
    public static void swirl(PoseStack p, MultiBufferSource buffers, int light, AbstractClientPlayer player,
        SpawnSuitModel m, float partial) {
        // The swirl exists only while absorption is under way, strictly above 0 and below .999.
        if(m.shadowSuit)return;float a=BattleVisuals.absorbed(player,partial); if(a<=0||a>=.999f)return;
        VertexConsumer out=buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)); p.m_85836_(); m.f_102810_.m_104299_(p);
        // Four strands of 24 links each, a quarter turn apart. The radius in pixels is (3.3 +
        // 7·sin(aπ) + 4t)·(1−a), so it bulges mid-absorption and collapses at the end; at a=.5,
        // t=0 it is 10.3·.5 = 5.15.
        for(int s=0;s<4;s++)for(int i=0;i<24;i++){float t=i/23f,ang=a*10+t*4.5f+s*1.5708f,r=(3.3f+7*(float)Math.sin(a*Math.PI)+t*4)*(1-a);
            // Strands 0–1 start 1 pixel up and 2–3 start 11 pixels up; all converge on 4.5 as a
            // nears 1.
            float y=((s<2?1:11)*(1-a)+4.5f*a+t*2*(1-a)); p.m_85836_(); p.m_85837_(Math.cos(ang)*r/16,y/16,Math.sin(ang)*r/16);
            p.m_252781_(Axis.f_252436_.m_252961_(-ang)); p.m_252781_(Axis.f_252403_.m_252961_(1.5708f)); p.m_252781_(Axis.f_252436_.m_252961_((i&1)*1.5708f));
            // Links keep full size until a=.75, then shrink linearly; at a=.9, q is .4.
            float q=Math.min(1,(1-a)*4); p.m_85841_(q,q,q); LINK.render(p,out,light,OverlayTexture.f_118083_,1,ChainGlow.green(player),ChainGlow.blue(player),1); p.m_85849_();}
        p.m_85849_();
    }
}
