/*
 * Parses a three-digit hex colour by doubling each digit into a full channel, and returns an empty
 * list when the string does not match.
 */
package com.solmeno.shape.svg.color;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShortHexColorDefinition implements ColorDefinition
{

    /**
     * Three hex digits after an optional '#', one per channel.
     */
    private static Pattern PATTERN = Pattern.compile( "^#?([0-9a-fA-F]{1})([0-9a-fA-F]{1})([0-9a-fA-F]{1})$" );

    public ArrayList<Integer> process( String value )
    {
        ArrayList<Integer> rgb = new ArrayList<Integer>();
        Matcher matcher = PATTERN.matcher( value );
        if ( matcher.find() )
        {
            for ( int i = 1; i <= matcher.groupCount(); i++ )
            {
                // Each digit is repeated before parsing, as in three-digit CSS hex, so "#f80"
                // gives "ff", "88" and "00", that is 255, 136 and 0.
                String group = matcher.group( i ) + matcher.group( i );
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
