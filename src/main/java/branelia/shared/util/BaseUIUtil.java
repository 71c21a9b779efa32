package branelia.shared.util;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import build.BuildId;

import contract.ContractInfo;
import contract.SecType;

import control.AbstractRecord;
import control.Control;
import control.MktDataAvailability;
import control.PriceRule;

import java.util.List;
import java.util.Objects;

import portfolio.Position;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.log.ALogImplementation;
import branelia.shared.msg.DetailedErrorDialog;
import branelia.shared.msg.IconDialog;
import branelia.shared.ui.component.SemiGradient;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;

import utils.AdvErrorDialogData;
import utils.S;

/**
 * Static UI helpers shared by all screens: dialog factories, view lookup, text fitting, market data
 * colours and show modes, screen metrics and keyboard handling.
 *
 * Market data show modes: 1 delayed data shown, 2 delayed data not accepted (value masked),
 * 3 normal, 4 no data, 5 halted contract, 6 frozen (last known) data.
 */
public class BaseUIUtil {
	public static final String APP_PACKAGE_NAME = "branelia.app";

	/** Text is never shrunk below this size unless the caller gives another minimum. */
	private static final float DEFAULT_MIN_TEXT_SIZE_DIP = 7;
	private static final char FROZEN_SIGN = '\u25C6';
	private static final String ACTIVITY_STATE_PREFIX = "ActivityState:";

	public interface TextEditorCommitCallBack {
		void commitText(EditText target);
	}

	//-----------------------------------------------------------------------------------------------
	// Dialogs
	//-----------------------------------------------------------------------------------------------
	public static Dialog createMessageDialog(Activity activity, int messageId, Drawable icon, Runnable onOk) {
		return createMessageDialog(activity, L.getString(messageId), icon, onOk);
	}

	public static Dialog createMessageDialog(Activity activity, String message, Drawable icon, Runnable onOk) {
		return new IconDialog(activity, message, icon, onOk);
	}

	public static IconDialog createOKCancelDialog(Activity activity, int messageId, Drawable icon, Runnable onOk, Runnable onCancel) {
		return createOKCancelDialog(activity, L.getString(messageId), icon, R.string.OK, R.string.CANCEL, onOk, onCancel);
	}

	public static IconDialog createOKCancelDialog(Activity activity, String message, Drawable icon, int okTextId, int cancelTextId, Runnable onOk, Runnable onCancel) {
		// Integer.MAX_VALUE leaves out the third button.
		return new IconDialog(activity, message, icon, okTextId, cancelTextId, Integer.MAX_VALUE, onOk, onCancel, null);
	}

	public static IconDialog createOKCancelDiscardDialog(Activity activity, String message, Drawable icon, int okTextId, int cancelTextId, int discardTextId,
			Runnable onOk, Runnable onCancel, Runnable onDiscard) {
		return new IconDialog(activity, message, icon, okTextId, cancelTextId, discardTextId, onOk, onCancel, onDiscard);
	}

	public static DetailedErrorDialog createAdvErrorDialog(Activity activity, int dialogId, Drawable icon, AdvErrorDialogData data) {
		return new DetailedErrorDialog(activity, dialogId, data, icon);
	}

	public static DetailedErrorDialog createAdvErrorDialog(Activity activity, int dialogId, Drawable icon, AdvErrorDialogData data,
			Runnable onOk, Runnable onDiscard, boolean cancelable) {
		DetailedErrorDialog dialog = new DetailedErrorDialog(activity, dialogId, data, icon, onOk, onDiscard);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** On tablets the main screen keeps track of the dialogs shown over it. */
	public static void registerTabDialog(Activity activity, Dialog dialog) {
		ITabMainProvider provider = SharedFactory.getTabMainProvider(activity);
		if (provider != null) {
			provider.registerDialog(dialog);
		}
	}

	public static void makeDialogBig(Dialog dialog) {
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Views
	//-----------------------------------------------------------------------------------------------
	public static TextView findTextView(View parent, int id) {
		return (TextView) parent.findViewById(id);
	}

	/** Searches the whole subtree of the view, the view itself included. */
	public static View findDeepView(View parent, int id) {
		return parent.findViewById(id);
	}

	public static void setVisibility(List<? extends View> views, int visibility) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}

	public static boolean isNull(CharSequence text) {
		return text == null || text.length() == 0;
	}

	public static void applyFontIfChanged(TextView view, boolean changed) {
		view.setTypeface(Typeface.create(view.getTypeface(), changed ? Typeface.BOLD : Typeface.NORMAL));
	}

	/**
	 * Touches on parent within the target's bounds, moved by the given offsets (negative left/top
	 * grow the area), go to target. Installed after layout, when the bounds are known.
	 */
	public static void increaseClickableArea(final View target, final View parent, final int left, final int top, final int right, final int bottom) {
		parent.post(new Runnable() {
			@Override public void run() {
				Rect area = boundsIn(target, parent);
				area.left += left;
				area.top += top;
				area.right += right;
				area.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(area, target));
			}
		});
	}

