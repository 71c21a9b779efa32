/*
 * Shows the scanner type choice through SelectScannerTypeActLogic. When the REQUEST_SCANNER_FILTER
 * request returns OK, it passes that result to its own caller and closes, and any other result
 * goes to the base class.
 */
package branelia.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.scanners.ISelectScannerTypeProvider;
import branelia.shared.activity.scanners.SelectScannerTypeActLogic;

public class SelectScannerTypeActivity extends BaseActivity implements ISelectScannerTypeProvider {
    private SelectScannerTypeActLogic actLogic;

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        WindowHeaderAdapter.changeHeaderToCustom(this);
        // Reuses the scanner list layout, captioned as scanner creation.
        setContentView(R.layout.scanners_list);
        WindowHeaderAdapter adapter = new WindowHeaderAdapter(this);
        adapter.setCaption(R.string.CREATE_SCANNER);

        actLogic = new SelectScannerTypeActLogic();
        actLogic.init(this, getWindow().getDecorView());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SelectScannerTypeActLogic.REQUEST_SCANNER_FILTER || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The result code and data are returned unchanged to whoever started this screen, so a
        // chain of these screens hands the final result back step by step.
        setResult(resultCode, data);
        finish();
    }
}
