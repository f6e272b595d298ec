/*
 * Checks how MustacheVariable reads a template string: {{name}} becomes a data lookup, {{#name}}
 * and {{^name}} sections become script if-headers with their inner text kept apart, text without
 * braces is kept as given, and a section whose opening and closing names differ is refused.
 */
package com.solmeno.shape.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MustacheVariableTest {

    @Test
    public void readsVariablesAndSections() {
        MustacheVariable v = new MustacheVariable("{{color}}");
        assertEquals("data.color", v.getVariable());
        assertNull(v.getCondition());

        // The inner text is the condition value, and wrapInMustacheCondition puts new text inside
        // a section of the same name.
        MustacheVariable section = new MustacheVariable("{{#on}}fill:red{{/on}}");
        assertEquals("if(data.on) {\n", section.getCondition());
        assertEquals("fill:red", section.getConditionValue());
        assertEquals("{{#on}}blue{{/on}}", section.wrapInMustacheCondition("blue"));

        MustacheVariable inverted = new MustacheVariable("{{^on}}{{other}}{{/on}}");
        assertEquals("if(!data.on) {\n", inverted.getCondition());
        assertEquals("{{other}}", inverted.getConditionValue());
        // With a variable, {{other}}, as the inner text, the condition literal is null.
        assertNull(inverted.getConditionLiteral());

        assertEquals("plain", new MustacheVariable("plain").getOriginal());
    }

    @Test
    public void refusesMismatchedSectionNames() {
        for (String s : new String[] {"{{#a}}x{{/b}}", "{{^a}}x{{/b}}"}) {
            try {
                new MustacheVariable(s);
                fail(s);
            } catch (IllegalArgumentException e) {
                // The message names the opening section first and the closing one second.
                assertEquals("mustache parameters do not match:a,b", e.getMessage());
            }
        }
    }
}
