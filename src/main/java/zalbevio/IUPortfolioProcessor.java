package zalbevio;

/**
 * Receives each ZalbeVioCommand reply as a ZalbeVioReplyMessage, or its failure text.
 */
public interface IUPortfolioProcessor {
    void onPortfolio( ZalbeVioReplyMessage reply );
    void fail( String msg );
}