	/**
	 * Grows the target's touch area towards the edges of the closest view; each factor is the part
	 * of the distance to that edge that is covered (1 reaches the edge, 0 keeps the side).
	 */
	public static void increaseClickableAreaToClosest(final ImageView target, final TextView closest, final float left, final float top, final float right, final float bottom) {
		final View parent = (View) target.getParent();
		parent.post(new Runnable() {
			@Override public void run() {
				Rect t = boundsIn(target, parent);
				Rect c = boundsIn(closest, parent);
				Rect area = new Rect(t);
				area.left -= (int) (left * Math.max(0, t.left - c.left));
				area.top -= (int) (top * Math.max(0, t.top - c.top));
				area.right += (int) (right * Math.max(0, c.right - t.right));
				area.bottom += (int) (bottom * Math.max(0, c.bottom - t.bottom));
				parent.setTouchDelegate(new TouchDelegate(area, target));
			}
		});
	}

	private static Rect boundsIn(View view, View container) {
		int[] v = new int[2];
		int[] c = new int[2];
		view.getLocationInWindow(v);
		container.getLocationInWindow(c);
		int x = v[0] - c[0];
		int y = v[1] - c[1];
		return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
	}

	/** The list shows the layout's empty view while the adapter has no rows. */
	public static void bindEmptyView(Activity activity, ListView list, ListAdapter adapter) {
		bindEmptyView(activity.getWindow().getDecorView(), list, adapter);
	}

