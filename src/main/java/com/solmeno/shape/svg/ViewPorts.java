/*
 * Keeps a stack of nested viewports: setCurrent pushes, removeCurrent pops, width, height and
 * computeSize read the top, and getRootView reads the bottom; on an empty stack these reads throw.
 */
package com.solmeno.shape.svg;

import java.text.ParseException;
import java.util.Stack;

public class ViewPorts
{
	private Stack<ViewPort> viewPorts;

	public ViewPorts()
	{
		clear();
	}

	public Stack<ViewPort> get()
	{
		return viewPorts;
	}

	public void clear()
	{
		viewPorts = new Stack<>();
	}

	public ViewPort getRootView()
	{
		return viewPorts.get(0);
	}

	public void setCurrent(ExprOrNumber width, ExprOrNumber height)
	{
		viewPorts.push(new ViewPort(width, height));
	}

	public void removeCurrent()
	{
		viewPorts.pop();
	}

	public ViewPort current()
	{
		return viewPorts.peek();
	}

	public ExprOrNumber width()
	{
		return current().getWidth();
	}

	public ExprOrNumber height()
	{
		return current().getHeight();
	}

	/**
	 * Numeric text is parsed directly; otherwise "x" and "y" map to the current width and height,
	 * and any other string gets the normalized diagonal.
	 */
	public ExprOrNumber computeSize(String d) 
	{
		try 
		{
			return new ExprOrNumber(null, SvgUtil.parseScientificNotation(d, 7));
		} 
		catch (ParseException e) 
		{
			if (d.equals("x")) 
			{
				return width();
			} 
			else if (d.equals("y")) 
			{
				return height();
			} 
			else 
			{
				ExprOrNumber width  = width();
				ExprOrNumber height = height();
				if (width.isNumber() && height.isNumber()) {
					// For example, width 3 and height 4 give sqrt(9+16)/sqrt(2) = 5/1.414 ≈ 3.54.
					return new ExprOrNumber(null, Math.sqrt(Math.pow(width.getNumber(), 2.0) + Math.pow(height.getNumber(), 2.0))/Math.sqrt(2.0));
				} 
				else 
				{
					return new ExprOrNumber(SvgUtil.toExpr("(Math.sqrt(Math.pow(%s,2)+Math.pow(%s,2))/Math.sqrt(2))",width, height), null);
				}
			}
		}
	}
}
