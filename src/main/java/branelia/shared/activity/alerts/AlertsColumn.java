/*
 * Defines a single table column headed with the ALL_ALERTS string. Its view holder paints a status
 * cell with the alert row's colours and text, and shows the alert's name.
 */
package branelia.shared.activity.alerts;

import amc.datamodel.orders.AlertRow;
import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextViewHolder;
import branelia.shared.ui.table.ViewHolder;

public class AlertsColumn extends Column {
  public AlertsColumn() {
    super(100, Gravity.LEFT, R.id.table_header, new String[]{L.getString(R.string.ALL_ALERTS)});
  }

  @Override
  public ViewHolder createViewHolder(View view) {
    return new ViewHolderImpl(view);
  }

  private static class ViewHolderImpl extends ViewHolder {
    private final TextView m_status;
    private final TextView m_alertName;

    public ViewHolderImpl(View view) {
      super(view);
      m_status = (TextView) view.findViewById(R.id.view_status);
      m_alertName = (TextView) view.findViewById(R.id.text_alert_name);
      // Gives the name view fixed-field sizing based on its own text size.
      FixedColumnTextViewHolder.setFixedFieldParams(view, 90, m_alertName.getTextSize(), m_alertName);
    }

    @Override
    public void update(BaseTableRow baseTableRow) {
      // Rows that are not AlertRow, or that are auxiliary, leave the views unchanged.
      if (baseTableRow instanceof AlertRow && !baseTableRow.auxiliary()) {
        AlertRow alertRow = (AlertRow) baseTableRow;
        m_status.setBackgroundColor(alertRow.getBgColor());
        m_status.setTextColor(alertRow.getFgColor());
        m_status.setText(alertRow.getText());
        m_alertName.setText(alertRow.name());
      }
    }
  }
}
