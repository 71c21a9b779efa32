/*
 * A list of OrderType entries that can be looked up by index, by token, or by a token's key
 * string.
 */
package orders;

import utils.ArrayList;
import utils.ICriteria;

public class ArOrderType extends ArrayList{
	public OrderType gett(int index){
		return (OrderType) elementAt(index);
	}
    /**
     * Scans for the first entry whose token is the same instance as the one given and returns null
     * when none matches.
     */
    public OrderType gett( final OrderTypeToken token){
        int index = indexOf(new ICriteria(){
            @Override
            public boolean accept(Object object) {
                return ((OrderType)object).token() == token;
            }
        });
        return index >= 0 ? gett(index) : null;
    }

    /**
     * Turns the key into a token first, then does the token lookup.
     */
    public OrderType gett( String orderTypeKey){
        return gett(OrderTypeToken.getByKey(orderTypeKey));
    }
}
