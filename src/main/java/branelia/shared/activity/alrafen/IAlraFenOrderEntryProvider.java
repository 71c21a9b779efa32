/*
 * Supplies order entry with its activity, views and side, the order type and confirmation toggles
 * used by the header, and the transmit and activity-result hooks.
 */
package branelia.shared.activity.alrafen;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

public interface IAlraFenOrderEntryProvider {
    Activity getActivity();
    LayoutInflater getLayoutInflater();
    <T extends View> T findViewById(int id);
    char side();

    
    void onOrderTypeToggle();
    CharSequence orderTypeToggleText();
    
    boolean confirmSelected();
    void onConfirmToggle();

    void doTransmit(int operation);
    void startActivityForResult(Intent intent, int requestCode);
}
