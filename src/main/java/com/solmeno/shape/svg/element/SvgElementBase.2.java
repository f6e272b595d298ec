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

/**
 * Base for parsed SVG elements. It holds the attribute map, a style map that also caches resolved
 * lookups, the child elements, and a parent link that addChild sets.
 */
public abstract class SvgElementBase implements SvgElement {

    protected Map<String,SvgProperty> attributes = new HashMap<String, SvgProperty>();
    protected Map<String,SvgProperty> styles = new HashMap<String, SvgProperty>();
    protected ArrayList<SvgElement> children = new ArrayList<SvgElement>();
    protected SvgElement parent = null;

    /**
     * Children are built before this element reads its own attributes. A child's parent is set
     * only after its constructor returns, so a constructor cannot resolve inherited styles.
     */
    protected SvgElementBase(Node node, Ctx ctx) {
        if(node!=null && node instanceof Element) {
            for(Node child:node.childNodes()) {
                if(child instanceof Element)
                    addChild((Element)child, ctx);
            }

            for(Attribute attr:node.attributes().asList()) {
                attributes.put(attr.getKey(), new SvgProperty(attr.getKey(), attr.getValue()));
            }


            // Each non-empty declaration must contain a colon. Only the text between the first and
            // second colon becomes the value.
            if(getAttribute("style").hasValue()) {
                MustacheVariable v = getAttribute("style").getMustacheVariable();
                // Conditional style keys get a "style" prefix, e.g. fill:red becomes "stylefill",
                // so they never collide with plain names. getStyle treats that prefix as
                // non-inheritable.
                if(v.getCondition()!=null) {
                    //patterns can make dynamic styles
                    String[] styles = v.getConditionLiteral().split(";");
                    for(String style : styles) {
                        style = style.trim();
                        if (style.length() > 0) {
                            String[] stylePair = style.split(":");
                            String name = "style" + stylePair[0].trim();
                            String value = v.wrapInMustacheCondition(stylePair[1].trim());
                            this.styles.put(name, new SvgProperty(name,value));
                        }
                    }
                }
                else{
                    // A bare variable cannot be split into declarations, so only a literal or a
                    // condition is accepted.
                    if(v.getVariable()!=null) {
                        throw new IllegalArgumentException("the style attribute must contain a literal string");
                    }
                    String[] styles = getAttribute("style").getValue().split(";");
                    for(String style : styles) {
                        style = style.trim();
                        if (style.length() > 0) {
                            String[] stylePair = style.split(":");
                            String name = stylePair[0].trim();
                            String value = stylePair[1].trim();
                            this.styles.put(name, new SvgProperty(name,value));
                        }
                    }
                }
            }


            // The first element registered under an id wins, and later duplicates are ignored.
            // Because children run this first, a descendant takes an id before its ancestor.
            if(getAttribute("id").hasValue() && ctx.getDefinitions().get(getAttribute("id").getValue())==null) {
                ctx.getDefinitions().put(getAttribute("id").getValue(), this);
            }
        }
    }

    @Override
    public void setAttribute(String name, String value) {
        attributes.put(name, new SvgProperty(name, value));
    }

    @Override
    public SvgProperty getAttribute(String name) {
        return getAttribute(name, false);
    }

    /**
     * Never returns null. A missing name yields the shared EMPTY_PROPERTY, unless creation is
     * requested; then an empty property is stored.
     */
    @Override
    public SvgProperty getAttribute(String name, boolean createIfNotExists) {
        SvgProperty attribute = attributes.get(name);
        if(attribute==null && createIfNotExists) {
            attribute = new SvgProperty(name, "");
            attributes.put(name, attribute);
        }
        else if(attribute==null){
            attribute = SvgProperty.EMPTY_PROPERTY;
        }
        return attribute;
    }

    @Override
    public SvgProperty getStyle(String name) {
        return getStyle(name, false);
    }

