/*
 * Measures and writes out text for an SVG text element. When the parent's font-family resolves to
 * a Font defined in the document, text is handled glyph by glyph in that font's units; any other
 * family uses AWT font metrics for measuring and the context's fillText/strokeText for drawing.
 * measureText and measureHeight compute extents without side effects. renderChildren writes canvas
 * script and moves x past each glyph, so afterwards x holds the position after the last glyph. All
 * three read font-family, font-size, dx and dy from the parent and fall back to the size in the
 * context's font attribute.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.SvgFont;
import com.solmeno.shape.svg.SvgUtil;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Node;

public abstract class TextElementBase extends RenderedElementBase
{
  /**
   * Start position defaults to (0,0); renderChildren adds each glyph's advance to x in place.
   */
  protected ExprOrNumber x = new ExprOrNumber(null, 0.0);
  protected ExprOrNumber y = new ExprOrNumber(null, 0.0);

  public TextElementBase(Node node, Ctx ctx)
  {
    super(node, ctx);
  }
  
	public ExprOrNumber measureHeight(Ctx ctx)
	{
    SvgElement e = parent.getStyle("font-family").getDefinition(ctx);
    if (e != null && e instanceof Font)
    {
      Font customFont = (Font)e;
      // A numeric font-size style wins; otherwise the fontSize entry of the context's font
      // attribute is used, with "px" and "em" removed, so "12px" gives 12.0. The fallback is
      // parsed even when a style is set, and leftover units make parseDouble throw.
      ExprOrNumber fontSize = parent.getStyle("font-size").numValueOrDefault(Double.parseDouble(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize").replace("px","").replace("em","")));
      ExprOrNumber measure = new ExprOrNumber(null, 0.0);
      String text = getText();
  		if (customFont.isRTL())
  		{
  		  // Reverses the character order for right-to-left fonts, so "abc" is measured as "cba".
  		  String[] reverse = text.split("");
  		  ArrayUtils.reverse(reverse);
  		  text = StringUtils.join(reverse,"");
  		}
  		List<ExprOrNumber> dy = SvgUtil.toNumberArray(parent.getAttribute("dy").getValue());
  		for (int i=0; i < text.length(); i++)
  		{
    		// Each character gives a candidate of the running maximum plus fontSize/unitsPerEm,
    		// plus dy[i] when numeric. With size 16 and 1000 units per em, dy "5" gives 5.016 for
    		// the first character.
    		ExprOrNumber h = measure.plus(fontSize.divide(customFont.getFontFace().getUnitsPerEm()));
  			if (i < dy.size() && dy.get(i) != null && dy.get(i).isNumber())
  			  h = h.plus(dy.get(i));
  			// The result is only replaced when both values are plain numbers, so expressions never
  			// raise it.
  			if (measure.isNumber()
  			    && h.isNumber()
  					&& measure.getNumber() < h.getNumber())
  				measure = h;
  		}
  		return measure;
    }
    else
    {
      ExprOrNumber fontSize = parent.getStyle("font-size").numValueOrDefault(Double.parseDouble(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize").replace("px","").replace("em","")));
      // A 1x1 image only supplies a Graphics for font metrics; the size is cut to an int, so 12.7
      // becomes 12.
      Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
      FontMetrics fontMetrics = g.getFontMetrics(new java.awt.Font(parent.getStyle("font-family").getValue(), java.awt.Font.PLAIN, fontSize.getNumber().intValue()));
  		return new ExprOrNumber(null, (double) fontMetrics.getHeight());
    }
	}
	public ExprOrNumber measureText(Ctx ctx)
	{
    SvgElement e = parent.getStyle("font-family").getDefinition(ctx);
    if (e != null && e instanceof Font)
    {
      Font customFont = (Font)e;
      ExprOrNumber fontSize = parent.getStyle("font-size").numValueOrDefault(Double.parseDouble(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize").replace("px","").replace("em","")));
      ExprOrNumber measure = new ExprOrNumber(null, 0.0);
  		String text = getText();
  		if (customFont.isRTL())
  		{
  		  String[] reverse = text.split("");
  		  ArrayUtils.reverse(reverse);
  		  text = StringUtils.join(reverse,"");
  		}
  		List<ExprOrNumber> dx = SvgUtil.toNumberArray(parent.getAttribute("dx").getValue());
  		for (int i=0; i < text.length(); i++)
  		{
  			// Width is the sum of each glyph's horiz-adv-x, or the font default when null, scaled
  			// by fontSize/unitsPerEm, plus dx[i]. Advance 500, size 20 and 1000 units give 10 per
  			// glyph, so "ab" with dx "3" measures 23.
  			Glyph glyph = getGlyph(customFont, text, i);
  			ExprOrNumber horzAdvX = glyph.getHorizAdvX();
  			if (horzAdvX == null)
  			  horzAdvX = customFont.getHorizAdvX();
        measure = measure.plus(horzAdvX.mult(fontSize).divide(customFont.getFontFace().getUnitsPerEm()));
  			if (i < dx.size() && dx.get(i) != null && dx.get(i).isNumber())
  			  measure = measure.plus(dx.get(i));
  		}
  		return measure;
    }
    else
    {
      ExprOrNumber fontSize = parent.getStyle("font-size").numValueOrDefault(Double.parseDouble(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize").replace("px","").replace("em","")));
      Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
      FontMetrics fontMetrics = g.getFontMetrics(new java.awt.Font(parent.getStyle("font-family").getValue(), java.awt.Font.PLAIN, fontSize.getNumber().intValue()));
      return new ExprOrNumber(null, (double) fontMetrics.stringWidth(getText()));
    }
	}
	
	/**
	 * Arabic fonts skip the lookup and always get the missing glyph, as do characters absent from
	 * the map; i must be below text.length().
	 */
	public Glyph getGlyph(Font font, String text, int i)
	{
		String c = text.substring(i,i + 1);
		Glyph glyph = null;
		if (!font.isArabic())
		  glyph = font.getGlyphs().get(c);
		if (glyph == null)
			glyph = font.getMissingGlyph();
		return glyph;
	}
	
	/**
	 * Returns null here, while the measuring and rendering paths call methods on the result, so
	 * those paths need a subclass that returns text.
	 */
	public String getText()
	{
	  return null;
	}

  public ExprOrNumber getX()
  {
    return x;
  }

  public void setX(ExprOrNumber x)
  {
    this.x = x;
  }

  public ExprOrNumber getY()
  {
    return y;
  }

  public void setY(ExprOrNumber y)
  {
    this.y = y;
  }

  @Override
  public void renderChildren(Writer w, Ctx ctx)
      throws IOException
  {
  	SvgElement def = getParent().getStyle("font-family").getDefinition(ctx);
  	if (def != null && def instanceof Font)
  	{
  		Font customFont = (Font)def;
  		ExprOrNumber fontSize = getParent().getStyle("font-size").numValueOrDefault(Double.parseDouble(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontSize").replace("px","").replace("em","")));
  		String fontStyle = getParent().getStyle("font-style").valueOrDefault(SvgFont.Parse(ctx.attr("font").getExpression()).get("fontStyle"));
      String text = getText();
      if (customFont.isRTL())
        text = new StringBuffer(text).reverse().toString();
  		List<ExprOrNumber> dx = SvgUtil.toNumberArray(getParent().getAttribute("dx").getValue());
  		for (int i=0; i < text.length(); i++)
  		{
    		Glyph glyph = getGlyph(customFont, text, i);
      	// Converts font units to user units; e.g. size 20 over 1000 units per em gives 0.02.
      	ExprOrNumber scale = fontSize.divide(customFont.getFontFace().getUnitsPerEm());
    		ctx.translate(w, getX(), getY());
    		// glyph outlines use a y-up coordinate system, so flip vertically
    		ctx.scale(w, scale, scale.mult(new ExprOrNumber(null, -1.0)));
        ExprOrNumber lw = ctx.attr("lineWidth");
    		// Divides the line width by the scale so strokes keep their user-unit width: width 1
    		// at scale 0.02 becomes 50.
    		ExprOrNumber lineWidth = lw.mult(customFont.getFontFace().getUnitsPerEm()).divide(fontSize);
    		w.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n", lineWidth));
    		ctx.attr("lineWidth", lineWidth);
    		if ("italic".equals(fontStyle))
    		{
    		  // Shears x by 0.4 of y for italic; the -0.4 shear after the glyph is its exact
    		  // inverse.
    		  List<ExprOrNumber> italicTransform = SvgUtil.toNumberArray("1 0 0.4 1 0 0");
          ctx.transform(w, italicTransform.get(0), italicTransform.get(1), italicTransform.get(2), italicTransform.get(3), italicTransform.get(4), italicTransform.get(5));
    		}
        
    		glyph.render(w,  ctx);
    		
        if ("italic".equals(fontStyle))
        {
          List<ExprOrNumber> italicTransform = SvgUtil.toNumberArray("1 0 -0.4 1 0 0");
          ctx.transform(w, italicTransform.get(0), italicTransform.get(1), italicTransform.get(2), italicTransform.get(3), italicTransform.get(4), italicTransform.get(5));
        }
        // Restores the saved width in both the output and the context so the next glyph's division
        // starts from the same value.
        w.write(SvgUtil.toExpr("ctx.lineWidth=%s;\n", lw));
        ctx.attr("lineWidth", lw);
    		// Undoes the scale, then the translation, in reverse order, so each glyph starts from
    		// the untransformed state.
    		ctx.scale(w, new ExprOrNumber(null, 1.0).divide(scale), new ExprOrNumber(null, -1.0).divide(scale));
    		ctx.translate(w, getX().mult(new ExprOrNumber(null, -1.0)), getY().mult(new ExprOrNumber(null, -1.0)));
        ExprOrNumber horzAdvX = glyph.getHorizAdvX() != null ? glyph.getHorizAdvX() : customFont.getHorizAdvX();
        // Advances by the glyph's scaled advance, then by dx[i] when it is numeric.
        setX(getX().plus(fontSize.mult(horzAdvX).divide(customFont.getFontFace().getUnitsPerEm())));
  			if (i < dx.size() && dx.get(i) != null && dx.get(i).isNumber())
  				setX(getX().plus(dx.get(i)));
  		}
  	}
  	else
  	{
	      // Fill and stroke are written only when the context has the matching style set.
	      if (ctx.has("fillStyle"))
	      {
	        ctx.fillText(w, getText(), getX(), getY());
	      }
	      if (ctx.has("strokeStyle"))
	        ctx.strokeText(w, getText(), getX(), getY());
  	}
  }

	
}