	public static void bindEmptyView(View root, ListView list, ListAdapter adapter) {
		TextView emptyText = bindEmptyViewText(root, list);
		if (emptyText != null && adapter instanceof BaseTableModelAdapter) {
			BaseTableModelAdapter tableAdapter = (BaseTableModelAdapter) adapter;
			ViewGroup.LayoutParams lp = list.getEmptyView().getLayoutParams();
			if (tableAdapter.useCompactEmptyView() && lp != null) {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			tableAdapter.setEmptyView(emptyText);
		}
	}

	/** @return the text view of the empty view, or null when the layout has no empty view */
	public static TextView bindEmptyViewText(View root, ListView list) {
		View empty = root.findViewById(R.id.empty_list_view);
		if (empty == null) {
			S.err("No empty view in the layout of " + list);
			return null;
		}
		list.setEmptyView(empty);
		TextView text = findTextView(empty, R.id.empty_list_view_text);
		return text != null ? text : (empty instanceof TextView ? (TextView) empty : null);
	}

	/** A list inside a scrolling page is given the height of all its rows. */
	public static void updateTableHeight(BaseTableModelAdapter adapter, ListView list) {
		if (adapter == null || list == null) {
			return;
		}
		int width = list.getWidth();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		int height = list.getDividerHeight() * Math.max(0, count - 1);
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, list);
			item.measure(widthSpec, heightSpec);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = list.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			list.setLayoutParams(lp);
		}
	}

	/** The expanded area under a row spans the screen width even when the row is wider. */
	public static void adjustExpandRowWidthIfNeeded(View row) {
		View expander = row.findViewById(R.id.EXPANDER);
		if (expander != null) {
			ViewGroup.LayoutParams lp = expander.getLayoutParams();
			int width = getDisplayDimension(row.getContext()).widthPixels;
			if (lp != null && lp.width != width) {
				lp.width = width;
				expander.setLayoutParams(lp);
			}
		}
	}

	/** Horizontal scrolling starts only after the delay, so a first touch does not move the bar. */
	public static void allowHorizontalScrollWithDelay(final HorizontalScrollView scrollView, int delayMs) {
		if (scrollView == null) {
			return;
		}
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, android.view.MotionEvent event) {
				return true;
			}
		});
		scrollView.postDelayed(new Runnable() {
			@Override public void run() {
				scrollView.setOnTouchListener(null);
			}
		}, delayMs);
	}

	/** The layout over an optional background layer (standalone ProbLab) and under an optional overlay. */
	public static ViewGroup createLayeredLayout(Activity activity, int layoutId, boolean standalone) {
		return createLayeredLayout(activity, layoutId, standalone, null);
	}

	public static ViewGroup createLayeredLayout(Activity activity, int layoutId, boolean standalone, View overlay) {
		FrameLayout layers = new FrameLayout(activity);
		if (standalone) {
			layers.setBackgroundDrawable(new SemiGradient(TwsColor.LOGIN_DUMMY_GRADIENT_START_PROBLAB, TwsColor.LOGIN_DUMMY_GRADIENT_END_PROBLAB));
		}
		layers.addView(LayoutInflater.from(activity).inflate(layoutId, layers, false));
		if (overlay != null) {
			layers.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return layers;
	}

	//-----------------------------------------------------------------------------------------------
	// Text fitting
	//-----------------------------------------------------------------------------------------------
	public static void adjustText(TextView view, CharSequence text, int desiredWidth) {
		adjustText(view, text, desiredWidth, DEFAULT_MIN_TEXT_SIZE_DIP);
	}

	/** Shrinks the view's paint until the text fits the width, but not below the minimum size. */
	public static void adjustText(TextView view, CharSequence text, int desiredWidth, float minTextSizeDip) {
		fitText(view.getPaint(), text, desiredWidth, minTextSizeDip * view.getResources().getDisplayMetrics().density);
	}

	public static void adjustText(TextPaint paint, String text, int desiredWidth) {
		fitText(paint, text, desiredWidth, DEFAULT_MIN_TEXT_SIZE_DIP * density());
	}

	private static void fitText(Paint paint, CharSequence text, int desiredWidth, float minTextSize) {
		if (isNull(text) || desiredWidth <= 0) {
			return;
		}
		float size = paint.getTextSize();
		float width = paint.measureText(text, 0, text.length());
		while (width > desiredWidth && size > minTextSize) {
			size = Math.max(minTextSize, Math.min(size - 1, size * desiredWidth / width));
			paint.setTextSize(size);
			width = paint.measureText(text, 0, text.length());
		}
	}

	/** A server bitmap with text is scaled up with the screen density so the text stays readable. */
	public static Bitmap adjustBitmapWithTextIfNeeded(Bitmap bmp) {
		float density = density();
		if (bmp == null || density <= 1) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * density), Math.round(bmp.getHeight() * density), true);
	}

	//-----------------------------------------------------------------------------------------------
	// Market data
	//-----------------------------------------------------------------------------------------------
	public static boolean isMarketValueDown(String value) {
		return value != null && value.trim().startsWith("-");
	}

	public static int getMarketTextColor(String value) {
		if (S.isNull(value)) {
			return Column.DEFAULT_FG_COLOR;
		}
		return isMarketValueDown(value) ? (BuildId.IS_TABLET ? TwsColor.RED : TwsColor.CHERRY) : TwsColor.MKT_DATA_GREEN;
	}

	/** Frozen data uses the frozen change palette, other data the plain up/down colours. */
	public static int changeTextColor(String mktDataAvailability, String change) {
		if (MktDataAvailability.isFrozen(mktDataAvailability)) {
			return isMarketValueDown(change) ? TwsColor.MKT_DATA_FROZEN_CHANGE_DOWN_FG : TwsColor.MKT_DATA_FROZEN_CHANGE_UP_FG;
		}
		return getMarketTextColor(change);
	}

	public static void setChangePriceAndTextColor(String change, TextView view, int color) {
		view.setText(change);
		view.setTextColor(color);
	}

	public static void setChangePriceAndTextColor(String mktDataAvailability, String change, TextView view) {
		setChangePriceAndTextColor(change, view, changeTextColor(mktDataAvailability, change));
	}

	public static void setLastPriceAndTextColor(String mktDataAvailability, String last, TextView view, int defaultColor) {
		view.setText(formatLastPriceIfNeeded(mktDataAvailability, last));
		view.setTextColor(MktDataAvailability.isFrozen(mktDataAvailability) ? TwsColor.MKT_DATA_FROZEN_FG : defaultColor);
	}

	/** A frozen (last known) price is marked with the diamond sign. */
	public static String formatLastPriceIfNeeded(String mktDataAvailability, String last) {
		return MktDataAvailability.isFrozen(mktDataAvailability) && frozenDecorationNeeded(last) ? FROZEN_SIGN + last : last;
	}

	/** Only a shown value is decorated, not an empty cell or a placeholder. */
	public static boolean frozenDecorationNeeded(String text) {
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				if (Character.isDigit(text.charAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	public static int getMktDataAvailabilityFg(MktDataAvailability availability) {
		return availability == MktDataAvailability.REALTIME ? TwsColor.MKT_DATA_GREEN
			 : availability == MktDataAvailability.DELAYED || availability == MktDataAvailability.FAUX_DATA ? TwsColor.MKT_DATA_DELAY_COLOR
			 : availability == MktDataAvailability.FROZEN ? TwsColor.MKT_DATA_FROZEN_FG
			 : availability == MktDataAvailability.NO_DATA ? TwsColor.CHERRY
			 : Column.DEFAULT_FG_COLOR;
	}

	/** A row with no record yet (its page not subscribed) shows mode 3, as rows without quotes do. */
	public static int getMktDataShowMode(AbstractRecord record, String exchange, boolean forceAcceptDelayedData) {
		return record == null ? 3 : getMktDataShowMode(record.mktDataAvailability(), record.halted(), record.secType(), exchange, forceAcceptDelayedData);
	}

	public static int getMktDataShowMode(Position position, boolean forceAcceptDelayedData) {
		String exchange = S.isNotNull(position.exch()) ? position.exch() : position.listingExchange();
		return getMktDataShowMode(position.mktDataAvailability(), position.halted(), position.secType(), exchange, forceAcceptDelayedData);
	}

	/**
	 * Delayed data is shown to free users and, for paid users, where they accepted delayed data for
	 * the security type and exchange (or where the caller forces it); otherwise it is masked.
	 */
	private static int getMktDataShowMode(String availability, boolean halted, String secType, String exchange, boolean forceAcceptDelayedData) {
		boolean delayed = MktDataAvailability.isDelayed(availability);
		if (MktDataAvailability.NO_DATA.valueEquals(availability)) {
			return 4;
		}
		if (delayed && !forceAcceptDelayedData && SharedFactory.getClient().isPaidUser()
				&& !SharedFactory.getPersistentStorage().checkDataAvailability(secType, exchange)) {
			return 2;
		}
		return halted ? 5 : delayed ? 1 : MktDataAvailability.isFrozen(availability) ? 6 : 3;
	}

	public static int getShowModeBgColor(int mode, int defaultBgColor, boolean preserveHaltedColor) {
		return mode == 1 ? TwsColor.MKT_DATA_DELAY_BG
			 : showHalted(mode, preserveHaltedColor) ? TwsColor.HALTED_CONTRACT_BG
			 : defaultBgColor;
	}

	public static int getShowModeFgColor(int mode, int defaultFgColor, boolean preserveHaltedColor) {
		return showHalted(mode, preserveHaltedColor) ? TwsColor.HALTED_CONTRACT_FG
			 : mode == 6 ? TwsColor.MKT_DATA_FROZEN_FG
			 : mode == 2 ? TwsColor.GRAY
			 : defaultFgColor;
	}

	private static boolean showHalted(int mode, boolean preserveHaltedColor) {
		return mode == 5 && preserveHaltedColor && !Control.instance().allowedFeatures().allowHalted();
	}

	public static String getSideString(char side) {
		return L.getString(side == 'B' ? R.string.BUY : R.string.SELL);
	}

	/** The shorter contract description: without the trailing bracketed part. */
	public static String getDescription(ContractInfo contractInfo) {
		return removeTrailingBracket(contractInfo.description(), contractInfo.secType());
	}

	/** Combos keep their trailing legs part. */
	public static String removeTrailingBracket(String text, String secType) {
		if (S.isNull(text) || SecType.get(secType) == SecType.BAG) {
			return text;
		}
		String trimmed = text.trim();
		int start = trimmed.lastIndexOf('(');
		return trimmed.endsWith(")") && start > 0 ? trimmed.substring(0, start).trim() : text;
	}

	//-----------------------------------------------------------------------------------------------
	// Screen
	//-----------------------------------------------------------------------------------------------
	public static DisplayMetrics getDisplayDimension() {
		return getDisplayDimension(SharedFactory.getTwsApp().instance());
	}

	public static DisplayMetrics getDisplayDimension(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static float density() {
		return getDisplayDimension().density;
	}

	public static int screenLongestSide() {
		DisplayMetrics dm = getDisplayDimension();
		return Math.max(dm.heightPixels, dm.widthPixels);
	}

	public static int screenShortestSide() {
		DisplayMetrics dm = getDisplayDimension();
		return Math.min(dm.heightPixels, dm.widthPixels);
	}

	public static boolean resolutionChanged(int savedSize, int currentSize) {
		return savedSize != currentSize;
	}

	public static boolean isHoneycombOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean inPortraitNow(Context ctx) {
		return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	//-----------------------------------------------------------------------------------------------
	// Keyboard and editors
	//-----------------------------------------------------------------------------------------------
	public static void hideVK(Context ctx, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * Enter or the IME done action hides the keyboard, commits the text and moves the focus to the
	 * focus requester, if any.
	 */
	public static void configureTextEditor(final EditText editor, final TextEditorCommitCallBack callback, final int editorId, final View focusRequester) {
		final Runnable commit = new Runnable() {
			@Override public void run() {
				hideVK(editor.getContext(), editor.getWindowToken());
				callback.commitText(editor);
				if (focusRequester != null) {
					focusRequester.requestFocus();
				}
			}
		};
		editor.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (v.getId() == editorId && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					commit.run();
					return true;
				}
				return false;
			}
		});
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					commit.run();
					return true;
				}
				return false;
			}
		});
	}

	/** Only the characters the price rule can parse are accepted. */
	public static void setupPriceTextField(EditText field, PriceRule rule) {
		if (field == null || rule == null) {
			return;
		}
		if (rule.isGarban() || rule.isDenominated()) {
			// garban prices are written "99'16", denominated ones "12 3/8"
			String chars = "0123456789" + (rule.isGarban() ? "'" : " /") + (rule.allowNegativePrice() ? "-" : "");
			field.setKeyListener(DigitsKeyListener.getInstance(chars));
		} else {
			field.setKeyListener(new DigitsKeyListener(rule.allowNegativePrice(), rule.decimals() > 0));
		}
	}

	//-----------------------------------------------------------------------------------------------
	// Diagnostics and misc
	//-----------------------------------------------------------------------------------------------
	/** Logs (does not throw) when called off the UI thread. */
	public static void checkUiThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			S.err("UI call from non-UI thread " + Thread.currentThread().getName(), new IllegalStateException("not UI thread"));
		}
	}

	public static void logState(String message, Activity activity) {
		String text = ACTIVITY_STATE_PREFIX + "(" + activity + ")." + message;
		// Before a correct startup the app log may not be open yet, so the Android log is used.
		if (SharedFactory.isFactorySet() && SharedFactory.getTwsApp().correctStartUp()) {
			S.log(text, true);
		} else {
			Log.i(ALogImplementation.TAG, text);
		}
	}

	/** Logs the memory state, used after an OutOfMemoryError. */
	public static void dumpApplicationInfo() {
		Runtime rt = Runtime.getRuntime();
		S.log(new StringBuilder("Memory: max=").append(rt.maxMemory() / 1024)
			.append("K total=").append(rt.totalMemory() / 1024)
			.append("K free=").append(rt.freeMemory() / 1024)
			.append("K native heap=").append(Debug.getNativeHeapAllocatedSize() / 1024)
			.append("K of ").append(Debug.getNativeHeapSize() / 1024).append("K").toString(), true);
	}

	public static void clearWebViewCache(Activity activity) {
		try {
			WebView webView = new WebView(activity);
			webView.clearCache(true);
			webView.destroy();
		} catch (Exception e) {
			S.err("Failed to clear WebView cache", e);
		}
	}

	/** Same keys with equal values; arrays are compared by content and nested bundles deeply. */
	public static boolean equals(Bundle a, Bundle b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.size() != b.size()) {
			return false;
		}
		for (String key : a.keySet()) {
			Object va = a.get(key);
			Object vb = b.get(key);
			boolean same = va instanceof Bundle && vb instanceof Bundle ? equals((Bundle) va, (Bundle) vb) : Objects.deepEquals(va, vb);
			if (!same || !b.containsKey(key)) {
				return false;
			}
		}
		return true;
	}
}
