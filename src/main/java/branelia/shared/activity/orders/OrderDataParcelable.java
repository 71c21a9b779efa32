/*
 * Holds the fields of an order as 25 strings and can be written to and rebuilt from an Android
 * Parcel. Its AbstractOrderData getters return the stored strings. Its flag methods return
 * constants. Parceling only works because writeToParcel writes the fields in the same order that
 * the private Parcel constructor reads them back, which is also the order of the public
 * constructor's parameters. The one computed value is getOrderSize, which adds the cumulative
 * filled count to a selected quantity.
 */
package branelia.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import orders.AbstractOrderData;

import utils.S;

public class OrderDataParcelable implements AbstractOrderData, Parcelable  {

   /**
    * Android finds this public static field named CREATOR to rebuild instances from a Parcel, and
    * to allocate arrays of them.
    */
   public final static Parcelable.Creator<OrderDataParcelable> CREATOR = new Parcelable.Creator<OrderDataParcelable>() {
            @Override
            public OrderDataParcelable createFromParcel(Parcel source) {
                return new OrderDataParcelable(source);
            }

            @Override
            public OrderDataParcelable[] newArray(int size) {
                return new OrderDataParcelable[ size];
            }
        };

   private final String m_account, m_action, m_displaySize, m_limitPrice,
            m_optAccount, m_orderType, m_outsideRth, m_quantity, m_relOffset,
            m_relOffsetPct, m_statusBgColor, m_statusCumFil, m_statusFgColor,
            m_stopPrice, m_tif, m_trailingAmount, m_orderStatus, m_parentOrderId;
    private String m_attachType;
    private String m_profitTakerLmtPrice;
    private String m_stopLossStpPrice;
    private String m_stopLossType;
    private String m_stopLossLmtPrice;
    private final String m_limitPriceOffset;
    private final String m_trailingAmountUnit;    


   /**
    * Java evaluates arguments left to right, so the 25 readString calls fill the parameters in
    * order. Adding, removing or reordering a field here without the same change in writeToParcel
    * shifts every later value into the wrong field.
    */
   private OrderDataParcelable( Parcel source) {
      this( source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString(), source.readString(), source.readString(), source.readString(),
         source.readString()
      );
   }

   public OrderDataParcelable( String account, String action, String displaySize, String limitPrice,
      String optAccount, String orderType, String outsideRth, String quantity, String relOffset,
      String relOffsetPct, String statusBgColor, String statusCumFil, String statusFgColor,
      String stopPrice, String tif, String trailingAmount, String orderStatus, String parentOrderId,
      String attachType, String profitTakerLmtPrice, String stopLossStpPrice, String stopLossType,
      String stopLossLmtPrice, String limitPriceOffset, String trailingAmountUnit) {
      m_account = account;
      m_action = action;
      m_displaySize = displaySize;
      m_limitPrice = limitPrice;
      m_optAccount = optAccount;
      m_orderType = orderType;
      m_outsideRth = outsideRth;
      m_quantity = quantity;
      m_relOffset = relOffset;
      m_relOffsetPct = relOffsetPct;
      m_statusBgColor = statusBgColor;
      m_statusCumFil = statusCumFil;
      m_statusFgColor = statusFgColor;
      m_stopPrice = stopPrice;
      m_tif = tif;
      m_trailingAmount = trailingAmount;
      m_orderStatus = orderStatus;
      m_parentOrderId = parentOrderId;
      m_attachType = attachType;
      m_profitTakerLmtPrice = profitTakerLmtPrice;
      m_stopLossStpPrice = stopLossStpPrice;
      m_stopLossType = stopLossType;
      m_stopLossLmtPrice = stopLossLmtPrice;
      m_limitPriceOffset = limitPriceOffset;
      m_trailingAmountUnit = trailingAmountUnit;
    }

