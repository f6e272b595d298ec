/*
 * Runs SvgToCanvasTask through the Stencils helper to check the script written for a plain stencil
 * and for a marker stencil, and calls execute directly to check the build errors when the fileset
 * or the base template path is missing.
 */
package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Test;

public class SvgToCanvasTaskTest {

    @Test
    public void wrapsStencilsInTheBaseAndRendersMarkersAlone() throws Exception {
        // Both stencils go through one run of the task and come back by file name.
        Map<String, String> js = Stencils.convertAll(
                "box.svg", "<svg viewBox=\"0 0 10 10\" preserveAspectRatio=\"none\">"
                        + "<rect x=\"1\" y=\"2\" width=\"3\" height=\"4\" fill=\"red\"/></svg>",
                "marker_end_dot.svg", "<svg width=\"6\" height=\"6\"><circle cx=\"3\" cy=\"3\" r=\"3\"/></svg>");

        String box = js.get("box.svg");
        // With preserveAspectRatio none, the 10 by 10 viewBox is scaled to the base template's
        // size; {{width}} and {{height}} become data.width and data.height, each divided by 10.
        assertTrue(box, box.contains("ctx.scale(((1E0*data.width)/1E1),((1E0*data.height)/1E1));"));
        assertTrue(box, box.contains("ctx.fillStyle='red';"));
        // The rect's outline starts at its corner (1,2) and runs along the top edge to x=1+3=4.
        assertTrue(box, box.contains("ctx.moveTo(1E0,2E0);\nctx.lineTo(4E0,2E0);"));
        assertTrue(box, box.contains("ctx.fill();"));

        String marker = js.get("marker_end_dot.svg");
        // A file named marker_... is rendered alone: nothing of the base template's size reaches
        // its script.
        assertFalse(marker, marker.contains("data.width"));
        // The circle becomes one full arc around its centre (3,3) with radius 3.
        assertTrue(marker, marker.contains("ctx.arc(3E0,3E0,3E0,0.0,Math.PI*2,true);"));
    }

    @Test
    public void refusesWithoutResourcesOrBaseSvg() {
        Project project = new Project();
        SvgToCanvasTask task = new SvgToCanvasTask();
        task.setProject(project);
        task.setBaseSvg("base.svg");
        // A base path but no fileset fails on the missing resources.
        assertRefusal(task, "no resources specified");

        task = new SvgToCanvasTask();
        task.setProject(project);
        FileSet fileSet = new FileSet();
        fileSet.setProject(project);
        fileSet.setFile(new java.io.File("pom.xml").getAbsoluteFile());
        task.add(fileSet);
        // A fileset but no base path fails on the missing template path.
        assertRefusal(task, "The path to the base svg template has not been specified");
    }

    private static void assertRefusal(SvgToCanvasTask task, String message) {
        // Passes only when execute throws a BuildException whose message contains the expected
        // text.
        try {
            task.execute();
            fail("expected a BuildException");
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
