/*
 * Feature-intro dialog under the CHART_STUDIES_INVITE id, titled with the technical indicators
 * string. It shows a white-labeled invite message, a blue OK button and a warning icon.
 */
package branelia.shared.chart;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.FeatureIntroDialog;

public class StudiesInvitingDialog extends FeatureIntroDialog {
    public StudiesInvitingDialog(Activity activity) {
        super(activity, SharedDialogId.CHART_STUDIES_INVITE, false, false, L.getString(R.string.CHART_TECHNICAL_INDICATORS));

        setOkButtonBlueBackGround();
        setMessage(L.getWhiteLabeledString(R.string.CHART_STUDIES_INVITE_MSG, "${mobileTws}"));
        setPositiveButton(L.getString(R.string.OK), null);
    }

    @Override
    protected int getIconId() {
        return R.drawable.warning;
    }
}
