/*
 * A Spinner that lists account names from the shared Control and keeps its selection in step with
 * Control's current account in both directions. When the user picks an item, it calls
 * selectAccount, passing the send-request flag, and shows a toast. When Control reports an account
 * change through the listener, the new position is posted to a Handler, which moves the selection.
 * The listener is registered only between onResume and onPause, so callers must forward both
 * calls. The adapter is filled in init from the account list as it stands at that moment.
 */
package branelia.shared.ui.component;

import account.Account;
import account.IAccountListener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import control.Control;

import branelia.shared.R;

import utils.ArrayList;

public class AccountChoicerView extends Spinner {
    
    private static final int ACCOUNT_CHANGED = 1;
    /* When SendRequest is true, request will be sent when the item of spinner is selected.*/
    private boolean m_sendRequest=true;
	/**
	 * Posts a change only when the reported account's name differs from the shown item.
	 * ArrayAdapter.getPosition gives -1 when the name is not in the list.
	 */
	private final IAccountListener m_accountListener = new IAccountListener() {
		@Override
		public void accountSelected(Account account) {
			String acctString = getString(account);
			if (!acctString.equals((String)getSelectedItem())) {
				Message m = new Message();
				m.what = ACCOUNT_CHANGED;
				m.arg1 = ((ArrayAdapter)getAdapter()).getPosition(acctString);
				m_handler.sendMessage(m);
			}
		}
	};
    /**
     * This flag is passed to selectAccount on the next user selection; AccountChooserAdapter sets
     * it.
     */
    void sendRequest(boolean p_sendRequest){
    	m_sendRequest=p_sendRequest;
    }
	/**
	 * Listener callbacks reach setSelection through this Handler, so the selection moves on the
	 * Looper of the thread that built this view.
	 */
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch( msg.what) {
				case ACCOUNT_CHANGED:
					setSelection( msg.arg1);
					break;
			}
		}
	};

	public AccountChoicerView(final Context context) {
		super(context);		
		init( context);
	}

	public AccountChoicerView(final Context context, final AttributeSet atributes) {
		super(context, atributes);
		init( context);
	}	

	private static Control control() {
		return Control.instance();
	}
	
	/**
	 * Linear search by name that returns the first match, or null when the list is null or no name
	 * matches.
	 */
	private Account getAccount(final String accountS) {
        final ArrayList accounts = control().accounts();
        Account result = null;
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                Account acct = (Account) accounts.get(i);
                if (acct.name().equals(accountS)) {
                    result = acct;
                    break;
                }
            }
        }
        return result;
    }
	
    /**
     * A null account maps to the empty string, so the equals checks in the listeners never compare
     * against null.
     */
    private String getString(final Account account) {
        return account != null ? account.name() : "";
    }
    
    
    /**
     * Layout for the closed spinner's text; subclasses can override it.
     */
    protected int customComboTextResid() {
    	return R.layout.custom_combo_text;
    }
	
	public void init( final Context context) {
		final ArrayList accounts = control().accounts();
        // With no account list, no adapter or selection listener is set.
        if (accounts != null) {
			final String[] array = new String[accounts.size()];
			for( int i = 0; i < accounts.size(); ++i) {
				array[i] = getString((Account) accounts.get(i));
			}
			
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					context, 
					customComboTextResid(), 
					array);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			setAdapter(adapter);
			// indexOf gives -1 when the current account is not in the list.
			setSelection(accounts.indexOf(control().account()));
		
			setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
					final String accountS = (String)parent.getItemAtPosition(position);
					final Account acct = control().account();
					// Picking the account that is already current neither switches nor shows a
					// toast, so setting the selection to match Control does not feed back into
					// selectAccount.
					if (accountS != null && !getString(acct).equals(accountS)) {
						control().selectAccount(getAccount(accountS), m_sendRequest);
						Toast.makeText(context, R.string.SWITCH_ACCOUNT, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {

				}
			});
        }
	}
	
	public void onPause() {
		// Must pair with onResume, or the listener stays registered with Control.
		control().removeAccountListener( m_accountListener);
	}
	
	public void onResume() {
		control().addAccountListener( m_accountListener);
		ArrayList accounts = control().accounts();
		// Resyncs here because the account may have changed while the listener was removed.
		setSelection(accounts != null ? accounts.indexOf(control().account()) : -1);
	}
	
	/**
	 * Sets the visibility of the account choicer with respect to more account or single account
	 * */
	public void applyDefVisibility() {
		ArrayList accounts = control().accounts();
		// Hides the spinner only when there is no list or exactly one account; this method never
		// makes it visible again.
		if (accounts == null || accounts.size() == 1) {
			setVisibility(View.GONE);
		}
	}
}
