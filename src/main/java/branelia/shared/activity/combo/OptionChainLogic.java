/*
 * Coordinates an option-chain screen by forwarding user actions (page selection, leg clicks, mode
 * toggling, leg-detail requests) to the subscription fetched from the provider, and keeps the
 * swiper, expiries adapter and header adapter in step with it. Those view collaborators are
 * injected through setters after construction, so they must be set before the touch, page and mode
 * methods run. Dialogs are shown and removed by id through the provider, and onCreateDialog builds
 * them on request, caching only the legs-select dialog until it is dismissed. A destroyed flag set
 * in onDestroy stops leg-detail requests and failure dialogs that arrive after teardown.
 */
package branelia.shared.activity.combo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ListView;

import combo.OptionChainLegData;

import contract.Right;

import java.util.List;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.ui.ViewSwiper;

import utils.ArrayList;
import utils.S;

public class OptionChainLogic {
	/**
	 * Looked up on every call for the activity and subscription rather than caching them here, so
	 * each method sees whatever the provider currently returns.
	 */
	private final IOptionChainProvider m_provider;
	
	
	private boolean m_targetActivityIsDefined;
	/**
	 * Set once by onDestroy and never cleared; checked before any work that needs a live activity.
	 */
	private boolean m_destroyed;
	
	private ExpiriesAdapter m_expiriesAdapter;
	protected HeaderAdapter m_windowHeaderAdapter;
	
	ViewSwiper m_swiper;
	/**
	 * Cached so repeated onCreateDialog calls for the legs dialog reuse one instance; cleared on
	 * dismissal so the next show builds a fresh one.
	 */
	private ComboLegsSelectDialog m_comboLegsSelectDialog; 

	public OptionChainLogic( IOptionChainProvider provider) { m_provider = provider; }

	/**
	 * Requires setSwiper to have run first, since every touch goes straight to the swiper.
	 */
	public boolean onTouchEvent(MotionEvent event){ return m_swiper.onTouchEvent( event); };

	
	public void onDestroy() { 
		// The flag is raised before dismissal, and dismissing also resets the footer height to 0
		// on every page through removeDialogById.
		m_destroyed = true;
		dismissComboLegsSelectDialog();
	}

	public void selectPage( String expiry) {
		// Acts only when the subscription accepts the expiry; the tracker then maps the expiry to
		// its page index, the swiper jumps to that index, and the expiries adapter refreshes from
		// the tracker's new state.
		if ( getSubscription().setSelectedExpiry( expiry) ) {
			OptionChainPageTracker pageTracker = pageTracker();
			int pageIndex = pageTracker.switchToPage( expiry);
			m_swiper.gotoPage( pageIndex);
			m_expiriesAdapter.update( pageTracker);
		}
	}
	
	public void requestLegDetails( OptionChainPage page, final List<String> strikes) {
		if ( m_destroyed) {
			S.warning("Leg details request omitted due to destroyed");
		} else {
			// Copies the strikes into the utils ArrayList type that the subscription's request
			// method takes.
			ArrayList arrayStrikes = new ArrayList();
			arrayStrikes.addAll( strikes);
			getSubscription().requestLegDetails( page, arrayStrikes);
		}
	}

	public boolean onLegClick( OptionChainLegData legData, Right right, String expiry) {
		return getSubscription().onLegClick( legData, right, expiry);
	}

	/**
	 * Returns what the subscription's changeMode reports; the header is updated separately when
	 * onModeChanged is called.
	 */
	public boolean onComboBuilder() { return getSubscription().changeMode(); }
	
	public void onModeChanged(boolean isComboBuilderOn) { 
		m_windowHeaderAdapter.onModeChanged( isComboBuilderOn);  
	}
	
	public void setFooterHeight(int v) { 
		// Tolerates a missing subscription because every dialog removal, including the one from
		// onDestroy, passes through here.
		if ( getSubscription() != null) {
			getSubscription().setFooterHeight(v);
		}
	}
	
	public void showComboLegsSelectDialog() {
		m_provider.showDialog( SharedDialogId.COMBO_LEGS_SELECT_DIALOG);
	}
	
