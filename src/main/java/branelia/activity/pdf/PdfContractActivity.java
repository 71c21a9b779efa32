/*
 * Lets the user enter an underlying symbol, loads its option expiries into a spinner, and opens
 * the chart screen for the chosen expiry. The activity reads symbols, expiries and chart state
 * from the shared APdfManager singleton. A PdfContractSubscription carries the hourglass and error
 * states across recreation and calls back onDatesLoaded or onDatesCancelled. The editor action or
 * the Next button leads to requestDates; when the reply arrives, showSymbolAndDates refills the
 * spinner and reselects an expiry. Before recreation the typed symbol and selected expiry are
 * parked in the subscription and restored in onResumeGuarded.
 */
package branelia.activity.pdf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import control.Control;

import java.util.ArrayList;
import java.util.List;

import pdf.PdfChartUserChanges;
import pdf.PdfExpiry;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.app.Client;
import branelia.app.TwsApp;
import branelia.app.TwsUncaughtExceptionHandler;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;
import branelia.util.UIUtil;

import utils.S;

public class PdfContractActivity extends BaseActivity implements
		INavMenuConditionalHeaderContainer, INavigationRootActivity {

	/**
	 * Set by getPdfSubscription, which initActivity calls before any view is built; other methods
	 * use the field directly and rely on that order.
	 */
	private PdfContractSubscription subscription;
	private PdfConfigLogic configLogic;
	private EditText symbolEdit;
	private Spinner expirySpinner;
	private Button nextButton;
	
	@Override protected BaseSubscription getSubscription() { 
		return getPdfSubscription(); 
	}

	private static IClient sharedClient() { 
		return SharedFactory.getClient(); 
	}

	/**
	 * NavMenu is not allowed in standalone mode
	 */
	@Override
	public boolean allowNavMenu() {
		return !Control.standaloneProbLab();
	}
	
	/**
	 * Reuses a subscription that survived recreation through locateSubscription, creating a new
	 * one when none is found; the result is cached in the field.
	 */
	protected PdfContractSubscription getPdfSubscription() {
		if (subscription == null) {
			subscription = (PdfContractSubscription) locateSubscription();
			if (subscription == null || APdfManager.cancelFlag != 0) {
				subscription = new PdfContractSubscription(this);
			}
		}
		return subscription;
	}
	
	/**
	 * In standalone mode the auto-logout state is cleared and start-up is judged by
	 * TwsApp.correctStartUp instead of the base check, so requireLogin is ignored there.
	 */
	@Override protected boolean isAllowedToRun(final boolean requireLogin) { 
		if (Control.standaloneProbLab())
			AutoLogoutMgr.clearState();
		return Control.standaloneProbLab() ? 
				TwsApp.correctStartUp() : 
					super.isAllowedToRun(requireLogin); 
	}
	
	/**
	 * Reads the views before calling super so the typed symbol and spinner choice are parked in
	 * the subscription, which outlives the activity; onResumeGuarded reads them back. The
	 * selection is null when the spinner is empty.
	 */
	@Override protected void saveLogicState(Bundle outState) {
		PdfExpiry selectedExp = null;
		String symbolUserInput = null;
		
		symbolUserInput = symbolEdit.getText().toString(); 
		selectedExp = (PdfExpiry) expirySpinner.getSelectedItem();

		super.saveLogicState(outState);
		
		subscription.saveSelectedItem(symbolUserInput, selectedExp);
	}
	
	@Override protected void initActivity(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Manager initialisation and the subscription lookup come before setContentView and the
		// view lookups, since later code reaches both.
		APdfManager.init();

		getPdfSubscription();

		setContentView(UIUtil.createLayeredLayout(this, R.layout.pdf_contract_activity, Control.standaloneProbLab()));
		
		new WindowHeaderAdapter(this);

		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { onNextBtn(); }
		});
		
		// init expiration spinner
		expirySpinner = (Spinner) findViewById(R.id.expiry_spinner);
		// Stays disabled until showDates receives a non-empty expiry list.
		expirySpinner.setEnabled(false);
		
		symbolEdit = (EditText) findViewById(R.id.symbol_edit);
		// Adds the no-suggestions flag to the existing input type so the keyboard offers no word
		// suggestions for the typed symbol.
		symbolEdit.setInputType(symbolEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// The editor action hides the soft keyboard and then asks for the expiries of the typed
		// symbol.
		UIUtil.setEditorAction(this, R.id.symbol_edit, new Runnable() { 
			public void run() {
				BaseUIUtil.hideVK(PdfContractActivity.this, symbolEdit.getWindowToken());
				requestDates(); 
			} 
		});
		
		
		if (Control.whiteLabeled()) {
			((TextView) findViewById(R.id.white_label_name)).setText(Control.instance().whiteLabeledShortName());
			WindowHeaderAdapter.setWhiteLabeledLogo(getWindow(), R.id.white_label_logo);
		}
		configLogic = new PdfConfigLogic(this, R.id.link_block);
		findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				showPdfIntro(PdfContractActivity.this); 
			}
		});
		// The intro opens by itself only on a fresh start, not when the activity is recreated from
		// saved state, and only when the config flag returns true.
		if (savedInstanceState == null && Config.INSTANCE.pdfIntroShown()) {
			showPdfIntro(this);
		}
		if (Control.standaloneProbLab()) {
			// attempt to remove crash report, if any
			TwsUncaughtExceptionHandler.deleteCrashReport();
		}
	}
	
	/**
	 * In standalone mode the fifth-click handler is always installed and bound to the white-label
	 * logo view.
	 */
	@Override public boolean installFifthClick() { return Control.standaloneProbLab() ? true : super.installFifthClick(); }
	@Override public int fifthClickResId() { return Control.standaloneProbLab() ? R.id.white_label_logo : super.fifthClickResId(); }
	
	
	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		
		// Prefers the symbol parked by saveLogicState and falls back to the current text; the
		// saved expiry, if any, is reselected after the spinner is refilled.
		PdfExpiry selectedExp = subscription.savedSelectedItem();
		String symbolUserInput = subscription.symbolEdited();
		
		showSymbolAndDates(symbolUserInput != null ? symbolUserInput : symbolEdit.getText().toString(), selectedExp);
		
		if (Control.standaloneProbLab())
			Client.instance().loginSubscription().showDelayedMessageIfExists();
	} 
		
	@Override protected void onBeforeDestroy() { 
		super.onBeforeDestroy();

		// The shared manager subscription is dropped only when the activity goes away without
		// saving instance state; during recreation it is kept for the next instance.
		if (!states().saveInstanceState())
			APdfManager.instance().unsubscribe();
	}
	
	/**
	 * With no user input, falls back to the manager's last symbol; if both are null the edit text
	 * keeps its content. The expiry list is rebuilt in every case.
	 */
	public void showSymbolAndDates(String symbolUserInput, PdfExpiry selectedItem) {
		String symbol = symbolUserInput != null ? symbolUserInput : APdfManager.instance().symbol();

		if (symbol != null)
			symbolEdit.setText(symbol);
		
		selectExpiry(selectedItem);
	}
	
	/**
	 * The chart opens only when expiries are loaded, the spinner has entries and the edit text
	 * still matches the symbol they were loaded for. For example, typing a new symbol after
	 * loading makes symbolChanged true, so Next reloads dates instead.
	 */
	public void onNextBtn() {
		APdfManager pdfMgr = APdfManager.instance();
		
		List<PdfExpiry> list = pdfMgr.expiries();
		
		boolean canGoToNextScreen = list != null && !list.isEmpty() && expirySpinner.getCount() > 0;
		boolean symbolChanged = !S.equals(symbolEdit.getText().toString(), pdfMgr.symbol());
		
		if (canGoToNextScreen && !symbolChanged) {
			Intent intent = new Intent(this, PdfChartActivity.class);
			PdfExpiry pdfExpiry = (PdfExpiry)expirySpinner.getSelectedItem();
			intent.putExtra("branelia.intent.expiry", pdfExpiry.expiry());
			APdfManager apdfManager = APdfManager.instance();
			// When chart data already exists for the same expiry, a RESET_ALL custom chart query
			// is sent so earlier user edits on that chart are dropped before the local chart state
			// is reset.
			if ( apdfManager.chartData() != null  && S.equals(apdfManager.expiry(),pdfExpiry.expiry())  ) {
				S.log("PdfChart reset",true);
				APdfManager.instance().queryCustomPdfChart(PdfChartUserChanges.RESET_ALL, null);
			}
			apdfManager.resetChart();
			startActivity(intent);
			
			// Marks the subscription inactive so date replies that arrive after leaving this
			// screen are ignored.
			subscription.inactivate();
			if (APdfManager.cancelFlag == 0)
				return;
		}
		requestDates();
	}
	
	/**
	 * Refills the spinner from the manager's expiries, then selects the given item's expiry or,
	 * when that is null, the manager's current expiry. Matching is by expiry string; if nothing
	 * matches, or both are null, the adapter's default position stays.
	 */
	private void selectExpiry(PdfExpiry selectedItem) {
		int innerCancelFlag = APdfManager.cancelFlag;
		int expiryIndex = -1;
		APdfManager pdfMgr = APdfManager.instance();
		
		List<PdfExpiry> list = pdfMgr.expiries();
		showDates(list);
		
		String expStr = selectedItem == null ? null : selectedItem.expiry(); 
		
		if (expStr == null)
			expStr = pdfMgr.expiry();
		
		if (expStr == null)
			return;
		
		for (int i = 0; i < list.size(); i++) {
			PdfExpiry pdfExpiry = list.get(i);
			if (S.equals(pdfExpiry.expiry(), expStr)) {
				expiryIndex = i;
				if (innerCancelFlag == 0)
					break;
			}
			if (innerCancelFlag != 0)
				break;
		}
		
		if (expiryIndex != -1)
			expirySpinner.setSelection(expiryIndex);
	}
	
	/**
	 * A null list is treated as empty, which clears the spinner and disables it.
	 */
	public void showDates(List<PdfExpiry> list) {
		if (list == null)
			list = new ArrayList<PdfExpiry>(); 
		
		PdfExpiry[] expiries = list.toArray(new PdfExpiry[list.size()]);
		PdfExpiryAdapter adapter = new PdfExpiryAdapter(this, expiries);
		expirySpinner.setAdapter(adapter);
		expirySpinner.setEnabled(!list.isEmpty());
	}
	
	/**
	 * Clears the spinner before querying so expiries of a previous symbol cannot be chosen while
	 * the reply is pending. The text is trimmed before the check, and a rejected symbol shows the
	 * bad-symbol toast.
	 */
	private void requestDates() {
		String symbol = symbolEdit.getText().toString().trim();
		if (S.isNotNull(symbol)) {
			showDates(new ArrayList<PdfExpiry>());
			subscription.queryDates(symbol);
			if (APdfManager.cancelFlag == 0)
				return;
		}
		Toast.makeText(this, R.string.BAD_SYMBOL, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Called from the subscription's data listener, so the refresh is posted to the UI thread
	 * before any view is touched.
	 */
	public void onDatesLoaded() {
		runOnUiThread(new Runnable() {
			public void run() {
				showSymbolAndDates(null, null);
			}
		});
	}
	
	/**
	 * Unlike onDatesLoaded, this updates the views directly on the calling thread.
	 */
	public void onDatesCancelled() {
		showSymbolAndDates(null, null);
	}
	
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// In standalone mode Back shows the exit confirmation dialog instead of the default
		// handling.
		if (Control.standaloneProbLab() && keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(SharedDialogId.EXIT_CONFIRMATION);
			res = true;
		}
		else
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	@Override protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case SharedDialogId.EXIT_CONFIRMATION:
			dlg = UIUtil.createExitAppDialog(this);
			break;
		default:
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}

	
	@Override public boolean onCreateOptionsMenu(Menu menu) { 
		return configLogic.onCreateOptionsMenu(menu); 
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return configLogic.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
	
	public static void showPdfIntro(Activity activity) {
		activity.startActivity(new Intent(activity, PdfIntroActivity.class));
	}

	/**
	 * Renders each expiry as a single text row, bold when the expiry is regular; the closed
	 * spinner uses tighter padding than the drop-down list.
	 */
	public static class PdfExpiryAdapter extends ArrayAdapter {
		private final LayoutInflater inflater;
		final PdfContractActivity activity;

		protected PdfExpiryAdapter(PdfContractActivity activity, PdfExpiry[] arr) {
			super(activity, android.R.layout.simple_spinner_item, arr);
			this.activity = activity;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} 

		@Override public View getView(int position, View convertView, ViewGroup parent) { return bindView(position, convertView, parent, 1, 2); }
		@Override public View getDropDownView(int position, View convertView, ViewGroup parent) { return bindView(position, convertView, parent, 8, 8); }

		/**
		 * Padding values are raw pixels passed to setPadding: 1 left and 2 top and bottom for the
		 * closed spinner, 8 on those sides for drop-down rows, and 0 on the right for both.
		 */
		private View bindView(int position, View convertView, ViewGroup parent, int paddingLeft, int paddingTopBottom) {
			if (convertView == null) {
				View inflated = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
				if (APdfManager.cancelFlag == 0)
					convertView = inflated;
			}

			TextView v = (TextView) convertView;

			PdfExpiry item = (PdfExpiry) getItem(position);
			v.setText(item.expiry());
			v.setTypeface(item.regular() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

			convertView.setPadding(paddingLeft, paddingTopBottom, 0, paddingTopBottom);

			return convertView;
		}
	}
}
