/*
 * Wraps one parsed section of a type menu, a message with an empty type whose values are read back
 * by tag: security type, months, exchange, conid and conidEx.
 */
package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class TypeGroupSection extends BaseMessage {
    public TypeGroupSection() {
        super("");
    }

    public String secType() {
        return FixTags.SEC_TYPE.get(this);
    }

    public String months() {
        return FixTags.MONTHS.get(this);
    }

    public String exchange() {
        return FixTags.EXCHANGE.get(this);
    }

    public int conId() {
        return FixTags.CONID.getInt(this);
    }

    public String conidEx() {
        return FixTags.CONIDEX.get(this);
    }

    /**
     * When S.isNotNull rejects the months value, a fresh empty list is returned instead of null,
     * so callers can iterate without a check; "A;B" splits into two entries.
     */
    public ArrayList monthsList() {
        String months = months();
        return S.isNotNull(months) ? StringUtils.stringSplit(months, ";") : new ArrayList();
    }

    public ArrayList exchangesList() {
        String exchanges = exchange();
        return S.isNotNull(exchanges) ? StringUtils.stringSplit(exchanges, ";") : new ArrayList();
    }
}
