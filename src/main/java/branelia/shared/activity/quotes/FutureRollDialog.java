/*
 * Confirmation dialog for the current future-roll prompt held by FutureRollMgr. It shows the
 * prompt's HTML text and one button per option. Choosing an option sends a PromptMessage with the
 * prompt's request id and the chosen value. It then pops the prompt, removes the dialog and, if
 * more prompts remain, asks RolloverProcessor to show the next.
 */
package branelia.shared.activity.quotes;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;

import build.BuildId;

import contract.PromptMessage;

import control.Control;

import mktdata.FutureRollMgr;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.ButtonMessage;

import utils.S;

public class FutureRollDialog extends ButtonMessage {
    private FutureRollDialog(final Activity activity, final PromptMessage prompt) {
        super(activity, SharedDialogId.DIALOG_FUTURE_ROLL, prompt.messageId(), prompt.hasSuppress(), false);
        setMessage( Html.fromHtml( prompt.text() ) );
        // Tablet builds set the dialog title, other builds set the caption of the message's own
        // title bar.
        if (BuildId.IS_TABLET) {
            setTitle(L.getString(R.string.CONFIRM) );
        }
        else {
            title().setCaption(L.getString(R.string.CONFIRM));
        }
        addButtons( prompt.getOptionsAr(), null, new ISelectionListener() {
            @Override public void optionSelected(String selectedValue) {
                Control.instance().sendMessage(new PromptMessage(prompt.requestID(), selectedValue), null);
                onFutRollOk(activity);
            }
        });
    }

    public static Dialog create(final Activity activity) {
        S.log("FutureRollDialog.create() activity=" + activity);

        PromptMessage prompt = FutureRollMgr.instance().getPrompt();
        return new FutureRollDialog(activity, prompt);
    }

    private static void onFutRollOk(final Activity activity) {
        // pop reports whether further prompts are queued after the current one.
        final boolean haveMore = FutureRollMgr.instance().pop();
        S.log("FutureRollDialog.onFutRollOk() haveMore=" + haveMore);
        activity.removeDialog(SharedDialogId.DIALOG_FUTURE_ROLL);
        if (haveMore) {
            // Showing the next prompt is posted to the window's view, so it runs after the current
            // dialog has been removed rather than inside the button callback.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override public void run() {
                    S.log("  show more FutRollDialog");
                    RolloverProcessor.showIfMore(activity);
                }});
        }

    }
}
