package com.solmeno.shape.svg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifies one mustache string as a truthy section, an inverted section, a plain variable, or
 * none of these, and keeps the parts needed to rewrite it.
 */
public class MustacheVariable {
	
	private static Pattern MUSTACHE_VAR = Pattern.compile("^\\{\\{([^{}]+)\\}\\}$");
	private static Pattern MUSTACHE_IF = Pattern.compile("^\\{\\{#(\\w+)\\}\\}(.+)\\{\\{/(\\w+)\\}\\}$");
	private static Pattern MUSTACHE_NOT = Pattern.compile("^\\{\\{\\^(\\w+)\\}\\}(.+)\\{\\{/(\\w+)\\}\\}$");
	
	private String condition;
	private String conditionVariable;
	private String conditionLiteral;
	private String variable;
	private String original;
	private String originalConditionStart;
	private String originalConditionEnd;
	
	public String getCondition() {
		return condition;
	}
	public String getEndCondition()
	{
		return "}\n";
	}
	
	public String getConditionVariable() {
		return conditionVariable;
	}
	public String getConditionLiteral() {
		return conditionLiteral;
	}
	public String getVariable()
	{
		return variable;
	}
	public String getOriginal()
	{
		return original;
	}
	public String getConditionValue()
	{
		if(conditionLiteral != null)
		{
			return conditionLiteral;
		} else
		{
			return conditionVariable;
		}
	}
	
	public MustacheVariable(String variable)
	{
		// Section patterns are tried before MUSTACHE_VAR, whose body holds no braces, so two
		// variables such as {{a}} {{b}} are not taken as one.
		Matcher mustacheIf = MUSTACHE_IF.matcher(variable);
		Matcher mustacheNot = MUSTACHE_NOT.matcher(variable);
		Matcher mustacheVariable = MUSTACHE_VAR.matcher(variable);
		if(mustacheIf.matches())
		{
			// Opening and closing names must be identical; the message shows both names.
			if(!mustacheIf.group(1).equals(mustacheIf.group(3)))
			{
				throw new IllegalArgumentException(String.format("mustache parameters do not match:%s,%s", mustacheIf.group(1), mustacheIf.group(3)));
			} else
			{
				condition = String.format("if(data.%s) {\n", SvgUtil.cleanVariable(mustacheIf.group(1)));
				String v = mustacheIf.group(2);
				Matcher vMatcher = MUSTACHE_VAR.matcher(v);
				// A body that is exactly one {{name}} becomes conditionVariable; any other body is
				// kept verbatim as conditionLiteral, so only one of them is set.
				if(vMatcher.matches())
				{
					conditionVariable = String.format("{{%s}}", SvgUtil.cleanVariable(vMatcher.group(1)));
				} else
				{
					conditionLiteral = v;
				}
				originalConditionStart = String.format("{{#%s}}", SvgUtil.cleanVariable(mustacheIf.group(1)));
				originalConditionEnd = String.format("{{/%s}}", SvgUtil.cleanVariable(mustacheIf.group(1)));
			}
		} else if(mustacheNot.matches())
		{
			if(!mustacheNot.group(1).equals(mustacheNot.group(3)))
			{
				throw new IllegalArgumentException(String.format("mustache parameters do not match:%s,%s", mustacheNot.group(1), mustacheNot.group(3)));
			} else
			{
				condition = String.format("if(!data.%s) {\n", SvgUtil.cleanVariable(mustacheNot.group(1)));
				String v = mustacheNot.group(2);
				Matcher vMatcher = MUSTACHE_VAR.matcher(v);
				if(vMatcher.matches())
				{
					conditionVariable = String.format("{{%s}}", SvgUtil.cleanVariable(vMatcher.group(1)));
				} else
				{
					conditionLiteral = v;
				}
				originalConditionStart = String.format("{{^%s}}", SvgUtil.cleanVariable(mustacheNot.group(1)));
				originalConditionEnd = String.format("{{/%s}}", SvgUtil.cleanVariable(mustacheNot.group(1)));
			}
		} else if(mustacheVariable.matches())
		{
			this.variable = String.format("data.%s", SvgUtil.cleanVariable(mustacheVariable.group(1)));
		} else
		{
			this.original = variable;
		}
	}
	
	/**
	 * Wrap the given expression in the mustache condition that matched
	 * the mustache string passed to the constructor.
	 * 
	 * @param expr Expression to wrap.  Must not include the conditions, just the part within that should be wrapped
	 * @return String with the given expression wrapped in the condition
	 */
	public String wrapInMustacheCondition(String expr) {
		// Meaningful only after a section match; otherwise both ends are null and appear as the
		// text null.
		return String.format("%s%s%s", this.originalConditionStart, expr, this.originalConditionEnd);
	}
	
}
