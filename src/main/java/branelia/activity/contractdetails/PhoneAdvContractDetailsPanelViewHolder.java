/*
 * Phone variant of the advanced contract details panel: it opens the option chain screen from a
 * contract details activity and replaces a transparent market-data background before handing it to
 * the base panel.
 */
package branelia.activity.contractdetails;

import amc.util.TwsColor;

import android.app.Activity;

import contract.ContractInfo;

import branelia.activity.combo.OptionChainActivity;
import branelia.shared.activity.contractdetails.AdvancedContractDetailsPanelViewHolder;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

public class PhoneAdvContractDetailsPanelViewHolder extends AdvancedContractDetailsPanelViewHolder {
    
    /**
     * Color with alpha 1 and zero RGB, used wherever TwsColor.TRANSPARENT is requested as the
     * market-data background.
     */
    private static final int transparentBg = TwsColor.getColorFromARGB(1, 0, 0, 0);

    private final Activity activity;
    
    public PhoneAdvContractDetailsPanelViewHolder(Activity activity, ContractInfo p_contractInfo) {
        super(activity, p_contractInfo);
        this.activity = activity;
    }
    
    @Override
    public void openOptionsChainScreen(Object data) {
        // Does nothing unless data is a ContractDetailsActivity; the contract and its underlying
        // come from the parcelable in that activity's intent extras.
        if (data instanceof ContractDetailsActivity) {
            ContractDetailsActivity cdActivity = (ContractDetailsActivity)data;
            ContractSelectedParcelable contractSelectedParcelable = (ContractSelectedParcelable) cdActivity.getIntent().getExtras().getParcelable("branelia.contractdetails.data");
            
            String conidEx = contractSelectedParcelable.conidExch();
            String underlying = contractSelectedParcelable.quoteItem().underlying();
            // Launched from the activity given to the constructor, with request code 100, so
            // results come back to that activity.
            activity.startActivityForResult(OptionChainActivity.getStartActivityIntent(cdActivity, conidEx, underlying, false), 100);
        }
    }

    @Override
    protected void setMdBgColor(int color) {
        color = color == TwsColor.TRANSPARENT ? transparentBg : color;
        super.setMdBgColor(color);
    }

    
}
