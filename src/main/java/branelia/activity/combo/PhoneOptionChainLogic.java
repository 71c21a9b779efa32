package branelia.activity.combo;

import android.app.Dialog;

import branelia.shared.activity.combo.ComboPageDialog;
import branelia.shared.activity.combo.IOptionChainProvider;
import branelia.shared.activity.combo.OptionChainLogic;

/**
 * Phone variant that adds the dialog shown once combo contracts are finished.
 */
public class PhoneOptionChainLogic extends OptionChainLogic {

	public PhoneOptionChainLogic( IOptionChainProvider provider) {
		super( provider);
	}

	@Override
	public Dialog onCreateDialog( int id) {
		// shown once the combo contracts are finished
		if( id == 37) {
			// Managed dialogs are created once per id until removeDialog, so the contract list is
			// read when the dialog is first shown.
			ComboPageDialog dialog = new PhoneOptionChainLogic$1( this, getActivity(), getSubscription().lastContractList() );
			return dialog;
		}
	    return super.onCreateDialog( id);
    }
}
