/*
 * Names three portfolio types by one-letter codes; ZalbeVioMessage uses the code as its message
 * type code. Equality and hashing both go by the code alone, so equal types always hash the same.
 */
package zalbevio;

import scanner.CodeText;

import utils.S;
import utils.StringUtils;

public class ZalbeVioType extends CodeText {

    public final static ZalbeVioType COMMON = new ZalbeVioType( "O" );
    public final static ZalbeVioType FOREX = new ZalbeVioType( "X" );
    public final static ZalbeVioType COMMON_FOREX = new ZalbeVioType( "P" );

    private ZalbeVioType( String code ) {
        super( code );
    }

    /**
     * Tests a raw type string against the three codes, for example "X" matches FOREX.
     */
    public static boolean isZalbeVioType( String type ) {
        return S.equals( COMMON.code(), type ) || S.equals( FOREX.code(), type) ||
                S.equals( COMMON_FOREX.code(), type );
    }

    public int hashCode() {
        final int prime = 31;
        int hash;
        if (code() == null) {
            hash = 0;
        } else {
            hash = code().hashCode();
        }
        // The hash is the code's string hash plus 31; a null code hashes to 31.
        hash += prime;
        return hash;
    }

    public boolean equals( Object obj ) {
        boolean result;
        if (this == obj)
            result = true;
        else {
            // Exact class comparison, so a subclass instance never equals a ZalbeVioType.
            if (obj == null || getClass() != obj.getClass()) {
                result = false;
            } else {
                ZalbeVioType other = ( ZalbeVioType ) obj;
                result = S.equals(code(), other.code());
            }
        }
        return result;
    }

    public String toString() {
        // Shows the code and the parent's toString text; S.notNull is applied to that text.
        return StringUtils.concatAll("code=", code(), ", text=", S.notNull(super.toString()));
    }
}
