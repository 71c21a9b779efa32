/*
 * Market-data update reply of type "PR". It reads last price, change, change percent and data
 * availability from the field map as strings, on top of the common fields parsed by PdfBaseReply.
 * PdfManager accepts it whatever the expiry.
 */
package pdf;

import messages.MapIntToString;
import messages.tags.FixTags;

public class PdfMktUpdate extends PdfBaseReply {
    public static String TYPE = "PR";

    public String last() {
        return m_last;
    }

    public String change() {
        return m_change;
    }

    public String changePrct() {
        return m_changePrct;
    }

    public String mktDataStatus() {
        return m_mktDataStatus;
    }

    private final String m_last;
    private final String m_change;
    private final String m_changePrct;
    private final String m_mktDataStatus;

    PdfMktUpdate(MapIntToString idMap) {
        super(idMap);
        m_last = FixTags.LAST_PRICE.fromStream(idMap);
        m_change = FixTags.CHANGE_PRICE.fromStream(idMap);
        m_changePrct = FixTags.CHANGE_PERCENT.fromStream(idMap);
        m_mktDataStatus = FixTags.MARKET_DATA_AVAILABILITY.fromStream(idMap);
    }
}
