package com.solmeno.shape.svg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * Runs SvgToCanvasTask as Ant does: a project with its base dir in a temporary folder, a base
 * template sized {{width}} by {{height}}, and a fileset of the given stencils.
 */
public final class Stencils {

    public static final String BASE = "<svg width=\"{{width}}\" height=\"{{height}}\"><defs></defs></svg>";

    private Stencils() {
    }

    /** Converts one stencil and returns the script written for it. */
    public static String convert(String name, String svg) throws IOException {
        // If the task wrote no script under this name, reading it throws.
        return convertAll(name, svg).get(name);
    }

    /** Converts stencils given as name, content, name, content... in one run of the task. */
    public static Map<String, String> convertAll(String... namesAndContents) throws IOException {
        // Each call gets a new temporary folder, so separate calls never see each other's files.
        File dir = Files.createTempDirectory("stencils").toFile();
        File stencils = new File(dir, "stencils");
        stencils.mkdirs();
        write(new File(dir, "base.svg"), BASE);
        // The arguments are name/content pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            write(new File(stencils, namesAndContents[i]), namesAndContents[i + 1]);
        }

        Project project = new Project();
        project.setBaseDir(dir);
        SvgToCanvasTask task = new SvgToCanvasTask();
        task.setProject(project);
        task.setBaseSvg(new File(dir, "base.svg").getPath());
        FileSet fileSet = new FileSet();
        fileSet.setProject(project);
        fileSet.setDir(stencils);
        // Only the .svg files in the stencils folder are included; base.svg lies outside it and is
        // never converted.
        fileSet.setIncludes("*.svg");
        task.add(fileSet);
        task.execute();

        // LinkedHashMap keeps the stencils in the order they were given.
        Map<String, String> scripts = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            String name = namesAndContents[i];
            // The script is read from target/classes/com/solmeno/stencil under the base dir, named
            // like the stencil with .svg replaced by .js.
            File js = new File(dir, "target/classes/com/solmeno/stencil/" + name.replaceAll("\\.svg$", ".js"));
            scripts.put(name, new String(Files.readAllBytes(js.toPath()), StandardCharsets.UTF_8));
        }
        return scripts;
    }

    private static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
