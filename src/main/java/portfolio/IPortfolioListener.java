/*
 * Declares the callbacks a Portfolio fires: a full snapshot, a single changed or removed position,
 * or a failure text.
 */
package portfolio;

public interface IPortfolioListener {
    void fail (String failText);
    void onPortfolio (Portfolio portfolio);
    void onPositionChanged (Portfolio portfolio, Position position);
    void onPositionRemoved (Portfolio portfolio, Position position);
}
