/*
 * Drives an order ticket screen. It builds one parameter item per order field, binds each item to
 * views found through the edit provider, and keeps the items in its own list. Every bulk pass
 * (refresh, labels, visibility, teardown) follows that list's fixed order. Server order rules fill
 * the dropdown ranges and price rules, and incoming order data refreshes only the items the user
 * has not touched. Two change callbacks route edits into cross-field logic: visibility, TIF-based
 * order type filtering, attached order defaults, and trailing and limit price recalculation. On
 * submit, the current values become a create-order request, which may carry attached child orders.
 */
package branelia.shared.activity.orders;

import amc.util.TwsColor;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import build.BuildId;

import control.Control;
import control.Price;
import control.PriceRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import messages.InvalidDataException;

import orders.AbstractOrderData;
import orders.ArOrderType;
import orders.CreateOrderRequest;
import orders.OptionAcct;
import orders.OrderRulesResponse;
import orders.OrderType;
import orders.OrderTypeToken;
import orders.TimeInForce;
import orders.TimeInForceToken;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.ICriteria;
import utils.S;

/**
 * The list itself is the only registry of items. setValueToField, updateFormAbstractData,
 * checkVisibility, checkLabels-independent loops and destroyGui all walk it in the order postInit
 * adds the items.
 */
public class OrderEntryDataHolder extends ArrayList<AOrderParamItem<?>> {
    /**
     * Values returned by mode(). SUBMIT_MODE holds from construction, setOrderEditMode sets
     * EDIT_MODE and setOrderDone sets DONE_MODE. Nothing here moves the mode back.
     */
    public static final int SUBMIT_MODE = 1;
    public static final int EDIT_MODE = 2;
    public static final int DONE_MODE = 3;
    
    private int m_mode = SUBMIT_MODE;
    /**
     * Set by updateFromOrderRules. Until it is true, checkLabels keeps every field a read-only
     * label.
     */
    private boolean m_updatedFromRules;
    private boolean m_visible;
    /**
     * Once true, updateFormAbstractData refreshes every item regardless of its user-changed or
     * not-updatable flags.
     */
    private boolean m_orderIsDone;
    /**
     * Latest order data given to updateFormAbstractData, and null before the first call. While it
     * is null, isEditable, isInactive, isTriggered and isTransmitted all return false.
     */
    private AbstractOrderData m_lastData;
    
    
    /**
     * Field ids matched by setValueToField through each item's getFieldDescription(). That lookup
     * stops at the first match, so ids must stay unique. Titles are resolved once, when the class
     * loads.
     */
    public static final OrderParamItemDescription FIELD_UNKNOWN         = new OrderParamItemDescription( 0, "");
    public static final OrderParamItemDescription FIELD_LIMIT_PRICE     = new OrderParamItemDescription( 1, L.getString(R.string.LIMIT_PRICE));
    public static final OrderParamItemDescription FIELD_QUANTITY        = new OrderParamItemDescription( 2, L.getString(R.string.QUANTITY));
    public static final OrderParamItemDescription FIELD_DISPLAY_SIZE    = new OrderParamItemDescription( 3, L.getString(R.string.DISPLAY_SIZE));
    public static final OrderParamItemDescription FIELD_TRAILING        = new OrderParamItemDescription( 4, L.getString(R.string.TRAILING_AMOUNT));
    public static final OrderParamItemDescription FIELD_STOP_PRICE      = new OrderParamItemDescription( 5, L.getString(R.string.STOP_PRICE));
    public static final OrderParamItemDescription FIELD_REL_OFFSET      = new OrderParamItemDescription( 6, L.getString(R.string.REL_OFFSET));
    public static final OrderParamItemDescription FIELD_REL_PCT         = new OrderParamItemDescription( 7, L.getString(R.string.REL_PRC_OFFSET));
    public static final OrderParamItemDescription ATTACH_ORDER_TYPE     = new OrderParamItemDescription( 8, L.getString(R.string.ATTACH_ORDER));
    public static final OrderParamItemDescription PROFIT_TAKER_PRICE    = new OrderParamItemDescription( 9, L.getString(R.string.PROFIT_TAKER_LIMIT_PRICE));
    public static final OrderParamItemDescription STOP_LOSS_STOP_PRICE  = new OrderParamItemDescription(10, L.getString(R.string.STOP_LOSS_STOP_PRICE));
    public static final OrderParamItemDescription STOP_LOSS_TYPE        = new OrderParamItemDescription(11, L.getString(R.string.STOP_LOSS_TYPE));
    public static final OrderParamItemDescription STOP_LOSS_LIMIT_PRICE = new OrderParamItemDescription(12, L.getString(R.string.STOP_LOSS_LIMIT_PRICE));
    public static final OrderParamItemDescription FIELD_LIMIT_PRICE_OFFSET = new OrderParamItemDescription(13, L.getString(R.string.LMT_OFFSET));
    
    
    /**
     * Distance, in price units, between the parent's base price and the default profit-taker and
     * stop-loss prices set by onAttachTypeChanged.
     */
    private static final double PRICE_OFFSET = 1;

    
    /**
     * Uses the same view id as m_oeScrollView. It is shown or hidden by setVisible and supplies
     * the handler that checkVisibility and adjustDispalySize post to.
     */
    private final View m_root;
    
    private final ScrollView  m_oeScrollView;
    
    private final OrderParamItemLabel     m_statusBar;
    private final OrderParamItemAccount   m_account;    
    private final OrderParamItemLabel     m_action;
    
    private final OrderParamItemQty       m_quantity;
    private final OrderParamItemDropDown<TimeInForce> m_tif;
    private final OrderParamItemDropDown<OrderType> m_orderType;
    private final OrderParamItemPrice     m_limitPrice;
    private final OrderParamItemTrailingAmount m_trailing;
    private final OrderParamItemPrice     m_stopPrice;
    private final OrderParamItemPrice     m_relOffset;
    private final OrderParamItemPercent   m_relPct;
    private final OrderParamItemDisplaySize m_displaySize;
    private final OrderParamItemDropDown<Boolean> m_outsideRth;
    private final OrderParamItemDropDown<Character> m_optAccount;
    
    // below are items from Attached Order section:
    private final OrderParamItemDropDown<AttachOrderType> m_attachType;
    private final OrderParamItemPrice m_profitTakerLmtPrice;
    private final OrderParamItemPrice m_stopLossStpPrice;
    private final OrderParamItemDropDown<AttachStopType> m_stopLossType;
    private final OrderParamItemPrice m_stopLossLmtPrice;
    private final OrderParamItemLmtPriceOffset m_limitPriceOffset;
    private final OrderParamItemTrailingAmountUnit m_trailAmountUnit;

    /**
     * Supplies views, the activity, the order side, TIF conflict confirmation and the button
     * refresh hook.
     */
    private final IOrderEditProvider  m_provider;

    /**
     * Scrolls the ticket to its bottom. tryToScrollToAttachSection posts it with a delay so that
     * the attached order editors come into view.
     */
    private final Runnable m_attachScrollerTask = new Runnable() {
        @Override
        public void run() {
            m_oeScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    };
    
    /**
     * TIF filter installed on m_tif by the constructor. Before transmission it accepts every TIF.
     * For a transmitted order, it rejects every TIF when the last data has none. If the order's
     * TIF and the candidate are both default TIFs, the candidate passes; if either is outside the
     * defaults, only the order's own TIF passes. So an order sent with a default TIF can move to
     * another default one, while an order sent with a non-default TIF is held to it.
     */
    private final ICriteria m_tifForWorkingOrders = new ICriteria() {
        @Override
        public boolean accept(Object object) {
            boolean ret = true;
            if( isTransmitted() ) {
                String selTifStr = ""; 
                if( m_lastData != null && m_lastData.getTIF() != null ) {
                    selTifStr = m_lastData.getTIF().toString();
                }
                if( S.isNull( selTifStr ) ) {
                    ret = false;
                } else {
                    TimeInForceToken selectedTif = TimeInForceToken.getByKey(selTifStr, true);
                    Object[] tifs = TimeInForceToken.DEFAULT_TIFS;
                    List<Object> defTifs = Arrays.asList( tifs );
                    TimeInForceToken toAccept = ((TimeInForce)object).token();
                    if( !defTifs.contains( selectedTif) || !defTifs.contains( toAccept) ) {
                        ret = S.equals( selectedTif , toAccept );
                    }
                }
            }
            return ret;
    }};
    
    
    
    /**
     * True only when order data exists and reports itself editable; with no data yet, the answer
     * is false.
     */
    public boolean isEditable() {
        return m_lastData != null && m_lastData.isEditable();
    }
    
    public boolean isInactive() {
        return m_lastData != null && !m_lastData.isActive();
    }
    
    /**
     * Read by onStopPriceChanged and isTrailingStopLmtTriggered; false while no order data exists.
     */
    public boolean isTriggered() {
        return m_lastData != null && m_lastData.isOrderTriggered();
    }
    
    public int mode() {
        return m_mode;
    }
    
    public boolean updatedFromRules() {
        return m_updatedFromRules;
    }
    
    protected IOrderEditProvider provider() {
        return m_provider;
    }
    
    /**
     * Field initializers run before this body, including m_callback and m_currentNewValueCallBack
     * declared further down. Those callbacks are therefore already set when they are handed to the
     * items. Every item is built here, but items join the list only in postInit at the end.
     */
    public OrderEntryDataHolder( IOrderEditProvider provider) {
        m_provider = provider;
        // Same view id as the scroll view assigned near the end of this constructor.
        m_root = provider.findViewById(R.id.oe_scroll);
        
        
        // order rows:
        
        m_statusBar = new OrderParamItemLabel(provider.getActivity(), provider.findViewById(R.id.LinearLayoutStatusHolder), R.id.TextViewStatusValue) {
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                
                // Status fill is shown as text. An Integer zero becomes empty text, so 0 gives ""
                // and 150 gives "150". Any other non-null object shows its string form, and null
                // shows empty.
                Object fill = data.getStatusCumFill();
                String s;
                
                if( fill instanceof Integer) {
                    s = (((Integer)fill).intValue() == 0) ? "" : fill.toString();
                } else {
                    s = fill == null ? "" : fill.toString();
                }
                
                label().setText(s);

                // Colors are applied only when the data carries them, so a null color leaves
                // whatever the label showed before.
                if (data.getStatusFGColor() != null) {
                    label().setTextColor(TwsColor.parseColor(data.getStatusFGColor().toString()));
                }

                if (data.getStatusBGColor() != null) {
                    label().setBackgroundColor(TwsColor.getARGBColor(255, TwsColor.parseColor(data.getStatusBGColor().toString())));
                }
            }
        };

        // Tablets get no account item. createOrderRequest and getParcelable then take the account
        // name from Control, and every other use of m_account is null-guarded.
        if( BuildId.IS_TABLET )
            m_account = null;
        else
            m_account = new OrderParamItemAccount(provider, m_callback);
        
        m_action = new OrderParamItemLabel(provider.getActivity(), provider.findViewById(R.id.LinearLayoutActionHolder), R.id.TextViewActionValue) {
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                // A Character action of 'B' shows the buy text, and any other character shows the
                // sell text. Non-character values show their string form, and null shows empty.
                if (data.getAction() instanceof Character) {
                    label().setText( ( ((Character)data.getAction()).charValue() == 'B')  
                            ?   L.getString(R.string.BUY) 
                            :   L.getString(R.string.SELL) );
                } else {
                    label().setText(  data.getAction() == null ? "" : 
                        data.getAction().toString()  );
                }
            }
        };

