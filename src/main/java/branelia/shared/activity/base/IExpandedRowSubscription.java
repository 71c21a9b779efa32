/*
 * Keyed contract for an expanded-row subscription: subscribe, unsubscribe, string conversion of
 * keys, row-to-params mapping and forced refresh.
 */
package branelia.shared.activity.base;

import amc.table.BaseTableRow;

public interface IExpandedRowSubscription<Key, Param> {
    Key key();
    void unsubscribe(Key key, boolean forceRemove);
    Param rowToParam(BaseTableRow<?, Param> tableRow);
    String keyToStr(Key key);
    Key strToKey(String str);
    void subscribe(Key key, Param params);
    void forceUpdate(Key key);
}
