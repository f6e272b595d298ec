/*
 * Each test converts one stencil through the Stencils helper and looks for exact statements in the
 * script, so the expected text follows the number format, with 1E1 for 10 and negatives in
 * parentheses.
 */
package com.solmeno.shape.svg.element;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmeno.shape.svg.Stencils;

import org.junit.Test;

/**
 * One stencil a job, converted by the task, with the statements that job must write.
 */
public class StencilJobsTest {

    /**
     * Every stencil opens with this 100 by 100 svg; each test appends its content and the closing
     * tag.
     */
    private static final String SVG = "<svg width=\"100\" height=\"100\">";

    /**
     * Fails on the first missing part, showing it and the whole script.
     */
    private static void assertContains(String js, String... parts) {
        for (String part : parts) {
            assertTrue(part + "\n---\n" + js, js.contains(part));
        }
    }

    @Test
    public void shapesAndEveryPathCommand() throws Exception {
        // Each command is traced from the point before it: l5,5 from 20,20 gives 25,25; H40 and h5
        // give x 40 then 45; V50 and v5 give y 50 then 55; c5,-5 10,-5 15,0 from 80,50 ends at
        // 95,50; S reflects the handle 90,45 about 95,50 to 100,55; q5,5 10,0 from 160,50 has
        // handle 165,55, so T's handle is 175,45 and t's 205,55, ending at 195,55.
        String js = Stencils.convert("shapes.svg", SVG
                + "<path d=\"M10,10 L20,20 l5,5 H40 h5 V50 v5 C60,60 70,60 80,50 c5,-5 10,-5 15,0 S110,60 120,50"
                + " s10,-10 15,0 Q150,40 160,50 q5,5 10,0 T190,50 t5,5 A10,10 0 0 1 180,80 a5,5 0 1 0 -10,0 Z m5,5 l10,0 z\"/>"
                + "<line x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\" stroke=\"black\"/>"
                + "<polygon points=\"0,0 4,0 4,4\"/><ellipse cx=\"10\" cy=\"10\" rx=\"4\" ry=\"2\"/>"
                + "<rect x=\"1\" y=\"1\" width=\"8\" height=\"6\" rx=\"2\"/><circle cx=\"5\" cy=\"5\" r=\"1cm\"/></svg>");
        // After Z the current point is the subpath's start 10,10, so m5,5 moves to 15,15. The
        // ellipse starts at its top, (10, 10-2); the rect with rx=2 starts at (1+2, 1), runs to
        // 9-2=7 and turns the corner with a quadratic curve to (9,3); 1cm is 96/2.54 pixels.
        assertContains(js, "ctx.moveTo(1E1,1E1);\nctx.lineTo(2E1,2E1);\nctx.lineTo(2.5E1,2.5E1);\nctx.lineTo(4E1,2.5E1);\n"
                + "ctx.lineTo(4.5E1,2.5E1);\nctx.lineTo(4.5E1,5E1);\nctx.lineTo(4.5E1,5.5E1);\n",
                // C, relative c, then S and s reflect the previous control point.
                "ctx.bezierCurveTo(8.5E1,4.5E1,9E1,4.5E1,9.5E1,5E1);\nctx.bezierCurveTo(1E2,5.5E1,1.1E2,6E1,1.2E2,5E1);\n"
                + "ctx.bezierCurveTo(1.3E2,4E1,1.3E2,4E1,1.35E2,5E1);\n",
                // Q, relative q, then T and t reflect theirs.
                "ctx.quadraticCurveTo(1.65E2,5.5E1,1.7E2,5E1);\nctx.quadraticCurveTo(1.75E2,4.5E1,1.9E2,5E1);\n"
                + "ctx.quadraticCurveTo(2.05E2,5.5E1,1.95E2,5.5E1);\n",
                // Arcs become curves ending at each arc's end point; m after Z is relative to the start.
                ",1.8E2,8E1);\n", ",1.7E2,8E1);\nctx.closePath();\nctx.moveTo(1.5E1,1.5E1);\nctx.lineTo(2.5E1,1.5E1);\nctx.closePath();",
                "ctx.moveTo(1E0,2E0);\nctx.lineTo(3E0,4E0);",
                "ctx.lineTo(4E0,4E0);\nctx.lineTo(0E0,0E0);\nctx.closePath();",
                "ctx.moveTo(1E1,8E0);\nctx.bezierCurveTo(",
                "ctx.moveTo(3E0,1E0);\nctx.lineTo(7E0,1E0);\nctx.quadraticCurveTo(9E0,1E0,9E0,3E0);",
                "ctx.arc(5E0,5E0,3.779528E1,");
    }

