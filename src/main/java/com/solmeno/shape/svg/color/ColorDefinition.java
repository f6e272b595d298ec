/*
 * Parsers that turn one colour string into a list of channel values.
 */
package com.solmeno.shape.svg.color;

import java.util.ArrayList;

public interface ColorDefinition
{

    ArrayList<Integer> process( String value );
}
