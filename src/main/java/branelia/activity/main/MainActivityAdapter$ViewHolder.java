package branelia.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.util.UIUtil;

import utils.S;

/**
 * Caches the row's views and the intent of the row last bound, which the click listener reads
 * back.
 */
class MainActivityAdapter$ViewHolder {
    private 	final 	ImageView 						iconView;
    private 	final 	TextView 						titleView;
    private 	final 	View 							rowView;
    private 	Intent 									currentIntent;
    private 	final 	int 							basePaddingLeft;
    private 	final 	int 							basePaddingRight;
    private static final Drawable						selectedBackground;
    private static final Drawable 						normalBackground;
    
    public Intent intent() {
        return currentIntent;
    }
    
    MainActivityAdapter$ViewHolder(View view) {
    	super();
        titleView = UIUtil.findTextView(view, R.id.label);
        iconView = (ImageView)view.findViewById(R.id.icon);
        rowView = view;
        basePaddingLeft = iconView.getPaddingLeft();
        basePaddingRight = iconView.getPaddingRight();
    }

    void bind(MainActivityAdapter$DataHolder dataholder, boolean flag) {
        iconView.setPadding(basePaddingLeft, iconView.getPaddingTop(), basePaddingRight, iconView.getPaddingBottom());
        // Resource-icon rows finish here when guardFlag is 0. Otherwise execution continues to the
        // bitmap branch and the shared tail.
        if (!S.isNull(dataholder.getIconRes())) {
            iconView.setImageResource(dataholder.getIconRes());
            if (MainActivityAdapter.guardFlag == 0) {
                titleView.setText(dataholder.getTitle());
                currentIntent = dataholder.getIntent();
                rowView.setBackgroundDrawable(flag ? selectedBackground : normalBackground);
                return;
            }
        }
        if (dataholder.getBitmap() != null) {
            iconView.setImageBitmap(dataholder.getBitmap());
            int i = dataholder.getIconInset();
            if (!S.isNull(i)) {
                int j = iconView.getPaddingLeft();
                int k = iconView.getPaddingRight();
                // The same inset is added to the left and right padding, so the logo sits centred.
                iconView.setPadding(j + i, iconView.getPaddingTop(), k + i, iconView.getPaddingBottom());
            }
        }

        titleView.setText(dataholder.getTitle());
        currentIntent = dataholder.getIntent();
        rowView.setBackgroundDrawable(flag ? selectedBackground : normalBackground);
    }

    static  {
        // Loaded once and shared by every row.
        selectedBackground = L.getDrawable(R.drawable.list_selector_background_focus);
        normalBackground = L.getDrawable(R.drawable.list_selector_background_transparent);
    }
}
