/*
 * Converts stencils whose shapes carry a stroke-dasharray and checks the dashed outlines written:
 * dashes after the fill with one stroke each, a one-value array, template end points left to the
 * script's dasher, dashes under a stretched viewBox, and a non-scaling stroke.
 */
package com.solmeno.shape.svg.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.shape.svg.Stencils;

import java.util.Map;

import org.junit.Test;

public class DashTest {

    /**
     * Closes each shape's tag and the svg with a red fill, a black stroke, and dashes 4 long with
     * gaps of 2.
     */
    private static final String DASHED = " fill=\"red\" stroke=\"black\" stroke-dasharray=\"4,2\"/></svg>";

    /**
     * Counts occurrences of part; the -1 limit keeps trailing empty pieces, so n occurrences give
     * n+1 pieces even when part ends the string.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void everyShapeStrokesItsDashesAfterItsFill() throws Exception {
        Map<String, String> js = Stencils.convertAll(
                "line.svg", "<svg width=\"100\" height=\"100\"><line x1=\"0\" y1=\"0\" x2=\"40\" y2=\"0\"" + DASHED,
                "polyline.svg", "<svg width=\"100\" height=\"100\"><polyline points=\"0,0 30,0 30,30\"" + DASHED,
                "polygon.svg", "<svg width=\"100\" height=\"100\"><polygon points=\"0,0 30,0 30,30\"" + DASHED,
                "ellipse.svg", "<svg width=\"100\" height=\"100\"><ellipse cx=\"20\" cy=\"10\" rx=\"20\" ry=\"10\"" + DASHED,
                "path.svg", "<svg width=\"100\" height=\"100\"><path d=\"M0,0 H30 Q40,0 40,10 C40,20 30,20 20,20 Z\"" + DASHED,
                "rect.svg", "<svg width=\"100\" height=\"100\"><rect x=\"0\" y=\"0\" width=\"30\" height=\"20\"" + DASHED,
                "circle.svg", "<svg width=\"100\" height=\"100\"><circle cx=\"20\" cy=\"20\" r=\"20\"" + DASHED);
        for (Map.Entry<String, String> e : js.entrySet()) {
            String s = e.getValue();
            String name = e.getKey();
            // The line is not searched for a fill call; its dashes are looked for after its last
            // beginPath, and every other shape's after its first fill.
            int dashes = name.equals("line.svg") ? s.lastIndexOf("ctx.beginPath();")
                    : s.indexOf("ctx.fill();");
            assertTrue(name + "\n" + s, dashes > 0);
            String after = s.substring(dashes);
            // DashedLine lays the outline out in pieces, each starting with a moveTo.
            assertTrue(name + "\n" + s, count(after, "ctx.moveTo(") >= 5);
            // The single stroke follows the last dash, so all dashes go into one stroke.
            assertTrue(name + "\n" + s, after.lastIndexOf("ctx.stroke();") > after.lastIndexOf("ctx.moveTo("));
            assertEquals(name + "\n" + s, 1, count(s, "ctx.stroke();"));
        }
        // The first dash of the line, then the gap.
        assertTrue(js.get("line.svg").contains("ctx.moveTo(0E0,0E0);\nctx.lineTo(4E0,0E0);\nctx.moveTo(4E0,0E0);\nctx.moveTo(6E0,0E0);"));
    }

    @Test
    public void aOneValueDashArrayAlternatesDashesAndGaps() throws Exception {
        String js = Stencils.convert("line.svg", "<svg width=\"100\" height=\"100\">"
                + "<line x1=\"0\" y1=\"0\" x2=\"30\" y2=\"0\" stroke=\"black\" stroke-dasharray=\"6\"/></svg>");
        // 6 is 6,6: each dash ends with a moveTo over its gap, so no two dashes are joined.
        assertTrue(js, js.contains("ctx.moveTo(0E0,0E0);\nctx.lineTo(6E0,0E0);\nctx.moveTo(6E0,0E0);\nctx.moveTo(1.2E1,0E0);"
                + "\nctx.lineTo(1.8E1,0E0);\nctx.moveTo(1.8E1,0E0);\nctx.moveTo(2.4E1,0E0);\nctx.lineTo(3E1,0E0);"));
    }

    @Test
    public void templateCoordinatesAreDashedByTheRuntime() throws Exception {
        // x2 comes from {{w}}, so the length is only known when the script runs; both end points
        // are handed to the script's dasher, then stroked.
        String js = Stencils.convert("line.svg",
                "<svg width=\"100\" height=\"100\"><line x1=\"0\" y1=\"0\" x2=\"{{w}}\" y2=\"0\"" + DASHED);
        assertTrue(js, js.contains("_solmeno.candash.lineTo({x:0E0,y:0E0},{x:(data.w*1E0),y:0E0},ctx);\nctx.stroke();"));
    }

    @Test
    public void dashedCircleInAStretchedViewBoxKeepsItsDashesOnItsFill() throws Exception {
        // The inner 100 by 50 viewport shows a 10 by 10 viewBox with preserveAspectRatio none, so
        // x is scaled by 10 and y by 5.
        String js = Stencils.convert("circle.svg", "<svg width=\"100\" height=\"100\">"
                + "<svg width=\"100\" height=\"50\" viewBox=\"0 0 10 10\" preserveAspectRatio=\"none\">"
                + "<circle cx=\"5\" cy=\"5\" r=\"4\" fill=\"red\" stroke=\"black\" stroke-dasharray=\"3,1\"/></svg></svg>");
        // The circle's top is (cx, cy-r) = (5, 5-4) = (5,1), in the same unscaled units as the
        // scale call.
        assertTrue(js, js.contains("ctx.scale(1E1,5E0);"));
        // The dashes start at the top of the circle in the same units as the fill.
        assertTrue(js, js.contains("ctx.fill();\nctx.save();\nctx.beginPath();\nctx.moveTo(5E0,1E0);"));
    }

    @Test
    public void nonScalingStrokePathIsFilledAndStroked() throws Exception {
        // The 50 by 50 viewBox is stretched to the base's data.width by data.height, so the
        // current scale holds data.width/50.
        String js = Stencils.convert("path.svg", "<svg viewBox=\"0 0 50 50\" preserveAspectRatio=\"none\">"
                + "<path d=\"M0,0 L20,0 L20,20\" fill=\"red\" stroke=\"black\" stroke-width=\"2\""
                + " vector-effect=\"non-scaling-stroke\"/></svg>");
        // The current scale is undone and every coordinate is multiplied by it instead.
        assertTrue(js, js.contains("ctx.save();\nctx.scale((1E0/"));
        // The width is set as given, 2, and each coordinate is multiplied by the scale; x=20
        // becomes 20 times data.width/50.
        assertTrue(js, js.contains("ctx.lineWidth=2E0;\nctx.beginPath();\nctx.moveTo((0E0*"));
        assertTrue(js, js.contains("ctx.lineTo((2E1*((1E0*((1E0*data.width)/5E1))*1E0)),"));
        // Fill and stroke use the same path, and the restore brings back the scale undone by the
        // save before it.
        assertTrue(js, js.contains("ctx.fill();\nctx.stroke();\nctx.restore();"));
    }
}
