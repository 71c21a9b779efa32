/*
 * Preference screen for PDF options that keeps the maximum leg count and the delta-neutral
 * checkbox consistent. initialize writes each current Config value back to Config, loads the
 * preference XML, fills the legs list from NumberOfLegs and binds change listeners. Choosing one
 * leg unchecks delta neutral, and checking delta neutral while one leg is selected moves the leg
 * count to two. NumberOfLegs is a fixed, ordered registry of tags 1 to 4 with localized captions,
 * and updateMaxLegsSummary copies the stored leg count from Config into the list's selection and
 * summary.
 */
package branelia.activity.pdf;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import control.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import branelia.R;
import branelia.activity.config.BasePreferenceActivity;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.util.UIUtil;

import utils.ArrayUtils;
import utils.S;

public class PdfOptionsActivity extends BasePreferenceActivity implements INavMenuConditionalHeaderContainer {
    /**
     * The navigation menu is offered only when Control.standaloneProbLab() is false.
     */
    @Override public boolean allowNavMenu() { return ! Control.standaloneProbLab(); }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // write the current values back to the config
        final Config config = Config.INSTANCE;
        
        config.pdfDeltaNeutral( config.pdfDeltaNeutral() );
        config.pdfIncludeStockLeg( config.pdfIncludeStockLeg() );
        config.pdfMaxLegs( config.pdfMaxLegs() );

        addPreferencesFromResource( R.xml.pdfoptions);
        
