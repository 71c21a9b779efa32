/*
 * Builds account selector headers from layouts and wraps the AccountChoicerView found in them when
 * more than one account exists. Each factory inflates a layout. createAccountChoserAdapter then
 * shows either the spinner, for several accounts, or a plain label with the current account name,
 * and keeps the spinner reference only in the first case. The section and alert factories set a
 * caption. The order and portfolio factories may add a gradient background and Control's watermark
 * text. onPause, onResume and setSendRequest are forwarded to the spinner and do nothing when
 * there is none.
 */
package branelia.shared.ui.component;

import account.Account;

import amc.util.TwsColor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import control.Control;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class AccountChooserAdapter {

	/** account spinner, null when there is no more than one account **/
	final private AccountChoicerView m_accountChooser;

	/** top view control **/
	final private View m_content;

	private static Control control() {
		return Control.instance();
	}

	public View content() {
		return m_content;
	}

	private AccountChooserAdapter(final AccountChoicerView actChooser, final View content) {
		m_accountChooser = actChooser;
		m_content = content;
	}
	
	public void setSendRequest(boolean p_sendRequest) {
		if (m_accountChooser != null) {
			 m_accountChooser.sendRequest(p_sendRequest);
		}
	}

	public void onPause() {
		if (m_accountChooser != null) {
			m_accountChooser.onPause();
		}
	}

	public void onResume() {
		if (m_accountChooser != null) {
			m_accountChooser.onResume();
		}
	}
	
	public static AccountChooserAdapter createSectionAccountChooserAdapter(final Context context, final int labelRID) {
		// labelRID is resolved through L.getString and placed in the layout's label view.
		AccountChooserAdapter adapter = createAccountChoserAdapter(context, R.layout.account_selector_section_header);
		TextView textView = BaseUIUtil.findTextView(adapter.content(), R.id.label);
		textView.setText(L.getString(labelRID));
		return adapter;
	}
	
	public static AccountChooserAdapter createAlertAccountChooserAdapter(Context context) {
		AccountChooserAdapter ret = createAccountChoserAdapter(context, R.layout.account_selector_alert);
		TextView textView = BaseUIUtil.findTextView(ret.content(), R.id.label);
		textView.setText(L.getString(R.string.ACCOUNT));
		return ret;
	}

	public static AccountChooserAdapter createPortfolioAccountChooserAdapter(final Context context) {
		return createPortfolioAccountChooserAdapter(context, true);
	}
	
	public static AccountChooserAdapter createOrderAccountChooserAdapter(final Context context) {
		return createWatermarkedAdapter(context, R.layout.account_selector_order, true);
	}

	public static AccountChooserAdapter createOrderAccountChooserAdapter(final Context context, final int resLd, final boolean useWatermark) {
		return createWatermarkedAdapter(context, resLd, useWatermark);
	}
	
	public static AccountChooserAdapter createPortfolioAccountChooserAdapter(final Context context, final boolean useWatermark) {
		return createWatermarkedAdapter(context, R.layout.account_selector_portfolio, useWatermark);
	}
	
	/**
	 * The layout must hold the spinner views that createAccountChoserAdapter looks up.
	 */
	private static AccountChooserAdapter createWatermarkedAdapter(final Context context, final int resId, final boolean useWatermark) {
		AccountChooserAdapter result = createAccountChoserAdapter(context, resId);		        
        
        final View layoutView = result.content();
        final String watermark = control().waterMark();
        final ImageView watermarkIcon = (ImageView) layoutView.findViewById(R.id.watermark_icon);
        final TextView watermarkTextView = BaseUIUtil.findTextView(layoutView, R.id.watermark_text);
        
        // Watermark styling applies only when S.isNotNull accepts Control's watermark and
        // useWatermark is true. Otherwise the icon and text are hidden, a step skipped when the
        // layout lacks either view.
        if (S.isNotNull(watermark) && useWatermark) {
    		final SemiGradient bgDraw = new SemiGradient(TwsColor.WATERMARK_GRAD_END, 
    				TwsColor.WATERMARK_GRAD_START);
    		layoutView.setBackgroundDrawable(bgDraw);
    		
    		// puts each word of the watermark on its own line
            // Example: "A B" becomes "A\nB".
            watermarkTextView.setText(StringUtils.replace(watermark, " ", "\n"));
        } else if (watermarkIcon != null && watermarkTextView != null) {
        	watermarkIcon.setVisibility(View.GONE);
        	watermarkTextView.setVisibility(View.GONE);
		}
        
        return result;
	}

	private static AccountChooserAdapter createAccountChoserAdapter(final Context context, final int resid) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the caller must attach content() to its own view
		// hierarchy.
		final ViewGroup sectionHeader = (ViewGroup) inflater.inflate(resid, null);

		return  createAccountChoserAdapter( sectionHeader);
	}
	
	/**
	 * The layout must provide acc_label and an AccountChoicerView with id acc_spinner. Example:
	 * with three accounts, the label is hidden and the spinner is kept. With one account or none,
	 * the label shows the current account name, or is empty when there is none. The spinner is
	 * hidden and dropped, so m_accountChooser is null and the forwarding methods become no-ops,
	 * even though the spinner has already run its own init.
	 */
	public static AccountChooserAdapter createAccountChoserAdapter( final View content) {
		final TextView label = BaseUIUtil.findTextView( content, R.id.acc_label);
		AccountChoicerView actChooser = (AccountChoicerView) content.findViewById( R.id.acc_spinner);
        final ArrayList accounts = control().accounts();
        final Account acct = control().account();
        if (accounts != null && accounts.size() > 1) {
			label.setVisibility( View.GONE);
        } else {
        	label.setText( (acct != null) ? acct.name() : "");
        	actChooser.setVisibility( View.GONE);
        	actChooser = null;
        }
		
		return  new AccountChooserAdapter(actChooser, content);
	}
}
