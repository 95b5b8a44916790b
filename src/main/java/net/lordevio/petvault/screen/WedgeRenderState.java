/*
 * Holds one filled ring segment for the GUI renderer. The constructor stores the geometry and
 * colour and computes a screen bounding box once. buildVertices then emits the segment as
 * ARC_STEPS flat-coloured, untextured quads on the GUI pipeline. The arc from startAngle to
 * endAngle, in radians as given to Math.cos and Math.sin, is split into equal steps. Each step
 * becomes one quad joining the inner and outer radius at two neighbouring angles, and pose maps
 * these GUI coordinates when vertices are added.
 */
package net.lordevio.petvault.screen;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

// GUI render state for a ring segment, drawn as ARC_STEPS quads.
class WedgeRenderState implements GuiElementRenderState {
    /**
     * A wide arc gets the same eight steps as a narrow one, so a 90-degree segment uses
     * 11.25-degree steps while a 180-degree one uses 22.5-degree steps.
     */
    static final int ARC_STEPS = 8;

    private final Matrix3x2fc pose;
    private final float cx, cy;
    private final double startAngle, endAngle;
    private final float innerRadius, outerRadius;
    private final int color;
    private final @Nullable ScreenRectangle scissorArea;
    private final @Nullable ScreenRectangle bounds;

    WedgeRenderState(Matrix3x2fc pose, float cx, float cy,
                     double startAngle, double endAngle,
                     float innerRadius, float outerRadius,
                     int color, @Nullable ScreenRectangle scissorArea) {
        this.pose        = pose;
        this.cx          = cx;
        this.cy          = cy;
        this.startAngle  = startAngle;
        this.endAngle    = endAngle;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.color       = color;
        this.scissorArea = scissorArea;
        // All inputs are final, so the box is computed once here instead of on every bounds()
        // call.
        this.bounds      = computeBounds(pose, cx, cy, startAngle, endAngle,
                innerRadius, outerRadius, scissorArea);
    }

    static @Nullable ScreenRectangle computeBounds(Matrix3x2fc pose,
                                                   float cx, float cy,
                                                   double startAngle, double endAngle,
                                                   float inner, float outer,
                                                   @Nullable ScreenRectangle scissor) {
        // The extremes start inverted so that the first sampled point sets all four of them.
        float minX =  Float.MAX_VALUE, minY =  Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

        // This samples ARC_STEPS+1 angles, both ends included, at both radii. These are exactly
        // the quad corners, and the quads have straight edges, so the box matches the drawn shape.
        for (int i = 0; i <= ARC_STEPS; i++) {
            double angle = startAngle + (double) i / ARC_STEPS * (endAngle - startAngle);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            for (float r : new float[] { inner, outer }) {
                float x = cx + cos * r;
                float y = cy + sin * r;
                if (x < minX) minX = x;
                if (y < minY) minY = y;
                if (x > maxX) maxX = x;
                if (y > maxY) maxY = y;
            }
        }

        // The casts truncate the coordinates and the +1 widens the box. For example, with cx=cy=0,
        // a 0 to π/2 arc and radii 10 and 20, x and y each span 0 to 20, which gives a 21 by 21
        // rectangle. transformMaxBounds then maps the rectangle through pose into screen space.
        ScreenRectangle rect =
                new ScreenRectangle((int) minX, (int) minY,
                        (int)(maxX - minX) + 1, (int)(maxY - minY) + 1)
                        .transformMaxBounds(pose);

        // With a scissor set, the bounds shrink to the overlap with the scissor rectangle.
        return scissor != null ? scissor.intersection(rect) : rect;
    }

    @Override
    public void buildVertices(VertexConsumer vc) {
        // Each quad's corners are given in the order outer-start, inner-start, inner-end,
        // outer-end, which walks around its edge. Neighbouring quads meet exactly because step i's
        // end angle uses the same formula as step i+1's start.
        for (int i = 0; i < ARC_STEPS; i++) {
            double a0 = startAngle + (double) i     / ARC_STEPS * (endAngle - startAngle);
            double a1 = startAngle + (double)(i+1)  / ARC_STEPS * (endAngle - startAngle);

            float cos0 = (float) Math.cos(a0), sin0 = (float) Math.sin(a0);
            float cos1 = (float) Math.cos(a1), sin1 = (float) Math.sin(a1);

            float ix0 = cx + cos0 * innerRadius, iy0 = cy + sin0 * innerRadius;
            float ox0 = cx + cos0 * outerRadius, oy0 = cy + sin0 * outerRadius;
            float ix1 = cx + cos1 * innerRadius, iy1 = cy + sin1 * innerRadius;
            float ox1 = cx + cos1 * outerRadius, oy1 = cy + sin1 * outerRadius;

            vc.addVertexWith2DPose(pose, ox0, oy0).setColor(color);
            vc.addVertexWith2DPose(pose, ix0, iy0).setColor(color);
            vc.addVertexWith2DPose(pose, ix1, iy1).setColor(color);
            vc.addVertexWith2DPose(pose, ox1, oy1).setColor(color);
        }
    }

    /**
     * The GUI pipeline with no texture fills the quads using only the per-vertex colour.
     */
    @Override public RenderPipeline pipeline()     { return RenderPipelines.GUI; }
    @Override public TextureSetup   textureSetup() { return TextureSetup.noTexture(); }
    @Override public @Nullable ScreenRectangle scissorArea() { return scissorArea; }
    @Override public @Nullable ScreenRectangle bounds()      { return bounds; }
}