        // Quantity changes reach onQuantityChanged through m_callback, which keeps the display
        // size from exceeding the quantity.
        m_quantity = new OrderParamItemQty(this, provider.getActivity(), null, provider.findViewById(R.id.LinearLayoutQTYHolder), R.id.TextViewQTYValue, R.id.QtyDropDown, R.id.QtyEditor, R.id.QtyMinus, R.id.QtyPlus, m_callback);
        
        // The TIF item reports changes through m_currentNewValueCallBack, so onTifChanged receives
        // both the new TIF and the previous one.
        m_tif = new OrderParamItemDropDown<TimeInForce>(provider
                , new ArrayList<TimeInForce>()
                , provider .findViewById(R.id.LinearLayoutTIFHolder)
                , R.id.SpinnerTIF  
                , R.id.TextViewTIFValue
                , R.id.SpinnerTifLabel
                , m_currentNewValueCallBack ) {
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                
                String tif = data.getTIF() != null ? data.getTIF().toString() : "";

                // Finds the first range entry whose token key or display name equals the order's
                // TIF text. If the range is empty, value stays null.
                TimeInForce value = null;
                ArrayList<TimeInForce> dataRange = data();
                if (dataRange != null && dataRange.size() > 0) {
                    for (TimeInForce next : dataRange) {
                        TimeInForceToken tifToken = next.token();
                        if( S.equals(next.token().key(), tif) || S.equals(tifToken.displayName(), tif)) {
                            value = next;
                            break;
                        }
                    }
                }
                
                boolean transmitted = isTransmitted();
                if (value == null && transmitted && S.isNotNull(tif)) {
                    // keep a tif of a transmitted order even if it isn't in the range
                    value = new TimeInForce(tif, true);
                }
    
                // For an order not yet transmitted whose TIF restricts order types, the order type
                // range is narrowed to those types and its cached range is cleared so it rebuilds.
                // For a transmitted order, a TIF-based filter is removed instead, leaving the
                // order type range unrestricted by that TIF.
                if (value != null) {
                    setValue(value);
                    if (!transmitted && value.supportedOrderTypes().size() > 0) {
                        m_orderType.filter( new TifOrdTypeDependencyCriteria( value.supportedOrderTypes() ) );
                        m_orderType.setData(null);
                    } else if(  transmitted && m_orderType.filter() instanceof TifOrdTypeDependencyCriteria) {
                        m_orderType.filter(null);
                        m_orderType.setData(null);
                    }
                } else if( dataRange != null && dataRange.size() > 0) {
                    // print error for tested tif
                    S.err("Failed to update Time-In-Force item sine '" + tif + "' wasn't recognized. Available range :" + dataRange);
                }
                
                if( transmitted ) {
                    // erase data cache for a transmitted order
                    m_tif.setData(null);
                }
            }

            @Override
            protected TimeInForce getObject(String s) {
                // Matches by display name only, unlike update, which also accepts the token key.
                // Returns null when nothing matches.
                Iterator<TimeInForce> iterator = data().iterator();
                TimeInForce tif;
                while( iterator.hasNext() ) {
                    tif = iterator.next();
                    if (S.equals(tif.token().displayName(), s)) {
                        return tif;
                    }
                }
                return null;
            }