   /**
    * These are constant answers: this holder always reports available, editable data. isActive and
    * isOrderTriggered always report false.
    */
   @Override
   public boolean dataAvailable() {
      return true;
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public Object getAccount() {
      return m_account;
   }

   @Override
   public Object getAction() {
      return m_action;
   }

   @Override
   public Object getDisplaySize() {
      return m_displaySize;
   }

   @Override
   public Object getLmtPrice() {
      return m_limitPrice;
   }

   @Override
   public Object getOptAccount() {
      return m_optAccount;
   }

   @Override
   public Object getOrderType() {
      return m_orderType;
   }

   @Override
   public Object getOutsideRTH() {
      return m_outsideRth;
   }

   @Override
   public Object getQuantity() {
      return m_quantity;
   }

   @Override
   public Object getRelOffset() {
      return m_relOffset;
   }

   @Override
   public Object getRelOffsetPct() {
      return m_relOffsetPct;
   }

   @Override
   public Object getStatusBGColor() {
      return m_statusBgColor;
   }

   @Override
   public Object getStatusCumFill() {
      return m_statusCumFil;
   }

   @Override
   public Object getStatusFGColor() {
      return m_statusFgColor;
   }

   @Override
   public Object getStopPrice() {
      return m_stopPrice;
   }

   @Override
   public Object getTIF() {
      return m_tif;
   }

   @Override
   public Object getTrailingAmount() {
      return m_trailingAmount;
   }

   @Override
   public Object getTrailingAmountUnit() {
      return m_trailingAmountUnit;
   }

   @Override
   public Object getOrderStatus() {
      return m_orderStatus;
   }

   @Override
   public Integer getOrderSize( Integer selectedQty) {
      // Adds the filled count only when a quantity is given, S.isNotNull accepts the filled-count
      // string, and it parses to a positive int. With quantity 100 and "30", the result is 130.
      // With "0", a negative value or unparsable text, 100 comes back unchanged. A null quantity
      // comes back as null.
      if( selectedQty != null && S.isNotNull( m_statusCumFil) ) {
         try {
            int filledSize = Integer.parseInt( m_statusCumFil);
            if( filledSize > 0) {
               selectedQty = new Integer( selectedQty.intValue() + filledSize);
            }
         } catch( NumberFormatException fex) {
         }
      }
      return selectedQty;
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public Object getParentOrderId() {
      return m_parentOrderId;
   }

   @Override
   public Object getAttachType() {
      return m_attachType;
   }

   @Override
   public Object getProfitTakerLmtPrice() {
      return m_profitTakerLmtPrice;
   }

   @Override
   public Object getStopLossStpPrice() {
      return m_stopLossStpPrice;
   }

   @Override
   public Object getStopLossType() {
      return m_stopLossType;
   }

   @Override
   public Object getStopLossLmtPrice() {
      return m_stopLossLmtPrice;
   }

   @Override
   public Object getLimitPriceOffset() {
      return m_limitPriceOffset;
   }


   @Override
   public boolean isOrderTriggered() {
      return false;
   }


   /**
    * Only strings are written, so no special contents such as file descriptors are reported.
    */
   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * The flags are ignored. The writes follow the constructor's parameter order, and the Parcel
    * constructor depends on that order to read them back.
    */
   @Override
   public void writeToParcel( Parcel dest, int flags) {
      dest.writeString( m_account);
      dest.writeString( m_action);
      dest.writeString( m_displaySize);
      dest.writeString( m_limitPrice);
      dest.writeString( m_optAccount);
      dest.writeString( m_orderType);
      dest.writeString( m_outsideRth);
      dest.writeString( m_quantity);
      dest.writeString( m_relOffset);
      dest.writeString( m_relOffsetPct);
      dest.writeString( m_statusBgColor);
      dest.writeString( m_statusCumFil);
      dest.writeString( m_statusFgColor);
      dest.writeString( m_stopPrice);
      dest.writeString( m_tif);
      dest.writeString( m_trailingAmount);
      dest.writeString( m_orderStatus);
      dest.writeString( m_parentOrderId);
      dest.writeString( m_attachType);
      dest.writeString( m_profitTakerLmtPrice);
      dest.writeString( m_stopLossStpPrice);
      dest.writeString( m_stopLossType);
      dest.writeString( m_stopLossLmtPrice);   
      dest.writeString( m_limitPriceOffset);
      dest.writeString( m_trailingAmountUnit);
   }

}
