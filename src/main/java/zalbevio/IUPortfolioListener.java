package zalbevio;

import portfolio.Position;

/**
 * Receives portfolio contents and per-position changes for a ZalbeVio; fail delivers an error
 * text instead of data.
 */
public interface IUPortfolioListener {
    void onPortfolio( ZalbeVio portfolio, Position[] positions, int index );
    void onPositionChanged( ZalbeVio portfolio, Position copy, int index );
    void onPositionRemoved( ZalbeVio portfolio, int index );
    void onPositionAdded( ZalbeVio portfolio, Position copy, int index );
    void onPositionsChanged( ZalbeVio portfolio, ZalbeVioUpdate update );
    void symbolSearch( ZalbeVio portfolio, Integer symbolRequest );
    void forceViewportMove();
    void fullSynch();
    void fail( String msg );
}
