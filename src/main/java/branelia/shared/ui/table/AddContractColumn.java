/*
 * Provides a placeholder column whose cell is the FAKE_ROW view stretched to the full display
 * width and never updated with row data.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;
import android.view.ViewGroup;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public class AddContractColumn extends Column{
    @Override
    public ViewHolder createViewHolder(View fakeView) {
        final int width = BaseUIUtil.getDisplayDimension().widthPixels;
        View fakeColumn = fakeView.findViewById( R.id.FAKE_ROW);
        ViewGroup.LayoutParams params = fakeColumn.getLayoutParams();
        // Writes straight into the existing layout params, so the width takes effect when the view
        // is next laid out.
        params.width = width;
        return new ViewHolder( fakeColumn){
            @Override
            public void update(BaseTableRow row) {
                // do nothing
            }
        };
    }
}
