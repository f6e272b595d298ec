/*
 * Splits a CSS font shorthand string into style, variant, weight, size and family entries.
 * CreateFont builds a font by laying explicit parts over a parsed inherited font, and FontToString
 * joins such a map back into shorthand order.
 */
package com.solmeno.shape.svg;

import java.util.HashMap;
import java.util.Map;

public class SvgFont
{
    /**
     * These keyword lists are searched with String.contains, so a part matches when it appears
     * anywhere in the joined text.
     */
    private static final String STYLES = "normal|italic|oblique|inherit";
    private static final String VARIANTS = "normal|small-caps|inherit";
    private static final String WEIGHTS = "normal|bold|bolder|lighter|100|200|300|400|500|600|700|800|900|inherit";

    public static Map<String, String> Parse(String s)
    {
        final Map<String, String> result = new HashMap<>();
        // fontSize is always present, as an empty string when no size is found.
        result.put("fontSize", "");
        if (s == null)
            s = "";

        final String[] fontArray = SvgUtil.compressSpaces(s).trim().split(" ");

        // Slots fill in the order style, variant, weight, size, family. Claiming a slot also marks
        // each earlier slot as taken, so a keyword seen after a later slot is not read into an
        // earlier one. Example: italic bold 12px/14px Arial gives style italic, weight bold, size
        // 12px and family Arial.
        final Map<String, Boolean> set = new HashMap<>();
        set.put("fontSize", false);
        set.put("fontStyle", false);
        set.put("fontWeight", false);
        set.put("fontVariant", false);

        String fontFamily = "";
        for (final String part : fontArray)
        {
            if (!set.get("fontStyle") && STYLES.contains(part))
            {
                result.put("fontStyle", part);
                set.put("fontStyle", true);
            }
            else if (!set.get("fontVariant") && VARIANTS.contains(part))
            {
                // An inherit here leaves the variant, weight or size slot open and is otherwise
                // dropped.
                if (!part.equals("inherit"))
                {
                    result.put("fontVariant", part);
                    set.put("fontStyle", true);
                    set.put("fontVariant", true);
                }

            }
            else if (!set.get("fontWeight") && WEIGHTS.contains(part))
            {
                if (!part.equals("inherit"))
                {
                    result.put("fontWeight", part);
                    set.put("fontStyle", true);
                    set.put("fontVariant", true);
                    set.put("fontWeight", true);
                }
            }
            else if (!set.get("fontSize"))
            {
                if (!part.equals("inherit"))
                {
                    // Only the part before a slash is kept, so a line height such as /14px is
                    // dropped.
                    result.put("fontSize", part.split("/")[0]);
                    set.put("fontStyle", true);
                    set.put("fontVariant", true);
                    set.put("fontWeight", true);
                    set.put("fontSize", true);
                }
            }
            else
            {
                if (!part.equals("inherit"))
                {
                    fontFamily += part;
                }
            }
        }
        if (fontFamily.length() > 0)
        {
            result.put("fontFamily", fontFamily);
        }
        return result;
    }

    public static Map<String, String> CreateFont(final String fontStyle, final String fontVariant, final String fontWeight, final String fontSize, final String fontFamily, final String inherit, final Ctx ctx)
    {
        // With no inherit string, the base comes from a call that passes the ctx font attribute as
        // inherit, so that attribute is what gets parsed. Every argument must be non-null, and a
        // non-empty one replaces the base entry.
        final Map<String, String> font = inherit != null ? Parse(inherit) : CreateFont("", "", "", "", "", ctx.attr("font").getExpression(), ctx);
        if (fontFamily.length() > 0)
        {
            font.put("fontFamily", fontFamily);
        }
        if (fontSize.length() > 0)
        {
            font.put("fontSize", fontSize);
        }
        if (fontStyle.length() > 0)
        {
            font.put("fontStyle", fontStyle);
        }
        if (fontWeight.length() > 0)
        {
            font.put("fontWeight", fontWeight);
        }
        if (fontVariant.length() > 0)
        {
            font.put("fontVariant", fontVariant);
        }
        return font;
    }

    public static String FontToString(final Map<String, String> font)
    {
        String result = "";
        // Joins the non-empty entries with single spaces in shorthand order: weight bold, size
        // 12px and family Arial give bold 12px Arial.
        final String[] fontArray = new String[] { font.get("fontStyle"), font.get("fontVariant"), font.get("fontWeight"), font.get("fontSize"), font.get("fontFamily") };
        for (final String part : fontArray)
        {
            if (part != null && part.length() > 0)
            {
                if (result.length() > 0)
                {
                    result += " ";
                }
                result += part;
            }
        }
        return result;
    }
}
