/*
 * Lets the modify order screen reach its activity, inflater and content view, and transmit an
 * operation.
 */
package branelia.shared.activity.alrafen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public interface IAlraFenModifyOrderProvider {
    Activity getActivity();
    LayoutInflater getLayoutInflater();
    View contentView();
    void doTransmit(int operation);

}
