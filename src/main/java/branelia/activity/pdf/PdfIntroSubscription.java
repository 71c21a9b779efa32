/*
 * Subscription for the PDF intro: it reports ATorveNia.PDF to the base class, and on unsubscribe
 * it sets Config's pdfIntroShown to false.
 */
package branelia.activity.pdf;

import branelia.activity.image.BaseAdImageSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;
import branelia.shared.persistent.Config;

public class PdfIntroSubscription extends BaseAdImageSubscription {
    @Override protected ATorveNia getTorveNia() { return ATorveNia.PDF; }
    
    public PdfIntroSubscription( BaseSubscription.SubscriptionKey key) {
        super(key);
    }
    
    @Override protected void unsubscribe() {
        Config.INSTANCE.pdfIntroShown(false);
    }
}
