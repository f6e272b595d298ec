/*
 * An Ant task that converts each configured SVG resource into a JavaScript file. The base template
 * is parsed once. Each resource is parsed with jsoup and, unless its name marks it as a marker,
 * copied into a fresh clone of that template. The resulting svg tree is built with
 * SvgUtil.createElement and rendered through a new Ctx into a .js file under the project base
 * directory. A progress bar is drawn on stdout while it runs, and any exception is printed and
 * rethrown as a BuildException. The add and setBaseSvg setters must be called before execute.
 */
package com.solmeno.shape.svg;

import com.solmeno.shape.svg.element.SvgElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.Union;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Ant task that turns each SVG resource into a JavaScript file under
 * target/classes/com/solmeno/stencil, with the same name and a .js extension.
 */
public class SvgToCanvasTask extends Task {

    /**
     * Gathers every nested resource collection handed to add, so execute can walk them as one
     * array.
     */
    private final Union resources = new Union();
    private String baseSvg;

    public void add(ResourceCollection rc) {
        resources.add(rc);
    }

    public void setBaseSvg(final String baseSvg) {
        this.baseSvg = baseSvg;
    }

    /**
     * Redraws one console line in place with a carriage return. The name is cut or padded to 50
     * characters so a shorter name fully overwrites a longer one. For 0.5, the first loop prints
     * 26 '=' (i from 0 to 25) and the second pads with spaces up to 50.
     */
    private void updateProgress(double progressPercentage, String name) {
        final int width = 50;
        final int nameWidth = 50;
        if (name.length() > nameWidth) {
            name = name.substring(0, nameWidth);
        }
        System.out.print("\r[");
        int i = 0;
        for (; i <= (int) (progressPercentage * width); i++) System.out.print("=");
        for (; i < width; i++) System.out.print(" ");
        System.out.print("] " + name);
        for (i = name.length(); i < nameWidth; i++) System.out.print(" ");
    }

    public void execute() {
        try {
            if (resources.size() == 0) {
                throw new BuildException("no resources specified");
            }

            if (baseSvg == null) {
                throw new BuildException("The path to the base svg template has not been specified");
            }

            System.out.println("[ Converting SVG to JS ]");

            // The first svg element of the base template is taken once and cloned per resource
            // below, so the original never receives inserted content; get(0) throws if the
            // template has no svg.
            final Element svgWrapper = Jsoup.parse(new File(baseSvg), "UTF-8", "").select("svg").get(0);
            final Resource[] resourceArray = resources.listResources();
            for (int i = 0; i < resourceArray.length; ++i) {
                Resource resource = resourceArray[i];
                // The progress fraction is computed before this resource is handled, so the bar
                // counts the files already finished.
                updateProgress((i + 0.0) / resourceArray.length, resource.getName());

                final Document template = Jsoup.parse(resource.getInputStream(), "UTF-8", "");

                Element svgRoot;

                // markers are rendered on their own, everything else is wrapped in the base svg
                final boolean isMarker =
                        resource.getName().startsWith("marker_start") ||
                                resource.getName().startsWith("marker_end");

                if (isMarker) {
                    svgRoot = template.select("svg").get(0);
                } else {
                    final Element svgWrapperClone = svgWrapper.clone();
                    // The resource's own svg is cloned and placed right after the template's first
                    // defs element, which means the base template must contain a defs.
                    svgWrapperClone.select("defs").get(0).after(template.select("svg").get(0).clone());
                    // A jsoup select includes the element it is called on, so get(0) here returns
                    // the cloned wrapper itself.
                    svgRoot = svgWrapperClone.select("svg").get(0);
                }

                // For a resource named arrow.svg this gives
                // <baseDir>/target/classes/com/solmeno/stencil/arrow.js; a name not ending in .svg
                // is used unchanged.
                final String targetPath = resource.getProject().getBaseDir() +
                        "/target/classes/com/solmeno/stencil/" +
                        resource.getName().replaceAll("\\.svg$", ".js");

                new File(targetPath).getParentFile().mkdirs();
                final Writer w = new BufferedWriter(new FileWriter(targetPath));

                // Each file gets its own Ctx so no viewport or transform state carries over
                // between resources; the viewport is set to the {{width}} and {{height}} template
                // expressions.
                final Ctx ctx = new Ctx();
                ctx.getViewports().clear();
                ctx.getViewports().setCurrent(
                        new ExprOrNumber("{{width}}", null),
                        new ExprOrNumber("{{height}}", null));

                try {
                    final SvgElement e = SvgUtil.createElement(svgRoot, ctx);
                    // Marker output is rendered without the root flag, matching the fact that
                    // markers are not wrapped in the base template.
                    e.setRoot(!isMarker);

                    e.render(w, ctx);

                    w.flush();
                } finally {
                    // Closing in finally releases the file handle even when building or rendering
                    // throws.
                    w.close();
                }
            }

            // Forces the bar to full and shows the total count, for example " 12/12 DONE!".
            updateProgress(1, String.format(" %s/%s DONE!", resourceArray.length, resourceArray.length));
            System.out.println();

        } catch (Exception e) {
            // Ends the unfinished progress line so the stack trace starts on a fresh line.
            System.out.println();
            e.printStackTrace();
            throw new BuildException(e);
        }

    }

}
