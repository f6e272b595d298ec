/*
 * Gives path-like SVG elements a shared render sequence. renderChildren first asks path to emit
 * the outline. It then fills and strokes that outline unless a non-scaling stroke or a dash array
 * is in effect. Finally it draws markers at the points getMarkers returns. Subclasses override
 * path and getMarkers; the defaults here only begin an empty path and return no markers.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.BoundingBox;
import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgPointAngle;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.jsoup.nodes.Node;

/**
 * Base class for any SVG elements that follow the path element
 * conventions.
 */

public abstract class PathElementBase extends RenderedElementBase implements SvgPathElement{

    protected PathElementBase(Node node,Ctx ctx) {
        super(node,ctx);
    }

    @Override
    public BoundingBox path(Writer writer,Ctx ctx) throws IOException{
        if(writer!=null){
            ctx.beginPath(writer);
        }
        return new BoundingBox();
    }

    @Override
    public void renderChildren(Writer writer,Ctx ctx) throws IOException{

        path(writer,ctx);
        // Non-scaling and dashed outlines are left alone here because subclass path methods, such
        // as Rect and Polyline, fill and stroke those cases themselves.
        if ( !ctx.useNonScalingStroke() && !ctx.has("dasharray")) {

            if(ctx.has("fillStyle")){
                ctx.fill(writer);
            }

            if(ctx.has("strokeStyle")){
                ctx.stroke(writer);
            }

        }
        // Start uses entry 0, end uses the last entry, and mid uses every entry strictly between
        // them. With two entries mid draws nothing, and with a single entry start and end land on
        // the same point.
        ArrayList<SvgPointAngle> markers = getMarkers(ctx);
        if(markers!=null&&markers.size()>0){

            if(getStyle("marker-start").isUrlDefinition()){
                SvgElement marker = getStyle("marker-start").getDefinition(ctx);
                if(marker!=null && marker instanceof Marker){
                    ((Marker)marker).render(writer,ctx,markers.get(0).getPoint(),markers.get(0).getAngle());
                }
            }
            if(getStyle("marker-mid").isUrlDefinition()){
                SvgElement marker = getStyle("marker-mid").getDefinition(ctx);
                if(marker!=null && marker instanceof Marker){
                    for(int i=1;i<markers.size()-1;i++){
                        ((Marker)marker).render(writer,ctx,markers.get(i).getPoint(),markers.get(i).getAngle());
                    }
                }
            }
            if(getStyle("marker-end").isUrlDefinition()){
                SvgElement marker = getStyle("marker-end").getDefinition(ctx);
                if(marker!=null && marker instanceof Marker){
                    ((Marker)marker).render(writer,ctx,markers.get(markers.size()-1).getPoint(),markers.get(markers.size()-1).getAngle());
                }
            }

        }
    }

    @Override
    public ArrayList<SvgPointAngle> getMarkers(Ctx ctx){
        return null;
    }
}
