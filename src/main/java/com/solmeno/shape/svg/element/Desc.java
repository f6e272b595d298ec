/*
 * Holds an SVG desc element, which produces no drawing output when rendered.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Desc extends SvgElementBase {

  public Desc(Node node, Ctx ctx) {
    super(node, ctx);
  }

  @Override
  public void render(Writer out, Ctx ctx) throws IOException {
    // descriptions are not rendered
  }
}
