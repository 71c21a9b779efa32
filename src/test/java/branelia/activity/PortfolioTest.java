/*
 * Runs buyIbm, opens the portfolio screen, and polls the portfolio subscription's model until an
 * IBM position with a market value appears. It then checks that the position is 100 and waits for
 * the market value string to change. The ibm helper rescans the model's rows on every call, so
 * each poll sees the rows as they stand then.
 */
package branelia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import amc.datamodel.portfolio.PortfolioBaseRow;
import amc.table.ArTableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import branelia.AppTestRunner;
import branelia.activity.portfolio.PortfolioActivity;
import branelia.app.SubscriptionMgr;
import portfolio.Position;

/** Job 27: after a buy fills, the portfolio screen lists the position, its market value moving with the price. */
@RunWith(AppTestRunner.class)
public class PortfolioTest extends TradingSession {

    @Test
    public void portfolioShowsPositionAfterFill() throws Exception {
        buyIbm();
        open(PortfolioActivity.class, new Intent(RuntimeEnvironment.getApplication(), PortfolioActivity.class));
        await("the IBM position in the portfolio", () -> ibm() != null && ibm().marketValue() != null);
        assertEquals("100", ibm().position());
        String value = ibm().marketValue();
        // value is captured once, while every poll compares it with a fresh lookup.
        await("the market value to move with the price", () -> !value.equals(ibm().marketValue()));
    }

    private static Position ibm() {
        // Every row is cast to PortfolioBaseRow, so a row of any other type would throw here.
        ArTableRow rows = SubscriptionMgr.portfolioSubscription().model().rows();
        for (int i = 0; i < rows.size(); i++) {
            Position p = ((PortfolioBaseRow) rows.gett(i)).position();
            if ("IBM".equals(p.symbol())) {
                return p;
            }
        }
        // This returns null while no IBM row exists, which is why the await condition tests for
        // null before reading the market value.
        return null;
    }
}