    /**
     * The arc ends at 10,0, so S20,10 30,0 has its first handle there; s10,-10 20,0 from 30,0
     * reflects the handle 20,10 about 30,0 to 40,-10, its own handle is 40,-10 and it ends at
     * 50,0. The last arc has rx 0, so its curve's handles lie on the straight line from 50,0 to
     * 60,0.
     */
    @Test
    public void smoothCurveAfterAnArcAndAZeroRadiusArc() throws Exception {
        // The arc's flags may be written together.
        String js = Stencils.convert("arcs.svg", SVG + "<path d=\"M0,0 A5,5 0 01 10,0 S20,10 30,0 s10,-10 20,0 A0,5 0 0 1 60,0\"/></svg>");
        // After an arc, S starts its first handle at the current point; later segments reflect as usual.
        assertContains(js, ",1E1,0E0);\nctx.bezierCurveTo(1E1,0E0,2E1,1E1,3E1,0E0);\nctx.bezierCurveTo(4E1,(-1E1),4E1,(-1E1),5E1,0E0);\n"
                // A zero radius draws a straight line.
                + "ctx.bezierCurveTo(5E1,0E0,6E1,0E0,6E1,0E0);\n");
    }

    @Test
    public void paint() throws Exception {
        // The group sets fill, stroke, opacity and evenodd for both children; the rect adds stroke
        // width, cap, join, miter limit and both opacities, and the circle overrides the fill and
        // rule and turns the stroke off.
        String js = Stencils.convert("paint.svg", SVG + "<g fill=\"navy\" stroke=\"#f80\" opacity=\"0.5\" fill-rule=\"evenodd\">"
                + "<rect width=\"5\" height=\"5\" stroke-width=\"3\" stroke-linecap=\"round\" stroke-linejoin=\"bevel\""
                + " stroke-miterlimit=\"4\" fill-opacity=\"0.3\" stroke-opacity=\"0.7\"/>"
                + "<circle r=\"2\" fill=\"rgb(1,2,3)\" stroke=\"none\" fill-rule=\"nonzero\"/></g></svg>");
        // Navy and #f80 are each written as given, then again as rgba with the child's opacity:
        // 0,0,128 with 0.3 and 255,136,0 with 0.7. Stroke none becomes a fully transparent stroke.
        assertContains(js, "ctx.mozFillRule=\"evenodd\";", "ctx.globalAlpha=5E-1;",
                "ctx.fillStyle='navy';\nctx.fillStyle='rgba(0,0,128,0.3)';",
                "ctx.strokeStyle='#f80';\nctx.strokeStyle='rgba(255,136,0,0.7)';",
                "ctx.lineWidth=3E0;", "ctx.lineCap='round';", "ctx.lineJoin='bevel';", "ctx.miterLimit='4';",
                "ctx.mozFillRule=\"nonzero\";\nctx.fillStyle='rgb(1,2,3)';\nctx.strokeStyle='rgba(0,0,0,0)';");
    }

