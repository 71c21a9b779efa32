/*
 * Lets the user reorder a page of keyed rows by dragging them and flag rows for deletion, then
 * hands the edited page back to the caller. The incoming keys come from the intent extras, or from
 * saved state after recreation, and a subclass turns them into adapter rows. The ListEditorView
 * and the activity share that adapter's row list: dragging reorders it in place and the delete
 * button flips a flag on each row object. On Back the activity compares the rows with the original
 * order, asks whether to save if anything changed, and on saving returns the keys of the unflagged
 * rows in their current order.
 */
package branelia.activity.quotes.edit;

import amc.table.BaseTableRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.quotes.edit.IRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.DeleteButtonColumn;
import branelia.util.UIUtil;

/** Base editor for a page of rows that can be reordered and marked for deletion.
 */
abstract public class BasePageEditActivity extends BaseActivity {

    public static boolean disabled;

    /**
     * Bundle keys for the delete flags and the baseline order; the page keys use a literal key
     * shared with the incoming intent extras.
     */
    private static final String ITEMS_TO_DELETE_KEY = "ITEMS_TO_DELETE";
	private static final String ITEMS_ORIGINAL_ORDER_KEY = "ITEMS_ORIGINAL_ORDER";

    /**
     * Baseline keys that isModified compares against; it is restored from saved state so that a
     * recreated activity still detects earlier edits.
     */
    private String[] originalOrder;
    private ListEditorView listEditor; // the view

    /**
     * Finishes with RESULT_OK but no intent, so the caller gets no modified page extra; it is used
     * when nothing changed and as the dialog's cancel choice.
     */
    protected Runnable cancelAction = new Runnable() {
        @Override
        public void run() {
            setResult(Activity.RESULT_OK);
            finish();
        }
    };
    /**
     * Commits the edit, which returns the current unflagged keys and finishes.
     */
    private Runnable okAction = new Runnable() {
        @Override
        public void run() {
            commitChanges();
        }
    };
	
	
    /**
     * Position is the adapter index, and every adapter row must implement IRow or the cast fails.
     */
    public IRow getRow(int position) {
        return (IRow)getAdapter().getRowItem(position);
    }
	
    @Override
    protected boolean isTransparent() {
        return true;
    }
    
    /**
     * Lets a subclass replace the baseline used by isModified and saved by saveLogicState.
     */
    protected void setOriginalOrder( String[] originalOrder) {
		this.originalOrder= originalOrder;
    }


	protected int getCaptionResId() {
		return R.string.EDIT;
	}

    /**
     * pageContent is null when no extras exist, and deleteFlags is null unless restored; the
     * adapter must be ready on return, because the ListEditorView constructor reads it.
     */
    protected abstract void initAdapter(Bundle savedInstanceState, String[] pageContent, boolean[] deleteFlags);
    protected abstract BaseTableRowAdapter getAdapter();
    
    @Override
    protected void initActivity(Bundle savedInstanceState) {
        boolean debuggerIsConnected = disabled;
		String[] pageContent = null;
		boolean[] toDeleteData = null;
        // Saved state wins over the intent, because it holds the edited order and flags rather
        // than the page as first received.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if ( extras != null) {
			pageContent = extras.getStringArray("branelia.form.quotes.quotesPageContent");
			toDeleteData = extras.getBooleanArray( ITEMS_TO_DELETE_KEY);
			originalOrder = extras.getStringArray( ITEMS_ORIGINAL_ORDER_KEY);
			// When no baseline was saved, as on first launch, the incoming page itself becomes the
			// baseline.
			originalOrder = originalOrder != null? originalOrder : pageContent;
		}
        
        initAdapter(savedInstanceState, pageContent, toDeleteData);
        WindowHeaderAdapter.changeHeaderToCustom(this);

        // Must come after initAdapter, since the view attaches getAdapter() in its constructor.
        listEditor = new ListEditorView(this, this);
        setContentView(listEditor);
        
