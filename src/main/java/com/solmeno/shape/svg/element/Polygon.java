package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgUtil;
import com.solmeno.shape.svg.transform.SvgScale;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Polygon extends Polyline {

    public Polygon(Node node,Ctx ctx) {
        super(node,ctx);
    }

    @Override
    public BoundingBox path(Writer writer,Ctx ctx) throws IOException{

        // A hidden polygon writes nothing and reports an empty box.
        if(getStyle("display").getValue().equals("none")){
            return new BoundingBox();
        }

        if(writer!=null){
            // Non-scaling stroke undoes the current scale so the line width stays at
            // originalStrokeWidth, and multiplies each point by the scale to keep its place.
            // Example: scale 2 draws (5,5) at (10,10) under a 0.5 scale.
            if(ctx.useNonScalingStroke()){
                ctx.save(writer);
                SvgScale scale = ctx.getCurrentScale();
                ctx.scale(writer,new ExprOrNumber(null,1.0).divide(scale.getScaleX()),new ExprOrNumber(null,1.0).divide(scale.getScaleY()));
                writer.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n",ctx.attr("originalStrokeWidth")));
                ctx.beginPath(writer);
                // Requires at least one point; an empty points list throws here.
                ctx.moveTo(writer,points.get(0).getX().mult(scale.getScaleX()),points.get(0).getY().mult(scale.getScaleY()));
                for(int i=1;i<points.size();i++){
                    ctx.lineTo(writer,points.get(i).getX().mult(scale.getScaleX()),points.get(i).getY().mult(scale.getScaleY()));
                }
                // Returning to the first point, then closePath, closes the outline.
                ctx.lineTo(writer,points.get(0).getX().mult(scale.getScaleX()),points.get(0).getY().mult(scale.getScaleY()));
                ctx.closePath(writer);
                // Fill and stroke happen inside the save/restore so they use the unscaled line
                // width.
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
                // Draws the polyline, which closes it back to the start.
                super.path(writer,ctx);
            }
        }

        return getBoundingBox(ctx);
    }

    @Override
    protected boolean isClosed(){
        return true;
    }
}