            @Override
            protected String getString(TimeInForce obj) {
                return obj.token().displayName();
            }

            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_tif; }
        };
        // Installed right after construction, so every later rebuild of the TIF range passes
        // through m_tifForWorkingOrders.
        m_tif.filter(m_tifForWorkingOrders);
        
        // Order type changes go to m_callback, which re-runs visibility and then
        // onOrderTypeChanged.
        m_orderType = new OrderParamItemDropDown<OrderType>(provider
                , new ArrayList<OrderType>()
                , provider .findViewById(R.id.LinearLayoutOTypeHolder)
                , R.id.SpinnerOType
                , R.id.TextViewOTypeValue
                , R.id.SpinnerOrdTypeLabel
                , m_callback) {

            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                // Order data may carry an OrderType or plain text. Text is matched against the
                // range by display name. When nothing matches, the raw text goes straight into the
                // label and the selected value is left unchanged.
                Object orderType = data.getOrderType();
                if( orderType instanceof OrderType) {
                    setValue((OrderType)orderType);
                } else {
                    OrderType oType = null;
                    if( orderType != null) {
                        oType = getObject(orderType.toString());
                    }
                    
                    if( oType != null) {
                        setValue(oType);
                    } else {
                        label().setText(orderType == null ? "" : orderType.toString() );
                    }
                }
            }
            
            
            @Override
            protected OrderType getObject(String s) {
                Iterator<OrderType> iterator = data().iterator();
                OrderType ordType;
                while( iterator.hasNext() ) {
                    ordType = iterator.next();
                    if (ordType.token().displayName().equals(s)) {
                        return ordType;
                    }
                }
                return null;
            }

            @Override
            protected boolean contains(OrderType value) {
                for( OrderType ordType: data() ) {
                    // Tokens are compared by identity, so two OrderType objects with the same
                    // token count as the same entry.
                    if( ordType.token() == value.token() )
                        return true;
                }
                return false;
            }
            
            @Override
            protected String getString(OrderType obj) {
                return obj.token().displayName();
            }

            @Override
            public void setData(ArrayList<OrderType> data) {
                // If the current selection's token is unsupported and the new range lacks it, the
                // selection is kept in the range. An order of an unsupported type therefore keeps
                // showing that type. The caller's list is modified in place. A null range skips
                // this step and goes straight to super.
                OrderType type = getValue();
                if( type != null && !type.token().supported() && data != null && !data.contains(type) ) {
                    data.add(type);
                }
                super.setData(data);
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_type; }
        };
        
        // Each price item receives this holder, so it can consult the order type helpers below,
        // such as isLimitSupported, isStopPriceSupported and isTrailing.
        m_limitPrice = new OrderParamItemLimitPrice(provider, m_callback, this);
       
        // Trailing amount and trail unit report through m_currentNewValueCallBack, so
        // onTrailChanged can compare old and new values.
        m_trailing = new OrderParamItemTrailingAmount(provider, m_currentNewValueCallBack, this);
        m_trailAmountUnit = new OrderParamItemTrailingAmountUnit(provider, m_currentNewValueCallBack, this);
        
        m_stopPrice = new OrderParamItemStopPrice(provider, m_callback, this);  
        
        m_relOffset = new OrderParamItemRellOffset(provider, m_callback, this);
        
        m_relPct = new OrderParamItemPercent(provider, m_callback, this);
        
        m_displaySize = new OrderParamItemDisplaySize(this, provider.getActivity(), null, provider .findViewById(R.id.LinearLayoutDSizeHolder), 
                              R.id.TextViewDSizeValue , m_callback);
        m_outsideRth  = new OrderParamItemDropDown<Boolean>(provider
                , new ArrayList<Boolean>()
                , provider .findViewById(R.id.LinearLayoutORTHHolder)
                , R.id.SpinnerORTH, R.id.TextViewORTHValue, R.id.SpinnerOrthLabel
                , m_callback) {
            
            // Any text other than YES maps to FALSE.
            protected Boolean getObject(String s) { return S.equals(s, YES) ? Boolean.TRUE : Boolean.FALSE; }

            @Override
            protected String getString(Boolean obj) { return obj ? YES : NO; }

            @Override
            public void update(Object data) {
                Object orth = ((AbstractOrderData)data).getOutsideRTH(); 
                if( orth instanceof Boolean) {
                    setValue( (Boolean)orth );
                } else {
                    // Non-Boolean data goes through getObject, so text other than YES becomes
                    // false. A null value also becomes false.
                    setValue( orth != null ? getObject(orth.toString()).booleanValue() : false );
                }
            }
            
            public void checkVisibility() {
                // The row is shown only when isShowORTH holds for the current order type and TIF.
                setContainerVisible( isShowORTH() );
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_rth; }
        };
        
        
        m_optAccount  = new OrderParamItemDropDown<Character>(provider
                , new ArrayList<Character>()
                , provider .findViewById(R.id.LinearLayoutOptAccHolder)
                , R.id.SpinnerOptAcc, R.id.TextViewOptAccValue, R.id.SpinnerOptAccLabel
                , m_callback) {
            
            // Scans every option account code and returns the first one whose display text equals
            // s, or null.
            protected Character getObject(String s) {
                for( char accType: OptionAcct.ALL ) {
                    Character character = accType;
                    if( OptionAcct.getOaStrFromOa( character).equals(s) ) {
                        return character;
                    }
                }
                return null;
            }

            @Override
            protected String getString(Character obj) { return OptionAcct.getOaStrFromOa(obj); }

            @Override
            public void update(Object data) {
                Object optAcct = ((AbstractOrderData)data).getOptAccount(); 
                if( optAcct instanceof Character) {
                    setValue( (Character)optAcct );
                } else {
                    setValue( optAcct != null ?  getObject(optAcct.toString()) : null );
                }
            }
            
            public void checkVisibility() {
                // Visible when the rules offer option accounts, or when the item is a read-only
                // label that already has a value. A value that is set therefore stays visible even
                // when the rules offer no choices.
                utils.ArrayList optAccounts = orderRules() != null ? orderRules().getOptAccounts() : null; 
                setContainerVisible( (optAccounts != null && optAccounts.size() > 0) || ( isLabel() && getValue() != null) );
            }

            @Override
            public void setLabel(boolean v) {
                // Label state is part of the visibility rule, so visibility is re-checked each
                // time it changes.
                super.setLabel(v);
                checkVisibility();
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_opt_acc; }
        };

        
        
        // below are items from Attached Order section:
        m_attachType = new OrderParamItemDropDown<AttachOrderType>(provider, new ArrayList<AttachOrderType>( Arrays.asList( AttachOrderType.values() )), 
                provider .findViewById(R.id.LinearLayoutAttachHolder), 
                R.id.SpinnerType, 
                R.id.TextViewTypeValue,
                R.id.AttachTypeLabel, 
                m_callback){
            // The range is every AttachOrderType value, fixed at construction. Display text comes
            // from string() and is mapped back through get().
            @Override
            protected String getString(AttachOrderType obj) {
                return obj.string();
            }

            @Override
            protected AttachOrderType getObject(String s) {
                return AttachOrderType.get(s);
            }

            @Override
            public OrderParamItemDescription getFieldDescription() {
                return OrderEntryDataHolder.ATTACH_ORDER_TYPE;
            }
            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                // A null attach type in the data leaves the current selection alone.
                if (data.getAttachType() != null) {
                    String attachType = data.getAttachType().toString();
                    AttachOrderType aoType = getObject(attachType);
                    setValue(aoType);
                } 
            }
            
            @Override
            public void checkVisibility() {
                // The attached section is offered only for a new order outside edit mode whose
                // order type range includes STOP. The section header follows the same flag.
                // Because it reads m_orderType.data(), the result depends on the order type range
                // having been filled from the rules.
                boolean visible = false;
                if( !inEditMode() && OrderEntryDataHolder.this.isNewOrder() ) {
                    List<OrderType> types = m_orderType.data();
                    for( OrderType orderType: types) {
                        if( orderType.token() == OrderTypeToken.STOP) {
                            visible = true;
                            break;
                        }
                    }
                }
                setContainerVisible(visible);
                View header = m_provider.findViewById(R.id.AttachOrderHeader);
                if( header != null) {
                    header.setVisibility( !visible ? View.GONE : View.VISIBLE);
                }
            }
            
            
            @Override
            public String toString() {
                return "AttachType[OrderParamItemDropDown]";
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_attach_order; }
        };
        
        m_profitTakerLmtPrice = new OrderParamItemPrice( this,
                                                        provider,
                                                        null,
                                                        provider.findViewById(R.id.TargetPriceHolder), 
                                                        R.id.EditTargetPrice,
                                                        R.id.TextViewTargetPriceValue, 
                                                        m_callback, 
                                                        R.id.TargetPriceDropDown, 
                                                        R.id.TargetPriceEditor, 
                                                        R.id.TargetPriceMinus, 
                                                        R.id.TargetPricePlus){
            @Override
            public OrderParamItemDescription getFieldDescription() {
                return OrderEntryDataHolder.PROFIT_TAKER_PRICE;
            }
            
            @Override
            protected boolean decorateWithBidAsk() {
                return true;
            }
            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                setPriceValue( data.getProfitTakerLmtPrice() );
            }
            
            @Override
            public void checkVisibility() {
                AttachOrderType ot = m_attachType.getValue();
                // The profit-taker price is shown only for a new order with PROFIT_TAKER or
                // BRACKET selected.
                setContainerVisible( OrderEntryDataHolder.this.isNewOrder() && (ot == AttachOrderType.PROFIT_TAKER || ot == AttachOrderType.BRACKET) );
            }

            @Override
            public String toString() {
                return "TargetPrice[OrderParamItemPrice]";
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_target_price; }
        };
        
        m_stopLossStpPrice = new OrderParamItemPrice( this,
                                                      provider,
                                                      null,
                                                      provider.findViewById(R.id.StopPriceHolder), 
                                                      R.id.EditStopPrice,
                                                      R.id.TextViewStopPriceValue, 
                                                      m_callback, 
                                                      R.id.StopLossDropDown, 
                                                      R.id.StopLossEditor, 
                                                      R.id.StopLossMinus, 
                                                      R.id.StopLossPlus){
            @Override
            public OrderParamItemDescription getFieldDescription() {
                return OrderEntryDataHolder.STOP_LOSS_STOP_PRICE;
            }
            
            @Override
            protected boolean decorateWithBidAsk() {
                return true;
            }
            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                setPriceValue( data.getStopLossStpPrice() );
            }
            
            @Override
            public void checkVisibility() {
                AttachOrderType ot = m_attachType.getValue();
                // The stop-loss stop price and the stop type share one rule: a new order with
                // STOP_LOSS or BRACKET selected.
                setContainerVisible( OrderEntryDataHolder.this.isNewOrder() && (ot == AttachOrderType.STOP_LOSS || ot == AttachOrderType.BRACKET) );
            }

            @Override
            public String toString() {
                return "StopPrice[OrderParamItemPrice]";
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_loss_stop_price; }
        };
        
        m_stopLossType = new OrderParamItemDropDown<AttachStopType>(provider, new ArrayList<AttachStopType>( Arrays.asList( AttachStopType.values() )), 
                provider .findViewById(R.id.StopTypeHolder), 
                R.id.SpinnerStopType,
                R.id.TextViewStopTypeValue,
                R.id.SpinnerStopTypeLabel,
                m_callback){ 
            @Override
            public OrderParamItemDescription getFieldDescription() {
                return OrderEntryDataHolder.STOP_LOSS_TYPE;
            }
            
            @Override
            protected String getString(AttachStopType obj) {
                return obj.string();
            }
            
            @Override
            protected AttachStopType getObject(String s) {
                return AttachStopType.get(s);
            }
            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                Object stopLossType = data.getStopLossType();
                if (stopLossType != null) {
                    AttachStopType ast = getObject(stopLossType.toString());
                    setValue(ast);
                } 
            }
            
            @Override
            public void checkVisibility() {
                AttachOrderType ot = m_attachType.getValue();
                setContainerVisible( OrderEntryDataHolder.this.isNewOrder() && (ot == AttachOrderType.STOP_LOSS || ot == AttachOrderType.BRACKET) );
            }
            
            @Override
            public String toString() {
                return "StopType[OrderParamItemDropDown]";
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_stop_type; }
        };
        
        m_stopLossLmtPrice = new OrderParamItemPrice( this,
                                                      provider,
                                                      null,
                                                      provider.findViewById(R.id.StopLimitPriceHolder), 
                                                      R.id.EditStopLimitPrice,
                                                      R.id.TextViewStopLimitPriceValue, 
                                                      m_callback, 
                                                      R.id.StopLossLimitDropDown, 
                                                      R.id.StopLossLimitEditor, 
                                                      R.id.StopLossLimitMinus, 
                                                      R.id.StopLossLimitPlus){
            @Override
            public OrderParamItemDescription getFieldDescription() {
                return OrderEntryDataHolder.STOP_LOSS_LIMIT_PRICE;
            }
            
            @Override
            protected boolean decorateWithBidAsk() {
                return true;
            }
            
            @Override
            public void update(Object oData) {
                AbstractOrderData data = (AbstractOrderData)oData;
                setPriceValue( data.getStopLossLmtPrice() );
            }
            
            @Override
            public void checkVisibility() {
                boolean shown = false;
                // Reads the stop type's visibility. That visibility is already refreshed in the
                // same pass, because postInit adds m_stopLossType before this item. Reordering
                // them would make this check see the previous state.
                if( m_stopLossType.isVisible() ) {
                    AttachStopType st = m_stopLossType.getValue();
                    shown = (st == AttachStopType.STOP_LIMIT ) ? true : false;
                }
                shown = OrderEntryDataHolder.this.isNewOrder() && shown;
                setContainerVisible(shown);
            }
            
            @Override
            public String toString() {
                return "stopLimitPrice[OrderParamItemPrice]";
            }
            
            @Override
            protected int hiddenFocusRequesterId() { return R.id.hidden_focus_requester_stp_lmt_price; }
        };
        
        // Limit price offset. createOrderRequest sends it only while visible and not
        // Double.MAX_VALUE.
        m_limitPriceOffset = new OrderParamItemLmtPriceOffset(m_provider, m_callback, this);
        
        // Assigned after all items, but read only by m_attachScrollerTask, which runs later.
        m_oeScrollView = (ScrollView) m_provider.findViewById(R.id.oe_scroll);
        
        // Must run last, because it registers every item field in the list and seeds initial data.
        postInit();
    }

    /**
     * Call this method when you need to set Order Data Holder in "EDIT" mode,
     * that disabling most of controls in order ticket UI
     */
    public void setOrderEditMode() {
        for( AOrderParamItem<?> item: this ) {
            item.inEditMode(true);
        }
        // The account, option account and outside-RTH fields are forced to labels here.
        // checkLabels keeps them that way, because its checks for these three also test
        // inEditMode.
        if( m_account != null)
            m_account.setLabel(true);
        
        m_optAccount.setLabel(true);
        m_outsideRth.setLabel(true);  
        
        m_statusBar.setContainerVisible(true);
        m_action.setContainerVisible(true);
        // Clears any attached order choice and its prices. With items in edit mode, m_attachType's
        // visibility check hides the whole attached section.
        m_attachType.setValue( AttachOrderType.NONE);
        m_stopLossLmtPrice.setValue(null);
        m_stopLossStpPrice.setValue(null);
        m_profitTakerLmtPrice.setValue(null);
        
        m_mode = EDIT_MODE;
    }
    
    
    /**
     * While editing an existing order, narrows the order type range to the order's own type plus
     * one allowed change. LIMIT may become MARKET, STOP may become MARKET and STOP_LIMIT may
     * become LIMIT; any other type can only stay as it is. This runs only when no filter is
     * installed yet. resetData clears the cached range so the filter applies on rebuild. Example:
     * editing a STOP_LIMIT order leaves STOP_LIMIT and LIMIT selectable.
     */
    public void setOrderTypeFilterIfNeeded( Object orderType, boolean resetData ) {
        if (orderType instanceof OrderType && m_orderType.inEditMode() && m_orderType.filter() == null) {
            final OrderTypeToken filterToken = ((OrderType)orderType).token();
            m_orderType.filter( new ICriteria() {
                @Override
                public boolean accept(Object object) {
                    boolean ret = false;
                    OrderTypeToken val = ((OrderType)object).token();

                    if( filterToken == val ) {
                        ret = true;
                    } else if (filterToken == OrderTypeToken.LIMIT
                                    && val == OrderTypeToken.MARKET) {
                        ret = true;
                    } else if (filterToken == OrderTypeToken.STOP
                            && val == OrderTypeToken.MARKET) {
                        ret = true;
                    } else if (filterToken == OrderTypeToken.STOP_LIMIT
                            && val == OrderTypeToken.LIMIT) {
                        ret = true;
                    }
                    
                    return ret;
                }
            } );
            
            if(resetData)    // for resetting old order type cache
                m_orderType.setData(null);
        }
    }
    
    /**
     * In edit mode, removes whatever order type filter is installed, including a TIF-based one.
     */
    public void resetOrderTypeFilterIfNeeded(boolean resetData) {
        if( m_orderType.inEditMode() && m_orderType.filter() != null ) {
            m_orderType.filter(null);
            
            if(resetData)    // for resetting old order type cache
                m_orderType.setData(null);
        }
    }
    
    /**
     * Needs order data. Both checks are false while m_lastData is null, so the attached section
     * stays hidden until data arrives.
     */
    protected boolean isNewOrder() {
        return isEditable() && isInactive();
    }
    
    /**
     * m_visible also gates getParcelable, which returns null while the holder is hidden.
     */
    public void setVisible(boolean visible) {
        m_visible = visible;

        m_root.setVisibility(m_visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Applies an externally supplied value to the first item whose field id matches; an unknown id
     * does nothing. The item is marked not updatable, so later order data will not overwrite it.
     * Its callback then fires as if the user had made the change, with the previous value when the
     * callback accepts one.
     */
    public void setValueToField( int fieldId, Object value) {
        for( AOrderParamItem<?> item: this) {
            if( item.getFieldDescription().fieldId() == fieldId ) {
                Object prevValue = item.getValue();
                ((AOrderParamItem<Object>)item).setValue( value);
                item.notUpdatable(true);
                AOrderParamItem.OrderChangeCallback callback = item.callback();
                if( callback instanceof AOrderParamItem.OrderChangeWithPrevValueCallback ) { 
                   ((AOrderParamItem.OrderChangeWithPrevValueCallback)callback).onValueChanged(item, value, prevValue);
                } else {
                    callback.onValueChanged(item, value);
                }
                break;
            }
        }
    }
    
    /**
     * Hands the rules to quantity, display size, option account and every price item except the
     * percent offset, and gives TIF and order type new ranges. Setting m_updatedFromRules first
     * lets checkLabels make fields editable afterwards. With two or more option accounts the
     * dropdown stays editable, with exactly one it becomes a label, and with none the row is
     * hidden.
     */
    public void updateFromOrderRules(OrderRulesResponse rules) {
        m_updatedFromRules = true;
        
        m_quantity.orderRules(rules);        
        m_displaySize.orderRules(rules);
       
        m_tif.setData( convertTifs( rules.tifs() ) );
        m_orderType.setData( convertOrderTypes(rules.getOrderTypes(true)) );

        utils.ArrayList optAccounts = rules.getOptAccounts();
        
        m_optAccount.orderRules(rules);
        
        if( optAccounts != null && !optAccounts.isEmpty() ) {
            m_optAccount.setContainerVisible(true);
            ArrayList<Character> optAcctData  = new ArrayList<Character>();
            for( Object optAcctId: optAccounts) {
                optAcctData.add( (Character) optAcctId );
            }
            m_optAccount.setData(optAcctData);
            m_optAccount.setLabel( optAcctData.size() > 1 ? false : true);
        } else {
            m_optAccount.setContainerVisible(false);
        }
        
        // update price rules for prices
        m_limitPrice.orderRules(rules);
        m_trailing.orderRules(rules);
        m_stopPrice.orderRules(rules);
        m_relOffset.orderRules(rules);
        
        // update price rules for attached order prices
        m_profitTakerLmtPrice.orderRules(rules);
        m_stopLossStpPrice.orderRules(rules);
        m_stopLossLmtPrice.orderRules(rules); 
        m_limitPriceOffset.orderRules(rules);
    }
    
    /**
     * Stores the data even when it is null, which resets every status check that reads m_lastData.
     * Because && binds tighter than ||, an item is refreshed only when dataAvailable() is true. In
     * addition, either the order is done, or the item is neither marked not-updatable nor changed
     * by the user.
     */
    public void updateFormAbstractData(AbstractOrderData data) {
        m_lastData = data;
        if( data != null ) {
            for( AOrderParamItem<?> item: this) {
                if( ( m_orderIsDone || !item.notUpdatable() && !item.changedByUser()) && data.dataAvailable() ) {
                    item.update( data);
                }
            }
        }
    }
    
    /**
     * Clears the user-change flag on every item, so the next updateFormAbstractData may overwrite
     * them again. invalidate lets each item redraw.
     */
    public void resetChangedByUser() {
        for( AOrderParamItem<?> item: this) {
            item.changedByUser(false);
            item.invalidate();
        }
    }
    
    /**
     * Undoes the protection that setValueToField gives, on every item.
     */
    public void resetNotUpdatable() {
        for( AOrderParamItem<?> item: this) {
            item.notUpdatable(false);
        }
    }
    
    public boolean isChangedByUser() {
        for( AOrderParamItem<?> item: this) {
            if( item.changedByUser() )
                return true;
        }
        return false;
    }

    /**
     * Every item becomes a label and loses its GUI. m_orderIsDone is set first, so the refresh
     * below overrides all user edits with the last order data.
     */
    public void setOrderDone() {
        m_orderIsDone = true;
        for( AOrderParamItem<?> item: this) {
            item.setLabel(true);
            item.destroyGui();
        }

        // refresh all items from the last order data
        updateFormAbstractData(m_lastData);
        
        m_mode = DONE_MODE;
    }
    
    public void checkLabels() {
        // The ternary covers the whole conjunction. isLabel is false only when the order type is
        // supported, the order is not done, rules are loaded, and the last data exists and is
        // editable. If any of these fails, every field becomes a label.
        boolean isLabel = orderTypeIsSupported() && !m_orderIsDone && m_updatedFromRules && m_lastData != null &&  m_lastData.isEditable() ? false : true;
        
        utils.ArrayList accounts = Control.instance().accounts();
        
        // The account picker is also a label when no accounts are loaded, when there is only one,
        // or in edit mode.
        if( m_account != null)
            m_account.setLabel(  isLabel || accounts == null || accounts.size() <= 1 || m_account.inEditMode() );
        
        m_quantity.setLabel(isLabel);
        m_tif.setLabel(isLabel);
        m_orderType.setLabel(isLabel );
        m_limitPrice.setLabel(isLabel );
        m_trailing.setLabel(isLabel);
        m_trailAmountUnit.setLabel( isLabel);
        m_stopPrice.setLabel(isLabel);
        m_relOffset.setLabel(isLabel );
        m_relPct.setLabel(isLabel );        
        m_displaySize.setLabel(isLabel);
        
        m_outsideRth.setLabel( isLabel || m_outsideRth.inEditMode() == true );
        m_optAccount.setLabel( isLabel || m_optAccount.inEditMode() == true);
        m_limitPriceOffset.setLabel(isLabel);
    }
    
    public void checkVisibility() {
        // getHandler returns null while the root is not attached to a window. In that case the
        // checks run at once on the caller's thread instead of being posted.
        Handler h = m_root.getHandler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs in list order. An item that reads another item's visibility, such as the
                // stop-limit price reading the stop type, sees the updated state only if that item
                // comes earlier.
                for( AOrderParamItem<?> item: OrderEntryDataHolder.this) {
                    item.checkVisibility();
                }
                m_root.invalidate();
            }
        };
        
        if( h != null ) {
            h.post( r );
        } else {
            r.run();
        }
    }
    
    /**
     * adjust displaySize field according to qty value when display field greater then qty 
     */
    public void adjustDispalySize() {
        // Uses the same post-or-run pattern as checkVisibility. Example: display size 500 with
        // quantity 200 becomes 200. A null display size is left alone.
        Handler h = m_root.getHandler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Integer displaySize = m_displaySize.getValue();
                Integer qty = m_quantity.getValue();
                if( displaySize != null && displaySize > qty )
                {
                    m_displaySize.setValue(qty);
                }
            }
        };
        
        if( h != null ) {
            h.post( r );
        } else {
            r.run();
        }
    }
    
    private void postInit() {
        if( m_account != null)
            m_account.postInit();
        // The outside-RTH range is fixed to TRUE then FALSE; the rules never replace it.
        ArrayList<Boolean> orthData = new ArrayList<Boolean>();
        orthData.add(Boolean.TRUE);
        orthData.add(Boolean.FALSE);
        m_outsideRth.setData( orthData );
        
        // The percent offset uses the default price rule with a 0.01 step. updateFromOrderRules
        // never touches m_relPct.
        m_relPct.rule(PriceRule.createDefault());
        m_relPct.increment(0.01);
        
        // Insertion order here sets the iteration order for every bulk operation. The status and
        // action rows are hidden below until setOrderEditMode shows them.
        add( m_statusBar);
        if( m_account != null) 
            add( m_account);
        add( m_action);
        add( m_quantity);
        add( m_tif);
        add( m_orderType);
        
        add( m_limitPrice);
        add( m_trailing);
        add( m_trailAmountUnit );
        add( m_stopPrice);
        add( m_relOffset);
        add( m_relPct);
        
        add( m_displaySize);
        add( m_outsideRth);
        add( m_optAccount);
        
        add( m_attachType);
        add( m_profitTakerLmtPrice);
        add( m_stopLossStpPrice);
        add( m_stopLossType);
        add( m_stopLossLmtPrice);
        add( m_limitPriceOffset);
        
        m_statusBar.setContainerVisible(false);
        m_action.setContainerVisible(false);
    }

    /**
     * Casts each untyped rules entry to OrderType and collects them into a typed list.
     */
    private static ArrayList<OrderType> convertOrderTypes( ArOrderType orderTypes ) {
        ArrayList<OrderType> ret = new ArrayList<OrderType>();
        for(Object type: orderTypes) {
            ret.add( (OrderType)type) ;
        }
        return ret;
    }

    private static ArrayList<TimeInForce> convertTifs( utils.ArrayList tifs ) {
        ArrayList<TimeInForce> ret = new ArrayList<TimeInForce>();
        for(Object tif: tifs) {
            ret.add( (TimeInForce)tif) ;
        }
        // An empty rules list falls back to one TimeInForce per default token, so the TIF range is
        // never empty after updateFromOrderRules.
        if( ret.isEmpty()) {
            for( TimeInForceToken tif: TimeInForceToken.DEFAULT_TIFS) {
              ret.add( new TimeInForce(tif.key()));
            }
        } 
        return ret;
    }

     /**
      * Feeds checkLabels: an unsupported order type, including the NULL token when nothing is
      * selected, keeps all fields read-only.
      */
     boolean orderTypeIsSupported() {
        OrderTypeToken token = orderTypeToken();
        return token.supported();
    }
    
     /**
      * With no selection this returns the NULL token, so the type checks below answer false
      * instead of failing.
      */
     protected OrderTypeToken orderTypeToken() {
        OrderType orderType = m_orderType.getValue();
        return orderType != null? orderType.token() : OrderTypeToken.NULL;
    }
     
    boolean isLimitSupported() {
        // limit, limitOnClose, stop-limit, trailing-stop limit, relative, LIT and trailing LIT are supported:
        OrderTypeToken token = orderTypeToken();
        return (token == OrderTypeToken.LIMIT) || (token == OrderTypeToken.LIMITONCLOSE) || token == OrderTypeToken.STOP_LIMIT ||
               token == OrderTypeToken.TRAILING_STOP_LIMIT || token == OrderTypeToken.RELATIVE || token == OrderTypeToken.LIT || token == OrderTypeToken.TRAILING_LIT;
               
    }

    protected boolean isShowDisplay() { 
        OrderType orderType = m_orderType.getValue();

        return orderType != null && orderType.isFlagged( "d");
    }
    
    /**
     * onTrailChanged passes this result into the reference price and stop price formulas.
     */
    protected boolean isStopPriceSupported() {
        OrderTypeToken token = orderTypeToken();
        return token == OrderTypeToken.STOP ||
               token == OrderTypeToken.STOP_LIMIT ||
               token == OrderTypeToken.TRAILING_STOP ||
               token == OrderTypeToken.TRAILING_STOP_LIMIT ||
               token == OrderTypeToken.MIT ||
               token == OrderTypeToken.LIT || 
               token == OrderTypeToken.STP_PRT;
    }
    
    /**
     * Covers the if-touched types, both trailing and non-trailing. onTrailChanged passes this
     * result to the price formulas.
     */
    private boolean supportsIfTouchedPrice() {
        OrderTypeToken ordTypeToken = orderTypeToken();
        return ordTypeToken == OrderTypeToken.LIT || 
                ordTypeToken == OrderTypeToken.MIT || 
                ordTypeToken == OrderTypeToken.TRAILING_LIT ||
                ordTypeToken == OrderTypeToken.TRAILING_MIT;
    }
    
    /**
     * Gates onTrailChanged. It is wider than isTrailingStopLimit, which matches only
     * TRAILING_STOP_LIMIT.
     */
    boolean isTrailing() {
        OrderTypeToken token = orderTypeToken();
        return token == OrderTypeToken.TRAILING_STOP ||
               token == OrderTypeToken.TRAILING_STOP_LIMIT ||
               token == OrderTypeToken.TRAILING_LIT ||
               token == OrderTypeToken.TRAILING_MIT;
    }
    
    /**
     * Matches only the non-trailing if-touched types.
     */
    protected boolean isMitOrLit() {
        OrderTypeToken ordTypeToken = orderTypeToken();
        return  ordTypeToken == OrderTypeToken.MIT || ordTypeToken == OrderTypeToken.LIT;
    }
    
    protected boolean isRelative() {
        return  orderTypeToken() == OrderTypeToken.RELATIVE;
    }
    
    boolean isTrailingStopLimit() {
        return orderTypeToken() == OrderTypeToken.TRAILING_STOP_LIMIT;
    }
    
    /**
     * True for a trailing stop limit order that is no longer inactive and has triggered.
     */
    boolean isTrailingStopLmtTriggered() {
        return isTrailingStopLimit() && !isInactive() && isTriggered();
    }
    
    /**
     * Outside-RTH is offered only when both an order type and a TIF are selected, the type is
     * flagged "o", and the TIF reports RTH support.
     */
    private boolean isShowORTH() {
        // check if it is outside-RTH:
        OrderType orderType = m_orderType.getValue(); 
        TimeInForce tif = m_tif.getValue();
        return orderType != null && orderType.isFlagged( "o") && tif != null && tif.isRthSupported();
    }

    /**
     * Builds the request from visible items only. A hidden item contributes null, so values left
     * in hidden fields are not sent. Double.MAX_VALUE in the limit price or the limit offset
     * counts as no value. The option account is sent whether or not its row is visible. Attached
     * children are added last, and building them may throw InvalidDataException.
     */
    public CreateOrderRequest createOrderRequest(String conidEx, char side, Long orderID, String localOrderId, Boolean closePosition) throws InvalidDataException {
        
        // Without an account item, as on tablets, the account name comes from Control.
        String accountName = m_account == null ?  Control.instance().account().name() : m_account.getValue().getName();
        
        TimeInForce tifValue = m_tif.getValue();
        TimeInForceToken token = tifValue != null ? tifValue.token() :  null;
        String tifCode = token != null ? token.key() : null;
        
        // The percent offset is capped at 100 and sent as a fraction: 2.5 becomes 0.025, and 150
        // becomes 1.0.
        CreateOrderRequest request = new CreateOrderRequest(
            accountName,
            conidEx,
            side,
            getOrderSize(),
            m_displaySize.isVisible() ? m_displaySize.getValue() : null,
            m_orderType.getValue().token().key(),
            m_limitPrice.isVisible() && m_limitPrice.getValue() != Double.MAX_VALUE ? m_limitPrice.getValue() : null,
            m_stopPrice.isVisible() ? m_stopPrice.getValue() : null,
            m_relOffset.isVisible() ? m_relOffset.getValue() : null,
            m_relPct.isVisible()  && m_relPct.getValue() != null ? Double.valueOf(Math.min(100, m_relPct.getValue().doubleValue()) / 100.0) : null,
            m_trailing.isVisible() ? m_trailing.getValue() : null,
            tifCode,
            null,
            null,
            orderID,
            m_outsideRth.isVisible() ? m_outsideRth.getValue() : null,  
            m_optAccount.getValue(),
            localOrderId,
            null,
            closePosition,
            (m_limitPriceOffset.isVisible() && m_limitPriceOffset.getValue() != Double.MAX_VALUE) ? m_limitPriceOffset.getValue() : null,
            (m_trailAmountUnit.isVisible() && S.isNotNull(m_trailAmountUnit.getValue())) ? m_trailAmountUnit.getValue() : null
            );

        attachChildren(request);

        return request;
    }
    
    /**
     * Starts from the quantity item and lets the last order data adjust it when that data exists;
     * with no data, the item value is returned unchanged.
     */
    public Integer getOrderSize() {
        Integer qty = m_quantity.getValue();
        if (m_lastData != null) {
            qty = m_lastData.getOrderSize(qty);
        }
        
        return qty;
    }
        
    /**
     * Returns null while the holder is hidden. Status colors, order status and parent id come from
     * the last data only when it reports data available. Otherwise the colors and parent id are
     * null and the status is empty. All other fields are the items' display strings.
     */
    public OrderDataParcelable getParcelable() {
        boolean lastDataAvailable = m_lastData != null && m_lastData.dataAvailable();
        
        String accStrVal = m_account == null ? Control.instance().account().name() : m_account.getStringValue(); 
        
        return m_visible 
            ? new OrderDataParcelable(
                accStrVal, 
                m_action.getStringValue(),
                m_displaySize.getStringValue(), 
                m_limitPrice.getStringValue(), 
                m_optAccount.getStringValue(),  
                m_orderType.getStringValue(), 
                m_outsideRth.getStringValue(), 
                m_quantity.getStringValue(), 
                m_relOffset.getStringValue(), 
                m_relPct.getStringValue(), 
                lastDataAvailable ? (String)m_lastData.getStatusBGColor() : null,
                m_statusBar.getStringValue(), 
                lastDataAvailable ? (String)m_lastData.getStatusFGColor() : null,
                m_stopPrice.getStringValue(), 
                m_tif.getStringValue(), 
                m_trailing.getStringValue(),
                lastDataAvailable ? (String)m_lastData.getOrderStatus() : "",
                lastDataAvailable ? (String)m_lastData.getParentOrderId() : null,
                m_attachType.getStringValue(),
                m_profitTakerLmtPrice.getStringValue(),
                m_stopLossStpPrice.getStringValue(),
                m_stopLossType.getStringValue(),
                m_stopLossLmtPrice.getStringValue(),
                m_limitPriceOffset.getStringValue(),
                m_trailAmountUnit.getStringValue())
            : null;
    }

    // below parts for bracket order
    
    private void attachChildren(CreateOrderRequest parent) throws InvalidDataException {
        // A null selection is treated like NONE: no child is attached.
        AttachOrderType attachOrderType = m_attachType.getValue();
        if (attachOrderType != null) {
            switch (attachOrderType) {
                case NONE: break;
                case PROFIT_TAKER: { addProfitTaker(parent); break; }
                case STOP_LOSS: { addStopLoss(parent); break; }
                case BRACKET: { addBracket(parent); break; }
            }
        }
    } 

    /**
     * Prefixes the child's validation error with the attached order title, so the message names
     * the section.
     */
    private void addProfitTaker(CreateOrderRequest parent) throws InvalidDataException {
        try {
            parent.addChild(createTargetOrderRequest(parent));
        } catch (InvalidDataException e) {
            throw new InvalidDataException(L.getString(R.string.ATTACH_ORDER) + ": " + e.getMessage());
        }
    }
    
    private void addStopLoss(CreateOrderRequest parent) throws InvalidDataException {
        try {
            parent.addChild(createStopLossOrderRequest(parent));
        } catch (InvalidDataException e) {
            throw new InvalidDataException(L.getString(R.string.ATTACH_ORDER) + ": " + e.getMessage());
        }
    }
    
    /**
     * Builds the stop loss first, then the profit taker. Errors from both are collected, joined
     * with ", " and thrown as one exception, so every invalid attached price is reported at once.
     * A child that builds cleanly is added to the parent before that exception is thrown.
     */
    private void addBracket(CreateOrderRequest parent) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        
        try {
            parent.addChild(createStopLossOrderRequest(parent));
        } catch (InvalidDataException e) {
            errors.append(e.getMessage());
        }
        
        try {
            parent.addChild(createTargetOrderRequest(parent));
        } catch (InvalidDataException e) {
            if (errors.length() > 0) {
                errors.append(", ");
            }
            
            errors.append(e.getMessage());
        }
        
        if (errors.length() > 0) {
            throw new InvalidDataException(L.getString(R.string.ATTACH_ORDER) + ": " + errors.toString());
        }
    }
    
    
    /**
     * Validates the stop price and, for a STOP_LIMIT stop type, the limit price, reporting both
     * problems together. Stop types other than STOP_LIMIT send 0 as the limit price. The child
     * takes the side opposite the parent.
     */
    private CreateOrderRequest createStopLossOrderRequest(CreateOrderRequest parent) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        double stopPrice = m_stopLossStpPrice.getValue();
        AttachStopType attachStopType = m_stopLossType.getValue();
        
        if (S.isNull(stopPrice)) {
            errors.append(L.getString(R.string.INVALID)).append(" ").append(L.getString(R.string.STOP_LOSS_STOP_PRICE));
        }
        
        double stopLimitPrice = m_stopLossLmtPrice.getValue();
        
        OrderTypeToken stopType = attachStopType.orderTypeToken();
        boolean stpLmt = stopType == OrderTypeToken.STOP_LIMIT;
        double limitPrice = stpLmt ? stopLimitPrice : 0;
        
        if (stpLmt && S.isNull(stopLimitPrice)) {
            if (errors.length() > 0) {
                errors.append(", ");
            }
            
            errors.append(L.getString(R.string.INVALID)).append(" ").append(L.getString(R.string.STOP_LOSS_LIMIT_PRICE));
        }
        
        if (errors.length() > 0) {
            throw new InvalidDataException(errors.toString());
        }
        
        return createBasicOrderRequest(parent, stopType, getChildSide(parent.side()), limitPrice, stopPrice, null);
    }

    /**
     * The profit taker is always a LIMIT child on the opposite side, with 0 as its stop price.
     */
    private CreateOrderRequest createTargetOrderRequest(CreateOrderRequest parent) throws InvalidDataException {
        double limitPrice = m_profitTakerLmtPrice.getValue();
        if (S.isNull(limitPrice)) {
            StringBuilder sb = new StringBuilder(L.getString(R.string.INVALID)).append(" ").append(L.getString(R.string.PROFIT_TAKER_LIMIT_PRICE));
            throw new InvalidDataException(sb.toString());
        }
        
        OrderTypeToken ordTypeToken = OrderTypeToken.LIMIT;
        double stopPrice = 0;
        return createBasicOrderRequest(parent, ordTypeToken, getChildSide(parent.side()), limitPrice, stopPrice, null);
    }
    
    /**
     * Copies account, contract, size and TIF from the parent, and links the child through the
     * parent's local order id. Callers here always pass null for the child's own local id.
     */
    private static CreateOrderRequest createBasicOrderRequest(
        CreateOrderRequest parent,
        OrderTypeToken orderType, 
        char side, 
        double limit, 
        double stop,
        String localOrderId) {
        String parentOrderId = parent.localOrderId();
        
        return CreateOrderRequest.createBasicOrderRequest(
            parent.account(),
            parent.conidex(),
            parent.size(),
            null,
            orderType,
            side,
            limit,
            stop,
            localOrderId,
            parentOrderId,
            parent.tif(),
            Boolean.FALSE
            );
    }
    
    /**
     * 'B' becomes 'S', and any other side becomes 'B'.
     */
    private static char getChildSide(Character side) {
        return side.charValue() ==  'B' ? 'S' : 'B';
    }
    
    /**
     * Seeds the attached prices from the parent's price. Stop and stop-limit types use the stop
     * price; limit, limit-on-close, LIT and relative use the limit price. Other types, or NONE,
     * give no base and clear all three prices. For a buy at 50, the profit taker becomes 51 and
     * the stop-loss stop and limit both become 49; a sell at 50 gives 49 and 51. A result at or
     * below zero stays empty: a buy at 0.8 gives a stop of -0.2, so it is null.
     */
    protected void onAttachTypeChanged(AttachOrderType attachType) {
        OrderType ordType = m_orderType.getValue();
        OrderTypeToken ordTypeToken = ordType != null && attachType != AttachOrderType.NONE ? orderTypeToken() : null;
        
        Double basePrice = null;
        if (ordTypeToken != null) {
            if (ordTypeToken == OrderTypeToken.STOP || ordTypeToken == OrderTypeToken.STOP_LIMIT) {
                basePrice = m_stopPrice.getValue();
            } else if (ordTypeToken == OrderTypeToken.LIMIT || ordTypeToken == OrderTypeToken.LIMITONCLOSE || ordTypeToken == OrderTypeToken.LIT || ordTypeToken == OrderTypeToken.RELATIVE) {
                basePrice = m_limitPrice.getValue();
            }
        }
        
        if (basePrice == null || S.isNull(basePrice.doubleValue())) {
            m_profitTakerLmtPrice.setValue(null);
            m_stopLossStpPrice.setValue(null);
            m_stopLossLmtPrice.setValue(null);
        } else {
            boolean buy = m_provider.side() ==  'B';
            
            double lmtValue = basePrice + (buy ? PRICE_OFFSET : -PRICE_OFFSET);
            m_profitTakerLmtPrice.setValue( S.isNull(lmtValue) || lmtValue <= 0 ? null : lmtValue );
            
            double stpValue = basePrice + (buy ? -PRICE_OFFSET : PRICE_OFFSET);
            Double d = S.isNull(stpValue) || stpValue <= 0 ? null : stpValue;
            
            m_stopLossStpPrice.setValue(d);
            m_stopLossLmtPrice.setValue(d);
        }
    }

    /**
     * Main change hook for most items, run in this order. It refreshes visibility on order type or
     * attach selector changes and applies order type defaults. It marks the item as user-changed,
     * so later order data will not overwrite it. Then it seeds attached prices, scrolls to the
     * attached section and recomputes dependent prices. Last, the provider refreshes its buttons.
     */
    private final AOrderParamItem.OrderChangeCallback m_callback = new AOrderParamItem.OrderChangeCallback() {
        @Override
        public void onValueChanged(Object item, Object value) {
            // The stop-loss type counts as an attach selector too, because it decides whether the
            // stop-limit price row is shown.
            boolean attachOrdSelector = item == m_attachType || item == m_stopLossType;
            boolean orderTypeChange = item == m_orderType;
            
            if (orderTypeChange || attachOrdSelector) {
                checkVisibility();
            }
            
            if (orderTypeChange) {
                onOrderTypeChanged();
            }
            
            if( ( item instanceof AOrderParamItem<?> ) && ( !((AOrderParamItem<?>) item).changedByUser() ) ) {
                ((AOrderParamItem<?>) item).changedByUser(true);
                ((AOrderParamItem<?>) item).invalidate();
            }
            
            if (item == m_attachType && value instanceof AttachOrderType) {
                onAttachTypeChanged( (AttachOrderType) value );
            }
            
            if (attachOrdSelector) {
                tryToScrollToAttachSection();
            }
            
            // One dependent recalculation at most runs per change, chosen by the item that fired.
            if( item == m_limitPrice ) {
                onLimitPriceChanged( (Double)value );
            } else if( item == m_limitPriceOffset ) {
                onLimitPriceOffsetChanged( (Double)value);
            } else if( item == m_stopPrice) {
                onStopPriceChanged();
            } else if( item == m_quantity ) {
                onQuantityChanged();
            }
            
            m_provider.checkButtons();
        }
    };
    
    /**
     * Used by TIF, trailing amount and trail unit. It runs m_callback first, then the
     * item-specific handler with the previous value. The two-argument form passes null as the
     * previous value. Any other item only logs an error.
     */
    private final AOrderParamItem.OrderChangeWithPrevValueCallback m_currentNewValueCallBack  = new AOrderParamItem.OrderChangeWithPrevValueCallback() {
        @Override
        public void onValueChanged(Object item, Object newValue) {
            onValueChanged( item, newValue, null);
        }
        
        @Override
        public void onValueChanged(Object item, Object newValue, Object prevValue) {
            m_callback.onValueChanged( item, newValue );
            
            if ( item == m_tif) {
               onTifChanged((TimeInForce)newValue, (TimeInForce)prevValue);
            } else if ( item == m_trailing ) {
               onTrailAmountChanged((Double) newValue, (Double) prevValue);
            } else if ( item == m_trailAmountUnit ) {
               onTrailUnitChanged( (String) newValue, (String) prevValue);
            } else {
                S.err( "Unexpected callback from:" + item);
            }
        }
    };

    /**
     * Acts only for an inactive order. If the new TIF restricts order types and the current type
     * is not among them, the provider is asked to resolve the conflict via confirmTifChange, and
     * the filter is left alone. Otherwise the range is narrowed, or a TIF-based filter is removed
     * when the new TIF has no restriction. A changed filter clears the cached range and refreshes
     * visibility.
     */
    private void onTifChanged(TimeInForce newValue, TimeInForce prevValue) {
        if (isInactive()) {
            boolean filterChanged = false;
            utils.ArrayList supportedOrderTypes = newValue.supportedOrderTypes();
            if (supportedOrderTypes != null && supportedOrderTypes.size() > 0) {
                OrderTypeToken currentOrdreType = orderTypeToken();
                
                if( !supportedOrderTypes.contains( currentOrdreType ) ) {
                    // current order type is not supported by the new tif: let the user resolve the conflict
                    m_provider.confirmTifAndConflictedOrderType( new TifAndCoflictedOrderTypeHolder(newValue, prevValue, currentOrdreType) );
                } else {
                    // Rebuilding the range under this filter happens below, through setData(null).
                    m_orderType.filter( new TifOrdTypeDependencyCriteria( supportedOrderTypes) );
                    filterChanged = true;
                }
            } else if( m_orderType.filter() instanceof TifOrdTypeDependencyCriteria) {
                m_orderType.filter(null);
                filterChanged = true;
            }
            if( filterChanged) {
                m_orderType.setData(null);
                checkVisibility();
            }
        }
    }
    
    /**
     * The provider calls this with the user's answer. Confirmed keeps the requested TIF. Declined
     * restores the previous TIF in the dropdown and, once the range is rebuilt, reselects the
     * conflicting order type. In both cases the order type filter follows the TIF that wins.
     */
    public void confirmTifChange(TifAndCoflictedOrderTypeHolder holder, boolean confirmed) {
        TimeInForce actualTif = confirmed ? holder.requestedTif() : holder.previousTif();
        if( actualTif != null ) {
            // use the instance from the tif range
            for( TimeInForce nextTif: m_tif.data() ) {
                // The holder's TIF may be a different object from the range entry. Swapping in the
                // matching range entry lets setValue select it.
                if( S.equals(nextTif, actualTif) ) {
                    actualTif = nextTif;
                    break;
                }
            }
            if( !confirmed ) {
                m_tif.setValue(actualTif);
            }
            utils.ArrayList supportedOrderTypes = actualTif.supportedOrderTypes();
            // A TIF without restrictions yields no filter. The filter is then cleared only if the
            // current one came from a TIF.
            ICriteria filter = supportedOrderTypes.size() > 0 ? new TifOrdTypeDependencyCriteria(supportedOrderTypes) : null;
            if( filter != null || m_orderType.filter() instanceof TifOrdTypeDependencyCriteria ) {
                m_orderType.filter(filter);
                m_orderType.setData(null);
                if( !confirmed ) {
                    // restore the conflicting order type
                    for( OrderType nextType: m_orderType.data() ) {
                        if( S.equals(nextType.token(), holder.conflictOrderType()) ) {
                            m_orderType.setValue(nextType);
                            break;
                        }
                    }
                }
                checkVisibility();
            }
        }
    }
    
    
    
    /**
     * Immutable record of a pending TIF change: the requested TIF, the TIF before it and the
     * conflicting order type. Its constructor is private, and onTifChanged is its only creator
     * here.
     */
    public static class TifAndCoflictedOrderTypeHolder {

        private final TimeInForce m_requestedTif;
        private final OrderTypeToken m_conflictOrderType;
        private final TimeInForce m_previousTif;
        
        public TimeInForce requestedTif() { return m_requestedTif; }
        public TimeInForce previousTif() { return m_previousTif; }
        public OrderTypeToken conflictOrderType() { return m_conflictOrderType; }
        
        private TifAndCoflictedOrderTypeHolder( TimeInForce tif, TimeInForce prevTif, OrderTypeToken conflictOrderType) {
            m_requestedTif = tif;
            m_conflictOrderType = conflictOrderType;
            m_previousTif = prevTif;
        }
        
        @Override
        public String toString() {
            return "TifAndCoflictedOrderTypeHolder[requestedTif=" + m_requestedTif + ", previousTif="
                    + m_previousTif + ", conflictOrderType=" + m_conflictOrderType + "]";
        }
        

    }
    

    /** true when the order has a status other than "Inactive", otherwise false */
    private boolean isTransmitted() {
        // With no order data yet, the order counts as not transmitted, so the TIF, order type and
        // trailing handlers treat the ticket as a new order.
        boolean ret = false;
        if( m_lastData != null ) {
            // check order status field:
            Object statusObj = m_lastData.getOrderStatus();
            String status = statusObj != null ? statusObj.toString() : null;
            ret = S.isNotNull( status) && !S.equals("Inactive", status);
        }
        return ret;
    }
    
    /**
     * For a transmitted trailing stop limit, keeps the limit price offset in step with a new limit
     * price, using the side and the current stop price. Marking the offset as user-changed keeps
     * later order data from overwriting it. Double.MAX_VALUE counts as no price.
     */
    private void onLimitPriceChanged( Double value ) {
        if( value != null && value != Double.MAX_VALUE && isTrailingStopLimit() && isTransmitted() ) {
            double calcLmtPriceOffset = Price.calcLmtPriceOffset( m_provider.side(),m_stopPrice.getValue(), value );
            m_limitPriceOffset.setValue(calcLmtPriceOffset);
            m_limitPriceOffset.changedByUser(true);
        }
    }
    
    /**
     * Inverse of onLimitPriceChanged: a new offset yields a new limit price from the side and the
     * stop price, and that limit is protected the same way.
     */
    private void onLimitPriceOffsetChanged( Double value) {
       if( value != null && value != Double.MAX_VALUE && isTrailingStopLimit() && isTransmitted() ) {
           double calcLmtPrice = Price.calcLmtPrice(m_provider.side(), m_stopPrice.getValue(), value);
           m_limitPrice.setValue( calcLmtPrice);
           m_limitPrice.changedByUser(true);
       }
    }


    /**
     * Before triggering, a stop price change re-derives the limit offset from the current limit
     * price.
     */
    private void onStopPriceChanged() {
        if( isTrailingStopLimit() && isTransmitted() && !isTriggered() ) {
            onLimitPriceChanged( m_limitPrice.getValue() );
        }
    }
    
    /**
     * Display strings for the outside-RTH dropdown, resolved once when the class loads.
     */
    private static final String NO =L.getString(R.string.NO);;
    private static final String YES = L.getString(R.string.YES);

    private void onTrailAmountChanged( Double newAmount, Double currentAmount ) {
        String trailAmtUnit = m_trailAmountUnit.getValue();
        
        onTrailChanged( newAmount, currentAmount, trailAmtUnit, trailAmtUnit); // units should be equal
    }
    
    private void onTrailUnitChanged( String newAmtUnit, String currentAmtUnit) {
        Double trailAmount = m_trailing.getValue(); // for the case when both values - new and current are equal
        
        onTrailChanged( trailAmount, trailAmount, newAmtUnit, currentAmtUnit); // amounts are equal
    }
    
    
    /**
     * Acts only on a transmitted trailing order that has a current trail amount and stop price,
     * and only when Price.isNewTrailingAmtGreaterThanCurrent accepts the change. A reference price
     * is recovered from the current stop and trail. The new stop is then computed from that
     * reference with the new trail and unit. A stop that actually changes is written back and
     * flagged as user-changed.
     */
    private void onTrailChanged( Double newTrailAmount, Double currentTrailAmount, String newTrailUnit, String currentTrailUnit ) {
        if( isTransmitted() && isTrailing()) {
            if( currentTrailAmount != null && !S.isNull(currentTrailAmount.doubleValue()) ){
                Double stopPrice = m_stopPrice.getValue();
                Double newStopPrice = stopPrice;

                final char side =  m_provider.side();
               
                if( stopPrice != null && !S.isNull(stopPrice.doubleValue()) ) {
                    if (Price.isNewTrailingAmtGreaterThanCurrent(
                        stopPrice, 
                        currentTrailAmount,
                        newTrailAmount,
                        currentTrailUnit, 
                        newTrailUnit)) {

                        // there's a real stop price for the trailing order so we *can* recalculate the new stop price
                        boolean supportsIfTouchedPrice = supportsIfTouchedPrice();
                        boolean stopPriceSupported = isStopPriceSupported();

                        double refMarkPrice = Price.calcRefMarkPriceForTrailingOrder(
                            currentTrailAmount,
                            stopPrice,
                            currentTrailUnit,
                            stopPriceSupported,
                            supportsIfTouchedPrice, side
                        );

                        newStopPrice = Price.calcStopPrice(
                            refMarkPrice,
                            newTrailAmount,
                            newTrailUnit,
                            stopPriceSupported,
                            supportsIfTouchedPrice, 
                            side
                        );

                        final PriceRule rule = m_stopPrice.priceRule();
                        // Formats the computed stop through the stop item's price rule and parses
                        // the text back, so the stored value is the one the rule would show.
                        newStopPrice = rule.getPrice(rule.getPrice(newStopPrice).toString()).value();
                    }
                }
                
                if( newStopPrice != null && !S.isNull(newStopPrice.doubleValue()) && !S.equals(stopPrice, newStopPrice)) {
                    m_stopPrice.setValue(newStopPrice);
                    m_stopPrice.changedByUser(true);
                    m_stopPrice.invalidate();
                
                    // The limit price follows the stop. With no offset it shifts by the same
                    // amount as the stop: limit 100 with the stop moving from 98 to 97 gives 99.
                    // With an offset, it is recomputed from the new stop and that offset.
                    Double lmtPrice = m_limitPrice.getValue();
                    if( isLimitSupported() && lmtPrice != null && lmtPrice != Double.MAX_VALUE) {
                        double calcLmtPrice;

                        Double lmtOffset = m_limitPriceOffset.getValue();
                        if( lmtOffset == null || S.isNull(lmtOffset.doubleValue()) ) {
                            calcLmtPrice = lmtPrice + newStopPrice - stopPrice;
                        } else {
                            calcLmtPrice = Price.calcLmtPrice(side, newStopPrice, lmtOffset);
                        }

                        if( !S.isNull(calcLmtPrice) && !S.equals(lmtPrice, Double.valueOf(calcLmtPrice)))  {
                            m_limitPrice.setValue(calcLmtPrice);
                            m_limitPrice.changedByUser(true);
                            m_limitPrice.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * For an untransmitted MIT or LIT order, choosing the type fills the trigger price from the
     * side and the limit price. A result at or below zero leaves it empty.
     */
    private void onOrderTypeChanged() {
        if( !isTransmitted() ) {

            final OrderTypeToken ordType = orderTypeToken();
            if((ordType == OrderTypeToken.MIT) || (ordType == OrderTypeToken.LIT)) {
                double triggerPrice = Price.calcDefaultTriggerPrice(m_provider.side(), m_limitPrice.getValue());
                m_stopPrice.setValue((triggerPrice <= 0)? null: triggerPrice);
            }
        }
    }

    /**
     * Keeps display size from exceeding quantity: 500 with quantity 300 becomes 300.
     */
    private void onQuantityChanged() {
        Integer displaySize = m_displaySize.getValue();
        Integer qtyValue = m_quantity.getValue();
        if( displaySize != null && displaySize > qtyValue ) {
            m_displaySize.setValue(qtyValue);
        }
    }
    
    /**
     * Picks the editor to bring into view. PROFIT_TAKER picks the profit-taker price. Stop loss
     * and bracket pick the stop-limit price when the stop type is STOP_LIMIT, and the stop price
     * otherwise. NONE or null scrolls nothing. The scroll runs 200 ms later on that editor's
     * queue.
     */
    protected void tryToScrollToAttachSection() {
        AttachOrderType attachedType = m_attachType.getValue();
        
        View postView = null;
        if( attachedType == AttachOrderType.PROFIT_TAKER) {
            postView = m_profitTakerLmtPrice.getEditor();
        } else if( attachedType == AttachOrderType.STOP_LOSS || attachedType == AttachOrderType.BRACKET ) {
            AttachStopType stopType = m_stopLossType.getValue();
            if( stopType == AttachStopType.STOP_LIMIT ) {
                postView = m_stopLossLmtPrice.getEditor();
            } else {
                postView = m_stopLossStpPrice.getEditor();
            }
        }
        
        if( postView != null) {
            postView.postDelayed( m_attachScrollerTask, 200);
        }
    }
    
    /**
     * Returns the quantity item's result unchanged. Attached order prices are checked only when
     * createOrderRequest builds the children.
     */
    public String verify()  {
        return m_quantity.verify();
    }

    /**
     * Tears down every item's GUI. setOrderDone does the same while switching items to labels.
     */
    public void destroyGui() {
        for( AOrderParamItem<?> item: this ) {
            item.destroyGui();
        }
    }

    /**
     * 'B' shows the submit-buy text and any other side the submit-sell text. The text color comes
     * from the side.
     */
    public void setTransmitButtonText(Button button) {
        char side = provider().side();
        boolean isBuy = 'B' == side;
        String s = isBuy ? L.getString(R.string.SUBMIT_BUY) : L.getString(R.string.SUBMIT_SELL);
        
        int colorBySide = TwsColor.getInstance().getColorBySide(side);
        
        button.setText( s );
        button.setTextColor( colorBySide );
    }

    /** Class that represents base params from order: Field identifier and its title (UI displayed title) from UI */
    public static class OrderParamItemDescription {
        public int fieldId() { return m_fieldId; }
        public String title() { return m_title; }
        
        private final int m_fieldId;
        private final String m_title;
        
        public OrderParamItemDescription(int fieldId, String title) {
            m_fieldId = fieldId;
            m_title = title;
        }
        
    }
    
    /**
     * Order type filter built from a TIF's supported types. It accepts an OrderType whose token is
     * in the list; any other object is logged and rejected, and a null list rejects everything.
     * The TIF handlers recognise it with instanceof, so they remove only filters of this kind.
     */
    private static class TifOrdTypeDependencyCriteria implements ICriteria {
        private final utils.ArrayList m_supportedOrderTypes;
        
        private TifOrdTypeDependencyCriteria(utils.ArrayList supportedOrderTypes) {
            m_supportedOrderTypes = supportedOrderTypes;
        }
        
        @Override
        public boolean accept(Object object) {
            boolean ret = false;
            if( !(object instanceof OrderType) ) {
                S.err( "TifOrdTypeDependencyCriteria: Is expected OrderType, received:" + object);
            } else if( m_supportedOrderTypes != null ) {
                ret = m_supportedOrderTypes.contains(((OrderType)object).token());
            }
            return ret;
        }
    }
}
