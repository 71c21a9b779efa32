/*
 * Receives the outcomes that ComboCommand sends out. Every callback has an empty body, so a
 * subclass overrides only the stages it needs and the rest are ignored.
 */
package combo;

public abstract class ComboProcessor {
    
    public void onInitialResponse(String comboKey, String expiries, String regularExpiry) {
    }
    
    public void onStrikesResponse(String comboKey, 
            String expiries,
            String rights, 
            String callStrikes, 
            String putStrikes, 
            String atmStrike,
            String desc1,
            String desc2) {
    }
    
    public void onLegDetailsResponse(String comboKey,
            String expiries,
            String callStrikes,
            String rights,
            LegContractsReply simpleContracts) {
    }
    
    public void onValidCombo(String comboKey,
            String description2,
            String description3,
            String description4,
            String comboPremium,
            String comboMultiplier) {
    }
    
    /**
     * Gets the reply's text tag when its OK flag is explicitly false.
     */
    public void fail(String message) {
    }
}
