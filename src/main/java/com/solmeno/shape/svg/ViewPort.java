/*
 * Holds a viewport width and height, each wrapped as an ExprOrNumber carrying either a number or
 * an expression.
 */
package com.solmeno.shape.svg;

public class ViewPort
{
	private ExprOrNumber width;
	private ExprOrNumber height;

	public ViewPort(ExprOrNumber width, ExprOrNumber height)
	{
		this.width  = width;
		this.height = height;
	}

	public ViewPort(String width, String height)
	{
		// A value such as "100" becomes a number, while text Double.parseDouble rejects, like
		// "w*2", is kept as an expression.
		try 
		{
			Double d = Double.parseDouble(width);
			this.width = new ExprOrNumber(null, d);
		} 
		catch (NumberFormatException e) 
		{
			this.width = new ExprOrNumber(width,null);
		}

		try 
		{
			Double d = Double.parseDouble(height);
			this.height = new ExprOrNumber(null, d);
		} 
		catch (NumberFormatException e) 
		{
			this.height = new ExprOrNumber(height,null);
		}
	}

	public ExprOrNumber getWidth()
	{
		return width;
	}

	public ExprOrNumber getHeight()
	{
		return height;
	}
}
