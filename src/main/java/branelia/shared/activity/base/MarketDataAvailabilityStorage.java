/*
 * Collects symbols and their exchanges whose market data availability the user is asked about,
 * hands the user's choice for each exchange to persistent storage, and survives activity
 * recreation as a Parcelable. Static helpers drive the last-known-quote intro: a listener
 * registered on Control opens the intro dialog on the topmost activity when data is frozen, and
 * the dialog's OK button removes that listener again.
 */
package branelia.shared.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import control.Control;
import control.IMarketDataAvailabilityListener;
import control.MktDataAvailability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.SuppressibleDialog;

import scanner.CodeText;

import utils.S;

public class MarketDataAvailabilityStorage implements Parcelable {

	/**
	 * The three lists are parallel: index i holds one added symbol, its exchange code and its
	 * exchange text, so they must always change together.
	 */
	private final ArrayList<String> m_symbolStrings;
	private final ArrayList<String> m_exchanges;
	private final ArrayList<String> m_secTypes;
	
	public MarketDataAvailabilityStorage() {
		m_symbolStrings = new ArrayList<String>();
		m_exchanges = new ArrayList<String>();
		m_secTypes = new ArrayList<String>();
	}
	
	/**
	 * Reads the lists in the same order writeToParcel writes them; changing one order without the
	 * other mixes the fields up.
	 */
	public MarketDataAvailabilityStorage(Parcel source) {
		this();
		ClassLoader cl = this.getClass().getClassLoader();
		source.readList(m_symbolStrings, cl);
		source.readList(m_exchanges, cl);
		source.readList(m_secTypes, cl);
	}
	
	/**
	 * Appends a new entry unless the symbol and the exchange code each already appear somewhere in
	 * the lists, not necessarily in the same entry; e.g. after (A, X) and (B, Y), adding (A, Y)
	 * returns false and stores nothing.
	 */
	public boolean add(String symbolString, CodeText exchange) {
		if (!m_symbolStrings.contains(symbolString) || !m_exchanges.contains(exchange.code())) {
			m_symbolStrings.add(symbolString);
			m_exchanges.add(exchange.code());
			m_secTypes.add(exchange.text());
			return true;
		}
		return false;
	}

	/**
	 * Hands each stored exchange text and code pair, with the same show flag, to persistent
	 * storage, then saves once, skipping the save when nothing was added.
	 */
	public void storeItems(boolean show) {
		for (int i = 0; i < m_secTypes.size(); i++) {
			SharedFactory.getPersistentStorage().addDataAvailability(m_secTypes.get(i), m_exchanges.get(i), show);
		}
		if (m_secTypes.size() > 0) 
			SharedFactory.getPersistentStorage().saveDataAvailability();
	}
	
	public void clear() {
		m_symbolStrings.clear();
		m_exchanges.clear();
		m_secTypes.clear();
	}

	@Override
	public int describeContents() { return 0; }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(m_symbolStrings);
		dest.writeList(m_exchanges);
		dest.writeList(m_secTypes);
	}
	
	public static final Parcelable.Creator<MarketDataAvailabilityStorage> CREATOR = new Parcelable.Creator<MarketDataAvailabilityStorage>() {
		@Override public MarketDataAvailabilityStorage createFromParcel(Parcel source) { return new MarketDataAvailabilityStorage(source); } 
		@Override public MarketDataAvailabilityStorage[] newArray(int size) { return new MarketDataAvailabilityStorage[size]; }
    };
	
	/**
	 * Builds the dialog text from the distinct symbols, each listed once even if added with
	 * several exchanges. HashSet order is unspecified, so adding A, B, A gives " A, B" or " B, A",
	 * with a leading space; the counter i puts a comma after every symbol but the last.
	 */
	public CharSequence getMessage() {
		int size = m_symbolStrings.size();
		Set<String> symbols = new HashSet<String>(m_symbolStrings);
		StringBuffer sb = new StringBuffer(size * 5);
		sb.append(" ");
		int i = -1;
		for (String s: symbols) {
			++i;
			sb.append(s);
			if (i < symbols.size() - 1)
				sb.append(", ");
		}
		return L.getString(R.string.DATA_AVAILABILITY_STR, sb.toString());
	}

	/**
	 * True while the intro's dialog id is not among the hidden dialogs in persistent storage.
	 */
	public static boolean showLastShowLastKnownQuoteIntroNeeded() {
		return !SharedFactory.getPersistentStorage().getHiddenDialogs().contains(SharedDialogId.SHOW_LAST_KNOWN_QUOTE_FEATURE_INTRO);
	}
	
	/**
	 * Opens the intro only for a non-null availability that MktDataAvailability reports as frozen,
	 * and only while the intro is not hidden; the dialog is posted to the activity's UI thread,
	 * and with no activity only an error is logged.
	 */
	public static void showFrozenIntroIfNeeded(String mktDataAvailability, final Activity activity) {
		if (!S.isNull(mktDataAvailability) && MktDataAvailability.isFrozen(mktDataAvailability) && showLastShowLastKnownQuoteIntroNeeded()) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						activity.showDialog(SharedDialogId.SHOW_LAST_KNOWN_QUOTE_FEATURE_INTRO); 
					}
				});
				
			} else {
				S.err("No activity: failed to show 'Show last known intro' since");
			}
		}
	}
	
	public static Dialog createShowLastKnownQuoteIntroDialog(Activity activity) {
		// The anonymous subclass only supplies the info icon.
		final SuppressibleDialog suppressibleDialog = new SuppressibleDialog(activity, SharedDialogId.SHOW_LAST_KNOWN_QUOTE_FEATURE_INTRO, false, true, L.getString(R.string.SHOW_LAST_KNOWN_QUOTE)) {
			@Override protected int getIconId() { return R.drawable.info; }
		};
		suppressibleDialog.setMessage(R.string.SHOW_LAST_KNOWN_QUOTE_INTRO);
		// OK records the suppression when its box is checked and removes the Control listener by
		// passing null, so later updates do not reopen the intro until
		// addMktDataAvailabilityListener registers one again, checked or not.
		suppressibleDialog.setPositiveButton(L.getString(R.string.OK), new Runnable() {
			@Override public void run() {
				suppressibleDialog.suppressIfChecked();
				Control.instance().marketDataAvailabilityListener(null);
			}
		});
		suppressibleDialog.setCancelable(true);
		return suppressibleDialog;
	}

	public static void addMktDataAvailabilityListener() {
        // while the intro is not suppressed, show it on market data availability updates
        if (showLastShowLastKnownQuoteIntroNeeded()) {
            // The listener looks up the topmost activity on every update, so the intro opens over
            // whatever screen is in front; nothing is registered once the intro is hidden.
            Control.instance().marketDataAvailabilityListener(new IMarketDataAvailabilityListener() {
                @Override public void onUpdated(String mktDataAvailability) {
                    Activity activity = SharedBaseActivityLogic.topMostActivity();
                    showFrozenIntroIfNeeded(mktDataAvailability, activity);
                }
            });
        }
	}

    /**
     * Create market data availability prompt dialog
     */
    public static AlertDialog createMarkedDataPromptDialog(Context activity, final IMarketDataAvailabilityDialogCallback callBack) {
        // Yes and No pass true or false to the callback; cancelling the dialog calls clearStorage
        // instead, so no choice is reported.
        return new AlertDialog.Builder(activity)
                .setMessage(callBack.getMdDialogMessage())
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        callBack.onDataAvailabilitySelected(true);
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        callBack.onDataAvailabilitySelected(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        callBack.clearStorage();
                    }
                })
                .create();

    }
}
