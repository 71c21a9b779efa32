/*
 * Builds the rows of a main menu and draws them in a list. The constructor creates a trading-login
 * row and then calls buildItems, which appends rows depending on client status, allowed features
 * and configuration. Each row is a DataHolder carrying a title, an icon (a resource id, or a
 * bitmap with a horizontal inset) and the Intent to act on. getView recycles ViewHolders kept in
 * each view's tag, and bind copies the row's Intent into the holder so the click listener can read
 * it back. handleExtras acts on UPGRADE and LOGOUT extras of that Intent before handing it to the
 * subclass's processIntent.
 */
package branelia.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import contract.SecType;

import control.Control;

import java.util.ArrayList;
import java.util.List;

import lang.CL;

import branelia.R;
import branelia.activity.account.AccountActivity;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.config.ConfigurationActivity;
import branelia.activity.debug.DebugActivity;
import branelia.activity.links.AboutLinksActivity;
import branelia.activity.links.LinksListActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.login.FullAccessLoginActivity;
import branelia.activity.mta.MtaActivity;
import branelia.activity.news.NewsListActivity;
import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.portfolio.PortfolioActivity;
import branelia.activity.privatelabel.PrivateLabelInfoActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.activity.trades.TradesActivity;
import branelia.app.Client;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.util.UIUtil;

import utils.S;