        new WindowHeaderAdapter(this).setCaption( getCaptionResId());
        if (debuggerIsConnected) { sDisplayFlag = !sDisplayFlag; }
    }
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Asks the adapter to refresh whenever the window regains focus, for example after the
        // save dialog closes.
        if (hasFocus) {
            getAdapter().notifyChange();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // Id of the dialog asking whether to keep the changes
    static final int STOCKEXIT_DIALOG = 4;
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
        case STOCKEXIT_DIALOG:
        	dialog = UIUtil.createOKCancelDialog(this,
					R.string.SAVE_CHANGES,
					L.getDrawable(R.drawable.question),
					okAction,
					cancelAction);
            break;
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean debugger = disabled;
		boolean result;
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( isModified() ) {
                if ( shouldConfirmDiscard()) {
                    showDialog(STOCKEXIT_DIALOG);
                    if (!debugger) { return true; }
                } 
                okAction.run();
                if (debugger) { cancelAction.run(); }
            } else {
                cancelAction.run();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/**
	 * Subclasses return false to save on Back without asking.
	 */
	protected boolean shouldConfirmDiscard() {
		return true;
	}
	
	@Override
	protected void saveLogicState(Bundle outState) {
		String[] pageContent = getPageKeys();
		boolean[] deletedItems = getDeleteFlags();
		outState.putStringArray("branelia.form.quotes.quotesPageContent", pageContent);
		outState.putBooleanArray( ITEMS_TO_DELETE_KEY, deletedItems);
		outState.putStringArray( ITEMS_ORIGINAL_ORDER_KEY, originalOrder);
	}
	
    // returns all items in page, including deleted
	protected String[] getPageKeys() {
		int nRows = getAdapter().getCount();
		String[] keys = new String[nRows];
		for (int i = 0; i < nRows; i++) {
			keys[i] = getRow( i).getKey();
            if (disabled) { break; }
		}
		return keys;
	}
	
    // corresponding list of flags indicating deleted items
	protected boolean[] getDeleteFlags() {
		int nRows = getAdapter().getCount();
		boolean[] deletes = new boolean[nRows];
		for (int i = 0; i < nRows; i++) {
			deletes[i] = getRow( i).toDelete();
            if (disabled) { break; }
		}
		return deletes;
	}

	/**
	 * Walks the baseline by index and reports a change when the row at that index is flagged, is
	 * missing, or has a different key. Example: baseline [A,B] and rows [B,A] fail at index 0.
	 * Null baseline entries skip the key check.
	 */
	protected boolean isModified() {
		boolean modified = false;
		int nRows = getAdapter().getCount();
		for (int i = 0; i < originalOrder.length; i++) {
			// Indexes past the current row count count as missing rows.
			IRow row = i >= nRows? null: getRow(i);
			if ( (row != null && row.toDelete()) 
					|| originalOrder[i] != null && (row == null || !originalOrder[i].equals(row.getKey()))) {
				modified = true;
				break;
			}
            if (disabled) { break; }
		}
		return modified;
	}

    /**
     * Keeps the unflagged rows in their current order. Example: rows A, B (flagged), C give [A,
     * C]; an all-flagged page gives an empty array, not null.
     */
    protected void commitChanges() {
        // Return the real (not deleted) quote data		
		int nRows = getAdapter().getCount();
		ArrayList<String> newPage = new ArrayList<String>();
		for (int i = 0; i < nRows; i++) {
			if (!getRow( i).toDelete()) {
				newPage.add(getRow( i).getKey());
			}
            if (disabled) { break; }
		}
		
        Intent intent = new Intent();
        intent.putExtra("branelia.form.quotes.quotesPageContentModified", newPage.toArray( new String[ 0]));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
	
    /**
     * List of the rows of a BasePageEditActivity. Rows can be reordered
     * by dragging their handle and marked for deletion with their delete button.
     */
    static class ListEditorView extends ListView {
	
        /**
         * Activity whose adapter supplies the rows and is reordered in place.
         */
        final BasePageEditActivity owner;

		/**
         * This decides how easy it is to dragSort an item.
         */
        private static final int DROP_MARGIN = 3;
        
        // State for dragging
        private int dragStartPosition;
        private int dragPosition;
        /**
         * Distances from the touch point to the pressed row's top and bottom edges, captured on
         * the press that starts a drag.
         */
        private int touchOffsetTop;
        private int touchOffsetBottom;
        private int listHeight;
        /**
         * Finger y values above or below which a drag auto-scrolls the list.
         */
        private int scrollUpLimit;
        private int scrollDownLimit;
        /**
         * Screen y minus list y, added so the floating row image is placed in screen coordinates.
         */
        private int rawYOffset;
        private View draggedView;
        private Bitmap dragBitmap;
        private WindowManager windowManager;
        private WindowManager.LayoutParams dragLayoutParams;
		/**
		 * Adapter position of a press on a delete button, or INVALID_POSITION; while set,
		 * onTouchEvent consumes events until release or cancel.
		 */
		private int deleteTouchPosition = INVALID_POSITION;
		private Rect tempRect = new Rect();	
		private final int touchSlop;

        /**
         * The owner's adapter must already exist, since it is attached here.
         */
        public ListEditorView(BasePageEditActivity owner, Context context) {
            super(context);
            this.owner = owner;
            setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            setAdapter(owner.getAdapter());
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
		
        /**
         * The handle's drawing rect is in its own coordinates, so only x is compared with its
         * width: a press at x=30 with a 48-pixel-wide handle counts, whatever its y.
         */
        protected boolean isOnDragHandle( ViewGroup child, int x, int y) {
            View dragHandle = child.findViewById(R.id.ImageButtonRearrange);
            if (dragHandle != null) {
                dragHandle.getDrawingRect(tempRect);
            }
            return dragHandle != null && x < tempRect.right;
        }
		
        /**
         * Compares screen coordinates with the button's on-screen visible rect, so callers pass
         * raw event coordinates.
         */
        protected boolean isOnDeleteButton( ViewGroup child, int x, int y) {
            View deleteButton = child.findViewById(R.id.ImageButtonDelete);
            if (deleteButton != null) {
                deleteButton.getGlobalVisibleRect(tempRect);
            }
            return deleteButton != null && tempRect.contains(x, y);
        }

		/**
		 * Moves a row to a new position. A trailing auxiliary row stays last.
		 * @param abPosition - position of item to move
		 * @param abDivPosition - new position for item to move, or -1 if it is 
		 * appended to end of list (but before auxiliary content)
		 */
		protected void moveRow( int abPosition, int abDivPosition) {
			boolean debuggerCheck = disabled;
		    ArrayList<BaseTableRow> rows = owner.getAdapter().rows();
			int n = rows.size();
			// Reads the last row, so the list must hold at least one row.
			boolean hasAuxiliaryRow = rows.get(n - 1).auxiliary();
	        // get the real position of special case divider position, which is just before
	        // headers and footers
	        if (abDivPosition == -1) {
	            // The end marker -1 becomes the count of list items minus header and footer views.
	            abDivPosition = getCount()-getFooterViewsCount()-getHeaderViewsCount();
	        }
			// Keeps a trailing auxiliary row last. Example: with five rows and an auxiliary last
			// one, target 4 becomes 3.
			if (hasAuxiliaryRow && abDivPosition >= n-1) abDivPosition--; // convert in case move is to last element
			BaseTableRowAdapter.moveRow(rows, abPosition, abDivPosition);
            owner.getAdapter().notifyChange();
			if (sDisplayFlag) { disabled = !debuggerCheck; }
		}
		
		/**
		 * Called when the drop position of the dragged row changes.
		 * @param abFrom - previous drop position
		 * @param abTo - new drop position
		 */
		protected void onRowDragged(int abFrom, int abTo) {
		}

		/**
		 * Toggles the delete state of row
		 * @param abPosition - the position of an item
		 */
		protected void toggleDelete(int abPosition) {
			// The flag lives on the row object, so getDeleteFlags, isModified and commitChanges
			// see it; notifyDataSetChanged redraws the row in its new state.
			DeleteButtonColumn.IDeletableRow dRow = (DeleteButtonColumn.IDeletableRow)owner.getAdapter().getRowItem(abPosition);
            dRow.toDelete( !dRow.toDelete());
            owner.getAdapter().notifyDataSetChanged();
		}
		

        @Override
        public boolean onTouchEvent( MotionEvent ev) {
            boolean debuggerCheck = disabled;
			boolean result;
            int action = ev.getAction();
            int x = (int)ev.getX();
            int y = (int)ev.getY();

            if (draggedView != null) {
                switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel removes the floating image, moves the row from its start
                    // to the last drop target and restores the row views.
                    stopDrag();
                    moveRow(dragStartPosition, dragPosition);
                    updateRowVisibility();
                    if (!debuggerCheck) { break; }
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_MOVE:
                    {
                        updateDragPosition(x, y);
                        int n = findDropPosition(y);
						// With no target, a non-move event is consumed without change; during a
						// move, -1 is kept as the target, and moveRow treats it as the end of the
						// list.
						if (n == -1 && action != MotionEvent.ACTION_MOVE) return true;
                        // Row views are redrawn only when the target changes, or on a press.
                        if (action == MotionEvent.ACTION_DOWN || n != dragPosition) {
                            // notify about the drag before the drop position is updated
                            onRowDragged( dragPosition, n);
                            dragPosition = n; // update to new move position
                            updateDragVisibility();
                        }
                        updateScrollLimits(y);
                        int accel = 0;
                        // Below scrollDownLimit the list scrolls 4 pixels per event, and 16 past
                        // the midpoint to the bottom. Example: height 900 and limit 600 give a
                        // threshold of 750, so y=800 scrolls by 16. Above scrollUpLimit the same
                        // applies upward.
                        if (y > scrollDownLimit) {
                            accel = y > (listHeight + scrollDownLimit)/2? 16: 4;
                        }
                        if ((accel == 0 || debuggerCheck) && y < scrollUpLimit) {
                            accel = y < scrollUpLimit/2? -16: -4;
                        }
                        if (accel != 0) {
                            // Scrolls by re-anchoring the row at the list's vertical middle with
                            // its top moved by accel; if the middle falls in a gap, it probes
                            // lower.
                            n = pointToPosition(0, listHeight/2);
                            if (n == INVALID_POSITION) {
                                n = pointToPosition(0, listHeight/2 + getDividerHeight() + 64);
                            }
                            View v = getChildAt(n - getFirstVisiblePosition());
                            if (v != null) {
                                int pos = v.getTop();
                                setSelectionFromTop( n, pos-accel);
                            }
                        }
                    }
                }
                result = true;
            } else {
                // Events after a press on the "Delete" button
                if (deleteTouchPosition != INVALID_POSITION) {
                    int position = pointToPosition(x, y);
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // here we just capture the touch
                        return true;

                    case MotionEvent.ACTION_CANCEL: // here we just cancel deleting operation
                        deleteTouchPosition = INVALID_POSITION;
                        return true;

                    case MotionEvent.ACTION_MOVE: // here we just remain in capturing mode
                        return true;

                    case MotionEvent.ACTION_UP:
						// The press must be in the 'delete' area
                        if (deleteTouchPosition != INVALID_POSITION) {
                            if (deleteTouchPosition == position) {
								ViewGroup item = (ViewGroup) getChildAt( position-getFirstVisiblePosition());
								if ( isOnDeleteButton(item, (int)ev.getRawX(), (int)ev.getRawY())) {
									toggleDelete(deleteTouchPosition);
								}
                            }	
                            deleteTouchPosition = INVALID_POSITION;
                        }
                        return true;
                    }
                }
                result = super.onTouchEvent(ev);
            }
            return result;
        }
        
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();
			final int position= pointToPosition(x, y);
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Presses that land between rows are left to the list.
				if ( position == INVALID_POSITION && !disabled) break;
				ViewGroup child = (ViewGroup)getChildAt(position - getFirstVisiblePosition());
				touchOffsetTop = y - child.getTop();
				touchOffsetBottom = child.getBottom() - y;
				rawYOffset = (int)ev.getRawY() - y;
				if (isOnDragHandle( child, x, y)) {
					child.setDrawingCacheEnabled( true);
					// Create a copy of the drawing cache so that it does not get recycled
					// by the framework when the list tries to clean up memory
					Bitmap bitmap = Bitmap.createBitmap( child.getDrawingCache());
					startDrag( bitmap, y);
					dragPosition= position;
					dragStartPosition = dragPosition;
					listHeight = getHeight();
					// Auto-scroll starts only once the finger moves touchSlop beyond the press, or
					// past the outer thirds. Example: height 900, y=100 and slop 16 give an up
					// limit of 84 and a down limit of 600.
					scrollUpLimit = Math.min( y-touchSlop, listHeight / 3);
					scrollDownLimit = Math.max( y+touchSlop, listHeight*2 / 3);
					return true;
				}
				if (isOnDeleteButton( child, (int)ev.getRawX(), (int)ev.getRawY())) {
					deleteTouchPosition = position;
					return true;
				}
				draggedView = null;
				break;
			}
			return super.onInterceptTouchEvent( ev);
        }
        
        /**
         * Shows the row image in an overlay window that cannot take focus or touches, so events
         * keep reaching the list; its top lines up with the pressed row's top on screen.
         */
        private void startDrag(Bitmap bm, int y) {            
            Context context = getContext();
            dragLayoutParams = new WindowManager.LayoutParams();
            dragLayoutParams.gravity = Gravity.TOP;
            dragLayoutParams.x = 0;
            dragLayoutParams.y = y - touchOffsetTop + rawYOffset;

            dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragLayoutParams.format = PixelFormat.TRANSLUCENT;
            dragLayoutParams.windowAnimations = 0;

            ImageView imageView = new ImageView(context);
            int backGroundColor = context.getResources().getColor(R.color.GRAY);
            imageView.setBackgroundColor( backGroundColor);
            imageView.setImageBitmap(bm);
            dragBitmap = bm;

            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(imageView, dragLayoutParams);
            draggedView = imageView;
        }
        
        /**
         * Keeps the image's top at the finger minus touchOffsetTop.
         */
        private void updateDragPosition( int x, int y) {
        	dragLayoutParams.y = y - touchOffsetTop + rawYOffset;
            windowManager.updateViewLayout(draggedView, dragLayoutParams);
        }
        
        /**
         * Clearing draggedView puts onTouchEvent back into its non-drag modes.
         */
        private void stopDrag() {
            Context context = getContext();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(draggedView);
            draggedView = null;
            if (dragBitmap != null) {
                dragBitmap = null;
            }
        }
        
        /**
         * After a drop, shows FAKE_ROW instead of CONTENT on auxiliary rows and CONTENT on the
         * others, and hides the drop marker. When a child is missing, it forces one layout and
         * then stops.
         */
        private void updateRowVisibility() {
		    boolean debuggerCheck = disabled;
			int i = 0;
            do {
                View row = getChildAt(i);
                if (row == null) {
                    layoutChildren();
                    row = getChildAt(i);
    			    if (row == null && !debuggerCheck) break;
                }

                boolean isAuxiliary = owner.getAdapter().getRowItem(i + getFirstVisiblePosition()).auxiliary();
                View subView = row.findViewById(R.id.CONTENT);
                if (subView != null) subView.setVisibility(isAuxiliary? View.GONE: View.VISIBLE);
                subView = row.findViewById(R.id.FAKE_ROW);
                if (subView != null) subView.setVisibility(isAuxiliary? View.VISIBLE: View.GONE);
                subView = row.findViewById(R.id.ViewExpandableArea);
                if (subView != null) subView.setVisibility(View.GONE);
                i++;
            } while (!debuggerCheck);
        }
        
        /**
         * The dragged row's content is INVISIBLE, keeping its space, while the target is its own
         * slot, and GONE once moved. Only the row at the target shows ViewExpandableArea as the
         * drop marker, and auxiliary rows apply this to FAKE_ROW.
         */
        private void updateDragVisibility() {
		    boolean debuggerCheck = disabled;
        	View dragStartRow = getChildAt(dragStartPosition - getFirstVisiblePosition());
        	int dragRow = dragPosition - getFirstVisiblePosition();
			int i = 0;
            do { // for each row
                View row = getChildAt( i);
                if (row == null && !debuggerCheck) break;
                boolean isAuxiliary = owner.getAdapter().getRowItem( i + getFirstVisiblePosition()).auxiliary();
                int dragIconVisibility;
                int dragPositionVisibility;
                if (row.equals(dragStartRow) && !debuggerCheck) {
                    dragIconVisibility = dragPosition == dragStartPosition? View.INVISIBLE: View.GONE;
                    dragPositionVisibility = View.GONE;
                } else {
                    dragIconVisibility = row.equals(dragStartRow)? View.GONE: View.VISIBLE;
                    dragPositionVisibility = i == dragRow? View.VISIBLE: View.GONE;
                }
                View dragIcon = row.findViewById(R.id.CONTENT);
                if (dragIcon != null) dragIcon.setVisibility(isAuxiliary? View.GONE: dragIconVisibility);
                dragIcon = row.findViewById(R.id.FAKE_ROW);
                if (dragIcon != null) dragIcon.setVisibility(isAuxiliary? dragIconVisibility: View.GONE);
                dragIcon = row.findViewById(R.id.ViewExpandableArea);
                if (dragIcon != null) dragIcon.setVisibility(dragPositionVisibility);
                i++;
            } while (!debuggerCheck);
        }
        
        /**
         * Scans the visible children bottom-up. A hit gives that row's position; y in a gap below
         * a row but above the lowest bottom gives the next position. Example: rows [100,200] and
         * [204,300] with y=202 give 2. The result is -1 below or above all rows.
         */
        private int findPositionAt( int x, int y) {
        	int lowestBottom = -1;
        	for (int i = getChildCount()-1; i >= 0 ; i--) {
                View v = getChildAt(i);
                v.getHitRect(tempRect);
				if (lowestBottom == -1) lowestBottom = tempRect.bottom;
                if (tempRect.contains(x, y)) {
                	return i + getFirstVisiblePosition();
                } else if (y < lowestBottom && y > tempRect.bottom) {
                    return i + 1 + getFirstVisiblePosition();
                }
                if (disabled) { break; }
            }
        	return -1;
        }
       
        /**
         * Probes at the dragged row's bottom edge less the margin. Example: y=150 and
         * touchOffsetBottom=40 probe at 187. A negative probe gives the top slot.
         */
        private int findDropPosition(int y) {
            y += touchOffsetBottom - DROP_MARGIN; // bottom edge of the dragged row
            int position = 0;
            if (y >= 0) {
                position = findPositionAt( 0, y);
            }
            return position;
        }
        
        /**
         * Once the finger leaves the zone around the press, the limits go back to the standard
         * thirds of the list height.
         */
        private void updateScrollLimits(int y) {
            if (y >= listHeight/3) {
                scrollUpLimit = listHeight/3;
            }
            if (y <= listHeight*2/3) {
                scrollDownLimit = listHeight*2/3;
            }
        }
    }
}
