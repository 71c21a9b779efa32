/*
 * Drives a scrollable table of rows, each with bid, ask and price cells, over the subscription's
 * table model. The constructor builds an AlraFenAdapter and registers an AdapterListener, which
 * rebuilds or rebinds the table's child rows whenever the adapter reports changes. The zoom
 * buttons step an index into a font size array and save it in Config; then every row is restyled
 * and a hidden mock row is measured to set a shared minimum row height. Touches and cell focus
 * record a movement time in the subscription, and recenterTable skips auto-scrolling until
 * AUTO_RECENTER_DELAY has passed since then. A click on a bid or ask cell either cancels that
 * row's orders or opens an order entry or order modify activity.
 */
package branelia.shared.activity.alrafen;

import amc.datamodel.alrafen.AlraFenBaseRow;
import amc.datamodel.alrafen.AlraFenLogic;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.FixedColumnTextView;

import utils.NumberUtils;
import utils.S;

public class AlraFenActLogic {
    /**
     * Milliseconds after the last touch release or cell focus during which recenterTable leaves
     * the scroll position alone.
     */
    private static final long AUTO_RECENTER_DELAY = 5000;
    //fonts stuff
    protected float[] m_sizes;
    protected int m_fontSizeIndex = 1;
    /**
     * Set to true by the zoom listener when the index actually changes; only the constructor sets
     * it back to false here.
     */
    protected boolean m_fontChanged;
    
    //layout cells data
    protected static final int INDEX_TAG_KEY = R.integer.book_trader_index_key;
    /**
     * Measured from the mock row; applied as the minimum height of every row and used by
     * recenterTable as its margin unit.
     */
    private int m_rowHeight;
    
    protected ScrollView m_scrollView;
    protected AlraFenTable m_table;
    protected AlraFenAdapter m_adapter;
    
    private AdapterListener m_adapterListener;
    
    private final IAlraFenProvider m_provider;
    
    private View m_contentView;
    
    private IAlraFenSubscription m_subscription;
    
    public AlraFenActLogic(IAlraFenProvider provider, View contentView, LayoutInflater inflater, IAlraFenSubscription subscription) {
        m_provider = provider;        
        m_contentView = contentView;
        m_subscription = subscription;
        
        m_fontChanged = false;
        
        m_scrollView = (ScrollView)findViewById(R.id.row_container_scroll);
        m_table = (AlraFenTable)findViewById(R.id.row_container);
        // ACTION_DOWN stores Long.MAX_VALUE, so allowAutoScroll sees a negative elapsed time and
        // refuses while a finger is down; ACTION_UP stores the release time, starting the delay.
        // Returning false lets the ScrollView still handle the gesture.
        m_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN) {
                    m_subscription.lastMovement(Long.MAX_VALUE);
                }
                else if (action == MotionEvent.ACTION_UP) {
                    m_subscription.lastMovement(System.currentTimeMillis());
                }
                
