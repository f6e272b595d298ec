/*
 * Parses a six-digit hex colour into red, green and blue values, and returns an empty list when
 * the string does not match.
 */
package com.solmeno.shape.svg.color;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HexColorDefinition implements ColorDefinition
{

    /**
     * Six hex digits after an optional '#', split into three two-character channels; "#1a2b3c"
     * gives 26, 43, 60.
     */
    private static Pattern PATTERN = Pattern.compile( "^#?([0-9a-fA-F]{2})([0-9a-fA-F]{2})([0-9a-fA-F]{2})$" );

    public ArrayList<Integer> process( String value )
    {
        ArrayList<Integer> rgb = new ArrayList<Integer>();
        Matcher matcher = PATTERN.matcher( value );
        // The pattern is anchored at both ends, so find succeeds only on the whole string, and the
        // loop then reads its three groups in red, green, blue order.
        if ( matcher.find() )
        {
            for ( int i = 1; i <= matcher.groupCount(); i++ )
            {
                String group = matcher.group( i );
                Integer color = Integer.parseInt( group, 16 );
                if ( color < 0 )
                {
                    color = 0;
                }
                if ( color > 255 )
                {
                    color = 255;
                }
                rgb.add( color );
            }
        }
        return rgb;
    }
}
