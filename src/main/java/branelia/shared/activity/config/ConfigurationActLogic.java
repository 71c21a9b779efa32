/*
 * Supplies the behaviour behind a settings screen's preferences, working through an
 * IConfigurationProvider that finds and removes preferences by key and supplies the live Activity.
 * Several setup methods either attach a listener to their preference or remove it when the user is
 * not paid or the allowed features in Control exclude it. createConfirmationDialog must run before
 * initAutoLogout's listener receives a change, because large auto-logout increases are confirmed
 * through that dialog and the pending value is shared in a field. Settings that concern the server
 * go out as messages through the Control singleton, and destroy dismisses a language restart
 * dialog that is still held.
 */
package branelia.shared.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import connect.AutoLogoutTimeoutMessage;
import connect.ConnectionParams;

import control.Control;

import links.ILinksProcessor;
import links.LinkData;

import login.UserType;

import notify.ClientSettings;
import notify.StatusMessage;

import branelia.shared.R;
import branelia.shared.activity.login.LanguageManager;
import branelia.shared.app.AutoLogoutMgr;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class ConfigurationActLogic {
    private static final String LOG_PREFIX = "Config Logic:";
    
    /**
     * Bundle key read back in initAutoLogout to restore the pending auto-logout delay.
     */
    public static String AUTOLOGOUT_DELAY_KEY = "AUTOLOGOUT_DELAY";
    public static String EXPRESS_LOGIN = "EXPRESS_LOGIN";
    
    private final IConfigurationProvider m_provider;
    /**
     * Delay last picked in the auto-logout list; while the confirmation dialog is open it stays
     * pending here, and the dialog's OK action commits it.
     */
    private int m_autoLogoutDelayValue;
    private SuppressibleDialog m_autoLogoutDelayConfirmationDlg;
    /**
     * Kept so destroy can dismiss it; the dialog's OK handler clears it.
     */
    private LanguageManager.NeedRestartDialog m_needRestartDlg;
    
	public ConfigurationActLogic( IConfigurationProvider provider) { 
		m_provider = provider; 
	}

    public SuppressibleDialog autoLogoutDelayConfirmationDlg() { return m_autoLogoutDelayConfirmationDlg; }

    public int autoLogoutDelayValue() { return m_autoLogoutDelayValue; }

    private ListPreference getAutoLogoutDelayPref() {
        return (ListPreference) m_provider.findPreference("AUTO_EXIT");
    }
    
    /**
     * Preference values arrive as strings such as "30"; a non-numeric string throws
     * NumberFormatException and a non-String value throws ClassCastException.
     */
    public static int objToVal(Object o) {
        return Integer.parseInt( (String)o);
    }

    private static Control control() {
        return Control.instance();
    }
	
	/**
	 * Only paid users keep the AUTO_EXIT list, filled from AutoLogoutMgr.AutoLogout; for everyone
	 * else the item is removed.
	 */
	public void initAutoLogout(Bundle savedInstanceState) {
        if (SharedFactory.getClient().isPaidUser() ) {
            if (savedInstanceState != null) {
                // Restores the pending value after re-creation, defaulting to 1 when the key is
                // absent, so the confirmation dialog's OK action still has the chosen value.
                m_autoLogoutDelayValue = savedInstanceState.getInt(AUTOLOGOUT_DELAY_KEY, 1);   
            }
            ListPreference pref = (ListPreference) m_provider.findPreference("AUTO_EXIT");
            pref.setEntries( AutoLogoutMgr.AutoLogout.getEntries() );
            pref.setEntryValues( AutoLogoutMgr.AutoLogout.getEntryValues() );
            pref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange( Preference preference, Object newValue) {
                    m_autoLogoutDelayValue = objToVal( newValue);
                    // Compared against the value already stored in the preference, not against the
                    // pending one.
                    final int currValue = objToVal( getAutoLogoutDelayPref().getValue() );
                    boolean change = true;
                    // Only a rise beyond 20 needs confirming: current 10 to new 30 shows the
                    // dialog, current 10 to new 15 is sent at once, and current 60 to new 30 is a
                    // decrease and is sent at once.
                    if (m_autoLogoutDelayValue > 20 && m_autoLogoutDelayValue > currValue) {
                        // show confirmation dlg 
                        m_autoLogoutDelayConfirmationDlg.resetCheckbox();
                        m_autoLogoutDelayConfirmationDlg.showDialog();
                        // Returning false keeps the old value in the preference; only the dialog's
                        // action writes the new one.
                        change = false;
                    } else { // commit new value and send it to the server
                        sendAutoLogoutTimeoutToServer( m_autoLogoutDelayValue);
                    }
                    return change;
                }
            });
        } else {
            m_provider.removePreference( "AUTO_EXIT");
        }
	}

    /**
     * Must run before the AUTO_EXIT listener sees a change. One runnable is both the default
     * action and the OK handler: setValue stores the pending value without passing through the
     * change listener, so no second confirmation is asked, and then the value is sent. Cancel has
     * no action, leaving the stored value as it was.
     */
    public void createConfirmationDialog() {
        m_autoLogoutDelayConfirmationDlg = new SuppressibleDialog( m_provider.getActivity(), SharedDialogId.LONG_AUTOLOGOUT_CONFIRMATION);
        Runnable setNewValue = new Runnable() {
            @Override public void run() {
                getAutoLogoutDelayPref().setValue( Integer.toString( m_autoLogoutDelayValue) );
                sendAutoLogoutTimeoutToServer( m_autoLogoutDelayValue);
            }
        };
        m_autoLogoutDelayConfirmationDlg.setDefaultAction( setNewValue);
        m_autoLogoutDelayConfirmationDlg.setMessage( R.string.LONG_AUTOLOGOUT_CONFIRMATION);
        m_autoLogoutDelayConfirmationDlg.setPositiveButton( L.getString( R.string.OK), setNewValue);
        m_autoLogoutDelayConfirmationDlg.setNegativeButton( L.getString( R.string.CANCEL), null);
    }

    /**
     * Sends nothing when Control has no allowed features yet or they do not permit dropping the
     * socket on inactivity; otherwise the message goes through Control with null as the second
     * argument.
     */
    private static void sendAutoLogoutTimeoutToServer( int timeoutMinutes) {
        if (control().allowedFeatures() == null || !control().allowedFeatures().allowSocketDropOnInactivity() ) {
            return;
        }    
        final AutoLogoutTimeoutMessage msg = AutoLogoutTimeoutMessage.create( timeoutMinutes);
        control().sendMessage( msg, null);
    }
    
   /**
    * Attaches the click that opens the BULLETINS dialog and enables the item only when the
    * provider reports bulletins; it changes preference views, hence the GUI-thread requirement.
    */
   private final Runnable m_setupBulletins = // expects to be run on GUI thread
        new Runnable() { @Override public void run() {
            Preference bulletins = m_provider.findPreference( "SHOW_BULLETINS");
            if (bulletins == null) {
                return;
            }
            bulletins.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    Activity activity = m_provider.getActivity();
                    if (activity == null) {
                        S.err( LOG_PREFIX + " can't show Bulletins Dialog due no live Activity.");
                    } else {
                        activity.showDialog( SharedDialogId.BULLETINS);
                    }
                // Returning false leaves the rest of click handling to the framework.
                return false;
                }
            });
            boolean hasBulletins = m_provider.hasBulletins();
            bulletins.setEnabled( hasBulletins);
            // With shouldDisableView set, a disabled item also looks disabled, so with no
            // bulletins it is greyed out and cannot be selected.
            bulletins.setShouldDisableView( true);
            bulletins.setSelectable( hasBulletins);
        }
    };
    
    /** Constraint on this PreferenceItem is that it makes sense only for Paid users */
    public void setupBulletinsSettings() {
        // The flag cached in Control has three states: null means not yet known, true means the
        // help screen already shows bulletins so this item is removed, false keeps it.
        if (!SharedFactory.getClient().isPaidUser() ) {
            removeBulletinsItem();
        } else {
            Boolean bulletinLinkInHelpMenu = Control.instance().bulletinLinkInHelpMenu();
            // Links for "about" are fetched only while the flag is unknown and help links are
            // allowed; if help links are not allowed, null is handled like false and the item is
            // kept.
            if (bulletinLinkInHelpMenu == null && control().allowHelpLink() ) {
                Control.instance().requestLinks( "about", new ILinksProcessor() {
                    @Override public void onLinks(final ArrayList links) {
                        Activity activity = m_provider.getActivity();
                        // With no live Activity the result is dropped and the cached flag stays
                        // null, so the next call fetches again.
                        if (activity == null) {
                            S.err( LOG_PREFIX + " can't show Bulletins Dialog due no live Activity.");
                        } else {
                            // The decision and any preference change run on the UI thread, which
                            // m_setupBulletins expects.
                            activity.runOnUiThread( new Runnable() { 
                                @Override public void run() { 
                                    Boolean linkInHelpMenu = setShowLinkInHelpMenu( links);
                                    if (linkInHelpMenu) {
                                        removeBulletinsItem();
                                    } else {
                                        m_setupBulletins.run();
                                    }
                                }
                            });
                        }
                    }
                    @Override public void fail(String reason) {
                        S.warning( "configReqHelpLinks.failed: "+reason);
                        Activity activity = m_provider.getActivity();
                        // On failure the flag is cached as false even without a live Activity, so
                        // later calls keep the item without fetching again.
                        if (activity == null) {
                            Control.instance().bulletinLinkInHelpMenu( false); 
                        } else {
                            activity.runOnUiThread( new Runnable() { 
                                @Override public void run() { 
                                    Control.instance().bulletinLinkInHelpMenu( false);
                                    m_setupBulletins.run(); 
                                }
                            });
                        }
                    }
                });
            } else {
                if (bulletinLinkInHelpMenu != null && bulletinLinkInHelpMenu) {
                    removeBulletinsItem();
                } else {
                    m_setupBulletins.run();
                }
            }
        }
    }
    
    private void removeBulletinsItem() {
        m_provider.removePreference( "SHOW_BULLETINS");
    }
    
    /**
     * True only for a non-null list in which indexOf finds LinkData.BULLETNS_ITEM_CRITERIA; the
     * answer is cached in Control for later setupBulletinsSettings calls and returned boxed.
     */
    public static Boolean setShowLinkInHelpMenu( ArrayList links) { 
        final Boolean linkInHelpMenu = links != null && links.indexOf( LinkData.BULLETNS_ITEM_CRITERIA) >= 0;
        if ( S.debugEnabled() ) {
            S.debug( StringUtils.concatAll( "configReqHelpLinks.OK: ", links) );
            S.debug( "Config" + (linkInHelpMenu? " does NOT display 'Bulletins' since Help screen displays it. "
                                            : " is displaying 'Bulletins' since Help screen does NOT display it.") );
        }
        Control.instance().bulletinLinkInHelpMenu( linkInHelpMenu);  
        return linkInHelpMenu;
    }
	
	/**
	 * Paid users only; SSL state is looked up from the production connection's host and port
	 * whatever user type is logged in.
	 */
	public void setupUseSslPreference() {
		IClient client = SharedFactory.getClient();
		if (client.isPaidUser() ) {
			ConnectionParams params = client.lookupConnectionParams( UserType.PROD_USER); // SSL is LIVE only setting
            final boolean useSsl = Config.INSTANCE.useSsl( params.hostPort() );
        	Preference pref = m_provider.findPreference( "USE_SSL_STR");
        	if (pref == null) {
        		return;
        	}
        	pref.setTitle( L.getString( R.string.SSL) + ": " 
        				   + L.getString( useSsl? R.string.On : R.string.Off) );
            // Only with SSL on does the item get a summary and a click that opens the
            // SSL_CERTIFICATE dialog; with SSL off it stays visible but disabled.
            if (useSsl) {
                pref.setSummary( L.getString( R.string.PRESS_TO_SHOW_CONNECTION_STATUS) );
                pref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Activity activity = m_provider.getActivity();
                        final boolean result;
                        if (activity == null) {
                            S.err( LOG_PREFIX + " can't show SSL_CERTIFICATE Dialog due no live Activity.");
                            result = false;
                        } else {
                            activity.showDialog( SharedDialogId.SSL_CERTIFICATE);
                            result = true;
                        }
                        return result;
                    }
                });
            }
        	pref.setEnabled( useSsl);
        	pref.setSelectable( useSsl);
		} else {
        	m_provider.removePreference( "USE_SSL_STR");
        }
    }
	
    public void setupShowLastKnownQuote() {
        // A missing preference leaves nothing to do; when the allowed features do not permit it
        // the item is removed.
        final CheckBoxPreference pref = (CheckBoxPreference) m_provider.findPreference( "SHOW_LAST_KNOWN_QUOTE");
        if (pref != null) {
            if (control().allowedFeatures().allowShowLastKnownQuote() ) {
                pref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ClientSettings status = new ClientSettings();
                        // Boolean.TRUE.equals sends false for anything but Boolean.TRUE, including
                        // null.
                        status.setBoolean( "frozen", Boolean.TRUE.equals( newValue) );

                        // The processor receives the status together with the live Activity and a
                        // hook that sets the checkbox from Config.INSTANCE.showLastKnownQuote(),
                        // so the box can be brought back in line with the stored setting.
                        StatusMessageProcessor showLastKnownQuoteProc = new StatusMessageProcessor( status) {
                            @Override protected Activity activity() {
                                return m_provider.getActivity();
                            }

                            @Override protected void updateGUIifNeeded() {
                                pref.setChecked( Config.INSTANCE.showLastKnownQuote() );
                            }
                        };
                        StatusMessage.createAndSendStatusMessage( status, showLastKnownQuoteProc);

                        // Returning true lets the checkbox toggle at once.
                        return true;
                    }
                });
                // The initial state comes from Config, not from the preference's own saved value.
                pref.setChecked( Config.INSTANCE.showLastKnownQuote() );
            } else {
                m_provider.removePreference( "SHOW_LAST_KNOWN_QUOTE");
            }
        }
    }

    /**
     * Message-only dialog built from the description string with null for the two remaining
     * arguments; the other two help dialog factories have the same shape.
     */
    public Dialog createShowLastKnownQuoteHelpDialog() {
        return BaseUIUtil.createMessageDialog( m_provider.getActivity(), R.string.SHOW_LAST_KNOWN_QUOTE_DESCRIPTION, null, null);
    }

    /**
     * Same pattern as setupShowLastKnownQuote, with the "fxp" flag and
     * Config.INSTANCE.showFxPrecision().
     */
    public void setupFxPrecision() {
        final CheckBoxPreference pref = (CheckBoxPreference) m_provider.findPreference( "SHOW_FX_PRECISION");
        if (pref != null) {
            if (control().allowedFeatures().allowFxPrecision() ) {
                pref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                        ClientSettings status = new ClientSettings();
                        status.setBoolean( "fxp", Boolean.TRUE.equals( newValue) );

                        StatusMessageProcessor fxPrecisionProc = new StatusMessageProcessor( status) {
                            @Override protected Activity activity() {
                                return m_provider.getActivity();
                            }

                            @Override protected void updateGUIifNeeded() {
                               pref.setChecked( Config.INSTANCE.showFxPrecision() );
                            }
                        };
                        StatusMessage.createAndSendStatusMessage( status, fxPrecisionProc);

                        return true;
                    }
                } );
                pref.setChecked( Config.INSTANCE.showFxPrecision() );
            } else {
                m_provider.removePreference( "SHOW_FX_PRECISION");
            }
        }
    }
	
	/**
	 * A click clears halted conids in Control and the suppressed-message state in
	 * PersistentStorage, then confirms with a short toast.
	 */
	public void setupResetSuppressedMessages() {
        Preference actionPreference = m_provider.findPreference( "SUPPRESSED_MESSAGES");
        if (actionPreference != null) {
            actionPreference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    control().clearHaltedConids();
                    PersistentStorage.instance().resetSuppressedMessages();
                    Toast.makeText( m_provider.getActivity(), L.getString(R.string.MSG_RESET), Toast.LENGTH_SHORT).show();
                    return false; // doesn't process any event 
                }
            });
        }
    }
	
	public Dialog createFxPrecisionHelpDialog() {
	    return BaseUIUtil.createMessageDialog( m_provider.getActivity(), R.string.SHOW_FX_PRECISION_DESCRIPTION, null, null);
	}
    
    /**
     * Uses the provider argument rather than the field; the item is removed when it is missing or
     * the user is not paid.
     */
    public void initAcctMgmtPreference( final IConfigurationProvider provider) {
        final Preference actionPreference = provider.findPreference( "LAUNCH_ACCOUNT_MANAGEMENT");
        if (actionPreference != null && SharedFactory.getClient().isPaidUser() ) { 
            actionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Time of the last accepted click, per listener; it starts at 0 so the first click
                // is accepted.
                private long m_lastTimeOpenBrowser;
                
                @Override public boolean onPreferenceClick(Preference preference) {
                    final long currentTime = System.currentTimeMillis();
                    // ignore repeated clicks within 3 seconds
                    if (m_lastTimeOpenBrowser < currentTime - 3000L) {
                        // Example: a click at t is accepted; one at t+2000 is ignored because t is
                        // not below t-1000; one at t+3001 is accepted.
                        m_lastTimeOpenBrowser = currentTime;
                        provider.onAcctMgmt();
                    }
                    return false; // doesn't process any event 
                }
            });
        } else {
            provider.removePreference( "LAUNCH_ACCOUNT_MANAGEMENT");
        }
    }
    
    public void setupLanguagePreference( final ListPreference languagePreference, final Context context) {
        LanguageManager.setupPreference( languagePreference); // language selection 
        languagePreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object valueObj) {
                final String lang = (String)valueObj;
                S.debug( "LANG selected "+lang);
                // The choice is stored in Config, then the preference is set up again to obtain
                // the display name shown in the restart dialog.
                Config.INSTANCE.language( lang); 
                final String langName = LanguageManager.setupPreference( languagePreference);
                // inform the user that the new language needs a restart
                m_needRestartDlg = new LanguageManager.NeedRestartDialog( context, langName) {
                    @Override public void onOk() {
                        dismiss();
                        m_needRestartDlg = null;
                    }
                };
                m_needRestartDlg.showDialog();
                // Returning false stops the ListPreference from saving the value itself; Config
                // already holds the choice.
                return false;
            }
        });
    }

    /**
     * Call when the host goes away so a restart dialog that is still held gets dismissed.
     */
    public void destroy() {
        if (m_needRestartDlg != null) {
            m_needRestartDlg.dismiss();
            m_needRestartDlg = null;
        }
    }
    
    public Dialog createSyncColumnsLayoutHelpDialog() {
        return BaseUIUtil.createMessageDialog( m_provider.getActivity(), R.string.SYNC_COLUMNS_LAYOUT_DESCRIPTION, null, null);
    }
}
