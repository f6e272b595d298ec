package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgPoint;
import com.solmeno.shape.svg.SvgPointAngle;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgScale;
import com.solmeno.shape.svg.transform.SvgTransform;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.nodes.Node;

public class Polyline extends PathElementBase {

    protected ArrayList<SvgPoint> points;

    public Polyline(Node node,Ctx ctx) {
        super(node,ctx);
        // Points come from the points attribute once, at construction; without one there are none.
        points = getAttribute("points").hasValue() ? SvgUtil.createPath(getAttribute("points").getValue()) : new ArrayList<SvgPoint>();
    }

    @Override
    public BoundingBox path(Writer writer,Ctx ctx) throws IOException{

        if(getStyle("display").getValue().equals("none")){
            return new BoundingBox();
        }

        // With no points nothing is drawn.
        if(writer!=null && !points.isEmpty()){
            // Non-scaling stroke undoes the current scale so the line width stays at
            // originalStrokeWidth, and multiplies each point by the scale to keep its place.
            // Example: scale 2 draws (5,5) at (10,10) under a 0.5 scale. Only a polygon closes.
            if(ctx.useNonScalingStroke()){
                ctx.save(writer);
                SvgScale scale = ctx.getCurrentScale();
                ExprOrNumber one = new ExprOrNumber(null,1.0);
                ctx.scale(writer,one.divide(scale.getScaleX()),one.divide(scale.getScaleY()));
                writer.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n",ctx.attr("originalStrokeWidth")));
                ctx.beginPath(writer);
                ctx.moveTo(writer,points.get(0).getX().mult(scale.getScaleX()),points.get(0).getY().mult(scale.getScaleY()));
                for(int i=1;i<points.size();i++){
                    ctx.lineTo(writer,points.get(i).getX().mult(scale.getScaleX()),points.get(i).getY().mult(scale.getScaleY()));
                }
                if(isClosed()){
                    ctx.lineTo(writer,points.get(0).getX().mult(scale.getScaleX()),points.get(0).getY().mult(scale.getScaleY()));
                    ctx.closePath(writer);
                }
                if(ctx.has("dasharray")){
                    paintDashed(writer,ctx,scale);
                }else{
                    if(ctx.attr("fillStyle")!=null && ctx.attr("fillStyle").getExpression().length()>0){
                        ctx.fill(writer);
                    }
                    if(ctx.attr("strokeStyle")!=null && ctx.attr("strokeStyle").getExpression().length()>0){
                        ctx.stroke(writer);
                    }
                }
                ctx.restore(writer);
            }else{
                ctx.beginPath(writer);
                ctx.moveTo(writer,points.get(0).getX(),points.get(0).getY());
                for(int i=1;i<points.size();i++){
                    ctx.lineTo(writer,points.get(i).getX(),points.get(i).getY());
                }
                if(isClosed()){
                    // Returning to the first point, then closePath, closes the outline.
                    ctx.lineTo(writer,points.get(0).getX(),points.get(0).getY());
                    ctx.closePath(writer);
                }
                if(ctx.has("dasharray")){
                    paintDashed(writer,ctx,new SvgScale(new ExprOrNumber(null,1.0),new ExprOrNumber(null,1.0)));
                }
            }
        }

        return getBoundingBox(ctx);
    }

    /**
     * Polygon closes its outline back to the first point.
     */
    protected boolean isClosed(){
        return false;
    }

    /**
     * Fills the plain outline already built, then draws it again through the dash pattern, with
     * each point multiplied by the given scale, and strokes the dashes.
     */
    protected void paintDashed(Writer writer,Ctx ctx,SvgScale scale) throws IOException{
        if(ctx.has("fillStyle")){
            ctx.fill(writer);
        }
        ctx.beginPath(writer);
        for(int i=1;i<points.size();i++){
            ctx.dashLineTo(writer,scale,points.get(i-1),points.get(i));
        }
        if(isClosed()){
            ctx.dashLineTo(writer,scale,points.get(points.size()-1),points.get(0));
        }
        ctx.stroke(writer);
    }

    /**
     * Box of the raw points, then mapped through this element's own transform, if any.
     */
    @Override
    public BoundingBox getBoundingBox(Ctx ctx){
        BoundingBox bb = new BoundingBox();
        for(SvgPoint point:points){
            bb.addPoint(point.getX(),point.getY());
        }
        SvgProperty transform = getAttribute("transform");
        if(transform.hasValue()){
            SvgTransform t = new SvgTransform(transform.getValue());
            bb = t.applyToBoundingBox(bb);
        }
        return bb;
    }

    @Override
    public ArrayList<SvgPointAngle> getMarkers(Ctx ctx){
        // Each point except the last takes the direction to the next one.
        ArrayList<SvgPointAngle> result = new ArrayList<SvgPointAngle>();
        for(int i=0;i<points.size()-1;i++){
            result.add(new SvgPointAngle(points.get(i),points.get(i).angleTo(points.get(i+1))));
        }
        // The last point reuses the previous direction; a single point has the angle 0.
        if(!points.isEmpty()){
            result.add(new SvgPointAngle(points.get(points.size()-1),result.isEmpty() ? new ExprOrNumber(null,0.0) : result.get(result.size()-1).getAngle()));
        }
        return result;
    }
}