    @Test
    public void gradientsAndPatterns() throws Exception {
        String js = Stencils.convert("fills.svg", SVG + "<defs>"
                + "<linearGradient id=\"l\" x1=\"0\" y1=\"0\" x2=\"0\" y2=\"1\"><stop offset=\"0\" stop-color=\"red\"/>"
                + "<stop offset=\"1\" style=\"stop-color:blue\"/></linearGradient>"
                + "<radialGradient id=\"r\" fx=\"0.25\"><stop offset=\"50%\" stop-color=\"white\" stop-opacity=\"0.5\"/></radialGradient>"
                + "<pattern id=\"p\" width=\"4\" height=\"4\" patternUnits=\"userSpaceOnUse\"><rect width=\"2\" height=\"2\" fill=\"black\"/></pattern>"
                + "</defs><rect x=\"10\" y=\"20\" width=\"40\" height=\"10\" fill=\"url(#l)\"/>"
                + "<circle cx=\"20\" cy=\"20\" r=\"20\" fill=\"url(#r)\"/><rect width=\"8\" height=\"8\" fill=\"url(#p)\"/></svg>");
        // The gradient's fractions map onto the rect's box: x stays 10+0*40 and y goes from
        // 20+0*10 to 20+1*10=30; the stop colour given in style is read like the attribute.
        assertTrue(js, js.matches("(?s).*var (linearGradient_\\d+) = ctx.createLinearGradient\\(1E1,2E1,1E1,3E1\\);\n"
                + "\\1.addColorStop\\(0E0,'red'\\);\n\\1.addColorStop\\(1E0,'blue'\\);\nctx.fillStyle=\\1;.*"));
        // On the circle's box 0..40, the centre and radius are 20; fx=0.25 gives 0.25*40=10 and fy
        // follows the centre's 20. The 50% stop is 0.5, white with opacity 0.5.
        assertTrue(js, js.matches("(?s).*var (radialGradient_\\d+) = ctx.createRadialGradient\\(1E1,2E1,0.0,2E1,2E1,2E1\\);\n"
                + "\\1.addColorStop\\(5E-1,'rgba\\(255,255,255,0.5\\)'\\);\nctx.fillStyle=\\1;.*"));
        // The pattern's content is drawn on its own canvas, and the pattern made from it becomes
        // the fill.
        assertTrue(js, js.matches("(?s).*(cPatternCtx_\\d+).fillStyle='black';.*var (simplePattern_\\d+)=ctx.createPattern\\(cPattern_\\d+,'repeat'\\);\n"
                + "ctx.fillStyle=\\2;.*"));
    }

    @Test
    public void structure() throws Exception {
        // The first nested svg fits 10 by 10 into 50 by 30 with meet: scale min(5,3)=3, content 30
        // wide, centred by (50-30)/2=10. The slice one takes max(5,3)=5, content 50 high, aligned
        // to the end by 30-50=-20. The symbol scales 10 into 30, by 3.
        String js = Stencils.convert("structure.svg", SVG + "<defs>"
                + "<symbol id=\"s\" viewBox=\"0 0 10 10\"><rect width=\"10\" height=\"10\" fill=\"red\"/></symbol>"
                + "<clipPath id=\"c\"><circle cx=\"5\" cy=\"5\" r=\"5\"/><rect width=\"1\" height=\"1\"/></clipPath>"
                + "<rect id=\"hidden\" width=\"7\" height=\"7\"/></defs>"
                + "<g fill=\"green\" clip-path=\"url(#c)\"><use xlink:href=\"#s\" x=\"5\" width=\"30\" height=\"30\"/>"
                + "<rect y=\"1\" width=\"50%\" height=\"1\"/></g>"
                + "<svg width=\"50\" height=\"30\" viewBox=\"0 0 10 10\"><circle cx=\"5\" cy=\"5\" r=\"5\"/></svg>"
                + "<svg width=\"50\" height=\"30\" viewBox=\"0 0 10 10\" preserveAspectRatio=\"xMaxYMax slice\"><circle r=\"1\"/></svg></svg>");
        // The rect left in defs is never drawn, so no edge runs to (7,0). The clip's 1 by 1 rect
        // still ends with a zero-sized quadratic corner.
        assertFalse(js, js.contains("ctx.lineTo(7E0,0E0);"));
        // The clip path's shapes make one clip.
        assertContains(js, "ctx.beginPath();\nctx.arc(5E0,5E0,5E0,0.0,Math.PI*2,true);\nctx.closePath();\nctx.moveTo(0E0,0E0);",
                "ctx.quadraticCurveTo(0E0,0E0,0E0,0E0);\nctx.closePath();\nctx.clip();",
                // The symbol is fitted into the use's size.
                "ctx.translate(5E0,0E0);", "ctx.scale(3E0,3E0);\nctx.save();\nctx.fillStyle='red';",
                // The group's fill is inherited, and lengths after the use resolve against the
                // outer viewport again.
                "ctx.fillStyle='green';\nctx.font='10px sans-serif';\nctx.beginPath();\nctx.moveTo(0E0,1E0);\nctx.lineTo(5E1,1E0);",
                // Nested viewports are clipped, centred (meet) or aligned to the end (slice).
                "ctx.lineTo(5E1,3E1);\nctx.lineTo(0E0,3E1);\nctx.closePath();\nctx.clip();\nctx.translate(1E1,0E0);\nctx.scale(3E0,3E0);",
                "ctx.translate(0E0,(-2E1));\nctx.scale(5E0,5E0);");
    }

