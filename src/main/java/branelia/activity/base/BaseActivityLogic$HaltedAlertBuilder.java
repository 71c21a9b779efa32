package branelia.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import branelia.R;
import branelia.shared.i18n.L;

/**
 * Builder that owns one AlertDialog and the set of halted symbols it has listed. Because the set
 * is a HashSet, a symbol that repeats in later lists is kept once.
 */
class BaseActivityLogic$HaltedAlertBuilder
extends AlertDialog.Builder {
	private final HashSet symbols = new HashSet();
	DialogInterface.OnClickListener positiveClickListener = new BaseActivityLogic$HaltedAlertBuilder$1(this);
	private AlertDialog dialog;
	
	final BaseActivityLogic logic;

    static HashSet getSymbols(BaseActivityLogic$HaltedAlertBuilder habuilder) {
        return habuilder.symbols;
    }

    static void setSymbols(BaseActivityLogic$HaltedAlertBuilder habuilder, List list) {
        habuilder.addSymbolsAndShow(list);
    }

    protected BaseActivityLogic$HaltedAlertBuilder(BaseActivityLogic baseactivitylogic, Context context) {
        super(context);
        logic = baseactivitylogic;
        setPositiveButton(R.string.OK, positiveClickListener);
    }

    @Override
    public AlertDialog create() {
        // Always returns the same dialog, so setMessage in addSymbolsAndShow updates the dialog
        // already handed out.
        if (dialog == null)
            dialog = super.create();
        return dialog;
    }

    private void addSymbolsAndShow(List newSymbols) {
        // The set collects every symbol passed in, but the message lists only this call's symbols,
        // comma separated; [A, B] gives "A,B".
        symbols.addAll(newSymbols);
        StringBuilder tmp = new StringBuilder();
        Iterator iterator = newSymbols.iterator();
        do {
            if (!iterator.hasNext())
                break;
            String sym = (String)iterator.next();
            if (tmp.length() > 0)
                tmp.append(",");
            tmp.append(sym);
            if (PrivateHotKeyManager.hotKeyMode)
                break;
        } while (true);
        create().setMessage(L.getString(R.string.MARKET_DATA_HAS_BEEN_HALTED, tmp.toString()));
    }

}