        // These keys must match the ones in the pdfoptions XML; both listeners look the
        // preferences up again by the same keys.
        setupMaxLegsPref( (ListPreference) findPreference( "PDF_MAX_LEGS" ) );
        bindDeltaNeutralPref( (CheckBoxPreference) findPreference( "PDF_DELTA_NEUTRAL" ) );
    }
    
    @Override
    protected void setLayout() {
        setContentView( UIUtil.createLayeredLayout( this, R.layout.settings_pdf_options, Control.standaloneProbLab()) );
    }      

    /**
     * The listener always accepts the change. When the box is being checked and the list holds the
     * first entry value, which is the one-leg tag, Config is set to "2" and updateMaxLegsSummary
     * selects that entry in the list.
     */
    private void bindDeltaNeutralPref(CheckBoxPreference prefDeltaNeutral) {
        prefDeltaNeutral.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                S.debug( "deltaNeutral Pref changed. new value=" + newValue);

                // reset maxLegs pref value to 2 if value '1 leg' was selected (deltaNeutral require at least 2)
                boolean mustReset = ((Boolean) newValue)
                    ? true
                    : false;
                
                if (mustReset) {
                    ListPreference prefMaxLegs = (ListPreference) findPreference( "PDF_MAX_LEGS" );
                    String maxLegs = prefMaxLegs.getValue();
                    // if currently selected index == 0 (1st value) -> reset
                    if (ArrayUtils.indexOf( NumberOfLegs.getEntryValues(), maxLegs) == 0) {
                        S.debug( " pdfMaxLegs='1 leg' was selected - reset to 2");
                        // The list is not changed directly: Config is written first, and
                        // updateMaxLegsSummary copies the value from Config into the list.
                        Config.INSTANCE.pdfMaxLegs( "2" );
                        updateMaxLegsSummary( prefMaxLegs );
                    }
                }
                return true;
            }
        });
    }

    /**
     * Entries and values come from the NumberOfLegs registry in registration order, so index 0 is
     * the one-leg tag.
     */
    public void setupMaxLegsPref( final ListPreference pref) {
        // init value/summary at startup
        pref.setEntries( NumberOfLegs.getEntries() );
        pref.setEntryValues( NumberOfLegs.getEntryValues() );
        updateMaxLegsSummary( pref);
        
        // update on change (onPreferenceChange() is called BEFORE value is set to preference)
        pref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String newTag = (String) newValue;
                S.debug( "pdfMaxLegs pref selected " + newTag);
                // Config is written here because the preference has not stored newValue yet;
                // updateMaxLegsSummary reads Config, not the preference.
                Config.INSTANCE.pdfMaxLegs( newTag);
                updateMaxLegsSummary( pref);
                
                // reset deltaNeutral option if value '1 leg' was selected (deltaNeutral require at least 2)
                boolean mustReset = S.equals( newTag, "1" )
                    ? true
                    : false;
                
                if (mustReset) {
                    S.debug( " one leg selected, uncheck deltaNeutralPref");
                    ((CheckBoxPreference) findPreference( "PDF_DELTA_NEUTRAL" )).setChecked( false );
                    Config.INSTANCE.pdfDeltaNeutral( false );
                }
                // Returning true lets the list store the new value as well.
                return true;
            }
        });
    }
    
    /**
     * Takes the leg count from Config, selects the matching entry and shows its caption as the
     * summary. An unregistered tag falls back to "2": a stored "7" gives index -1, so index 1 is
     * used.
     */
    protected static void updateMaxLegsSummary(final ListPreference pref) {
        final String [] entries = NumberOfLegs.getEntries();
        final String [] entryValues = NumberOfLegs.getEntryValues();
        
        String maxLegTag = Config.INSTANCE.pdfMaxLegs();
        int indexOf = ArrayUtils.indexOf( entryValues, maxLegTag);
        if (indexOf < 0) {
            indexOf = ArrayUtils.indexOf( entryValues, "2");
        }

        pref.setValueIndex( indexOf);
        pref.setSummary( entries[ indexOf]);
    }

    /**
     * Registry of the leg counts offered. The static block registers tags 1 to 4 once, keeping
     * list order and a map keyed by tag.
     */
    public static class NumberOfLegs {
        private static final String TWO_LEG_TAG = "2";
        private static final String ONE_LEG_TAG = "1";

        private static final Map entriesByTag = new HashMap();
        private static final List entries = new ArrayList();

        static {
            register( ONE_LEG_TAG, R.string.pdf_options_opt_leg1);
            register( TWO_LEG_TAG, R.string.pdf_options_opt_leg2);
            register( "3", R.string.pdf_options_opt_leg3);
            register( "4", R.string.pdf_options_opt_leg4);
        }

        private String tag;
        public String tag() { return tag; }
        private String caption;
        public String caption() { return caption; }

        /**
         * A captionId of -1 uses the tag itself as the caption. Otherwise the caption is resolved
         * once through L.getString, so registered captions use the language in effect when the
         * class is first loaded.
         */
        public NumberOfLegs(String tag, int captionId) {
            this.tag = tag;

            if (captionId == -1) {
                this.caption = tag;
            } else {
                this.caption = L.getString( captionId);
            }
        }

        /**
         * Returns null for a tag that was never registered.
         */
        public static NumberOfLegs lookup(String tag) {
            return (NumberOfLegs) entriesByTag.get( tag);
        }

        /**
         * Registering the same tag twice would replace the map entry but add a second list item.
         */
        private static void register(String tag, int captionId) {
            NumberOfLegs legs = new NumberOfLegs( tag, captionId);
            entriesByTag.put( tag, legs);
            entries.add( legs);
        }

        /**
         * Builds a new caption array on each call, in registration order, so each index lines up
         * with getEntryValues.
         */
        public static String [] getEntries() {
            String [] array = new String[ entries.size() ];
            for (int x = 0, size = array.length; x < size; x++) {
                NumberOfLegs legs = (NumberOfLegs) entries.get(x);
                array[x] = legs.caption();
                if (APdfManager.cancelFlag != 0) {
                    break;
                }
            }
            return array;
        }

        /**
         * Tag array parallel to getEntries; updateMaxLegsSummary and the delta-neutral listener
         * both rely on this order.
         */
        public static String [] getEntryValues() {
            String [] array = new String[ entries.size() ];
            for (int x = 0, size = array.length; x < size; x++) {
                NumberOfLegs legs = (NumberOfLegs) entries.get(x);
                array[x] = legs.tag();
                if (APdfManager.cancelFlag != 0) {
                    break;
                }
            }
            return array;
        }
    }
}
