/*
 * Suppressible dialog with an optional title, an icon, a scrollable label and a checkbox. Its
 * buttons go through a CustomDialogButtonsAdapter bound to the activity and the dialog id. Each
 * button wraps its listener in the same order: a ticked checkbox first records the id in the
 * hidden-dialogs set, then the listener runs, then the activity removes the managed dialog. Both
 * showDialog and show check that set and run the default action instead of displaying when the id
 * is hidden. Subclasses change the layout, icon or suppression key through layoutId, getIconId and
 * getSuppressId.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public class SuppressibleDialog extends Dialog implements ISuppressible{

	private final int 						m_id;
	private final Activity					m_activity;
	private final CheckBox 					m_checkbox;
	private final TextView					m_label;
	private final ImageView 				m_icon;
	private final TextView					m_titleView;
	private final View						m_separator;
	private final CustomDialogButtonsAdapter	m_buttonAdaper;
	private Runnable						m_defaultAction;

    /**
     * Called from the constructor, so overrides must not depend on subclass fields.
     */
    protected int layoutId(){
    	return R.layout.suppressible_dlg;
	}

    protected CustomDialogButtonsAdapter buttonAdaper(){
    	return m_buttonAdaper;
    }
    
    protected Activity activity(){
    	return m_activity;
    }
    
    protected CheckBox checkbox(){
    	return m_checkbox;
    }
	
	public SuppressibleDialog(Activity activity,int id) {
		this( activity, id, true, false);
	}
	
	public SuppressibleDialog(Activity activity,int id,boolean hasSuppress, boolean isChecked) {
		this( activity, id, hasSuppress, isChecked, null );
	}

	public SuppressibleDialog(Activity activity,int id,boolean hasSuppress, boolean isChecked, String title) {
		super(activity, R.style.IconDialog);
		

		m_id			 	= id;
		m_activity		= activity;
		
		View view = LayoutInflater.from( m_activity ).inflate(layoutId(), null);
		
		setContentView( view );
		
		m_checkbox	= (CheckBox)	view.findViewById(R.id.dialog_check_box);	
		// hasSuppress only hides the box; isChecked still sets its state, so a hidden but
		// pre-ticked box still suppresses on the next button press.
		m_checkbox.setVisibility( hasSuppress ? View.VISIBLE : View.GONE);
		m_checkbox.setChecked( isChecked);
		
		if(BuildId.IS_TABLET ){
			TextView checkBoxTxt = (TextView ) view.findViewById(R.id.dialog_check_box_txt);
			if (checkBoxTxt != null){
				checkBoxTxt.setVisibility(m_checkbox.getVisibility());
			}
		}
		
		
		m_titleView	= (TextView)				    view.findViewById(R.id.title);
		m_separator = 									view.findViewById(R.id.separator);
		// The optional separator is shown or hidden together with the title; layouts without a
		// separator skip that step.
		if (S.isNotNull( title)){
			m_titleView.setText(title);
			m_titleView.setVisibility(View.VISIBLE);
			if (m_separator != null){
				m_separator.setVisibility(View.VISIBLE);
			}
		}else {
			m_titleView.setVisibility(View.GONE);
			if (m_separator != null){
				m_separator.setVisibility(View.GONE);
			}
		}
		m_label			= (TextView)				view.findViewById(R.id.label);
		m_label.setMovementMethod( new ScrollingMovementMethod() );
		m_icon	= (ImageView)							view.findViewById(R.id.icon);
		
		// getIconId is also called from the constructor, with the same restriction as layoutId.
		setIcon( getIconId());
		setCancelable( false);
		
		m_buttonAdaper = new CustomDialogButtonsAdapter( view, m_activity, m_id);
	}
	
	public void setIcon(int iconId){
		m_icon.setImageDrawable( 
				L.getDrawable(iconId));
	}

	public void resetCheckbox(){
		m_checkbox.setChecked(false);
	}
	
	/**
	 * Key into the hidden-dialogs set; by default it is the decimal id, so id 7 gives "7".
	 */
	protected String getSuppressId(){
		return String.valueOf(m_id);
	}

	protected int getIconId(){
		return R.drawable.question;
	}
	
	@Override
	public boolean isSuppressed() {
		return Suppressible.getDialogHidden( getSuppressId() );
	}

	@Override
	public Runnable getDefaultAction() {
		return m_defaultAction;
	}

	@Override
	public void setDefaultAction(Runnable defaultAction) {
		m_defaultAction = defaultAction;
	}

	@Override
	public void setMessage(final String msg) {
		m_label.setText( msg);
	}
	
	@Override
	public void setMessage(final int msgId) {
		setMessage( L.getString(msgId));
	}

	@Override
	public void setNegativeButton(final String caption, final Runnable listener) {
		m_buttonAdaper.setCancelButton( caption, createButtonPressCallback(listener));
	}
	
	@Override
	public void setPositiveButton(final String caption, final Runnable listener) {
		m_buttonAdaper.setOKButton( caption, createButtonPressCallback(listener));
	}
	
	public void setNeutralButton(final String caption, final Runnable listener) {
		m_buttonAdaper.setNeutralButton( caption, createButtonPressCallback(listener));
	}
	
	/**
	 * One wrapper for all three buttons, so suppression and dialog removal happen the same way
	 * whichever button is pressed.
	 */
	private Runnable createButtonPressCallback(final Runnable listener) {
		return new Runnable() {
			@Override
			public void run() {
				suppressIfChecked();
				Suppressible.invokeRunnable(listener);	
				// Removing the managed dialog makes the activity's next showDialog build it again
				// instead of reusing this instance.
				m_activity.removeDialog( m_id);
			}
		};
	}
	
	@Override
	public void suppressIfChecked() {
		if( m_checkbox.isChecked() ){
			// Once written, the id stays hidden until Suppressible.setDialogShowable removes it.
			supress(getSuppressId ());
		}
	}
	
	static protected void supress(String id){
		Suppressible.setDialogHidden( id );
	}

	@Override
	public boolean showDialog() {
		boolean result;
		// if not suppressed, show it, else invoke the default action
		if ( isSuppressed() ){
			if ( getDefaultAction() != null ){
				getDefaultAction().run();
			}
			result = false;
		}else {
			this.m_activity.showDialog( m_id);
			result = true;
		}
		return result;
	}
	
	@Override
	public void show() {
		// Direct show() calls get the same suppression check as showDialog.
		if ( isSuppressed() ){
			if ( getDefaultAction() != null ){
				getDefaultAction().run();
			}
		}else {
			super.show();
		}
	}
}
