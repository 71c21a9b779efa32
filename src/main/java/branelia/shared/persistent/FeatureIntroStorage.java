/*
 * Keeps the shown state of every FeatureIntro constant and picks the next intro to display. decode
 * splits stored text into per-item config maps and hands each map to the constant with the
 * matching name, while encode joins the encodings of all constants. Once its gates pass,
 * getTopFeatureIntro runs checkUpgrade, which turns a pending upgrade state into intro states a
 * single time and saves them, and then chooses among the intros waiting to be shown.
 */
package branelia.shared.persistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import persistent.AbstractConfigMap;
import persistent.IDecodable;
import persistent.IEncodable;

import branelia.shared.app.BaseTwsPlatform;
import branelia.shared.interfaces.SharedFactory;

import utils.S;
import utils.StringTokenizer;

public class FeatureIntroStorage implements IEncodable, IDecodable {
	private static FeatureIntroStorage INSTANCE;
	private static final String ITEMSEPARATOR = AbstractConfigMap.FIELD_SEPARATOR + AbstractConfigMap.FIELD_SEPARATOR;
	
	public static FeatureIntroStorage instance() {
		if ( INSTANCE == null )
			INSTANCE = new FeatureIntroStorage();
		return INSTANCE;
	}
	
	private FeatureIntroStorage() {
	}

	/**
	 * Linear match on constant names; returns null when no constant has that name, which decode
	 * treats as an entry to skip.
	 */
	private static FeatureIntro find(String name) {
		for ( FeatureIntro i : FeatureIntro.values() )
			if ( i.name().equals(name) )
				return i;
		return null;
	}
	
	public static boolean wasShownLessThan24hAgo() {
		for ( FeatureIntro i : FeatureIntro.values() )
			if ( i.wasShownLessThan24hAgo() )
				return true;
		return false;
	}

	@Override
	public void decode(String data) {
		// Each token is one item's config map. An item whose stored name matches no constant is
		// ignored, and its data is lost on the next encode because encode writes only values().
		StringTokenizer st = new StringTokenizer( data, ITEMSEPARATOR );
		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			AbstractConfigMap cfg = new AbstractConfigMap( token );
			String name = cfg.getStr( FeatureIntro.NAME_KEY );
			FeatureIntro featureIntro = find( name );
			if ( featureIntro != null )
				featureIntro.init( cfg );
		}
	}

	@Override
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for ( FeatureIntro i : FeatureIntro.values() ) {
			String s = i.encode();
			// The separator goes only between items, so three intros encode as A, separator, B,
			// separator, C, with none leading or trailing.
			if ( sb.length() != 0 )
				sb.append( ITEMSEPARATOR );
			sb.append( s );
		}
		return sb.toString();
	}
	
	public void checkUpgrade() {
		String lastUpgradeState = Config.INSTANCE.lastUpgradeState();
		S.debug( "checkUpgrade() lastUpgradeState=" + lastUpgradeState );
		// This block runs only while an upgrade state is pending, and it clears that state at the
		// end so the conversion happens once. NEW_USER sets a state on every intro. UPGRADE moves
		// only intros still in STATE_INITIAL. Any other value changes nothing but is still
		// cleared.
		if ( S.isNotNull(lastUpgradeState) ) {
			boolean changed = false;
			for ( FeatureIntro featureIntro : FeatureIntro.values() ) {
				S.debug( " featureIntro=" + featureIntro );
				if ( lastUpgradeState.equals( BaseTwsPlatform.UpgradeState.NEW_USER.name() ) ) {
					if ( featureIntro.canBeShown() ) {
						S.debug( featureIntro.name() + " set as SHOWN, applyDefaults");
						featureIntro.state( FeatureIntro.State.STATE_SHOWN );
						featureIntro.applyDefaultsForNewUser();
					}
					else
						featureIntro.state( FeatureIntro.State.STATE_TO_BE_SHOWN );
					changed = true;
				}
				else if ( lastUpgradeState.equals( BaseTwsPlatform.UpgradeState.UPGRADE.name() ) && featureIntro.state() == FeatureIntro.State.STATE_INITIAL ) {
					S.debug( featureIntro.name() + " set as TO_BE_SHOWN");
					featureIntro.state( FeatureIntro.State.STATE_TO_BE_SHOWN );
					changed = true;
				}
			}
			if ( changed ) {
				PersistentStorage.instance().saveFeatureIntro();
			}
			Config.INSTANCE.lastUpgradeState( null ); // one-time update
		}
	}
	
	public FeatureIntro getTopFeatureIntro() {
		FeatureIntro ret = null;
		// Returns null without running checkUpgrade when the user is not paid or when any intro
		// was shown within the last 24 hours.
		if ( !SharedFactory.getClient().isPaidUser() )
			S.debug( " not allowed to display FeatureIntro for Demo or Free" );
		else {
			if ( wasShownLessThan24hAgo() )
				S.debug( " not allowed to display multiple FeatureIntro dialogs in 24 h" );
			else {
				checkUpgrade();
				S.debug( "getTopFeatureIntro()");
				List<FeatureIntro> list = new ArrayList<FeatureIntro>( FeatureIntro.values().length );
				for ( FeatureIntro featureIntro : FeatureIntro.values() ) {
					S.debug( " featureIntro=" + featureIntro + ", canBeShown=" + featureIntro.canBeShown() );
					if ( featureIntro.state() == FeatureIntro.State.STATE_TO_BE_SHOWN && featureIntro.canBeShown() )
						list.add( featureIntro );
	
				}
				// Sorts by descending priority: for priorities 3 and 7, compare gives 7 - 3 = 4,
				// so the 7 comes first. Collections.sort is stable, so ties keep their values()
				// order.
				Collections.sort(list, new Comparator<FeatureIntro>() {
					@Override
					public int compare(FeatureIntro f1, FeatureIntro f2) {
						return f2.priority() - f1.priority();
					}
				});
				S.debug( "getTopFeatureIntro() sorted=" + list );
				if ( !list.isEmpty() )
					ret = list.get( 0 );
			}
		}
		
		return ret;
	}
}
