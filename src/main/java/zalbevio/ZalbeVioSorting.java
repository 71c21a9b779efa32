/*
 * Three list sorting options, each a one-character code, a localized label and a "sort by" text.
 * ALL lists them in the order SYMBOL, PNL, ASSET_CLASS. Every lookup, and sortingCode for a null
 * sorting, falls back to SYMBOL.
 */
package zalbevio;

import lang.CL;

import utils.CharCodeText;
import utils.S;

public class ZalbeVioSorting extends CharCodeText {

    public static ZalbeVioSorting SYMBOL = new ZalbeVioSorting( 'S', CL.get( CL.SYMBOL ) );
    public static ZalbeVioSorting ASSET_CLASS = new ZalbeVioSorting( 'A', CL.get( CL.ASSET_CLASS ) );
    public static ZalbeVioSorting PNL = new ZalbeVioSorting( 'P', CL.get( CL.PnL ) );

    public static ZalbeVioSorting[] ALL = new ZalbeVioSorting[] {
            SYMBOL,
            PNL,
            ASSET_CLASS
    };

    private final String m_sortByText;

    public String sortByText() {
        return m_sortByText;
    }

    private ZalbeVioSorting( char code, String text ) {
        super( code, text );
        // Built once when the constant is created: the localized SORT_BY text, a space, then the
        // label.
        m_sortByText = CL.get( CL.SORT_BY ) + " " + text;
    }

    public static char sortingCode( ZalbeVioSorting sorting ) {
        return sorting == null ? ZalbeVioSorting.SYMBOL.code() : sorting.code();
    }

    public static ZalbeVioSorting sorting( String code ) {
        ZalbeVioSorting result = SYMBOL;
        // Only a one-character code is looked up; "PN" returns SYMBOL without searching.
        if (S.isNotNull( code ) && code.length() == 1) {
            char codeCh = code.charAt( 0 );
            result = sorting( codeCh );
        }
        return result;
    }

    /**
     * Takes an int, so a char argument is widened and compared with each code: 'P' gives PNL, and
     * an unknown 'X' gives SYMBOL.
     */
    public static ZalbeVioSorting sorting( int code ) {
        ZalbeVioSorting result = SYMBOL;
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[ i ].code() == code) {
                result = ALL[ i ];
                break;
            }
        }
        return result;
    }
}
