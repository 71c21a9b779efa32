/*
 * Defines the four phone table layout types, watchlist, portfolio, trades and orders, as static
 * anonymous LayoutType subclasses. Each one lists the columns a user may choose from in
 * getPossibleColumns and builds the starting layout in createDefaultLayout. A default layout
 * combines a leading symbol column, or for trades a fixed time and symbol pair, with the visible
 * data columns and a footer. The layout gets its id from the BaseLayoutManager singleton, which
 * LayoutManager.initInstance installs.
 */
package branelia.ui.table;

import java.util.ArrayList;
import java.util.List;

import branelia.activity.base.BaseActivity;
import branelia.activity.liveorders.OrdersActionColumn;
import branelia.activity.liveorders.OrdersContractDetailsColumn;
import branelia.activity.liveorders.OrdersFillPriceColumn;
import branelia.activity.liveorders.OrdersLastColumn;
import branelia.activity.liveorders.OrdersTypeColumn;
import branelia.activity.portfolio.PortfolioLastColumn;
import branelia.activity.portfolio.PortfolioSymbolColumn;
import branelia.activity.portfolio.PortfolioValueUPnLColumn;
import branelia.activity.quotes.QuotesDescriptionColumn;
import branelia.activity.quotes.QuotesSymbolColumn;
import branelia.activity.trades.TradeActionColumn;
import branelia.activity.trades.TradeAvgPriceColumn;
import branelia.activity.trades.TradeColumn;
import branelia.activity.trades.TradeCommissionColumn;
import branelia.activity.trades.TradeExchangeColumn;
import branelia.activity.trades.TradeQtyColumn;
import branelia.activity.trades.TradeSymbolColumn;
import branelia.activity.trades.TradeTimeColumn;
import branelia.app.Client;
import branelia.shared.activity.liveorders.LiveOrderColumn;
import branelia.shared.activity.liveorders.OrdersFillQtyColumn;
import branelia.shared.ui.table.AddContractColumn;
import branelia.shared.ui.table.AskColumn;
import branelia.shared.ui.table.AskSizeColumn;
import branelia.shared.ui.table.AvgDailyVolumeColumn;
import branelia.shared.ui.table.AvgPriceColumn;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.BidColumn;
import branelia.shared.ui.table.BidSizeColumn;
import branelia.shared.ui.table.ChangePercentColumn;
import branelia.shared.ui.table.ChangePriceColumn;
import branelia.shared.ui.table.CloseColumn;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.HighColumn;
import branelia.shared.ui.table.LastColumn;
import branelia.shared.ui.table.Layout;
import branelia.shared.ui.table.LayoutType;
import branelia.shared.ui.table.LowColumn;
import branelia.shared.ui.table.OpenColumn;
import branelia.shared.ui.table.PnLColumn;
import branelia.shared.ui.table.PositionColumn;
import branelia.shared.ui.table.VolumeColumn;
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
 * Holds no instance state; constructing it serves to initialize these static fields.
 */
public class PhoneLayoutType {

    /**
     * Watchlist type, built from the shared configurable quote columns.
     */
    public static LayoutType WATCHLIST = new LayoutType( LayoutType.WATCHLIST) {

        // Fourteen selectable columns. A new list is built on every call, so a caller may change
        // the returned list without affecting later calls.
        @Override public List<Column> getPossibleColumns() {
            List<Column> columns = new ArrayList<>();

            columns.add(LastColumn.configurable());
            columns.add(ChangePriceColumn.configurable());
            columns.add(ChangePercentColumn.configurable());
            columns.add(VolumeColumn.configurable());
            columns.add(BidColumn.configurable());
            columns.add(AskColumn.configurable());
            columns.add(OpenColumn.configurable());
            columns.add(CloseColumn.configurable());
            columns.add(HighColumn.configurable());
            columns.add(LowColumn.configurable());
            columns.add(BidSizeColumn.configurable());
            columns.add(AskSizeColumn.configurable());
            columns.add(AvgPriceColumn.configurable());
            columns.add(AvgDailyVolumeColumn.configurable());
            
            return columns;
        }

        @Override
        public Layout createDefaultLayout( String layoutName) {

            // The symbol column leads each row; by default the first four selectable columns are
            // shown: last, change, change percent and volume.
            QuotesSymbolColumn symbolColumn = new QuotesSymbolColumn();

            List<Column> columns = new ArrayList<>();
            columns.add(LastColumn.configurable());
            columns.add(ChangePriceColumn.configurable());
            columns.add(ChangePercentColumn.configurable());
            columns.add(VolumeColumn.configurable());
            
            List<Column> footerColumns = new ArrayList<>();
            footerColumns.add(new QuotesDescriptionColumn());
            
            // Position and P&L footer columns are added only for users the Client does not mark as
            // free, so a free user's footer holds just the description and add-contract columns.
            if( !Client.instance().isFreeUser() ) {
                footerColumns.add(new PositionColumn());
                footerColumns.add(new PnLColumn());
            }
            
            // Add-contract comes last in the footer in either case.
            footerColumns.add(new AddContractColumn());

            // The id is made unique for this type from the requested layout name by the
            // BaseLayoutManager singleton.
            String id = BaseLayoutManager.instance().getUniquelayoutId(this, layoutName);
            return new Layout( id, this, symbolColumn, columns, footerColumns);
        }
    };

