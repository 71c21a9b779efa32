/*
 * Fills the position panel of a contract details screen from a Record: the header, position,
 * average price, market value, unrealized P&L, cost basis, and an orders button. update decides
 * whether the panel is shown, fills and colors the values, and returns true only when the panel's
 * visibility changed. Account data comes from the Control singleton.
 */
package branelia.activity.contractdetails;

import amc.util.TwsColor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import control.Control;
import control.Record;

import branelia.R;
import branelia.shared.activity.contractdetails.LabelValueSubAdapter;
import branelia.shared.activity.contractdetails.StringSubAdapter;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.PriceRenderer;

import utils.ArrayList;

class PositionAdapter {
    
    private final StringSubAdapter headerAdapter;
    private StringSubAdapter positionAdapter;
    private StringSubAdapter averagePriceAdapter;
    private StringSubAdapter marketValueAdapter;
    private StringSubAdapter unrealizedPnlAdapter;
    private StringSubAdapter costBasisAdapter;
    private View panelView;
    private Button ordersButton;
    private ICashPriceSupport priceSupport;
    
    
    private static Control control() {
        return Control.instance();
    }
    
    /**
     * The panel starts GONE; update shows it once there is a position or more than one account.
     */
    public PositionAdapter(ViewGroup panel, final ContractDetailsActivity activity) {
        panelView = panel.findViewById( R.id.panel_position);
        panelView.setVisibility( View.GONE);
        
        headerAdapter = new StringSubAdapter( panel, R.id.header_position);
        positionAdapter = new StringSubAdapter( panel, R.id.position_value);
        marketValueAdapter = new LabelValueSubAdapter( panel, R.id.labeled_position_market_value, R.string.position_market_value);
        averagePriceAdapter = new LabelValueSubAdapter( panel, R.id.labeled_position_average_cost, R.string.position_average_cost);
        costBasisAdapter = new LabelValueSubAdapter( panel, R.id.labeled_position_cost_basis, R.string.position_cost_basis);
        unrealizedPnlAdapter = new LabelValueSubAdapter( panel, R.id.labeled_position_unrealized_pnl, R.string.position_unrealized_pnl);
        
        ordersButton = (Button)panel.findViewById( R.id.view_orders_button);
        ordersButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only for a non-zero position; see setPositionText.
                activity.openOrderEdit('B', true);
            }
        });
    }
    
    /** Update position with data from the record. */
    public boolean update(Record  record, int position, int mktData) {
        boolean  changed = false;
        ArrayList accounts = control().accounts();
        int lastPanelVisibility = panelView.getVisibility();
        
        // The panel is hidden only for a zero position with at most one account, or no account
        // list. For example, position 0 with one account hides it, while position 0 with three
        // accounts still shows it.
        if (!(position == 0 && (accounts == null || accounts.size() <= 1))) {
            if (lastPanelVisibility != View.VISIBLE) {
                panelView.setVisibility( View.VISIBLE);
                changed = true;
            }
            String positionVal = record.position();
            // A missing position is shown as "0", which also disables the orders button.
            if (positionVal == null) positionVal = "0";
            
            setPositionText( positionVal);
            
            PriceRenderer.prepare( createPriceSupport( record), averagePriceAdapter.textView(), record.averagePrice());
            
            averagePriceAdapter.setText( record.averagePrice());
            String marketVal = record.marketValue();
            marketValueAdapter.setText( marketVal);
            String unrealizedPnl = record.formattedUnrealizedPnl();
            unrealizedPnlAdapter.setText( unrealizedPnl);
            costBasisAdapter.setText( record.costBasis());
            
            // Halted takes priority over delayed for the background, and halted also fixes the
            // foreground color; without either, the default column background is used.
            boolean halted = record.halted() && !control().allowedFeatures().allowHalted();
            // Per these names, mktData 1 marks delayed data and 6 marks forex, which is passed to
            // the color lookup.
            boolean delayed = mktData == 1;
            boolean forex = mktData == 6;
    
            int bgColor = halted ? TwsColor.HALTED_CONTRACT_BG : delayed ? TwsColor.MKT_DATA_DELAY_BG : Column.DEFAULT_BG_COLOR;
    
            int fgColor = halted ? TwsColor.HALTED_CONTRACT_FG : SharedFactory.getUIUtil().getPositionRelatedTextColor( forex, unrealizedPnl);
            unrealizedPnlAdapter.setColors( fgColor, bgColor);
            
            int colorProfitLossFg = halted ? TwsColor.HALTED_CONTRACT_FG : SharedFactory.getUIUtil().getPositionRelatedTextColor( forex, marketVal);
            marketValueAdapter.setColors( colorProfitLossFg, bgColor);
            
            // When debugMode is set, control falls through to the hiding branch below, even after
            // the values are filled.
            if(!ContractDetailsActivity.debugMode) return changed;
        }
        
        // changed only becomes true when the visibility actually flips, so repeated calls for a
        // hidden panel return false.
        if(lastPanelVisibility != View.GONE){
            panelView.setVisibility( View.GONE);
            changed = true;
        }
        clear();
        return changed;
    }

    public void clear() {
        setPositionText("0");
        averagePriceAdapter.setText( "");
        marketValueAdapter.setText( "");
        unrealizedPnlAdapter.setText( "");
        costBasisAdapter.setText( "");
    }

    /**
     * Only the exact string "0" counts as empty; a leading "-" means short. For "-5" the header
     * reads short in cherry and the button is blue; for "5" the header is long in blue and the
     * button is cherry; for "0" the button is gray and disabled.
     */
    private void setPositionText(String positionVal) {
    
        boolean emptyPosition = positionVal.equals("0");
        boolean negative = positionVal.startsWith("-");
        String header = L.getString( negative ? R.string.short_position : R.string.long_position);
        headerAdapter.setTextAndColor( header, negative ? TwsColor.CHERRY : Color.BLUE);
        ordersButton.setTextColor( emptyPosition ? Color.GRAY : negative ? Color.BLUE : TwsColor.CHERRY);
        ordersButton.setEnabled( !emptyPosition);
        positionAdapter.setText( positionVal);
    }
    
    ICashPriceSupport createPriceSupport( final Record  rec) {
        // Built on the first call and returned on every later call; its rendering hint is read
        // from the record passed on that first call.
        if (priceSupport == null) {
            priceSupport = new ICashPriceSupport() {
                @Override public int getPriceRenderingHint() {
                    return rec.priceRenderingHint();
                }
            };
        }
        return priceSupport;
    }
}
