/*
 * Contract shared by both suppressible dialog families: set captions and callbacks, show unless
 * suppressed, and persist suppression when the checkbox is ticked.
 */
package branelia.shared.msg;

interface ISuppressible {
	void suppressIfChecked();

	void setNegativeButton(String negativeButtonCaption, Runnable callback);

	void setPositiveButton( String positiveButtonCaption, Runnable callback);

	void setMessage( int msg);
	
	void setMessage( String msg);
	
	void setDefaultAction(Runnable defaultAction);
	
	Runnable getDefaultAction();

	boolean showDialog();

	boolean isSuppressed();
}
