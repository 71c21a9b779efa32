/*
 * Packs and adjusts integer colors: red in bits 16–23, green in 8–15 and blue in 0–7. When the
 * alpha-mode setting is on, most helpers also force alpha 0xFF into bits 24–31. Static helpers
 * build the shared color constants, while instances unpack an int into components so that darker
 * and brighter can scale them and repack the result.
 */
package amc.util;

import build.BuildId;

import utils.CoreSettings;

public class     TwsColor {
    private static final double FACTOR                       = 0.7;
    protected static TwsColor s_instance;
    /**
     * Static fields are initialized in textual order, so this must stay above every constant
     * below. If it were moved lower, they would all be built as if the mode were off.
     */
    private final static boolean A_MODE = CoreSettings.s_colorAlphaMode;

    /**
     * Always 0: alpha and all color components are zero, and getColorFromARGB adds no forced
     * alpha.
     */
    public final static int TRANSPARENT = getColorFromARGB( 0, 0, 0, 0 ); 
    public final static int WHITE       = getColorFromRGB( 255, 255, 255 );           // 0xFFFFFF
    public final static int RED         = getColorFromRGB( 255, 0, 0 );               // 0xFF0000
    public final static int GREEN       = getColorFromRGB( 0, 255, 0 );               // 0x00FF00
    public final static int BLUE        = getColorFromRGB( 0, 0, 255 );               // 0x0000FF
    /**
     * Built through getARGBColor rather than getColorFromRGB; with the mode on this gives
     * 0xFF000000, otherwise plain 0.
     */
    public final static int BLACK       = A_MODE ? getARGBColor( 255, 0 ) : 0;
    public final static int CHERRY      = getColorFromRGB( 153, 0, 26 );
    public final static int GRAY        = A_MODE ? getARGBColor( 255, 0x808080 ) : 0x808080;
    public final static int CHART_X_CROSS  = A_MODE ? getARGBColor( 255, 0xA0A0A0 ) : 0xA0A0A0;
    /**
     * Tablet builds use a mid gray for the bubble; other builds reuse WHITE.
     */
    public final static int CHART_DATA_BUBLE  = BuildId.IS_TABLET ? getColorFromRGB( 137, 137, 137 ) : WHITE;
    public final static int LIGHT_GRAY  = getColorFromRGB( 0xE6, 0xE6, 0xE6 );
    public final static int MED_GRAY    = A_MODE ? getARGBColor( 255, 0x00B3B3B3 ) : 0x00B3B3B3;
    public final static int TABLE_HEADER_BG = getColorFromRGB( 81, 117, 153 );
    public final static int LIST_SELECTION = getColorFromRGB(191, 210, 255);
    public final static int LIST_SELECTION_DARKER = getColorFromRGB(132, 169, 255);
    public final static int MKT_DATA_YELLOW = getColorFromRGB( 128, 128, 25 );

    public final static int MKT_DATA_GREEN =  BuildId.IS_TABLET ? getColorFromRGB( 0, 200, 0 ) : getColorFromRGB( 0x00, 0x80, 0x00 );
    public final static int MKT_DATA_DELAY_COLOR =  getColorFromRGB( 0x80, 0x80, 0x19 );

    public final static int YELLOW = A_MODE ? getARGBColor( 255, 0xFFFF00 ) :  0xFFFF00;
    public final static int DARKBLUE = A_MODE ? getARGBColor( 255, 0x00008B ) :  0x00008B;
    public final static int DARKGRAY = A_MODE ? getARGBColor( 255, 0x404040 ) :  0x404040;
    public final static int MKT_DATA_DELAY_BG =  BuildId.IS_TABLET ? getColorFromRGB( 70, 50, 30 ) : getColorFromRGB( 0xFF, 0xFF, 0x94 );
    public final static int MKT_DATA_FROZEN_FG = GRAY;
    public final static int FROZEN_CHANGE_UP_FOR_BLACK_BG = A_MODE ? getARGBColor( 255, 0x9600 ) :  0x9600;
    public final static int FROZEN_CHANGE_DOWN_FOR_BLACK_BG = A_MODE ? getARGBColor( 255, 0x8E0013 ) :  0x8E0013;
    public final static int MKT_DATA_FROZEN_CHANGE_UP_FG = BuildId.IS_TABLET ? FROZEN_CHANGE_UP_FOR_BLACK_BG : (A_MODE ? getARGBColor( 255, 0x3F00 ) : 0x3F00);
    public final static int MKT_DATA_FROZEN_CHANGE_DOWN_FG = BuildId.IS_TABLET ? FROZEN_CHANGE_DOWN_FOR_BLACK_BG : (A_MODE ? getARGBColor( 255, 0x4C000C ) : 0x4C000C);
    public final static int HALTED_CONTRACT_BG = RED;
    public final static int HALTED_CONTRACT_FG = WHITE;

    public final static int WATERMARK_GRAD_END = getColorFromRGB( 255, 204, 52 );
    public final static int WATERMARK_GRAD_START = getColorFromRGB( 255, 255, 152 );

    public final static int ORANGE = getColorFromRGB( 255, 113, 0 );
    public final static int LOGIN_DUMMY_GRADIENT_START = A_MODE ? getARGBColor( 255, 0x66A6EE ) : 0xFF66A6EE;
    public final static int LOGIN_DUMMY_GRADIENT_END = A_MODE ? getARGBColor( 255, 0xE1EDFD ) : 0xFFE1EDFD;

    public final static int LOGIN_DUMMY_GRADIENT_START_PROBLAB = A_MODE ? getARGBColor( 255, BLACK ) : 0xFF000000;
    public final static int LOGIN_DUMMY_GRADIENT_END_PROBLAB = A_MODE ? getARGBColor( 255, 0x313131 ) : 0xFF313131;

