/*
 * Turns a colour string into red, green and blue values and writes it back out as CSS rgb() or
 * rgba() text or as an uppercase hex string. The constructor normalises the input, swaps a known
 * colour name for its hex digits, then asks each ColorDefinition in COLOR_DEFS in turn until one
 * returns three values. Strings beginning with "data." skip parsing and are held as a variable,
 * and toRGB and toRGBA then emit a JavaScript expression that builds the colour when the script
 * runs. All state is set in the constructor and is never changed afterwards.
 */
package com.solmeno.shape.svg.color;

import com.solmeno.shape.svg.SvgUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RGBColor
{

    /**
     * The constructor tries these in this order; the first definition whose result has exactly
     * three entries wins, and the rest are skipped.
     */
    private static List<ColorDefinition> COLOR_DEFS;
    /**
     * Channels stay 0 when no definition matches, giving rgb(0,0,0); a variable colour also leaves
     * them at 0, which toHex still reports as #000000.
     */
    private Integer r = 0;
    private Integer g = 0;
    private Integer b = 0;
    /**
     * Set only for input starting with "data."; when it is non-null, toRGB and toRGBA emit script
     * instead of literal values.
     */
    private String variable = null;
    /**
     * Lower-case colour names mapped to six hex digits without '#', so a looked-up name goes
     * through the same definitions as typed hex.
     */
    private static final Map<String, String> SIMPLE_COLORS;

    static
    {
        List<ColorDefinition> defs = new ArrayList<ColorDefinition>();
        defs.add( new RGBColorDefinition() );
        defs.add( new HexColorDefinition() );
        defs.add( new ShortHexColorDefinition() );
        COLOR_DEFS = defs;

        Map<String, String> map = new HashMap<String, String>();
        map.put( "aliceblue", "f0f8ff" );
        map.put( "antiquewhite", "faebd7" );
        map.put( "aqua", "00ffff" );
        map.put( "aquamarine", "7fffd4" );
        map.put( "azure", "f0ffff" );
        map.put( "beige", "f5f5dc" );
        map.put( "bisque", "ffe4c4" );
        map.put( "black", "000000" );
        map.put( "blanchedalmond", "ffebcd" );
        map.put( "blue", "0000ff" );
        map.put( "blueviolet", "8a2be2" );
        map.put( "brown", "a52a2a" );
        map.put( "burlywood", "deb887" );
        map.put( "cadetblue", "5f9ea0" );
        map.put( "chartreuse", "7fff00" );
        map.put( "chocolate", "d2691e" );
        map.put( "coral", "ff7f50" );
        map.put( "cornflowerblue", "6495ed" );
        map.put( "cornsilk", "fff8dc" );
        map.put( "crimson", "dc143c" );
        map.put( "cyan", "00ffff" );
        map.put( "darkblue", "00008b" );
        map.put( "darkcyan", "008b8b" );
        map.put( "darkgoldenrod", "b8860b" );
        map.put( "darkgray", "a9a9a9" );
        map.put( "darkgreen", "006400" );
        map.put( "darkkhaki", "bdb76b" );
        map.put( "darkmagenta", "8b008b" );
        map.put( "darkolivegreen", "556b2f" );
        map.put( "darkorange", "ff8c00" );
        map.put( "darkorchid", "9932cc" );
        map.put( "darkred", "8b0000" );
        map.put( "darksalmon", "e9967a" );
        map.put( "darkseagreen", "8fbc8f" );
        map.put( "darkslateblue", "483d8b" );
        map.put( "darkslategray", "2f4f4f" );
        map.put( "darkturquoise", "00ced1" );
        map.put( "darkviolet", "9400d3" );
        map.put( "deeppink", "ff1493" );
        map.put( "deepskyblue", "00bfff" );
        map.put( "dimgray", "696969" );
        map.put( "dodgerblue", "1e90ff" );
        map.put( "feldspar", "d19275" );
        map.put( "firebrick", "b22222" );
        map.put( "floralwhite", "fffaf0" );
        map.put( "forestgreen", "228b22" );
        map.put( "fuchsia", "ff00ff" );
        map.put( "gainsboro", "dcdcdc" );
        map.put( "ghostwhite", "f8f8ff" );
        map.put( "gold", "ffd700" );
        map.put( "goldenrod", "daa520" );
        map.put( "gray", "808080" );
        map.put( "green", "008000" );
        map.put( "greenyellow", "adff2f" );
        map.put( "honeydew", "f0fff0" );
        map.put( "hotpink", "ff69b4" );
        map.put( "indianred", "cd5c5c" );
        map.put( "indigo", "4b0082" );
        map.put( "ivory", "fffff0" );
        map.put( "khaki", "f0e68c" );
        map.put( "lavender", "e6e6fa" );
        map.put( "lavenderblush", "fff0f5" );
        map.put( "lawngreen", "7cfc00" );
        map.put( "lemonchiffon", "fffacd" );
        map.put( "lightblue", "add8e6" );
        map.put( "lightcoral", "f08080" );
        map.put( "lightcyan", "e0ffff" );
        map.put( "lightgoldenrodyellow", "fafad2" );
        map.put( "lightgrey", "d3d3d3" );
        map.put( "lightgreen", "90ee90" );
        map.put( "lightpink", "ffb6c1" );
        map.put( "lightsalmon", "ffa07a" );
        map.put( "lightseagreen", "20b2aa" );
        map.put( "lightskyblue", "87cefa" );
        map.put( "lightslateblue", "8470ff" );
        map.put( "lightslategray", "778899" );
        map.put( "lightsteelblue", "b0c4de" );
        map.put( "lightyellow", "ffffe0" );
        map.put( "lime", "00ff00" );
        map.put( "limegreen", "32cd32" );
        map.put( "linen", "faf0e6" );
        map.put( "magenta", "ff00ff" );
        map.put( "maroon", "800000" );
        map.put( "mediumaquamarine", "66cdaa" );
        map.put( "mediumblue", "0000cd" );
        map.put( "mediumorchid", "ba55d3" );
        map.put( "mediumpurple", "9370d8" );
        map.put( "mediumseagreen", "3cb371" );
        map.put( "mediumslateblue", "7b68ee" );
        map.put( "mediumspringgreen", "00fa9a" );
        map.put( "mediumturquoise", "48d1cc" );
        map.put( "mediumvioletred", "c71585" );
        map.put( "midnightblue", "191970" );
        map.put( "mintcream", "f5fffa" );
        map.put( "mistyrose", "ffe4e1" );
        map.put( "moccasin", "ffe4b5" );
        map.put( "navajowhite", "ffdead" );
        map.put( "navy", "000080" );
        map.put( "oldlace", "fdf5e6" );
        map.put( "olive", "808000" );
        map.put( "olivedrab", "6b8e23" );
        map.put( "orange", "ffa500" );
        map.put( "orangered", "ff4500" );
        map.put( "orchid", "da70d6" );
        map.put( "palegoldenrod", "eee8aa" );
        map.put( "palegreen", "98fb98" );
        map.put( "paleturquoise", "afeeee" );
        map.put( "palevioletred", "d87093" );
        map.put( "papayawhip", "ffefd5" );
        map.put( "peachpuff", "ffdab9" );
        map.put( "peru", "cd853f" );
        map.put( "pink", "ffc0cb" );
        map.put( "plum", "dda0dd" );
        map.put( "powderblue", "b0e0e6" );
        map.put( "purple", "800080" );
        map.put( "red", "ff0000" );
        map.put( "rosybrown", "bc8f8f" );
        map.put( "royalblue", "4169e1" );
        map.put( "saddlebrown", "8b4513" );
        map.put( "salmon", "fa8072" );
        map.put( "sandybrown", "f4a460" );
        map.put( "seagreen", "2e8b57" );
        map.put( "seashell", "fff5ee" );
        map.put( "sienna", "a0522d" );
        map.put( "silver", "c0c0c0" );
        map.put( "skyblue", "87ceeb" );
        map.put( "slateblue", "6a5acd" );
        map.put( "slategray", "708090" );
        map.put( "snow", "fffafa" );
        map.put( "springgreen", "00ff7f" );
        map.put( "steelblue", "4682b4" );
        map.put( "tan", "d2b48c" );
        map.put( "teal", "008080" );
        map.put( "thistle", "d8bfd8" );
        map.put( "tomato", "ff6347" );
        map.put( "turquoise", "40e0d0" );
        map.put( "violet", "ee82ee" );
        map.put( "violetred", "d02090" );
        map.put( "wheat", "f5deb3" );
        map.put( "white", "ffffff" );
        map.put( "whitesmoke", "f5f5f5" );
        map.put( "yellow", "ffff00" );
        map.put( "yellowgreen", "9acd32" );
        // Wrapped read-only after filling, so any later put through SIMPLE_COLORS throws
        // UnsupportedOperationException.
        SIMPLE_COLORS = Collections.unmodifiableMap( map );
    }

    public RGBColor( String color )
    {
        // Input starting with "data." is kept verbatim as a variable reference and is never
        // parsed; a null color fails here with NullPointerException.
        if ( !color.startsWith( "data." ) )
        {
            if ( color.startsWith( "#" ) )
            {
                // Only a leading '#' is stripped, and before whitespace is removed, so " #fff"
                // keeps its '#' into the definitions, whose hex patterns also accept an optional
                // '#'.
                color = color.replaceFirst( "#", "" );
            }
            // Removing all whitespace before lowercasing lets "Alice Blue" match the "aliceblue"
            // entry.
            color = color.replaceAll( "\\s+", "" );
            color = color.toLowerCase();
            // Exact match against every name; on a hit the name is replaced by its hex digits,
            // e.g. "red" becomes "ff0000", which then parses to 255, 0, 0.
            for ( String simpleName : SIMPLE_COLORS.keySet() )
            {
                if ( simpleName.equals( color ) )
                {
                    color = SIMPLE_COLORS.get( simpleName );
                    break;
                }
            }

            for ( ColorDefinition def : COLOR_DEFS )
            {
                ArrayList<Integer> rgb = def.process( color );
                // Any other size, including the empty list a non-matching definition returns,
                // moves on to the next definition; if none gives three values the channels stay 0.
                if ( rgb.size() == 3 )
                {
                    r = rgb.get( 0 );
                    g = rgb.get( 1 );
                    b = rgb.get( 2 );
                    break;
                }
            }
        }
        else
        {
            variable = color;
        }
    }

    public String toRGB()
    {
        if ( variable != null )
        {
            // The variable goes into a self-invoking JavaScript function that builds a
            // _solmeno.RGBColor at run time and calls its toRGB, so the script resolves the
            // colour, not this class.
            return String.format( "(function(){return new _solmeno.RGBColor(%s).toRGB();})()", SvgUtil.cleanVariable( variable ) );
        }
        else
        {
            return String.format( "rgb(%s,%s,%s)", r, g, b );
        }
    }

    public String toRGBA( String a )
    {
        if ( variable != null )
        {
            // Same as toRGB, with a passed through unchanged as the script's toRGBA argument.
            return String.format( "(function(){return new _solmeno.RGBColor(%s).toRGBA(%s);})()", SvgUtil.cleanVariable( variable ), a );
        }
        else
        {
            // a is inserted as given, so the caller supplies the alpha text; "0.5" gives
            // rgba(255,0,0,0.5) for red.
            return String.format( "rgba(%s,%s,%s,%s)", r, g, b, a );
        }
    }

    /**
     * Reads the channels directly and ignores variable, so a variable colour yields #000000.
     */
    public String toHex()
    {
        String sr = Integer.toHexString( r );
        String sg = Integer.toHexString( g );
        String sb = Integer.toHexString( b );
        // Integer.toHexString drops leading zeros, so single-digit channels are padded: 10 becomes
        // "a", then "0a", then "0A" in the result.
        if ( sr.length() == 1 )
        {
            sr = "0" + sr;
        }
        if ( sg.length() == 1 )
        {
            sg = "0" + sg;
        }
        if ( sb.length() == 1 )
        {
            sb = "0" + sb;
        }
        
        return String.format( "#%s%s%s", sr.toUpperCase(), sg.toUpperCase(), sb.toUpperCase() );
    }
}
