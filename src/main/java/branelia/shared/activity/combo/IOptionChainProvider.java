/*
 * Callbacks and accessors that an option chain screen offers to its helper views. The adapters
 * here use it for the window and activity, for posting to the UI thread, for dialogs, for the
 * shared subscription, and for combo builder clicks and page selection.
 */
package branelia.shared.activity.combo;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import combo.OptionChainLegData;

import contract.Right;

import java.util.List;

import branelia.shared.md.IRecordLisenable;
import branelia.shared.ui.ViewSwiper;

import utils.ArString;

public interface IOptionChainProvider {
	void onFail();

	boolean targetActivityIsDefined();
	OptionChainPageTracker pageTracker();
	Activity getActivity();
	Window getWindow();
	View findViewById(int viewId);
	int fragmentWidth(); 
	ViewSwiper swiper();
	
	OptionChainTableAdapter getCurrentAdapter();
	void runOnUiThread(Runnable run);
	void subscribe();

	void showComboLegsSelectDialog();
	void dismissComboLegsSelectDialog();
	void showComboOptionsSelectDialog();
	void dismissComboOptionsSelectDialog();

	IRecordLisenable lisenable();
	void currentAdapterInitScrollAndSubscribe();
	void removeDialog(int id);
	void onComboBuilder();
	void onModeChanged(boolean isInComboBuilderMode);
	/**
	 * Takes a dialog id, such as the market data availability dialog that the header requests.
	 */
	void showDialog(int id);
	void requestLegDetails(OptionChainPage chainPage, List<String> expandedExpiries);
	void onExpiriesLoaded(ArString expiries);
	IOptionChainSubscription getSubscription();
	/**
	 * Receives the text of a clicked expiry label as the page name.
	 */
	void selectPage(String text);
	boolean onLegClick(OptionChainLegData legData, Right right, String exchange);

}
