/*
 * Maps named screens to Class objects. Each method returns the Class<?> of one screen, and shared
 * code reaches the implementation through SharedFactory.getClassProvider(), which forwards to
 * whatever ISharedFactory was installed.
 */
package branelia.shared.interfaces;

/**
 * Declares only getters that take no arguments, so the class returned for a screen is decided
 * entirely by the implementing type.
 */
public interface IClassProvider {
	Class<?> getScannerActivity();
	Class<?> getSelectScannerTypeActivity();
	Class<?> getAlraFenOrderEntryActivity();
	Class<?> getAlraFenModifyOrderActivity();
	Class<?> getWatchlistSyncActivity();
	Class<?> getDisplayWheelEditorActivity();
	Class<?> getIntegerWheelEditorActivity();
	Class<?> getComboLegsQuotesActivity();
	Class<?> getAlertEditActivity();
	Class<?> getEditFiltersActivity();
	Class<?> getOptionChainActivity();
	Class<?> getLoginActivity();
	Class<?> getSelectInstrumentActivity();
	Class<?> getQueryContractActivity();
	Class<?> getQuotesActivity();
	Class<?> getConditionEditActivity();
	Class<?> getAlertEditMessageActivity();
	Class<?> getNewsListActivity();
	Class<?> getPriceWheelEditorActivity();
	Class<?> getWebViewActivity();
	Class<?> getContractDetailsActivity();
	Class<?> getLiveOrdersActivity();
	Class<?> getMtaActivity();
	Class<?> getOrderEditActivity();
}
