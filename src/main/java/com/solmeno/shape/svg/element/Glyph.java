package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;

import org.jsoup.nodes.Node;

public class Glyph extends Path {

    /**
     * Runs after Path's constructor, so the attributes are available. Without horiz-adv-x the
     * advance is null, and the font's advance is used.
     */
    private ExprOrNumber horizAdvX = getAttribute("horiz-adv-x").hasValue() ? getAttribute("horiz-adv-x").numValue() : null;
    private String unicode = getAttribute("unicode").getValue();
    private String arabicForm = getAttribute("arabic-form").getValue();

    public Glyph(Node node, Ctx ctx) {
        super(node, ctx);
    }

    public String getUnicode() {
        return this.unicode;
    }

    public String getArabicForm() {
        return this.arabicForm;
    }

    public ExprOrNumber getHorizAdvX() {
        return this.horizAdvX;
    }
}
