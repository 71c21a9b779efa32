/*
 * Builds a dialog from an inflated layout with a message label, an optional icon and up to three
 * buttons wired through CustomDialogButtonsAdapter. One constructor family takes caption resource
 * ids and an optional checkbox, and is not cancelable. The other shows OK plus an optional DISCARD
 * button, and is cancelable. Both inflate rootLayoutId() before setContentView. The checkbox is
 * set up only after the content view exists, because it looks its views up on the dialog itself.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class IconDialog extends Dialog {
	private final View m_containerView;
	private CheckBox m_checkBox;
	
	public CheckBox checkBox(){
		return m_checkBox;
	}

	protected View containerView(){
		return m_containerView;
	}
	
	/**
	 * Called from the constructors before subclass fields are assigned, so an override must return
	 * a value that needs no instance state.
	 */
	protected int rootLayoutId(){
		return R.layout.icon_dialog;
	}
	
	
	public IconDialog(Context act, String msg, Drawable icon, int yesTxtId, final int noTxtId,int thirdButtonId, final Runnable okCallback, 
			final Runnable noCallback, final Runnable thirdButtonCallBack) {
		this(act, msg, icon, yesTxtId, noTxtId, thirdButtonId, okCallback, noCallback, thirdButtonCallBack,null,false);
	}

	public IconDialog(Context act, String msg, Drawable icon, int yesTxtId, final int noTxtId,int thirdButtonId, final Runnable okCallback, 
			final Runnable noCallback, final Runnable thirdButtonCallBack,String checkBoxCaption,boolean isChecked) {
		super( act, R.style.IconDialog );
		m_containerView = initCommonView( act, msg, icon,checkBoxCaption,isChecked);
		setContentView( m_containerView );
		// Skipped when there is no caption, which leaves m_checkBox null.
		if (S.isNotNull( checkBoxCaption)){
			initCheckBox(checkBoxCaption,isChecked,true);
		}
		setCancelable( false);
		configureButtons(yesTxtId, noTxtId, thirdButtonId, okCallback, noCallback, thirdButtonCallBack );

		// noCallback is reused for cancellation, so a cancelled dialog takes the same path as the
		// No button.
		if( noCallback != null) {
			setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dial) {
					noCallback.run();
				}
			});
		}
	}
	
	protected void configureButtons(int yesTxtId, final int noTxtId, int thirdButtonId, final Runnable okCallback, final Runnable noCallback, final Runnable thirdButtonCallBack) {
		CustomDialogButtonsAdapter bAd = new CustomDialogButtonsAdapter( m_containerView, this);
		bAd.setOKButton( L.getString(yesTxtId), okCallback);
		// A caption lookup that throws leaves cancelStr null, so an unusable noTxtId just omits
		// the cancel button instead of failing construction.
		String cancelStr = null;
		try{
			if (!S.isNull( noTxtId)){
				cancelStr = L.getString(noTxtId);
			}
		}
		catch(Exception e){ }
		if (S.isNotNull( cancelStr)){
			bAd.setCancelButton( L.getString(noTxtId), noCallback);
		}
		
		
		
		// Same rule for the third button: it appears only when its caption could be looked up.
		String neutralCaption = null;
		try{
			if (!S.isNull( thirdButtonId)){
				neutralCaption = L.getString( thirdButtonId);
			}
		}
		catch(Exception e){ }
		if (S.isNotNull( neutralCaption)){
			bAd.setNeutralButton( neutralCaption, thirdButtonCallBack);
		}

	}

	public IconDialog(final Activity act, String msg, Drawable icon, final Runnable okCallback) {
		// -1 selects the dialog-bound button adapter in configureButtons below.
		this( act, -1, msg, icon, okCallback);
	}

	public IconDialog(final Activity act, final int dialogId, String msg, Drawable icon, final Runnable okCallback) {
		this( act, dialogId, msg, icon, okCallback, null);
	}

	public IconDialog(final Activity act, final int dialogId, String msg, Drawable icon, final Runnable okCallback, final Runnable noCallback) {
		super( act, R.style.IconDialog );
		m_containerView = initCommonView( act, msg, icon,null,false);
		setContentView( m_containerView );
		setCancelable( true );
		configureButtons(act, dialogId, okCallback, noCallback );
	}
	
	protected void configureButtons(final Activity act, final int dialogId, final Runnable okCallback, final Runnable noCallback) {
		CustomDialogButtonsAdapter adapter;
		// A positive dialogId hands the buttons to the activity-managed adapter; zero or negative
		// ids, such as the -1 above, bind the buttons to this dialog instead.
		if ( dialogId > 0)
			adapter = new CustomDialogButtonsAdapter( m_containerView, act, dialogId);
		else
			adapter = new CustomDialogButtonsAdapter( m_containerView, this);
		String yes = L.getString(R.string.OK);
		adapter.setOKButton( yes, okCallback);
		if( noCallback != null) {
			String discard = L.getString(R.string.DISCARD);
			// The dialog is dismissed before noCallback runs, so the callback sees it already
			// closed.
			adapter.setCancelButton( discard, new Runnable() {
				@Override public void run() {
					dismiss();
					noCallback.run();
				}
			});
		}
	}

	private View initCommonView(Context context,String msg, Drawable icon,String checkBoxCaption,boolean isChecked) {
		LayoutInflater factory = LayoutInflater.from( context );
		View containerView = factory.inflate( this.rootLayoutId(), null );
    	BaseUIUtil.findTextView(containerView, R.id.label).setText( msg );
		if( icon != null) {
			ImageView im = (ImageView) containerView.findViewById( R.id.icon);
			im.setImageDrawable( icon);
		}
		return containerView;
	}
	
	private void initCheckBox(String caption,boolean isChecked,boolean visible) {
		if (S.isNotNull( caption) && visible){
			// The ViewStub is inflated only on the first call; later calls reuse the checkbox it
			// produced, since the stub leaves the hierarchy once inflated.
			if (m_checkBox == null){
				ViewStub stub = (ViewStub) findViewById(R.id.check_box_stub);
				stub.inflate();
			}
			m_checkBox = (CheckBox) findViewById(R.id.dialog_check_box);
			// On tablets the caption goes on a separate text view further down, not on the
			// checkbox itself.
			if(!BuildId.IS_TABLET){
				m_checkBox.setText(caption);
			}
			m_checkBox.setChecked(isChecked);
			m_checkBox.setVisibility(View.VISIBLE);
			
		}else if (m_checkBox != null &&  !visible){
			m_checkBox.setVisibility(View.GONE);
			
		}

		if(BuildId.IS_TABLET){
			TextView checkBoxTxt = (TextView) findViewById(R.id.dialog_check_box_txt);
			if (checkBoxTxt != null){
				checkBoxTxt.setText(caption);
				// Copies the checkbox visibility, so the caption hides and shows with it.
				checkBoxTxt.setVisibility(m_checkBox.getVisibility());
			}
		}
	
	}

	public void setExtraText(String extraText) {
		TextView testView = (TextView)m_containerView.findViewById(R.id.extra_text_label);
		if (testView != null){
			// The extra label is hidden when S.isNull(extraText) holds and shown with the text
			// otherwise; layouts without this label are left alone.
			boolean extraIsEmpty = S.isNull(extraText);
			testView.setVisibility(extraIsEmpty ? View.GONE : View.VISIBLE);
			if (!extraIsEmpty){
				testView.setText(extraText);
			}
		}
		
	}
	
	public void updateMessage(String message) {
		TextView label = BaseUIUtil.findTextView(m_containerView, R.id.label);
		if (label != null){
			label.setText(message);
		}else {
			// A missing label is logged instead of thrown.
			S.err(String.format("Failed update message %s since failed to find  TextView with id=%s", message, "R.id.label"));
		}
	}
}
