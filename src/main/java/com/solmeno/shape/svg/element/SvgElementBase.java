/*
 * Shared base for parsed SVG elements: it wraps a jsoup node, builds the child elements through
 * the element factory, stores attributes and inline style declarations, and registers ids in the
 * context definitions. Style lookups fall back from the element's own styles to its attributes and
 * then to its parent. Render emits a canvas save/restore pair around the setContext and
 * clearContext hooks and hands drawing to a mask, a filter or the children.
 */
package com.solmeno.shape.svg.element;

import com.solmeno.shape.svg.Ctx;
import com.solmeno.shape.svg.ExprOrNumber;
import com.solmeno.shape.svg.MustacheVariable;
import com.solmeno.shape.svg.SvgProperty;
import com.solmeno.shape.svg.SvgUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public abstract class SvgElementBase implements SvgElement {

    protected Map<String, SvgProperty> attributes = new HashMap<String, SvgProperty>();
    protected Map<String, SvgProperty> styles = new HashMap<String, SvgProperty>();
    protected ArrayList<SvgElement> children = new ArrayList<SvgElement>();
    protected SvgElement parent = null;

    protected SvgElementBase(Node node,Ctx ctx) {
        // Children are built before this element's attributes are read, and each child's parent is
        // set only after the child's constructor returns, so style inheritance is not available
        // inside child constructors.
        if(node != null && node instanceof Element) {
            for(Node child : node.childNodes()) {
                if(child instanceof Element){
                    addChild((Element)child,ctx);
                }
            }

            for(Attribute attr : node.attributes().asList()) {
                attributes.put(attr.getKey(), new SvgProperty(attr.getKey(), attr.getValue()));
            }

            if(getAttribute("style").hasValue()) {
                MustacheVariable v = getAttribute("style").getMustacheVariable();
                if(v.getCondition() != null) {
                    // A style wrapped in a mustache condition stores each declaration under a
                    // style prefix with its value rewrapped in the same condition, so color: red
                    // becomes stylecolor holding the conditional red.
                    String[] styles = v.getConditionLiteral().split(";");
                    for(String style : styles) {
                        style = style.trim();
                        if(style.length() > 0) {
                            String[] stylePair = style.split(":");
                            String name = "style" + stylePair[0].trim();
                            String value = v.wrapInMustacheCondition(stylePair[1].trim());
                            this.styles.put(name, new SvgProperty(name, value));
                        }
                    }
                } else {
                    // A style given as a bare mustache variable cannot be split into declarations,
                    // so it is rejected.
                    if(v.getVariable() != null) {
                        throw new IllegalArgumentException("the style attribute must contain a literal string");
                    } else {
                        // A plain style such as fill: red; stroke: blue yields fill and stroke
                        // entries; empty pieces left by a trailing semicolon are skipped.
                        String[] styles = getAttribute("style").getValue().split(";");
                        for(String style : styles) {
                            style = style.trim();
                            if(style.length() > 0) {
                                String[] stylePair = style.split(":");
                                String name = stylePair[0].trim();
                                String value = stylePair[1].trim();
                                this.styles.put(name, new SvgProperty(name, value));
                            } 
                        }
                    }
                }
            }

            // The first element registered under an id keeps it; because children register before
            // their parent, a descendant wins over an ancestor with the same id.
            if(getAttribute("id").hasValue() &&
                ctx.getDefinitions().get(getAttribute("id").getValue()) == null) {
                ctx.getDefinitions().put(getAttribute("id").getValue(),this);
            }
        }
    }

    @Override
    public void setAttribute(String name, String value) {
        attributes.put(name,new SvgProperty(name,value));
    }

    @Override
    public SvgProperty getAttribute(String name) {
        return getAttribute(name,false);
    }

    @Override
    public SvgProperty getAttribute(String name, boolean createIfNotExists) {
        SvgProperty attribute = attributes.get(name);

        // A missing attribute is either created empty and stored, or answered with one shared
        // empty property that every lookup of a missing name returns.
        if(attribute == null && createIfNotExists) {
            attribute = new SvgProperty(name,"");
            attributes.put(name,attribute);
        } else if(attribute == null) {
            attribute = SvgProperty.EMPTY_PROPERTY;
        }

        return attribute;
    }

    @Override
    public SvgProperty getStyle(String name) {
        return getStyle(name,false);
    }

    @Override
    public SvgProperty getStyle(String name, boolean createIfNotExists) {
        SvgProperty style = styles.get(name);

        if(style != null) {
            return style;
        }

        //cache attributes
        SvgProperty attribute = getAttribute(name,createIfNotExists);
        // Once copied into the style map, the attribute answers later getStyle calls even if
        // setAttribute replaces it afterwards.
        if(attribute != null && attribute.hasValue()) {
            styles.put(name,attribute);
            return attribute;
        }

        SvgElement parent = this.parent;
        if(parent != null) {
            SvgProperty parentStyle = parent.getStyle(name);
            if(parentStyle != null &&
                parentStyle.hasValue()) {
                // Plain names inherit the parent's value as is; a style-prefixed name set on the
                // parent resolves instead to this element's own attribute without the prefix, such
                // as stylefill to fill, and otherwise falls through to empty.
                if(!name.startsWith("style")) {
                    return parentStyle;
                } else {
                    SvgProperty elementAttribute = getAttribute(name.substring(5));

                    if(elementAttribute.hasValue()) {
                        return elementAttribute;
                    }
                }
            }
        }

        if(createIfNotExists) {
            style = new SvgProperty(name,"");
            styles.put(name,style);
        } else {
            style = SvgProperty.EMPTY_PROPERTY;
        }

        return style;
    }

    public void render(Writer w, Ctx ctx) throws IOException {
        if(this.getStyle("display").getValue().equals("none")) {
            return;
        }
        if(this.getStyle("visibility").getValue().equals("hidden")) {
            return;
        }
        // A viewport with a numeric zero width or height draws nothing; sizes that are still
        // expressions cannot be tested and are rendered.
        if((ctx.getViewports().current().getWidth().isNumber() &&
            ctx.getViewports().current().getWidth().getNumber() == 0 ) ||
            (ctx.getViewports().current().getHeight().isNumber() &&
            ctx.getViewports().current().getHeight().getNumber() == 0)) {
            return;
        }

        // The unit scale is pushed before save and popped after restore, so the scale stack and
        // the canvas state nest in the same order.
        ctx.pushScale(new ExprOrNumber(null,1.0d), new ExprOrNumber(null,1.0d));

        ctx.save(w);
        setContext(w,ctx);

        // A mask takes precedence over a filter; either one receives this element instead of the
        // children being rendered here, and if its definition is not found nothing is drawn.
        if(getAttribute("mask").hasValue()) {
            SvgElement mask = getAttribute("mask").getDefinition(ctx);
            if(mask != null) {
                ((SvgFilter)mask).apply(w,ctx,this);
            }
        } else if(getAttribute("filter").hasValue() || (styles.get("filter") != null && styles.get("filter").hasValue())) {
            // The filter may be an attribute or in the element's own style; a parent's is not
            // applied again.
            SvgElement filter = getStyle("filter").getDefinition(ctx);
            if(filter != null) {
                ((SvgFilter)filter).apply(w,ctx,this);
            }
        } else {
            renderChildren(w, ctx);
        }

        clearContext(w,ctx);
        ctx.restore(w);

        ctx.popScale();
    }

    public void clearContext(Writer writer, Ctx ctx) throws IOException {
        //just a stub for subclasses to override
    }

    public void renderChildren(Writer w, Ctx ctx) throws IOException {
        for(SvgElement child : children) {
            child.render(w, ctx);
        }
    }

    public void addChild(Element childNode, Ctx ctx) {
        SvgElement child = SvgUtil.createElement(childNode,ctx);
        child.setParent(this);
        
        children.add(child);
    }

    @Override
    public void setParent(SvgElement parent) {
        this.parent =parent;
    }

    @Override
    public SvgElement getParent() {
        return this.parent;
    }

    public void setRoot(boolean root) {
        //just a stub for subclasses to override
    }

    public boolean isRoot() {
        return false;
    }

    @Override
    public void setContext(Writer writer, Ctx ctx) throws IOException {
        //just a stub for subclasses to override
    }
}
