/*
 * Installs the phone layout manager and maps stored column ids to column objects for the trades,
 * orders and portfolio tables. initInstance sets a new LayoutManager as the BaseLayoutManager
 * singleton and constructs a PhoneLayoutType, which initializes that class's static layout types.
 * getPageLayout chooses the layout a quote page uses. createColumn turns a column id into a fresh
 * column instance and passes unrecognized ids on to the base class.
 */
package branelia.ui.table;

import branelia.activity.liveorders.OrdersActionColumn;
import branelia.activity.liveorders.OrdersContractDetailsColumn;
import branelia.activity.liveorders.OrdersFillPriceColumn;
import branelia.activity.liveorders.OrdersLastColumn;
import branelia.activity.liveorders.OrdersTypeColumn;
import branelia.activity.portfolio.PortfolioLastColumn;
import branelia.activity.portfolio.PortfolioSymbolColumn;
import branelia.activity.portfolio.PortfolioValueUPnLColumn;
import branelia.activity.trades.TradeActionColumn;
import branelia.activity.trades.TradeAvgPriceColumn;
import branelia.activity.trades.TradeCommissionColumn;
import branelia.activity.trades.TradeExchangeColumn;
import branelia.activity.trades.TradeQtyColumn;
import branelia.activity.trades.TradeSymbolColumn;
import branelia.activity.trades.TradeTimeColumn;
import branelia.shared.activity.liveorders.OrdersFillQtyColumn;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.portfolio.MarketValueColumn;
import branelia.shared.ui.table.portfolio.PortfolioAskColumn;
import branelia.shared.ui.table.portfolio.PortfolioAskSizeColumn;
import branelia.shared.ui.table.portfolio.PortfolioAveragePriceColumn;
import branelia.shared.ui.table.portfolio.PortfolioAvgDailyVolumeColumn;
import branelia.shared.ui.table.portfolio.PortfolioBidColumn;
import branelia.shared.ui.table.portfolio.PortfolioBidSizeColumn;
import branelia.shared.ui.table.portfolio.PortfolioChangePercentColumn;
import branelia.shared.ui.table.portfolio.PortfolioChangePriceColumn;
import branelia.shared.ui.table.portfolio.PortfolioCloseColumn;
import branelia.shared.ui.table.portfolio.PortfolioCostBasisColumn;
import branelia.shared.ui.table.portfolio.PortfolioHighColumn;
import branelia.shared.ui.table.portfolio.PortfolioLowColumn;
import branelia.shared.ui.table.portfolio.PortfolioOpenColumn;
import branelia.shared.ui.table.portfolio.PortfolioPositionColumn;
import branelia.shared.ui.table.portfolio.PortfolioVolumeColumn;

/**
 * createColumn is the only override shown here; layout storage and lookup stay in
 * BaseLayoutManager.
 */
public class LayoutManager extends BaseLayoutManager {

    /**
     * Installs the singleton that getPageLayout and the PhoneLayoutType default layouts read
     * through BaseLayoutManager.instance().
     */
    public static void initInstance() {
        LayoutManager layoutManager = new LayoutManager();
        BaseLayoutManager.instance( layoutManager);
        // loads the phone layout types
        PhoneLayoutType layoutType = new PhoneLayoutType();
    }

    /**
     * With column sync enabled in Config, every quote page shares the one watchlist layout named
     * SharedLayout. Otherwise each page keeps the layout it holds itself.
     */
    public static Layout getPageLayout( QuotePage page) {
        return Config.INSTANCE.syncColumnsLayout()
                ? BaseLayoutManager.instance().getLayout( LayoutType.WATCHLIST, "SharedLayout")
                : page.layout();
    }


    /**
     * Tries each known id in turn with String.equals, so a null id throws NullPointerException at
     * the first check. Ids prefixed t. give trade columns, o. give order columns and p. give
     * portfolio columns; any other id falls through to super.createColumn. Every match is exact,
     * so for example p.ch and p.ch.pct never shadow each other and the order of the checks does
     * not change the result. Most branches build a column with its no-argument constructor; only
     * p.unr.pnl goes through PortfolioValueUPnLColumn.configurable(). Each call returns a new
     * column object, never a shared one.
     */
    @Override protected Column createColumn( String columnId) {
        return columnId.equals( "t.tm")
                ? new TradeTimeColumn()
                : columnId.equals( "t.sy")
                ? new TradeSymbolColumn()
                : columnId.equals( "t.ac")
                ? new TradeActionColumn()
                : columnId.equals( "t.qt")
                ? new TradeQtyColumn()
                : columnId.equals( "t.ap")
                ? new TradeAvgPriceColumn()
                : columnId.equals( "t.ex")
                ? new TradeExchangeColumn()
                : columnId.equals( "t.co")
                ? new TradeCommissionColumn()
                : columnId.equals( "o.sy")
                ? new OrdersContractDetailsColumn()
                : columnId.equals( "o.ac")
                ? new OrdersActionColumn()
                : columnId.equals( "o.ty")
                ? new OrdersTypeColumn()
                : columnId.equals( "o.qt")
                ? new OrdersFillQtyColumn()
                : columnId.equals( "o.fp")
                ? new OrdersFillPriceColumn()
                : columnId.equals( "o.lst")
                ? new OrdersLastColumn()
                : columnId.equals( "p.sy")
                ? new PortfolioSymbolColumn()
                : columnId.equals( "p.lst")
                ? new PortfolioLastColumn()
                : columnId.equals( "p.ch")
                ? new PortfolioChangePriceColumn()
                : columnId.equals( "p.ch.pct")
                ? new PortfolioChangePercentColumn()
                : columnId.equals( "p.pos")
                ? new PortfolioPositionColumn()
                : columnId.equals( "p.unr.pnl")
                ? PortfolioValueUPnLColumn.configurable()
                : columnId.equals( "p.mkt.val")
                ? new MarketValueColumn()
                : columnId.equals( "p.volume")
                ? new PortfolioVolumeColumn()
                : columnId.equals( "p.avg.price")
                ? new PortfolioAveragePriceColumn()
                : columnId.equals( "p.bid")
                ? new PortfolioBidColumn()
                : columnId.equals( "p.ask")
                ? new PortfolioAskColumn()
                : columnId.equals( "p.open")
                ? new PortfolioOpenColumn()
                : columnId.equals( "p.close")
                ? new PortfolioCloseColumn()
                : columnId.equals( "p.high")
                ? new PortfolioHighColumn()
                : columnId.equals( "p.low")
                ? new PortfolioLowColumn()
                : columnId.equals( "p.bid.sz")
                ? new PortfolioBidSizeColumn()
                : columnId.equals( "p.ask.sz")
                ? new PortfolioAskSizeColumn()
                : columnId.equals( "p.avg.vol")
                ? new PortfolioAvgDailyVolumeColumn()
                : columnId.equals( "p.cost.basis")
                ? new PortfolioCostBasisColumn()
        : super.createColumn( columnId);
    }

}