    @Test
    public void transforms() throws Exception {
        String js = Stencils.convert("transforms.svg", SVG + "<rect width=\"5\" height=\"5\" transform=\"translate(10,20)"
                + " rotate(90 1 1) scale(2,3) skewX(45) skewY(45) matrix(1,2,3,4,5,6)\"/></svg>");
        // rotate(90 1 1) becomes a translate to (1,1), a quarter turn and a translate back;
        // skewX(45) puts tan 45 = 1 in the matrix's third place, skewY(45) in its second; the list
        // is applied left to right, before the path.
        assertContains(js, "ctx.translate(1E1,2E1);\nctx.translate(1E0,1E0);\nctx.rotate(1.570796E0);\nctx.translate((-1E0),(-1E0));\n"
                + "ctx.scale(2E0,3E0);\nctx.transform(1E0,0E0,1E0,1E0,0E0,0E0);\nctx.transform(1E0,1E0,0E0,1E0,0E0,0E0);\n"
                + "ctx.transform(1E0,2E0,3E0,4E0,5E0,6E0);\nctx.beginPath();");
    }

    @Test
    public void markers() throws Exception {
        // The start vertex takes the first segment's direction, 0; the vertex at (10,0) and the
        // end both take the second segment's, pi/2. The scale is the stroke width, 2, and
        // translating by minus the reference point 2,2 puts the marker's centre on the vertex.
        String js = Stencils.convert("markers.svg", SVG + "<defs><marker id=\"a\" markerWidth=\"4\" markerHeight=\"4\""
                + " viewBox=\"0 0 4 4\" refX=\"2\" refY=\"2\"><circle cx=\"2\" cy=\"2\" r=\"2\" fill=\"red\"/></marker></defs>"
                + "<polyline points=\"0,0 10,0 10,10\" fill=\"none\" stroke=\"black\" stroke-width=\"2\""
                + " marker-start=\"url(#a)\" marker-mid=\"url(#a)\" marker-end=\"url(#a)\"/></svg>");
        // Each marker is moved to its vertex, turned along the line and scaled by the stroke width,
        // with its reference point on the vertex.
        assertContains(js, "ctx.translate(0E0,0E0);\nctx.rotate(0E0);\nctx.scale(2E0,2E0);",
                "ctx.translate(1E1,0E0);\nctx.rotate(1.570796E0);\nctx.scale(2E0,2E0);",
                "ctx.translate(1E1,1E1);\nctx.rotate(1.570796E0);\nctx.scale(2E0,2E0);",
                "ctx.translate((-2E0),(-2E0));", "ctx.fillStyle='red';");
        // Three markers draw three circles, so the split gives four pieces.
        assertTrue(js, js.split("ctx.arc\\(2E0,2E0,2E0,").length == 4);
    }