public abstract class MainActivityAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Holds DataHolder rows in display order; list positions are the adapter positions.
	 */
	private final List items = new ArrayList(15);
	private final int layoutResId;
	/**
	 * Built once so checkTradingLogin can test for it and remove it through DataHolder.equals,
	 * which compares titles only.
	 */
	private final DataHolder tradingLoginHolder;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	/**
	 * Static and shared by every adapter: while it is 0, handleExtras returns right after an
	 * UPGRADE or logout step, and bind stops early for resource icons.
	 */
	public static int guardFlag;
	public static final String FREE_EXTRA = "FREE";
	public static final String UPGRADE_EXTRA = "UPGRADE";
	public static final String LOGOUT_EXTRA = "LOGOUT";
	/**
	 * These labels are read once in the static block; mtaLabel is also the key getMtaIndex
	 * searches by.
	 */
	private static final String tradingLoginLabel;
	private static final String mtaLabel;
	private static final String newsLabel;
	private final Activity activity;

	static  {
		tradingLoginLabel = CL.get(CL.TRADING_LOGIN);
		mtaLabel = L.getString(R.string.TRADING_ASSISTANT);
		newsLabel = L.getString(R.string.PORTFOLIO_NEWS);
	}

	public MainActivityAdapter(Activity activity, int layoutResId) {
		super();
		this.inflater = LayoutInflater.from(activity);
		this.layoutResId = layoutResId;
		this.activity = activity;
		Intent intent = UIUtil.createIntentWithStringExtra(this.inflater.getContext(), FullAccessLoginActivity.class, null, null);
		tradingLoginHolder = new DataHolder(tradingLoginLabel, R.drawable.login, intent);
		// buildItems runs from this constructor, so an override in a subclass runs before that
		// subclass's own field initializers.
		buildItems(activity);
	}

	protected List getItems() {
		return items;
	}

	protected void buildItems(Context context) {
		// Runs while the list is still empty, so a login row it adds lands at index 0 ahead of
		// every other row.
		checkTradingLogin();
		addItem(L.getString(R.string.WATCHLISTS), R.drawable.quotes, QuotesActivity.class);
		Bundle bundle = new Bundle();
		// The order-ticket row opens the contract query with a secTypeFilter holding only
		// SecType.IND's key, plus a collapse-stack flag set to true.
		bundle.putStringArray("branelia.form.selectcontract.secTypeFilter", new String[] {
			SecType.IND.key()
		});
		bundle.putBoolean("branelia.intent.collapse.stack.on.done", Boolean.valueOf(true));
		addItemWithBundle(L.getString(R.string.ORDER_TICKET), R.drawable.order_ticket, QueryContractActivity.class, bundle);
		addItem(L.getString(R.string.ORDERS), R.drawable.view_orders, LiveOrdersActivity.class);
		addItem(L.getString(R.string.TRADES), R.drawable.view_trades, TradesActivity.class);
		addItem(L.getString(R.string.PORTFOLIO), R.drawable.portfolio, PortfolioActivity.class);
		addItem(L.getString(R.string.ACCOUNT), R.drawable.account, AccountActivity.class);
		Control control = Control.instance();
		if (control.allowedFeatures().allowNews()) {
			addItem(newsLabel, R.drawable.mobile_news, NewsListActivity.class);
		}
		Client client = Client.instance();
		if (client.isMobileTradinAssistantAllowed()) {
			addItem(mtaLabel, R.drawable.mobile_trading_assistant, MtaActivity.class);
		}
		// The probability-lab row needs PDF to be allowed, a non-demo client and
		// ONLY_STANDALONE_PROBLAB to be false.
		if (control.allowedFeatures().allowPdf() && 
			!client.isDemoUser() && 
			!Control.ONLY_STANDALONE_PROBLAB) {
			addItem(L.getString(R.string.PROBABILITY_LAB), R.drawable.prob_lab_login, PdfContractActivity.class);
		}
		addItem(L.getString(R.string.SCANNERS), R.drawable.scanner, ScannersListActivity.class);
		if (client.isPaidUser()) {
			addItem(L.getString(R.string.ALERTS), R.drawable.alerts, AlertsListActivity.class);
		}
		addResearchLinks();
		addItem(L.getString(R.string.CONFIGURATION), R.drawable.configuration, ConfigurationActivity.class);
		// The upgrade row's Intent names no activity; its UPGRADE extra is what handleExtras
		// reacts to.
		if (S.isNotNull(client.upgradeUrl())) {
			Intent intent = new Intent();
			intent.putExtra("UPGRADE", "UPGRADE");
			DataHolder upgradeHolder;
			if (!Control.whiteLabeled()) {
				upgradeHolder = new DataHolder(L.getString(R.string.UPGRADE), R.drawable.ib_icon, intent);
			} else {
				Bitmap bitmap = client.whiteLabeledLogoImage();
				if (bitmap != null) {
					Bitmap defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ib_icon);
					// If the default icon cannot be decoded, the width is -1, so the inset below
					// stays unset.
					int defaultWidth = defaultLogo == null ? -1 : defaultLogo.getWidth();
					// horizontal inset that centers the white-labeled logo within the default logo's width
					int inset = Integer.MAX_VALUE;
					// Example: a 96-pixel default icon and a 64-pixel logo give (96 - 64) / 2 = 16
					// pixels per side; a logo as wide or wider keeps the unset marker and gets no
					// extra padding.
					if (defaultWidth > bitmap.getWidth()) {
						inset = (defaultWidth - bitmap.getWidth()) / 2;
					}
					upgradeHolder = new DataHolder(L.getString(R.string.UPGRADE), bitmap, intent, inset);
				} else {
					upgradeHolder = new DataHolder(L.getString(R.string.UPGRADE), R.drawable.market, intent);
				}
			}
			// Added directly because it carries a bitmap or a component-less Intent, which the
			// addItem helpers do not build.
			items.add(upgradeHolder);
		}
		// White-labeled builds show the private-label help page; otherwise help appears only when
		// allowHelpLinkForIB also holds.
		if (control.allowHelpLink()) {
			if (Control.whiteLabeled()) {
				addItem(L.getString(R.string.HELP), R.drawable.market_analysis, PrivateLabelInfoActivity.class);
			} else
			if (control.allowHelpLinkForIB()) {
				addItem(L.getString(R.string.HELP), R.drawable.learn_more, AboutLinksActivity.class);
			}
		}
		// The debug row appears only when debug keys are enabled in Config.
		if (Config.INSTANCE.debugKeys()) {
			addItem("Debug", R.drawable.btn_gear, DebugActivity.class);
		}
		return;
	}

	/**
	 * Overridable hook; this version adds a research links row only when the build is not
	 * white-labeled, tagging its Intent with a linksType of "Research".
	 */
	protected void addResearchLinks() {
		if (!Control.whiteLabeled()) {
			addItemWithExtras(L.getString(R.string.RESEARCH), R.drawable.market_analysis, LinksListActivity.class, "branelia.activity.links.linksType", "Research");
		}

		return;
	}

	/**
	 * Keeps the login row at index 0 exactly while the client is a read-only paid user; the list
	 * is invalidated only when a row is actually added or removed, so repeated calls are harmless.
	 */
	public void checkTradingLogin() {
		boolean readOnlyPaidUser = Client.instance().isReadOnlyPaidUser();
		if (readOnlyPaidUser && !items.contains(tradingLoginHolder)) {
			items.add(0, tradingLoginHolder);
			notifyDataSetInvalidated();
		}
		if (!readOnlyPaidUser && items.contains(tradingLoginHolder)) {
			items.remove(tradingLoginHolder);
			notifyDataSetInvalidated();
		}
		return;
	}

	/**
	 * Same as addItemWithExtras with a null extra name and value.
	 */
	protected void addItem(String label, int iconResId, Class activityClass) {
		addItemWithExtras(label, iconResId, activityClass, null, null);
		return;
	}

	protected void addItemWithExtras(String label, int iconResId, Class activityClass, String extraName, String extraValue) {
		Intent intent = UIUtil.createIntentWithStringExtra(inflater.getContext(), activityClass, extraName, extraValue);
		items.add(new DataHolder(label, iconResId, intent));
		return;
	}

	/**
	 * Unlike addItemWithExtras, this passes a whole Bundle of extras to the target activity.
	 */
	protected void addItemWithBundle(String label, int iconResId, Class activityClass, Bundle extras) {
		Intent intent = UIUtil.createIntentWithBundleExtras(inflater.getContext(), activityClass, extras);
		items.add(new DataHolder(label, iconResId, intent));
		return;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is just the position, so ids shift when the login row is inserted or removed.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated against the parent without attaching it; its ViewHolder goes into
		// the tag, where recycling and the click listener read it back.
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
			if (guardFlag != 0) {
				holder = (ViewHolder) view.getTag();
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Only the row at selectedIndex gets the focused background.
		holder.bind((DataHolder) items.get(index), selectedIndex == index);
		return view;
	}

	/**
	 * Returns -1 when the trading-assistant row was not added.
	 */
	public int getMtaIndex() {
		return indexOfTitle(mtaLabel);
	}

	/**
	 * Returns the first row with the given title, or -1 if none does.
	 */
	private int indexOfTitle(String title) {
		for (int i = 0; i < items.size(); i++) {
			if (S.equals(DataHolder.titleOf((DataHolder) items.get(i)), title)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * No change notification is sent here, so the highlight moves only when rows are next bound.
	 */
	void setSelectedIndex(int index) {
		selectedIndex = index;
		return;
	}

	/**
	 * Called with a clicked row's Intent; the UPGRADE and LOGOUT extras are checked before the
	 * subclass sees the Intent.
	 */
	protected void handleExtras(Intent intent) {
		int i = guardFlag;
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.get("UPGRADE") != null) {
			Client.instance().upgradeTws();
			if (i == 0) {
				return;
			}
		}
		// A client that is not a free user is asked to confirm through a dialog; a free user is
		// logged out at once after the watchlist sync.
		if (bundle != null && bundle.get("LOGOUT") != null) {
			if (!Client.instance().isFreeUser()) {
				activity.showDialog(SharedDialogId.LOGOUT_CONFIRMATION);
				if (i == 0) {
					return;
				}
			}
			Client.instance().loginSubscription().syncWatchListAndLogout();
			if (i == 0) {
				return;
			}
		}
		// Reached for every row without those extras, and for all rows when guardFlag is nonzero.
		processIntent(intent);
		return;
	}

	protected abstract void processIntent(Intent intent);

	/**
	 * Immutable description of one menu row; equality and hashing use the title alone, so two rows
	 * with the same title count as the same row.
	 */
	public static class DataHolder {
		private final String title;
		private final int iconRes;
		private final Intent intent;
		private final Bitmap bitmap;
		private final int iconInset;

		static String titleOf(DataHolder holder) {
			return holder.title;
		}

		String getTitle() {
			return title;
		}

		int getIconRes() {
			return iconRes;
		}

		Intent getIntent() {
			return intent;
		}

		Bitmap getBitmap() {
			return bitmap;
		}

		int getIconInset() {
			return iconInset;
		}

		// Integer.MAX_VALUE marks an unset icon resource or inset
		protected DataHolder(String title, Bitmap bitmap, Intent intent, int iconInset) {
			this(title, Integer.MAX_VALUE, intent, bitmap, iconInset);
		}

		protected DataHolder(String title, int iconRes, Intent intent) {
			this(title, iconRes, intent, null, Integer.MAX_VALUE);
		}

		protected DataHolder(String title, int iconRes, Intent intent, Bitmap bitmap, int iconInset) {
			super();
			this.title = title;
			this.iconRes = iconRes;
			this.intent = intent;
			this.bitmap = bitmap;
			this.iconInset = iconInset;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: it depends only on the title, and a null title gives 31.
			int i = title != null ? title.hashCode() : 0;
			return i + 31;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DataHolder)) {
				return false;
			} else {
				DataHolder other = (DataHolder)obj;
				return S.equals(title, other.title);
			}
		}
	}

	/**
	 * Caches a row's views and the icon's original side padding so bind can restore them on
	 * recycled rows.
	 */
	static class ViewHolder {
		private 	final 	ImageView 						iconView;
		private 	final 	TextView 						titleView;
		private 	final 	View 							rowView;
		private 	Intent 									currentIntent;
		private 	final 	int 							basePaddingLeft;
		private 	final 	int 							basePaddingRight;
		private static final Drawable						selectedBackground;
		private static final Drawable 						normalBackground;

		public Intent intent() {
			return currentIntent;
		}

		ViewHolder(View view) {
			super();
			titleView = UIUtil.findTextView(view, R.id.label);
			iconView = (ImageView)view.findViewById(R.id.icon);
			rowView = view;
			// Captured once so each bind can reset the padding; otherwise a recycled row would
			// keep adding insets from earlier bitmap rows.
			basePaddingLeft = iconView.getPaddingLeft();
			basePaddingRight = iconView.getPaddingRight();
		}

		void bind(DataHolder data, boolean selected) {
			iconView.setPadding(basePaddingLeft, iconView.getPaddingTop(), basePaddingRight, iconView.getPaddingBottom());
			// Resource icons return early while guardFlag is 0; otherwise control falls through to
			// the bitmap check and the common title, intent and background steps.
			if (!S.isNull(data.getIconRes())) {
				iconView.setImageResource(data.getIconRes());
				if (MainActivityAdapter.guardFlag == 0) {
					titleView.setText(data.getTitle());
					currentIntent = data.getIntent();
					rowView.setBackgroundDrawable(selected ? selectedBackground : normalBackground);
					return;
				}
			}
			if (data.getBitmap() != null) {
				iconView.setImageBitmap(data.getBitmap());
				int inset = data.getIconInset();
				// The inset is added on both sides, e.g. a base padding of 8 and an inset of 16
				// give 24 on the left and on the right.
				if (!S.isNull(inset)) {
					int paddingLeft = iconView.getPaddingLeft();
					int paddingRight = iconView.getPaddingRight();
					iconView.setPadding(paddingLeft + inset, iconView.getPaddingTop(), paddingRight + inset, iconView.getPaddingBottom());
				}
			}

			titleView.setText(data.getTitle());
			currentIntent = data.getIntent();
			rowView.setBackgroundDrawable(selected ? selectedBackground : normalBackground);
		}

		static  {
			// Both drawables are loaded once and shared by every holder.
			selectedBackground = L.getDrawable(R.drawable.list_selector_background_focus);
			normalBackground = L.getDrawable(R.drawable.list_selector_background_transparent);
		}
	}
}
