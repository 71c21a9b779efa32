/*
 * Builds a cancelable list dialog of the tickers tied to a news item and opens the contract
 * details screen for the one tapped. createTickersListDialog gets its adapter from createAdapter,
 * which first filters the raw list through buildTickersDialogList to drop news-exchange entries.
 * The click handler reads the tapped NewsTickerData back from the dialog's own adapter and passes
 * it, with the contract already on screen, to openContractDetailsActivity. That method either
 * refuses or closes when the tapped contract is the one already shown, and otherwise launches the
 * details activity with a quote item built from the ticker.
 */
package branelia.shared.news;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import contract.ConidEx;
import contract.SecType;

import java.util.List;

import news.NewsTickerData;

import branelia.shared.R;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.msg.SuppressibleDialogEx;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class NewsRelatedTickersDialogFactory {

	/**
	 * parentConidEx may be null, which turns off the duplicate check later. A tap only logs an
	 * error unless the dialog has an owner activity, so the caller must show it in a way that sets
	 * one, such as Activity-managed dialogs or setOwnerActivity.
	 */
	public static Dialog createTickersListDialog(final ArrayList tickers, final ConidEx parentConidEx, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
			.setCancelable(true)
			.setAdapter( createAdapter( tickers, context), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog alertDialog = (AlertDialog) dialog;
					ListView lv = alertDialog.getListView();
					ListAdapter adapter = lv.getAdapter();
					// The index refers to the filtered list the adapter holds, not to the raw
					// tickers argument, so the item must be read from the adapter.
					NewsTickerData newsTickerData = (NewsTickerData) adapter.getItem(which);
					Activity ownerActivity = alertDialog.getOwnerActivity();
					if (ownerActivity == null) {
						S.err("OpenContractDetailsActivity failed, parent activity missing");
					} else {
						openContractDetailsActivity(newsTickerData, parentConidEx, ownerActivity);
					}
				}
			})
			.setTitle(L.getString(R.string.RELATED_TICKERS))
			;

		Dialog dialog = builder.create();
		// Together with setCancelable, this lets both the back key and a tap outside the list
		// dismiss the dialog.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static ArrayAdapter<NewsTickerData> createAdapter(final ArrayList tickers, final Context context) {
		return new ArrayAdapter<NewsTickerData>(context, R.layout.news_ticker_list_combo_text, buildTickersDialogList(tickers) ) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base ArrayAdapter fills the row with the item's text, and that text is then
				// wrapped in an underline tag and parsed as HTML so the row reads as a link.
				TextView textView = (TextView) super.getView(position, convertView, parent);
				textView.setText(Html.fromHtml("<u>"+textView.getText()+"</u>"));
				textView.setTypeface(Typeface.SERIF);
				return textView;
			}
		};
	}

	/**
	 * Items are cast to NewsTickerData and kept in their original order. A null list gives an
	 * empty result, and entries flagged as news exchanges are logged and left out.
	 */
	protected static List<NewsTickerData> buildTickersDialogList(ArrayList tickers) {
		List<NewsTickerData> result = new java.util.ArrayList<NewsTickerData>();
		if (tickers != null) {
			for (int i = 0; i < tickers.size(); i++) {
				NewsTickerData newsTickerData = (NewsTickerData) tickers.get(i);
				if (newsTickerData.isNewsExchange() == false) {
					result.add( newsTickerData );
				} else {
					S.err("buildTickersDialogList is ignoring:" +newsTickerData.toStringForDebug());
				}
			}
		}
		return result;
	}

	public static void openContractDetailsActivity(NewsTickerData newsTickerData, ConidEx parentConidEx, Activity ownerActivity) {
		ConidEx conidEx = null;
		try {
			// conId is a string, so a non-numeric value throws here. Any exception in this block
			// shows the QUOTES_MSG_5 toast and starts nothing.
			int conid = Integer.parseInt(newsTickerData.conId());
			conidEx = new ConidEx(StringUtils.conidEx(conid, newsTickerData.exchange()) );
			if (parentConidEx != null && S.equals(parentConidEx, conidEx)) {
				// The owner's launch intent chooses what happens when the same contract is tapped:
				// true finishes the owner activity, and false only shows a toast. Neither case
				// opens a second details screen.
				boolean closeOnDuplicate = ownerActivity.getIntent().getBooleanExtra("branelia.news.close.on.same.contract.click", false);
				if (closeOnDuplicate) {
					ownerActivity.finish();
					return;
				} else {
					S.log("Contract details open blocked due to duplicate NewsTicker:"+newsTickerData.toStringForDebug()+" parentConid:"+parentConidEx, true);
					Toast.makeText(ownerActivity, R.string.THIS_TICKER_ALREADY_OPENED, Toast.LENGTH_LONG).show();
					return;
				}
			}
		} catch (Exception e) {
			S.err("OpenContractDetailsActivity failed, conid is wrong="+newsTickerData.conId() );
			Toast.makeText(ownerActivity, R.string.QUOTES_MSG_5, Toast.LENGTH_LONG).show();
			return;
		}


		QuotePersistentItem quoteSavedData = new QuotePersistentItem(conidEx);
		quoteSavedData.underlying( newsTickerData.underlying() );
		quoteSavedData.companyName( newsTickerData.companyName() );
		// The security type is always set to stock, whatever the ticker.
		quoteSavedData.secType( SecType.STK.key() );

		Intent intent = new Intent(ownerActivity, SharedFactory.getClassProvider().getContractDetailsActivity() );
		intent.putExtra( "branelia.contractdetails.data", new ContractSelectedParcelable(quoteSavedData) );
		intent.putExtra( "branelia.activity.transparent", true);
		ownerActivity.startActivity(intent);
	}

	/**
	 * Wraps the action in a dialog keyed by NEWS_PDF_OPEN_BY_3RD_PARTY. How and when it is
	 * suppressed is decided by SuppressibleDialogEx.
	 */
	public static SuppressibleDialog createPdfSuppressibleDialog(Activity parentActivity, Runnable action) {
		return new SuppressibleDialogEx(
        parentActivity,
        SharedDialogId.NEWS_PDF_OPEN_BY_3RD_PARTY,
        action,
        R.string.OPEN_IN_PDF_RADER);
	}

}
