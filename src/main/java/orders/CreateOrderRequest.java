/*
 * Holds every field of a new or modified order and can carry child orders. toMessage writes the
 * order's fields into an OrderSubmitMessage through OrderSubmitFields, then each child in the
 * order it was added, and each child writes its own children the same way. createBasicOrderRequest
 * fills in only the common fields and keeps a limit or stop price only when the order type uses
 * it.
 */
package orders;

import utils.ArrayList;

public class CreateOrderRequest  {
    /**
     * Created on the first addChild call; null means no children.
     */
    private ArrayList m_children;
    /**
     * toolId and modifyChildren are the only fields with setters; the rest are set once in the
     * constructor.
     */
    private Boolean m_modifyChildren;
    private String m_toolId;
    private final String m_account;
    private final String m_conidex;
    private final Character m_side;
    private final Integer m_size;
    private final Integer m_displaySize;
    private final String m_orderType;
    private final Double m_limitPrice;
    private final Double m_stopPrice;
    private final Double m_offsetAmt;
    private final Double m_offsetPct;
    private final Double m_trailingAmt;
    private final String m_tif;
    private final String m_startTime;
    private final String m_endTime;
    private final Long m_orderID;
    private final Boolean m_outsideRTH;
    private final Character m_optionAccount;
    private String m_localOrderId;
    private String m_parentOrderId;
    private final Boolean m_closePosition;
    private final Double m_limitPriceOffset;
    private final String m_trailingAmtUnit;

    public String account() {
		return m_account;
	}

    public Long orderID(){
        return m_orderID;
    }

    public String conidex() {
        return m_conidex;
    }

    public Character side() {
        return m_side;
    }

    public Integer size() {
        return m_size;
    }

    public Boolean outsideRTH() {
        return m_outsideRTH;
    }
    
    public String tif() {
        return m_tif;
    }

    public String orderType() {
        return m_orderType;
    }

    public Integer displaySize() {
        return m_displaySize;
    }

    public Double limitPrice() {
        return m_limitPrice;
    }

    public Double stopPrice() {
        return m_stopPrice;
    }

    public Double offsetAmount() {
        return m_offsetAmt;
    }

    public Double offsetPercent() {
        return m_offsetPct;
    }

    public Double trailingAmount() {
        return m_trailingAmt;
    }

    public String trailingAmountUnit() {
        return m_trailingAmtUnit;
    }

    public String startTime() {
        return m_startTime;
    }

    public String endTime() {
        return m_endTime;
    }

    public Character optionAccount() {
        return m_optionAccount;
    }

    public String localOrderId() {
        return m_localOrderId;
    }

    public String parentOrderId() {
        return m_parentOrderId;
    }

    public String toolId() {
        return m_toolId;
    }

    public Boolean modifyChildren() {
        return m_modifyChildren;
    }

    public Boolean closePosition() {
        return m_closePosition;
    }

    public Double limitPriceOffset() {
        return m_limitPriceOffset;
    }

    public void toolId(String toolId) {
        m_toolId = toolId;
    }

    public void modifyChildren(Boolean modifyChildren) {
        m_modifyChildren = modifyChildren;
    }

    /**
     * Takes 22 positional arguments, many of them neighbouring Double or String values, so
     * arguments that are swapped still compile; keep the order in step with
     * createBasicOrderRequest.
     */
    public CreateOrderRequest( String account, String conidex, 
			    		Character side, Integer size, Integer displaySize, 
			    		String orderType, Double limitPrice,  Double stopPrice, 
			    		Double offsetAmt, Double offsetPct, Double trailingAmt,
			    		String tif, String startTime, String endTime,
			    		Long orderID,  Boolean outsideRTH,  Character optionAccount,
                        String localOrderId, String parentOrderId, Boolean closePosition,
                        Double limitPriceOffset, String trailingAmtUnit) {
		super();
		m_account = account;
		m_conidex = conidex;
		m_side = side;
		m_size = size;
		m_displaySize = displaySize;
		m_orderType = orderType;
		m_limitPrice = limitPrice;
		m_stopPrice = stopPrice;
		m_offsetAmt = offsetAmt;
		m_offsetPct = offsetPct;
		m_trailingAmt = trailingAmt;
		m_tif = tif;
		m_startTime = startTime;
		m_endTime = endTime;
		m_orderID = orderID;
		m_outsideRTH = outsideRTH;
		m_optionAccount = optionAccount;
		m_localOrderId = localOrderId;
		m_parentOrderId = parentOrderId;
        m_closePosition = closePosition;
        m_limitPriceOffset = limitPriceOffset;
        m_trailingAmtUnit = trailingAmtUnit;
		}

    
    public void toMessage(OrderSubmitMessage ret){
		OrderSubmitFields.toMessage(this, ret);
        // Parent fields go first, then the children depth first, so all of them land in the same
        // message.
        for (int i = 0; m_children != null && i < m_children.size(); i++) {
            CreateOrderRequest child = (CreateOrderRequest) m_children.get(i);
            child.toMessage(ret);
        }
    }

    public void addChild(CreateOrderRequest child) {
        if (m_children == null) {
            m_children = new ArrayList();
        }
        m_children.add(child);
    }

    /**
     * Prices of 0 or less count as absent. For example, STOP with limit 10 and stop 9 gives a null
     * limit and a stop of 9.0, while STOP_LIMIT keeps both prices. The other optional fields are
     * left null.
     */
    public static CreateOrderRequest createBasicOrderRequest(String account, String conidExch, Integer qty, String toolId, OrderTypeToken orderType, char side, double limit, double stop, String localOrderId, String parentOrderId, String tif, Boolean closePosition) {
        CreateOrderRequest ret = new CreateOrderRequest(
                account, conidExch, new Character(side), qty,
                null, orderType.key(), limit > 0 && isLimit(orderType) ? new Double(limit) : null, stop > 0 && isStop(orderType) ? new Double(stop) : null,
                null,null, null,
                tif, null, null,
                null,  null,  null,
                localOrderId, parentOrderId, closePosition, null, null);
        ret.toolId(toolId);
        return ret;
    }

    /**
     * Order types that carry a limit price.
     */
    private static boolean isLimit(OrderTypeToken orderType) {
        return orderType == OrderTypeToken.LIMIT || orderType == OrderTypeToken.STOP_LIMIT;
    }


    /**
     * Order types that carry a stop price.
     */
    private static boolean isStop(OrderTypeToken orderType) {
        return orderType == OrderTypeToken.STOP || orderType == OrderTypeToken.STOP_LIMIT;
    }

}