    /**
     * Portfolio type, using portfolio-specific column classes in place of the watchlist ones.
     */
    public static LayoutType PORTFOLIO = new LayoutType( LayoutType.PORTFOLIO) {
        
        // Eighteen selectable portfolio columns, each added through configurable(), in a list
        // built fresh on each call.
        public List<Column> getPossibleColumns() {
            boolean m_open = TableListActivity.sFlag;
            List<Column> columns = new ArrayList<>();

            columns.add(PortfolioLastColumn.configurable());
            columns.add(PortfolioChangePriceColumn.configurable());
            columns.add(PortfolioPositionColumn.configurable());
            columns.add(PortfolioValueUPnLColumn.configurable());
            columns.add(PortfolioChangePercentColumn.configurable());
            columns.add(MarketValueColumn.configurable());
            columns.add(PortfolioAveragePriceColumn.configurable());
            columns.add(PortfolioVolumeColumn.configurable());
            columns.add(PortfolioBidColumn.configurable());
            columns.add(PortfolioAskColumn.configurable());
            columns.add(PortfolioOpenColumn.configurable());
            columns.add(PortfolioCloseColumn.configurable());
            columns.add(PortfolioHighColumn.configurable());
            columns.add(PortfolioLowColumn.configurable());
            columns.add(PortfolioBidSizeColumn.configurable());
            columns.add(PortfolioAskSizeColumn.configurable());
            columns.add(PortfolioAvgDailyVolumeColumn.configurable());
            columns.add(PortfolioCostBasisColumn.configurable());
            
            if(BaseActivity.sDisplayFlag) TableListActivity.sFlag = !m_open;
            
            return columns;
        }

        @Override public Layout createDefaultLayout( String layoutName) {

            List<Column> columns = new ArrayList<>();
            PortfolioSymbolColumn symbolColumn = new PortfolioSymbolColumn();

            // The default shows last, change, position and unrealized P&L; null is passed for the
            // footer, so the portfolio layout has none.
            columns.add(PortfolioLastColumn.configurable());
            columns.add(PortfolioChangePriceColumn.configurable());
            columns.add(PortfolioPositionColumn.configurable());
            columns.add(PortfolioValueUPnLColumn.configurable());

            // Unlike the other types, the unique id is derived from the LayoutType.PORTFOLIO
            // constant instead of layoutName, so the requested name does not change the id.
            String id = BaseLayoutManager.instance().getUniquelayoutId(this, LayoutType.PORTFOLIO);
            return new Layout( id, this, symbolColumn, columns, null);
        }
    };

    
    /**
     * Trades type; its columns are plain new instances, not configurable() ones.
     */
    public static LayoutType TRADES = new LayoutType( LayoutType.TRADES) {

        // Five selectable columns, the same five the default layout shows as extra columns; time
        // and symbol are not among them.
        public List<Column> getPossibleColumns() {
            List<Column> columns = new ArrayList<>();
            
            columns.add(new TradeActionColumn());
            columns.add(new TradeQtyColumn());
            columns.add(new TradeAvgPriceColumn());
            columns.add(new TradeExchangeColumn());
            columns.add(new TradeCommissionColumn());

            return columns;
        }

        @Override public Layout createDefaultLayout( String layoutName) {
            List<Column> columns = new ArrayList<>();
            // Time and symbol lead each trade row, passed as a list of two where the other types
            // pass a single symbol column.
            columns.add(new TradeTimeColumn());
            columns.add(new TradeSymbolColumn());

            List<Column> extraColumns = new ArrayList<>();
            extraColumns.add(new TradeActionColumn());
            extraColumns.add(new TradeQtyColumn());
            extraColumns.add(new TradeAvgPriceColumn());
            extraColumns.add(new TradeExchangeColumn());
            extraColumns.add(new TradeCommissionColumn());

            List<Column> footer = new ArrayList<>();
            // The single footer column is built with an empty string array.
            footer.add(new TradeColumn(new String[] {}));

            String id = BaseLayoutManager.instance().getUniquelayoutId(this, layoutName);
            return new Layout( id, this, columns, extraColumns, footer);

        }
    };

    /**
     * Orders type, with a live order column as the footer.
     */
    public static LayoutType ORDERS = new LayoutType( LayoutType.ORDERS) {
        
        @Override
        public List<Column> getPossibleColumns() {
            // Five selectable columns. The default layout shows the first four, so the last price
            // column starts hidden and can be added.
            List<Column> columns = new ArrayList<>();
            
            columns.add(new OrdersActionColumn());
            columns.add(new OrdersTypeColumn());
            columns.add(new OrdersFillQtyColumn());
            columns.add(new OrdersFillPriceColumn());
            columns.add(new OrdersLastColumn());

            return columns;
        }

        @Override public Layout createDefaultLayout( String layoutName) {
            // The contract details column takes the leading symbol position in each order row.
            OrdersContractDetailsColumn symbolColumn = new OrdersContractDetailsColumn();

            List<Column> columns = new ArrayList<>();
            columns.add(new OrdersActionColumn());
            columns.add(new OrdersTypeColumn());
            columns.add(new OrdersFillQtyColumn());
            columns.add(new OrdersFillPriceColumn());

            List<Column> footerColumns = new ArrayList<>();
            // The footer LiveOrderColumn is created with the configurable-columns style from
            // LayoutType.
            LiveOrderColumn liveOrderColumn = new LiveOrderColumn(LayoutType.LAYOUT_STYLE.CONFIGURABLE_CULUMNS_STYLE);
            footerColumns.add(liveOrderColumn);

            // The id is made unique for this type from layoutName, as for the watchlist and trades
            // types.
            String id = BaseLayoutManager.instance().getUniquelayoutId(this, layoutName);
            return new Layout( id, this, symbolColumn, columns, footerColumns);
        }
    };
}
