/*
 * Account drop-down for the order entry screen, backed by a list of Account objects matched by
 * name. The constructor shows the account section header and hides its label. When a watermark is
 * set, it paints a gradient and shows the watermark text with spaces turned into line breaks;
 * otherwise it hides the watermark views. postInit fills the choices and selects the control's
 * current account. update later selects the account named by given order data.
 */
package branelia.shared.activity.orders;

import account.Account;

import amc.util.TwsColor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import control.Control;

import java.util.ArrayList;

import orders.AbstractOrderData;

import branelia.shared.R;
import branelia.shared.ui.component.SemiGradient;
import branelia.shared.util.BaseUIUtil;

import utils.S;
import utils.StringUtils;

public class OrderParamItemAccount extends OrderParamItemDropDown< Account> {
   @Override
   protected boolean applyContainerSelection() {
      return false;
   }

   private static Control control() {
      return Control.instance();
   }

   public OrderParamItemAccount( IOrderEditProvider provider, AOrderParamItem.OrderChangeCallback callback) {
      super( provider, new ArrayList< Account>(),
         provider.findViewById( R.id.LinearLayoutAccHolder),
         R.id.SpinnerAccount, R.id.TextViewAccountValue, R.id.SpinnerAccountLabel,
         callback);

      View accrContainer = provider.findViewById( R.id.account_selector_section_header);
      accrContainer.setVisibility( View.VISIBLE);
      View accLabel = BaseUIUtil.findDeepView( accrContainer, R.id.acc_label);
      if( accLabel != null) {
         accLabel.setVisibility( View.GONE);
      }

      String watermark = control().waterMark();
      ImageView icon    = (ImageView)BaseUIUtil.findDeepView( accrContainer, R.id.watermark_icon);
      TextView watermarkTxt = (TextView)BaseUIUtil.findDeepView( accrContainer, R.id.watermark_text);

      // With a watermark such as "A B", the text view shows "A" and "B" on separate lines. Without
      // one, the icon and text are hidden only when both views are found.
      if( S.isNotNull( watermark)) {
         SemiGradient bgDraw = new SemiGradient( TwsColor.WATERMARK_GRAD_END, TwsColor.WATERMARK_GRAD_START);
         accrContainer.setBackgroundDrawable( bgDraw);
         watermark = StringUtils.replace( watermark, " ", "\n");
         watermarkTxt.setText( watermark);
      } else if( icon != null && watermarkTxt != null) {
         icon.setVisibility( View.GONE);
         watermarkTxt.setVisibility( View.GONE);
      }
   }

   /**
    * Linear search by name that returns the first match, or null when no account has that name.
    */
   @Override
   protected Account getObject( String name) {
      Account account = null;
      for( Account acc : data()) {
         if( acc.name().equals( name)) {
            account = acc;
            break;
         }
      }
      return account;
   }

   @Override
   protected String getString( Account obj) {
      return obj.name();
   }

   /**
    * An Account value is selected directly, and any other non-null value is looked up by its
    * toString. Null data, or data that is not AbstractOrderData, leaves the selection unchanged.
    */
   public void update( Object data) {
      Object account = null;
      if( data instanceof AbstractOrderData) {
         account = ((AbstractOrderData)data).getAccount();
      }

      if( account instanceof Account) {
         setValue( (Account)account);
      } else if( account != null) {
         setValue( getObject( account.toString()));
      }
   }

   /**
    * With three accounts, the drop-down gets all three. With one account or none, the item
    * switches to label mode and no data is set. The items are copied from the utils list into a
    * java.util.ArrayList because setData takes one. The current account is selected in both cases.
    */
   public void postInit() {
      utils.ArrayList accounts = Control.instance().accounts();
      Account selectedAccount = Control.instance().account();

      if( accounts != null && accounts.size() > 1) {
         setLabel( false);

         ArrayList< Account> accountData = new ArrayList< Account>();
         for( int i = 0, sz = accounts.size(); i < sz; ++i) {
            accountData.add( (Account)accounts.get( i));
         }

         setData( accountData);
      } else {
         setLabel( true);
      }
      setValue( selectedAccount);
   }
}
