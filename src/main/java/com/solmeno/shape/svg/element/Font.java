/*
 * Builds a font from its child elements: the face child supplies the metrics and, when it has a
 * font-family, registers this whole font in the context definitions under that name. The
 * missing-glyph child is kept aside, and every other glyph child goes into a lookup map. Any glyph
 * carrying an arabic-form marks the font as right-to-left and Arabic.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Node;

public class Font extends SvgElementBase {

    /**
     * Field initializers run after the base constructor has filled the attribute map, so the
     * attribute is already readable here.
     */
    private ExprOrNumber horizAdvX = getAttribute("horiz-adv-x").numValue();
    private boolean isRTL = false;
    private boolean isArabic;
    private Fontface fontFace = null;
    private Missingglyph missingGlyph = null;
    private Map<String, Glyph> glyphs = new HashMap<String, Glyph>();

    public Font(Node node, Ctx ctx) {
        super(node, ctx);
        
        for(SvgElement child : children) {
            if(child instanceof Fontface) {
                this.fontFace = (Fontface)child;
                if(child.getStyle("font-family").hasValue()) {
                    ctx.getDefinitions().put(child.getStyle("font-family").getValue(),this);
                }
            } else if(child instanceof Missingglyph) {
                this.missingGlyph = (Missingglyph)child;
            } else if(child instanceof Glyph) {
                Glyph glyph = (Glyph)child;
                if(glyph.getAttribute("arabic-form").hasValue()) {
                    this.isRTL = true;
                    this.isArabic = true;
                    // Arabic glyphs are keyed by code point plus form, so unicode a with form
                    // initial is stored under ainitial and can sit beside other forms of the same
                    // character; a repeated key replaces the earlier glyph.
                    this.glyphs.put(glyph.getAttribute("unicode").getValue() +
                        glyph.getAttribute("arabic-form").getValue(), glyph);
                } else {
                    this.glyphs.put(glyph.getAttribute("unicode").getValue(), glyph);
                }
            }
        }
    }

    public ExprOrNumber getHorizAdvX() {
        return this.horizAdvX;
    }

    public boolean isRTL() {
        return this.isRTL;
    }

    public Fontface getFontFace() {
        return this.fontFace;
    }

    public Missingglyph getMissingGlyph() {
        return this.missingGlyph;
    }

    public Map<String, Glyph> getGlyphs() {
        return this.glyphs;
    }

    public boolean isArabic() {
        return this.isArabic;
    }
}
