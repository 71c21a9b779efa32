/*
 * Shows an error dialog with an icon and a details area that opens and closes when the details
 * button is pressed. The buttons container is inflated into a stub just before the inherited
 * button setup runs. init fills the details from the error data and reads whether they start
 * expanded. Each toggle writes the expanded state back to that data.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.AdvErrorDialogData;
import utils.S;

// error dialog with details
public class DetailedErrorDialog extends IconDialog {
	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final int DETAILS_BUTTON_PADDING_RIGHT = L.getDimensionPixels( R.dimen.standart_inset);
	private static final int DETAILS_BUTTON_PADDING_BOTTOM = L.getDimensionPixels( R.dimen.buttons_vgap);
	
	private AdvErrorDialogData m_data;
	
	private Button m_detailsButton;
	private TextView m_detailsText;

	/**
	 * Subclasses return true to use the vertical buttons layout.
	 */
	protected boolean verticalButtonsPanel() {
		return false;
	}

	public DetailedErrorDialog(Activity parent, int id, AdvErrorDialogData errorData, Drawable icon) {
		this( parent, id, errorData, icon, null, null);
	}

	public DetailedErrorDialog(Activity parent, int id, AdvErrorDialogData errorData, Drawable icon, Runnable onOK, Runnable onCancel) {
		super( parent, id, errorData.msg(), icon, onOK, onCancel);
		init( errorData);
	}
	
	public DetailedErrorDialog(Activity parent, AdvErrorDialogData errorData, Drawable icon, 
			int buttonText, int altButtonText, int button3Text,
			Runnable onOK, Runnable onCancel, Runnable onNeutral) {
		super( parent, errorData.msg(), icon, buttonText, altButtonText, button3Text, onOK, onCancel, onNeutral);
		init( errorData);
	}
	
	protected Button detailsButton() { return m_detailsButton; }
	protected TextView detailsText() { return m_detailsText; }

	@Override
	protected int rootLayoutId() { return R.layout.detailed_error_dlg; }
	
	@Override
	protected void configureButtons(int buttonText, int altButtonText, int button3Text, Runnable onOK,
			Runnable onCancel, Runnable onNeutral) {
		// we need custom buttons container 
		initContainer();
		
		// The container is inflated first, so its layout is in the view tree before the inherited
		// setup configures the buttons.
		super.configureButtons(buttonText, altButtonText, button3Text, onOK, onCancel, onNeutral);
	}
	
	@Override
	protected void configureButtons(Activity parent, int id, Runnable onOK, Runnable onCancel) {
		initContainer();
		
		super.configureButtons(parent, id, onOK, onCancel);
	}

	private void initContainer() {
		// A ViewStub is replaced by its layout when inflated, so this works once per dialog.
		ViewStub buttonsStub = (ViewStub)findViewById( R.id.detailed_buttons_stub);
		int layout = verticalButtonsPanel() ? R.layout.custom_dialog_buttons_vertical : R.layout.custom_dialog_buttons;
		buttonsStub.setLayoutResource( layout);
		buttonsStub.inflate();
	}

	/**
	 * Runs from the constructors after the superclass constructor has returned, when
	 * m_clickListener has been set; called any earlier, the details button would get a null
	 * listener.
	 */
	protected void init( AdvErrorDialogData errorData) {
		m_data = errorData;
		
		m_detailsButton = (Button)findViewById( R.id.detailsButton);
		m_detailsText = (TextView)findViewById( R.id.detailsText);

		// Without details, the button and text stay hidden and the toggle is never attached.
		if( S.isNotNull( errorData.details() ) ) {
			m_detailsButton.setOnClickListener( m_clickListener);
			m_detailsText.setText( errorData.details() );
			
			m_detailsButton.setVisibility( View.VISIBLE);
			m_detailsText.setVisibility(errorData.expanded() ? View.VISIBLE : View.GONE);
			
			// Expanded details sit below the button, so its bottom padding is 0; collapsed, the
			// bottom gap is applied.
			m_detailsButton.setPadding( 0, 0, DETAILS_BUTTON_PADDING_RIGHT, errorData.expanded() ? 0 : DETAILS_BUTTON_PADDING_BOTTOM);
		}
		else {
			m_detailsButton.setVisibility( View.GONE);
			m_detailsText.setVisibility( View.GONE);
		}
	}
	
	private final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vis = m_detailsText.getVisibility();
			if( vis == View.VISIBLE ) {
				m_detailsText.setVisibility( View.GONE);
				m_detailsButton.setPadding( 0, 0, DETAILS_BUTTON_PADDING_RIGHT, DETAILS_BUTTON_PADDING_BOTTOM);

				if( m_data != null) {
					// Recording the state in the error data lets the next dialog built from the
					// same data open the same way.
					m_data.errorMsgExpanded( false);
				}
			}
			else {
				m_detailsText.setVisibility( View.VISIBLE);
				m_detailsButton.setPadding( 0, 0, DETAILS_BUTTON_PADDING_RIGHT, 0);
				
				if( m_data != null) {
					m_data.errorMsgExpanded( true);
				}
			}
		}
	};
}