    public final static int CD_HEADER_TOP = getColorFromRGB( 244, 244, 244 );
    public final static int CD_HEADER_BOTTOM = getColorFromRGB( 234, 234, 234 );

    /**
     * Unpacked components of one instance. Alpha starts at 255 and is read from the packed value
     * only in alpha mode.
     */
    private int r = 0;
    private int g = 0;
    private int b = 0;
    private int a   = 255;

    public TwsColor() { }   // needed for getInstance()

    /**
     * Example: 0x80FF8000 gives r=255, g=128 and b=0. It sets a=0x80 only in alpha mode; otherwise
     * a stays 255.
     */
    public TwsColor( int rgb ) {
        if( A_MODE ) a = ((rgb >> 24) & 0xFF);
        r = (rgb >> 16) & 0xFF;
        g = (rgb >> 8) & 0xFF;
        b = rgb & 0xFF;
    }

    /**
     * Creates the shared instance lazily on the first call; initInstance replaces it with a fresh
     * one.
     */
    public static TwsColor getInstance() {
        if( s_instance == null )
            initInstance();
        return s_instance;
    }

    public static void initInstance() { s_instance = new TwsColor(); }

    /**
     * Scales each component by 0.7 and truncates, so 200,100,9 becomes 140,70,6. Alpha is not
     * touched.
     */
    public void darker() {
        r = Math.max( (int)( r * FACTOR ), 0);
        g = Math.max( (int)( g * FACTOR ), 0);
        b = Math.max( (int)( b * FACTOR ), 0);
    }

    /**
     * Adds 30% of the largest component to each component and caps the result at 255. For example,
     * 100,50,0 gives basis 100 and delta 30, so the result is 130,80,30.
     */
    public void brighter() {
        double basis = Math.max( b, Math.max( r, g ) );
        // Pure black would give delta 0 and never brighten, so it uses 255 instead, which turns
        // 0,0,0 into 76,76,76.
        if( basis == 0.0 ) basis = 255;
        int delta = (int)((1.0 - FACTOR) * basis);
        r = Math.min( r + delta, 255 );
        g = Math.min( g + delta, 255 );
        b = Math.min( b + delta, 255 );
    }

    /**
     * Repacks through getColorFromRGB, so in alpha mode the result always has alpha 0xFF rather
     * than the instance's own alpha.
     */
    public int intValue() { return getColorFromRGB( r, g, b ); }

    public static int parseColor( String color ) {
        // A leading '#' is dropped and the rest is read as hex, so "#FF8000" and "FF8000" both
        // give 0xFF8000. A null string or non-hex text throws. Eight digits above 7FFFFFFF exceed
        // the signed int range, so parseInt throws NumberFormatException.
        int res = Integer.parseInt(color.startsWith("#") ? color.substring(1) : color, 16); // parse using specified radix
        // Forces alpha 0xFF, replacing any alpha given in the string.
        if( A_MODE ) res = getARGBColor( 255, res );
        return res;
    }
    
    public static int getColorFromRGB( int r, int g, int b ) { 
        return getColorFromRGB(r, g, b, A_MODE); 
    }
    /**
     * Components are not masked, so each must already lie in 0..255 or it spills into its
     * neighbour. For example, 153,0,26 gives 0x99001A, or 0xFF99001A with alpha added.
     */
    private static int getColorFromRGB( int r, int g, int b, boolean addAlpha ) {
        int ret = (r << 16) | (g << 8) | b;
        return addAlpha ? 0xFF000000 | ret : ret;
    }

    /**
     * Always places the given alpha, whatever the mode: (0x80, 255, 0, 0) gives 0x80FF0000.
     */
    public static int getColorFromARGB( int a, int r, int g, int b ){
        return a << 24 | getColorFromRGB( r, g ,b, false );
    }
    
    /**
     * Clears bits 24–31 of color before putting alpha there, so (255, 0x808080) gives 0xFF808080
     * and any previous alpha is replaced.
     */
    public static int getARGBColor( int alpha, int color ) {
        int colorWithoutAlpha = ~(0xFF000000) & color;
        return (alpha << 24) | colorWithoutAlpha;
    }

    /**
     * Unpacks into a throwaway instance, so the shared instance's components are not touched. The
     * result carries alpha only as far as intValue adds it.
     */
    public static int darker(int rgb) {
        TwsColor col = new TwsColor( rgb );
        col.darker();
        return col.intValue();
    }
    
    public static int brighter(int rgb, double factor) {
        TwsColor col = new TwsColor( rgb );
        return col.brighter(factor);
    }

    /**
     * Works like brighter(), but the step is basis times factor: factor 0.5 on 100,50,0 adds 50,
     * giving 150,100,50. Black again uses basis 255. Unlike intValue, alpha mode keeps the
     * instance's own alpha.
     */
    public int brighter(double factor) {
        double basis = Math.max( b, Math.max( r, g ) );
        if( basis == 0.0 ) basis = 255;
        int delta = (int)( basis * factor );
        r = Math.min( r + delta, 255 );
        g = Math.min( g + delta, 255 );
        b = Math.min( b + delta, 255 );
        return A_MODE ? getColorFromARGB( a, r, g ,b ) : getColorFromRGB(r, g, b);
    }

    /**
     * Null gives BLACK, 'B' gives BLUE, and any other character gives RED.
     */
    public int getColorBySide(Character side) {        
        return side == null ? BLACK : side.charValue() == 'B' ? BLUE : RED;        
    }
}
