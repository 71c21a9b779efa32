/*
 * Callbacks through which UiContractSelector reports contract queries, strike and contract
 * loading, failures and the final selection to its UI; finalContractSelected has single and array
 * forms.
 */
package branelia.shared.activity.selectcontract;

import contract.TypeGroupSubsection;

public interface IQueryContractSubscription {
	public void contractQueryFailed( String search, String err);
	public void setupHourglass();
	public void msg( String msg);
	public void clearStateSync();
	public void onTypeGroupLoaded( String search, TypeGroupSubsection groups[]);
	public void contractSelected();
	public void notifyUiChange();
	public void finalContractSelected( ContractSelectedParcelable contractSelected);
	public void finalContractSelected( ContractSelectedParcelable contractSelected[]);
}
