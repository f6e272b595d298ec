/*
 * Holds an SVG defs element whose content is not drawn when the tree renders; render writes
 * nothing.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Node;

public class Defs extends SvgElementBase {

  public Defs(Node node, Ctx ctx) {
    super(node, ctx);
  }

  @Override
  public void render(Writer out, Ctx ctx) throws IOException {
    // nop; children are not rendered directly
  }
}
