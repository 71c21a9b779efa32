/*
 * Base for preference rows that show an info icon in their after_title child. Subclasses supply a
 * dialog id and a fallback toast string id. When the row finishes inflating, the icon is shown and
 * given a click handler. A tap opens the dialog through an IConfigurationProvider context's
 * activity, or directly through an Activity context; any other context gets the toast instead.
 */
package branelia.shared.activity.config;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import branelia.shared.R;

import utils.S;

public abstract class PrefferenceItemWithInfoLayout extends RelativeLayout {

	/**
	 * Dialog id passed to showDialog when the hosting context can show dialogs.
	 */
	abstract int infoDialogId();

	/**
	 * String resource shown as a long toast when the context can show no dialog.
	 */
	abstract int infoToastStringId();

	public PrefferenceItemWithInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefferenceItemWithInfoLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final ImageView infoButton = (ImageView) findViewById(R.id.after_title);
		// A layout without after_title gets no icon and no click handling.
		if (infoButton != null) {
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setImageResource( R.drawable.info );
			infoButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getContext();
					if ( context instanceof IConfigurationProvider) {
						IConfigurationProvider provider = (IConfigurationProvider) context;
						provider.getActivity().showDialog( infoDialogId() );
					} else if ( context instanceof Activity ) {
						((Activity) context).showDialog( infoDialogId() );
					} else {
						Toast.makeText(context, infoToastStringId(), Toast.LENGTH_LONG).show();
						S.warning("Unexpected context type '" + context.getClass().getName() + "', expected '" + IConfigurationProvider.class.getName() + "'");
					}
				}
			}); 
		}
	}

}