    /**
     * Lookup order: own styles, then the same-named attribute, then the parent's style. If nothing
     * is found, the result is empty, or it is created and stored.
     */
    @Override
    public SvgProperty getStyle(String name, boolean createIfNotExists) {
        SvgProperty style = styles.get(name);
        if(style!=null) {
            return style;
        }

        SvgProperty attribute = getAttribute(name, createIfNotExists);
        if(attribute!=null && attribute.hasValue()) {
            // The attribute is cached as a style. A later setAttribute replaces the map entry, but
            // getStyle keeps returning the cached property.
            styles.put(name, attribute);
            return attribute;
        }
        SvgElement parent = this.parent;
        if(parent!=null) {
            SvgProperty parentStyle = parent.getStyle(name);
            if(parentStyle!=null && parentStyle.hasValue()) {
                //property style (i.e. font-size) is the
                //inheritable style, anything other than
                //it is treated as if no style is set
                if(!name.startsWith("style"))
                    return parentStyle;
                else{
                    // For a "style"-prefixed name, the parent's value is not inherited. Only this
                    // element's unprefixed attribute is used.
                    SvgProperty elementAttribute = getAttribute(name.substring("style".length()));
                    if(elementAttribute.hasValue())
                        return elementAttribute;
                }
            }
        }

        if(createIfNotExists) {
            style = new SvgProperty(name, "");
            styles.put(name, style);
        }
        else{
            style = SvgProperty.EMPTY_PROPERTY;
        }
        return style;
    }

    /**
     * Hidden, undisplayed and numerically zero-sized viewports draw nothing. Sizes given as
     * expressions are not checked here.
     */
    @Override
    public void render(Writer w, Ctx ctx) throws IOException {
        if(getStyle("display").getValue().equals("none"))
            return;
        if(getStyle("visibility").getValue().equals("hidden"))
            return;
        if((ctx.getViewports().current().getWidth().isNumber() && ctx.getViewports().current().getWidth().getNumber().doubleValue()==0) ||
                (ctx.getViewports().current().getHeight().isNumber() && ctx.getViewports().current().getHeight().getNumber().doubleValue()==0))
            return;

        // The scale push and save come before setContext, so whatever a subclass sets up is undone
        // by the restore and popScale below.
        ctx.pushScale(new ExprOrNumber(null, 1.0),new ExprOrNumber(null, 1.0));
        ctx.save(w);

        setContext(w, ctx);
        // A mask takes precedence over a filter. When either is used, the children are drawn only
        // if its apply does so. An unresolved definition draws nothing.
        if(getAttribute("mask").hasValue()) {
            SvgElement mask = getAttribute("mask").getDefinition(ctx);
            if(mask!=null)
                ((SvgFilter)mask).apply(w, ctx, this);
        }
        else if(getAttribute("filter").hasValue()) {
            SvgElement filter = getStyle("filter").getDefinition(ctx);
            if(filter!=null)
                ((SvgFilter)filter).apply(w, ctx, this);
        }
        else{
            renderChildren(w, ctx);
        }
        clearContext(w, ctx);

        ctx.restore(w);
        ctx.popScale();
    }

    @Override
    public void clearContext(Writer writer, Ctx ctx) throws IOException {

    }

    @Override
    public void renderChildren(Writer w, Ctx ctx) throws IOException {
        for(SvgElement child: children)
            child.render(w, ctx);
    }

    /**
     * The parent is assigned after creation, which keeps the child's constructor free of any
     * parent lookup.
     */
    @Override
    public void addChild(Element childNode, Ctx ctx) {
        SvgElement child = SvgUtil.createElement(childNode, ctx);
        child.setParent(this);
        children.add(child);
    }

    @Override
    public void setParent(SvgElement parent) {
        this.parent = parent;
    }

    @Override
    public SvgElement getParent() {
        return parent;
    }

    @Override
    public void setRoot(boolean b) {
        //do nothing
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    @Override
    public void setContext(Writer w, Ctx ctx) throws IOException{
        //do nothing
    }
}
