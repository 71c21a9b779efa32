/*
 * Receives the outcome of a portfolio request: a parsed reply message or a failure text.
 */
package portfolio;

public interface IPortfolioProcessor {
    void fail(String failText);
    void onPortfolio(PortfolioReplyMessage portfolioReplyMessage);
}