                return false;
            }
        });
        
        // The adapter's registerDataSetObserver keeps this listener so fireRowUpdated can reach
        // onChanged(int[]).
        m_adapterListener = createAdapterListener();
        m_adapter = new AlraFenAdapter(m_provider, m_subscription.model());
        m_adapter.registerDataSetObserver(m_adapterListener);
        
        findViewById(R.id.button_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveOrders();
            }
        });
        
        //first init fonts and rows
        View.OnClickListener zoomListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three sizes and index 1: bigger gives 2; a second bigger clamps to
                // 2, equals oldIndex, and nothing is redrawn or saved.
                int oldIndex = m_fontSizeIndex;
                
                // positive index for increasing increase and negative for decrease
                m_fontSizeIndex = NumberUtils.limit(m_fontSizeIndex + (v.getId() == R.id.button_bigger ? 1 : -1), 0, m_sizes.length - 1);
                
                if(m_fontSizeIndex != oldIndex) {
                    m_fontChanged = true;
                    updateFontSizeForRows();
                }
            }
        };
        findViewById(R.id.button_bigger).setOnClickListener(zoomListener);
        findViewById(R.id.button_smaller).setOnClickListener(zoomListener);
        
        // The sizes must be loaded before setupRow below reads them. The saved index is clamped,
        // with a floor of 1 on tablets, so a saved 0 becomes 1 there.
        m_sizes = L.obtainDimensionsFromTypedArray(R.array.alrafen_fonts);
        m_fontSizeIndex = NumberUtils.limit(Config.INSTANCE.alraFenFont(), BuildId.IS_TABLET ? 1 : 0, m_sizes.length - 1);
        
        // Inflated without a parent and never added to the table; it exists only to be measured.
        m_fakeRow = inflater.inflate(R.layout.alrafen_row, null);
        setupRow(m_fakeRow, null, true); // mock row for measurements
        
        checkZoomButtons();
    }
    
    protected View.OnClickListener listItemClick() {
        return m_listItemClick;
    }
    
    /**
     * The mock row is measured first so m_rowHeight is current before the loop applies it to
     * existing rows with measure false. A null tag leaves each cell's index tag as it was.
     */
    protected void updateFontSizeForRows() {
        setupRow(m_fakeRow, null, true); // mock row for measurements
        
        Config.INSTANCE.alraFenFont(m_fontSizeIndex);
        
        for (int i = 0; i < m_table.getChildCount(); i++) {
            setupRow(m_table.getChildAt(i), null, false);
        }
        
        m_table.invalidate();
        
        checkZoomButtons();
    }
    
    protected AdapterListener createAdapterListener() {
        return new AdapterListener();
    }
    
    protected Intent createIndent(Activity activity, Class<?> theClass) {
        return new Intent(activity, theClass);
    }
    
    /**
     * The toModifyOrder flag is not used in this implementation; the intent goes straight to the
     * provider.
     */
    protected void startActivity(Intent intent, boolean toModifyOrder) {
        m_provider.startActivity(intent);
    }
    
    /**
     * Bigger is enabled only below the last index and smaller only above 0, matching the clamp in
     * the zoom listener.
     */
    public void checkZoomButtons() {
        findViewById(R.id.button_bigger).setEnabled( m_fontSizeIndex < m_sizes.length - 1 );
        findViewById(R.id.button_smaller).setEnabled( m_fontSizeIndex > 0 );
    }
    
    /**
     * When measure is true, the row is measured with an AT_MOST spec and its height becomes the
     * shared m_rowHeight. Every row, the mock one included, then gets that value as its minimum
     * height.
     */
    public void setupRow(View row, Integer indexTag, boolean measure) {
        setupBidAskCell(row, indexTag, R.id.text_ask);
        setupBidAskCell(row, indexTag, R.id.text_bid);
        
        FixedColumnTextView priceTextView = (FixedColumnTextView)row.findViewById(R.id.text_price);
        priceTextView.textSize(m_sizes[m_fontSizeIndex]);
        // textSize is FixedColumnTextView's own method, separate from the platform setTextSize, so
        // both are called.
        priceTextView.setTextSize(m_sizes[m_fontSizeIndex]);
        
        if (measure) {
            int m = View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.AT_MOST);
            row.measure(m, m);
            m_rowHeight = row.getMeasuredHeight();
        }
        
        row.setMinimumHeight(m_rowHeight);
    }
    
    private void setupBidAskCell(View parent, Integer indexTag, int id) {
        FixedColumnTextView textView = (FixedColumnTextView)parent.findViewById(id);
        textView.setOnClickListener(listItemClick());
        // With a null tag the previous tag stays; rows created in onChanged get their child
        // position here once.
        if (indexTag != null) {
            textView.setTag(INDEX_TAG_KEY, indexTag);
        }
        textView.textSize(m_sizes[m_fontSizeIndex]);
        textView.setTextSize(m_sizes[m_fontSizeIndex]);
        
        textView.setOnFocusChangeListener(m_bidAskFocusChangeListener);
    }
    
    public void bindTable() {
        m_adapter.bindModel();
    }
    
    public void unbindTable() {
        m_adapter.unbindModel();
    }
    
    private View m_fakeRow; //row used for size measurements
    
    /**
     * Acts only when the adapter is bound, the row is in range, the row is not already focused and
     * auto-scroll is allowed. A full onChanged runs first so the table has a child for focusedRow.
     * Example: rowHeight 40, height 400, scrollTop 0, childTop 1000: 1000 > 280, so scrollTo is
     * 820; limitedByEdges is 400, so it jumps to 400, then smooth-scrolls to 820, clamped to the
     * table's scroll range.
     */
    public void recenterTable(int focusedRow) {
        if (m_adapter.bound() && focusedRow < m_adapter.getCount() && !((AlraFenBaseRow)m_adapter.getRowsForDisplay().get(focusedRow)).focused() && allowAutoScroll()) {
            m_adapterListener.onChanged();
            
            int scrollTop = m_scrollView.getScrollY();
            int scrollViewHeight = m_scrollView.getHeight();
            int scrollBottom = scrollViewHeight + scrollTop;
            int childTop = m_table.getChildAt(focusedRow).getTop();
            
            if (childTop < scrollTop + m_rowHeight * 2 || childTop > scrollBottom - m_rowHeight * 3) {
                int scrollTo = childTop - (scrollViewHeight - m_rowHeight) / 2;
                int limitedByEdges = NumberUtils.limit(childTop, scrollTop - m_rowHeight, scrollBottom);
                
                if (childTop != limitedByEdges) {
                    m_scrollView.scrollTo(0, limitedByEdges);
                }
                
                m_scrollView.smoothScrollTo(0, NumberUtils.limit(scrollTo, 0, m_table.getHeight() - scrollViewHeight));
            }
        }
    }
    
    private boolean allowAutoScroll() {
        // A stored 0 means no movement has been recorded, which always allows scrolling.
        return m_subscription.lastMovement() == 0 || System.currentTimeMillis() - m_subscription.lastMovement() > AUTO_RECENTER_DELAY; //if there was no movement or the movement occured more then AUTO_RECENTER_DELAY ago 
    }
    
    /**
     * Class to handle the model change events.
     */
    public class AdapterListener extends DataSetObserver {
        /**
         * Invalidation is handled as a full refresh.
         */
        @Override
        public void onInvalidated() {
            onChanged();
        }

        /**
         * Rebinds only the listed row indexes into their current child views. The finally block
         * clears the update flag even if getView throws.
         */
        public void onChanged(int[] rows) {
            if (m_adapter.bound()) {
                m_table.inUpdate(true);
                try {
                    for (int i = 0; i < rows.length; i++) {
                        m_adapter.getView(rows[i], m_table.getChildAt(rows[i]), m_table);
                    }
                } finally {
                    m_table.inUpdate(false);
                }
                m_table.invalidate();
            }
        }
        
        @Override
        public void onChanged() {
            // Surplus children are removed from the end backwards so the remaining indexes stay
            // valid. Example: count 5 and 8 children removes 7, 6 and 5 and then rebinds 0 to 4.
            // With count 8 and 5 children, views 5 to 7 are created, styled and tagged with their
            // index, then appended.
            if (m_adapter.bound()) {
                m_table.inUpdate(true); //remove redundant layout calls with the lock 
                try {
                    int count = m_adapter.getCount();
                    int childCount = m_table.getChildCount();
                    
                    for (int i = childCount - 1; i >= count; i--) {
                        m_table.removeViewAt(i);
                    }
                    
                    for (int i = 0; i < count; i++) {
                        m_adapter.getView(i, m_table.getChildAt(i), m_table);
                    }
                    
                    for (int i = childCount; i < count; i++) {
                        View view = m_adapter.getView(i, null, m_table);
                        Integer indexTag = new Integer(i);
                        
                        setupRow(view, indexTag, false);
                        m_table.addView(view);
                    }
                } finally {
                    m_table.inUpdate(false);
                }
                m_table.invalidate();
            }
        }
    }
    
    /**
     * A bid/ask cell gaining focus counts as movement and delays auto-recentering.
     */
    private final View.OnFocusChangeListener m_bidAskFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                m_subscription.lastMovement(System.currentTimeMillis());
            }
        }
    };
    
    /**
     * Side is 'B' for the bid cell and 'S' for any other cell. If the row has orders on that side,
     * the click cancels them. Otherwise it needs received order rules and a price that is non-null
     * and does not start with "-". A parent order row other than -1 opens the modify activity;
     * otherwise the order entry activity opens.
     */
    private final View.OnClickListener m_listItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlraFenTableModel alraFenTableModel = m_adapter.alraFenTableModel();
            
            if (alraFenTableModel != null) {
                char side = v.getId() == R.id.text_bid ? 'B' : 'S';
                AlraFenLogic logic = alraFenTableModel.logic();
                
                // Tag set when onChanged created the row; it is unboxed to an int here.
                int index = (Integer)v.getTag(INDEX_TAG_KEY);
                if (logic.rowHasOrders(side, index)) {
                    logic.cancelOrdersInRow(side, index);
                }
                else {
                    int parentRowIndex = logic.getParentOrderRowIndex(side);
                    
                    if (logic.orderRulesRecieved()) {
                        String price = logic.getRowPrice(index);
                        if(S.isNotNull(price) && !price.startsWith("-")) { // skip rows without a valid price
                            String conidExch = logic.conidExch();
                            
                            boolean toModifyOrder = parentRowIndex != -1;
                            Intent intent;
                            
                            if(toModifyOrder) {
                                Long parentOrderId = logic.getParentOrderId(side, parentRowIndex);
                                
                                intent = createIndent(m_provider.getActivity(), SharedFactory.getClassProvider().getAlraFenModifyOrderActivity());
                                intent.putExtra("branelia.act.order.orderId", parentOrderId);
                                intent.putExtra("branelia.activity.alrafen.newPrice", price);
                                intent.putExtra("branelia.activity.alrafen.basePrice", logic.getRowPrice(parentRowIndex));
                            }
                            else {
                                intent = createIndent(m_provider.getActivity(), SharedFactory.getClassProvider().getAlraFenOrderEntryActivity());
                                intent.putExtra("branelia.activity.alrafen.toolId", logic.toolId());
                                intent.putExtra("branelia.activity.secType", 
                                    getIntent().getStringExtra("branelia.activity.secType"));
                                
                                intent.putExtra("branelia.activity.alrafen.basePrice", price);
                            }
                            intent.putExtra("branelia.activity.conidExchange", conidExch);
                            intent.putExtra("branelia.act.contractdetails.orderSide", side);
                            
                            startActivity(intent, toModifyOrder);
                        }
                    }
                }
            }
        }
    };
    
    /**
     * This expects a bound model, since alraFenTableModel() is dereferenced.
     */
    public void openLiveOrders() {
        // Sends the conid from the model's logic and the symbol copied from the host activity's
        // intent.
        Intent i = new Intent(m_provider.getActivity(), SharedFactory.getClassProvider().getLiveOrdersActivity());
        i.putExtra("branelia.activity.conid", m_adapter.alraFenTableModel().logic().conid());
        i.putExtra("branelia.activity.symbol", getIntent().getStringExtra("branelia.activity.symbol"));
        
        m_provider.startActivity(i);
    }
    
    public Intent getIntent() {
        return m_provider.getIntent();
    }
    
    /**
     * Views are looked up in the content view given to the constructor.
     */
    public View findViewById(int id) {
        return m_contentView.findViewById(id);
    }
}
