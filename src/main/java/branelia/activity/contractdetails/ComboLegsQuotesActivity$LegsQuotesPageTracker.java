package branelia.activity.contractdetails;

import java.util.ArrayList;

import lang.CL;

import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;

/** Quotes page tracker for the combo legs. */
class LegsQuotesPageTracker extends QuotesPageTracker {
    // The base constructor calls loadPages before m_activity is set; s_activity serves that call.
    private static ComboLegsQuotesActivity  s_activity;
    private final ComboLegsQuotesActivity  m_activity;
    LegsQuotesPageTracker( ComboLegsQuotesActivity  activity) {
        this( s_activity = activity, true);
    }
    private LegsQuotesPageTracker( ComboLegsQuotesActivity  activity, boolean set) {
        m_activity = activity;
    }
    @Override
    protected void loadPages() {
        // Builds one page, titled with the combo legs label. No default page is added and the
        // pages are not persisted.
        final QuotePage  pg = new QuotePage( CL.get(CL.COMBO_LEGS), false);
        
        // create and initialise quote items from intent (legs conIds list)
        ArrayList<String> legConIds = (m_activity != null ? m_activity : s_activity).getIntent().getExtras().getStringArrayList("branelia.combo.contractdetails.legs.conids");
        if (legConIds != null) {
            for (String legConId : legConIds) {
                addQuote( pg, storage().getOrCreateComboLeg(legConId));
                // In debug mode only the first leg is added.
                if (ContractDetailsActivity.debugMode) {
                    break;
                }
            }
        }
        
        pages().add( pg);
    }
    
    @Override
    public boolean addDefaultPage() {
        return false;
    }
    
    @Override
    public boolean isPersistable() {
        return false;
    }
}
