/*
 * A batch of changed portfolio rows, kept as two parallel arrays: entry i of the copies belongs to
 * entry i of the indexes. The constructors that take a ZalbeVio build the copies at once, one
 * positionCopy per index. The two-array constructor uses both arrays as given.
 */
package zalbevio;

import portfolio.Position;

import utils.ArrayList;

public class ZalbeVioUpdate {
    private final int[] m_indexes;
    private final Position[] m_positionsCopy;

    public int size() {
        // Checks for null because the first constructor stores the indexes as given; the others
        // always store a non-null array.
        return m_indexes == null ? 0 : m_indexes.length;
    }

    public int index( int i ) {
        return m_indexes[ i ];
    }

    public Position positionCopy( int i ) {
        return m_positionsCopy[ i ];
    }

    public int[] indexes() {
        return m_indexes;
    }

    /**
     * Stores both arrays as given; it is up to the caller that their lengths match.
     */
    ZalbeVioUpdate(int[] indexes, Position[] positions ) {
        m_indexes = indexes;
        m_positionsCopy = positions;
    }

    ZalbeVioUpdate(int[] indexes, ZalbeVio portfolio) {
        m_indexes = indexes == null ? new int[0] : indexes;
        m_positionsCopy = retrievePositionsCopy( portfolio, m_indexes );
    }

    /**
     * Joins the two arrays, indexes first: {2,5} and {7} give {2,5,7}. If only one is non-null,
     * that same array is stored without copying. Duplicates are kept, so a row in both arrays gets
     * two entries.
     */
    ZalbeVioUpdate(int[] indexes, int[] extraIndexes, ZalbeVio portfolio) {
        if (indexes == null && extraIndexes == null) {
            m_indexes = new int[0];
        } else {
            if (indexes == null) {
                m_indexes = extraIndexes;
            } else {
                if (extraIndexes == null) {
                    m_indexes = indexes;
                } else {
                    m_indexes = new int[ indexes.length + extraIndexes.length ];
                    int i;
                    for (i = 0; i < indexes.length; i++ ) {
                        m_indexes[ i ] = indexes[ i ];
                    }
                    for (i = 0; i < extraIndexes.length; i++) {
                        m_indexes[ indexes.length + i ] = extraIndexes[ i ];
                    }
                }
            }
        }
        m_positionsCopy = retrievePositionsCopy( portfolio, m_indexes );
    }

    /**
     * Each index must be a valid position in portfolio.positions(), whose items are cast to
     * UPosition. The result has one copy per index, in the same order.
     */
    private Position[] retrievePositionsCopy(ZalbeVio portfolio, int[] indexes ) {
        final ArrayList positions = portfolio.positions();
        Position[] result = new Position[ indexes.length ] ;
        for (int i = 0; i < indexes.length; i++) {
            result[ i ] = (( UPosition ) positions.get( indexes[ i ] )).positionCopy();
        }
        return result;
    }
}