	public void showComboOptionsSelectDialog() {
		m_provider.showDialog( SharedDialogId.COMBO_OPTIONS_SELECT_DIALOG);
		
	}
	public void dismissComboLegsSelectDialog() { 
		// Cleared before removal so onCreateDialog builds a new legs dialog the next time it is
		// requested.
		m_comboLegsSelectDialog = null;
		removeDialogById( SharedDialogId.COMBO_LEGS_SELECT_DIALOG);
	}
	
	public void dismissComboOptionsSelectDialog() {
		removeDialogById( SharedDialogId.COMBO_OPTIONS_SELECT_DIALOG);
	}

	/**
	 * Every dismissal ends by resetting the footer height to 0 across all pages.
	 */
	void removeDialogById( int dialogId) {
		m_provider.removeDialog( dialogId);
		setFooterHeight(0);
	}
	
	/**
	 * Returns null for any id not handled below; the options dialog is built anew on every
	 * request, unlike the cached legs dialog.
	 */
	public Dialog onCreateDialog( int id) {
		Dialog dlg = null;
		if ( id == SharedDialogId.COMBO_LEGS_SELECT_DIALOG) {
			if ( m_comboLegsSelectDialog == null) {
				m_comboLegsSelectDialog = new ComboLegsSelectDialog( getActivity() );
			}
			dlg = m_comboLegsSelectDialog;
		} else if ( id == SharedDialogId.COMBO_OPTIONS_SELECT_DIALOG) {
			dlg = new ComboOptionsSelectDialog( getActivity() );

		} else if ( id == SharedDialogId.DIALOG_MARKET_DATA_AVAILABILITY) { 
			dlg = m_windowHeaderAdapter.getDataAvailabilityDialog();
		} else if ( id == SharedDialogId.COMBO_REQUEST_FAILED) { 
			Activity activity = getActivity();
			// The message is read from the subscription's last error at the moment the dialog is
			// created.
			dlg = new AlertDialog.Builder( activity)
				.setMessage( getSubscription().lastError())
				.setPositiveButton( R.string.OK, null)			
				.create();
		}
		return dlg;
	}
	
	public void onFail() {
		// Checked twice, before posting and again on the UI thread, because onDestroy may run
		// between posting the runnable and its execution.
		if ( m_destroyed) {
			S.err("Can't show fail message, activity already destroyed.");
			return;
		}
		Activity activity = getActivity();
		activity.runOnUiThread( new Runnable() {
			@Override public void run() { 
				if ( m_destroyed) {
					S.err("Can't show fail message, activity already destroyed.");
					return;
				}
				Activity activity = getActivity();
				activity.showDialog( SharedDialogId.COMBO_REQUEST_FAILED); 
			}
		});
	}	

	protected Activity getActivity() { return m_provider.getActivity(); }


	public boolean isTargetActivityIsDefined() { return m_targetActivityIsDefined; }

	public ViewSwiper swiper() { return m_swiper; }
	public ExpiriesAdapter expiriesAdapter() { return m_expiriesAdapter; }
	public HeaderAdapter windowHeaderAdapter() { return m_windowHeaderAdapter; }	
	
	public IOptionChainSubscription getSubscription() { return m_provider.getSubscription(); }
	OptionChainPageTracker pageTracker() { 
		// Yields null when no subscription exists yet, so callers must handle a null tracker.
		return getSubscription() == null ? null : getSubscription().pageTracker(); 
	}
	/**
	 * Casts the swiper's current view to ListView and looks up the table adapter attached to it.
	 */
	public OptionChainTableAdapter getCurrentAdapter() { return OptionChainTableAdapter.get((ListView)m_swiper.getCurrentView()); }
	public boolean targetActivityIsDefined() { return m_targetActivityIsDefined; }
	/**
	 * The header adapter doubles as the record listener.
	 */
	public IRecordLisenable lisenable() { return m_windowHeaderAdapter; }


	public void setTargetActivityIsDefined(boolean targetActivityIsDefined) { m_targetActivityIsDefined = targetActivityIsDefined; }
	public void setExpiriesAdapter( ExpiriesAdapter expiriesAdapter) { m_expiriesAdapter = expiriesAdapter; }
	public void setWindowHeaderAdapter( HeaderAdapter windowHeaderAdapter) { m_windowHeaderAdapter = windowHeaderAdapter; }
	public void setSwiper(ViewSwiper swiper) { m_swiper = swiper; }

	
}