    @Test
    public void markerWithoutViewBoxIsPlacedByItsReferencePoint() throws Exception {
        // The split pattern wants each translate by (-5,-5) followed after four lines by the
        // circle's path; four pieces mean three markers.
        String js = Stencils.convert("markers.svg", SVG + "<defs><marker id=\"m\" markerWidth=\"10\" markerHeight=\"10\""
                + " refX=\"5\" refY=\"5\" markerUnits=\"userSpaceOnUse\"><circle cx=\"5\" cy=\"5\" r=\"5\"/></marker></defs>"
                + "<polyline points=\"10,10 30,10 30,30\" fill=\"none\" stroke=\"black\""
                + " marker-start=\"url(#m)\" marker-mid=\"url(#m)\" marker-end=\"url(#m)\"/></svg>");
        // At each vertex the circle is moved by minus the reference point, so its centre lies on it.
        assertTrue(js, js.split("ctx.translate\\(\\(-5E0\\),\\(-5E0\\)\\);\n(.*\n){4}ctx.beginPath\\(\\);\nctx.arc\\(5E0,5E0,5E0,").length == 4);
    }

    @Test
    public void polylinesWithFewPointsAndUsesOfNothingDoNotStopTheBuild() throws Exception {
        // An empty points list, a one-point polyline and a use of the unknown id #none must all
        // convert without ending the build.
        String js = Stencils.convert("few.svg", SVG + "<defs><marker id=\"m\" markerWidth=\"2\" markerHeight=\"2\">"
                + "<rect width=\"2\" height=\"2\" fill=\"red\"/></marker></defs><polyline points=\"\" stroke=\"black\"/>"
                + "<polyline points=\"5,6\" stroke=\"black\" marker-start=\"url(#m)\"/><use xlink:href=\"#none\" width=\"9\"/></svg>");
        // A lone point draws its marker there, unturned.
        assertContains(js, "ctx.translate(5E0,6E0);\nctx.rotate(0E0);", "ctx.fillStyle='red';");
    }

    @Test
    public void mustacheTemplates() throws Exception {
        // The rect's top edge runs from data.x+0 to data.x+data.w-0, the 0 standing where the
        // rounded rect above added its radius 2. fill={{color}} turns "none" into a transparent
        // colour in the script, and each section in style becomes an if block around the
        // properties it sets.
        String js = Stencils.convert("templates.svg", SVG + "<rect x=\"{{x}}\" width=\"{{w}}\" height=\"5\""
                + " fill=\"{{color}}\" style=\"{{#selected}}stroke:red;stroke-width:2{{/selected}}\"/>"
                + "<circle r=\"1\" style=\"{{^on}}fill:gray{{/on}}\"/></svg>");
        assertContains(js, "ctx.fillStyle=(data.color==='none')?'rgba(0,0,0,0)':data.color;",
                "if(data.selected) {\nctx.strokeStyle='red';\n}", "ctx.moveTo((data.x+0E0),0E0);\nctx.lineTo(((data.x+data.w)-0E0),0E0);",
                "if(!data.on) {\nctx.fillStyle='gray';\n}");
    }

    @Test
    public void nonScalingStrokeKeepsScalingForAGradientFill() throws Exception {
        // The path sits in a 1 by 1 viewBox stretched to 20 by 10 and is filled with a gradient.
        String js = Stencils.convert("nss.svg", SVG + "<defs><linearGradient id=\"g\"><stop offset=\"0\" stop-color=\"red\"/></linearGradient></defs>"
                + "<svg width=\"20\" height=\"10\" viewBox=\"0 0 1 1\" preserveAspectRatio=\"none\">"
                + "<path d=\"M0,0 L1,1\" fill=\"url(#g)\" stroke=\"black\" vector-effect=\"non-scaling-stroke\"/></svg></svg>");
        // With a gradient fill, the current scale is not undone.
        assertFalse(js, js.contains("ctx.scale((1E0/"));
        // Coordinates stay in viewBox units, 0,0 and 1,1, and fill and stroke follow the same
        // path.
        assertContains(js, "ctx.moveTo(0E0,0E0);\nctx.lineTo(1E0,1E0);\nctx.fill();\nctx.stroke();");
    }
}
