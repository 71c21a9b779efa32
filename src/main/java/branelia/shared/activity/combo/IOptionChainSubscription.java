/*
 * State and actions of the current option chain subscription: combo builder mode, leg selection,
 * leg and strike requests, the selected expiry and its market data listener. The header reaches it
 * through the provider, and the context dialogs through the subscription manager.
 */
package branelia.shared.activity.combo;

import amc.persistent.QuotePersistentItem;

import combo.OptionChainLegData;
import combo.SelectedLegsModel;

import contract.Right;

import java.util.List;

import branelia.shared.md.RecordListener;

import utils.ArrayList;

public interface IOptionChainSubscription {
	OptionChainPageTracker pageTracker();
	void viewQuoteDetails();
	/**
	 * Getter and setter pair; the header installs a listener only when this returns null.
	 */
	RecordListener recordListener();
	void recordListener(RecordListener listener);
	boolean isInComboBuilderMode();
	boolean onLegClick(OptionChainLegData row, Right right, String exchange);
	boolean changeMode();
	void clearSelection();
	void finishComboPlacing();
	OptionChainRow getAddStockLegRow();
	boolean isStkLegAllowed();
	void requestLegDetails(OptionChainPage page, ArrayList legs);
	void setFooterHeight(int height);
	void requestStrikes(OptionChainPage page);
	SelectedLegsModel legsSelectionModel();
	String mktDataAvailability();
	void addToWatchlist();
	List<QuotePersistentItem> lastContractList();
	String lastError();
	boolean setSelectedExpiry(String expiry);
	void comboBuilderExpanded(boolean expanded);
	boolean comboBuilderExpanded();
}
