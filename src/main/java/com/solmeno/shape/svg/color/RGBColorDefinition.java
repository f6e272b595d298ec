package com.solmeno.shape.svg.color;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the rgb() form of a colour into its three channel values, each kept within 0 to 255.
 */
public class RGBColorDefinition implements ColorDefinition
{

    /**
     * "rgb(r,g,b)" with whole-number channels; RGBColor has already removed spaces and
     * lower-cased the text.
     */
    private static Pattern PATTERN = Pattern.compile( "^rgb\\((\\d{1,3}),(\\d{1,3}),(\\d{1,3})\\)$" );

    public ArrayList<Integer> process( String value )
    {
        ArrayList<Integer> rgb = new ArrayList<Integer>();
        Matcher matcher = PATTERN.matcher( value );
        if ( matcher.find() )
        {
            for ( int i = 1; i <= matcher.groupCount(); i++ )
            {
                Integer color = Integer.parseInt( matcher.group( i ) );
                if ( color < 0 )
                {
                    color = 0;
                }
                // Three digits allow values up to 999, so 300 is clamped to 255.
                if ( color > 255 )
                {
                    color = 255;
                }
                rgb.add( color );
            }
        }
        // Empty on no match, so the hex definitions get their turn.
        return rgb;
    }
}
