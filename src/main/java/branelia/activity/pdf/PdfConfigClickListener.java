/*
 * On a click of the view PdfConfigLogic attaches it to, opens the activity's options menu in
 * standalone mode and the options activity otherwise.
 */
package branelia.activity.pdf;

import android.view.View;

import control.Control;

class PdfConfigClickListener implements View.OnClickListener {
	final PdfConfigLogic logic;
	PdfConfigClickListener( PdfConfigLogic configLogic) { logic = configLogic; }
	@Override public void onClick( View view ) {
        if(Control.standaloneProbLab())
            logic.activity.openOptionsMenu();
        else
        	logic.openOptionsActivity();
	}
}
