/*
 * Builds the order entry window header: caption and background follow the provider's side, a
 * button cycles the order type, and a checkbox toggles confirmation. Both controls report to the
 * provider, which keeps the real state; the header only mirrors it.
 */
package branelia.shared.activity.alrafen;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class AlrafenWindowHeaderAdapter extends WindowHeaderAdapter {
    private Button m_typeSelector;
    private CheckBox m_confirmationSelector;
    
    @Override
    protected int layoutResId() {
        return R.layout.alrafen_window_header_layout;
    }

    public AlrafenWindowHeaderAdapter(final IAlraFenOrderEntryProvider provider) {
        super( provider.getActivity(), false, null );
        init(provider);
    }

    public void setConfirmation(boolean flag) {
        m_confirmationSelector.setChecked(flag);
    }

    public void setTypeHeader(CharSequence text) {
        m_typeSelector.setText(text);
    }

    void init(final IAlraFenOrderEntryProvider provider) {
        setCaption( orderCaptionBySide( provider.side() ) );
        setBgColor( colorBySide( provider.side() ) );
        
        // Both controls are looked up through the activity, so the header layout must already be
        // in its view hierarchy when init runs.
        m_typeSelector = (Button)provider.getActivity().findViewById(R.id.header_to_left_of_label);
        m_typeSelector.setText( provider.orderTypeToggleText() );
        
        m_typeSelector.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is reread after the toggle so the button shows the provider's new type.
                provider.onOrderTypeToggle();
                m_typeSelector.setText( provider.orderTypeToggleText() );
            }
        });
        
        m_confirmationSelector = (CheckBox)provider.getActivity().findViewById(R.id.header_to_right_of_label);
        m_confirmationSelector.setChecked( provider.confirmSelected() );
        m_confirmationSelector.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored and the provider flips its own flag; setConfirmation also
                // lands here when it changes the state, since setChecked fires this listener.
                provider.onConfirmToggle();
            }
        } ); 
    }
}
