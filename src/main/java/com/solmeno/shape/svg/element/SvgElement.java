package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.SvgProperty;

import java.io.IOException;
import java.io.Writer;

import org.jsoup.nodes.Element;

public interface SvgElement {

    /**
     * Overwrites any parsed value; Svg uses it to fill in the width and height defaults.
     */
    void setAttribute(String key, String value);

    SvgProperty getAttribute(String key);

    /**
     * createIfNotExists stores an empty property under the key when this element lacks it, so a
     * value set on the result stays with this element.
     */
    SvgProperty getAttribute(String key, boolean createIfNotExists);

    SvgProperty getStyle(String key);

    SvgProperty getStyle(String key, boolean createIfNotExists);

    /**
     * Renders the item, along with its children.
     *
     * @param w   The writer to use for writing javascript
     * @param ctx The current {@link Ctx}
     * @throws IOException If there is an IO Error
     */
    void render(Writer w, Ctx ctx) throws IOException;

    /**
     * Sets the item in the current context
     *
     * @param w   The writer to use for writing javascript
     * @param ctx The current {@link Ctx}
     * @throws IOException If there is an IO Error
     */
    void setContext(Writer w, Ctx ctx) throws IOException;

    /**
     * Undoes the ctx state that setContext recorded; it is called after this element's children
     * have been drawn.
     */
    void clearContext(Writer w, Ctx ctx) throws IOException;

    /**
     * Renders all children of this item, if any
     *
     * @param w   The writer to use for writing javascript
     * @param ctx The current {@link Ctx}
     * @throws IOException If there is an IO Error
     */
    void renderChildren(Writer w, Ctx ctx) throws IOException;

    void addChild(Element n, Ctx ctx);

    void setParent(SvgElement svgElement);

    SvgElement getParent();

    /**
     * The root element does not clip to its own size and uses the enclosing viewport.
     */
    void setRoot(boolean b);

    boolean isRoot();

}
