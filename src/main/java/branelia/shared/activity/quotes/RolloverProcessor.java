package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;

import build.BuildId;

import contract.ConidEx;
import contract.ContractRollReply;
import contract.PromptMessage;

import control.Control;
import control.Record;

import mktdata.FutureRollMgr;
import mktdata.IRolloverProcessor;

import branelia.shared.consts.SharedDialogId;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.Suppressible;
import branelia.shared.ui.table.ICriteria;

import utils.S;

/** Processes Contract rollover messages */
public class RolloverProcessor implements IRolloverProcessor {
	private static boolean s_dbgDelayRollMsg = false;
	
	/**
	 * Debug switch. Each call flips it and returns the new state.
	 */
	public static boolean toggleDbgDelayRollMsg() {
		s_dbgDelayRollMsg = !s_dbgDelayRollMsg;
		return s_dbgDelayRollMsg;
	}
	
	/** Process incoming roll message */
	@Override public void process(final ContractRollReply rollMsg) {
		S.log( "Got Roll message: " + rollMsg);
		final Activity activity = SharedBaseActivityLogic.topMostActivity();
		S.log( " topMostActivity: " + activity);
		
		// Quotes are updated on the UI thread only when the top activity shows quotes; on tablets
		// the main tab must also be showing quotes. Otherwise the page tracker is still updated
		// and stored, just without a screen to refresh.
		if(activity != null && activity instanceof IQuotesProvider &&
				(!BuildId.IS_TABLET || SharedFactory.getTabMainProvider( activity).isShowingQuotes() ) ){
			int delay = s_dbgDelayRollMsg ? 10000 : 0;
			// Posting to the decor view runs the update on the UI thread. The delay is 10000 ms
			// while the debug switch is on, otherwise 0, which still queues the update behind the
			// current UI work.
			activity.getWindow().getDecorView().postDelayed( new Runnable() {
				@Override public void run() {
					processInt(rollMsg, (IQuotesProvider)activity);
				}
			}, delay);
		}else {
			processInt(rollMsg, null);
		}
	}

	/** @param activity - is activity which shows quotes page. Null if no associated activity */   
	protected static void processInt(ContractRollReply rollMsg, IQuotesProvider activity) {
		Character subType = rollMsg.subType(); // 'D' 'A' 'R'
		S.log( " RolloverProcessor.processInt() subType=" + subType + ", activity=" + activity, true);
		QuotesPageTracker pageTracker;
		IQuotesSubscription quotesSubscription = SharedFactory.getSubscriptionMgr().quotesSubscription();
		S.log( "  subscription=" + quotesSubscription);
		if( quotesSubscription != null) {
			pageTracker = quotesSubscription.pageTracker();
		} else {
			// Without a subscription a fresh tracker is used. Its changes are still persisted by
			// store() below.
			pageTracker = new QuotesPageTracker();
		}
		boolean updated = false;
		
		switch (subType) {
			// The old row is kept. Its expiry type is refreshed, then the new contract is inserted
			// below it.
			case 'A': // add
				// first update the expiry type of the currently rolled quote
				updateQuote(rollMsg, activity, pageTracker);
				updated |= addQuote(rollMsg, pageTracker, quotesSubscription);
				break;

			case 'D': // delete
				updated |= removeQuote(rollMsg.conidexOld(), pageTracker, quotesSubscription);
				break;

			// The new row must be added before the old one is removed, because addRollQuoteToPage
			// finds its insertion point from the old row's index.
			case 'R': // roll
				updated |= addQuote(rollMsg, pageTracker, quotesSubscription);
				updated |= removeQuote(rollMsg.conidexOld(), pageTracker, quotesSubscription);
				break;
			}
		
		if( updated) {
			if( updated && activity != null) {	// this is preferred as it works immediatly,我们将currentPage更新同时也updated Activity's quotesList
				reloadCurrentUiPage(activity, pageTracker);
			}
			if( quotesSubscription != null) {
				quotesSubscription.pageTrackerUpdated(true);
				// re-request market data for the changed rows
				if( activity != null && quotesSubscription.subscribed()) {
					Control.instance().requestMktData();
				}
			}
		}
		pageTracker.store(); // need to call store() even if NOT updated
	}

	/** Update only current Expiry Date of the conIdExchnage */
	protected static QuotesPageTracker updateQuote(ContractRollReply rollMsg,IQuotesProvider activity, QuotesPageTracker pageTracker) {
		String conIdEx = rollMsg.conidexOld();
		Integer expiryType = rollMsg.expiryType();
		for( QuotePage page : pageTracker.pages() ){
			QuotePersistentItem curQuote = findRow( page, conIdEx);
			if( curQuote != null && expiryType != null) {
				curQuote.expiryType( expiryType);
			}
		}
		
		// Prefer the record behind the visible table row so the displayed row shows the new expiry
		// type. Fall back to the record held by Control.
		if( expiryType != null) {	// only if expiry date is provided
			Record rec = null;
			IQuotesSubscription subscriprion = (activity != null) ? activity.quotesSubscription() : null;
			if (subscriprion != null) {
				QuotesTableRow row = findRow(subscriprion, conIdEx);
				if( row != null) {
					rec = (Record) row.record();
				}
			}
			if( rec == null) {
				rec = Control.instance().getRecord(conIdEx);
			}
			rec.expiryType(expiryType);
		}
		
		return pageTracker;
	}

	/** @return true if configuration/pageTracker was updated */
	private static boolean addQuote(ContractRollReply rollMsg,QuotesPageTracker pageTracker,	IQuotesSubscription qSubscription) {
		return addQuotesToPages(rollMsg, pageTracker, qSubscription);
	}

	/** preferred way to reload current page, as it works immediatly */
	protected static void reloadCurrentUiPage(IQuotesProvider activity, QuotesPageTracker pageTracker) {
			// Only the first adapter showing the current page is reloaded. If none matches,
			// nothing happens.
			QuotePage currPage = pageTracker.currPage();
			for( IQuotesAdapter qa : activity.getIQuotesAdapters() ){
				QuotePage adpPage = qa.page();
				if( adpPage.equals(currPage) ) {
					qa.reloadCurrentPage();
					return;
				}
			}
	}

	/** Add element to all pages.
	 * @param qSubscription - subscription (for current page), may be null */ 
	private static boolean addQuotesToPages(ContractRollReply rollMsg, QuotesPageTracker pageTracker,IQuotesSubscription qSubscription) {
		QuotePage currPage = pageTracker.currPage();
		boolean updated = false;
		S.log( "  addQuotesToPages() currPage=" + currPage);
		for( QuotePage page : pageTracker.pages() ) {
			boolean isCurrentPage = page.equals(currPage);
			boolean added = addRollQuoteToPage(rollMsg, page, isCurrentPage, qSubscription);
			if( added) {
				updated = true;
			}
		}
		return updated;
	}

	/** Add Quote to the one page. 
	 * NOTE: after insertion we don't sort-store quoteItems on the page.
	 * Persistence will be done at the end of processInt() */ 
	protected static boolean addRollQuoteToPage(ContractRollReply rollMsg,QuotePage page, boolean isCurrentPage,IQuotesSubscription qSubscription) {
		String conIdExOld = rollMsg.conidexOld();
		String curId = rollMsg.conidex();
		boolean added = false;
		S.log( "  addRollQuoteToPage(" + curId);
		int indx = findPageRowIndex(page, conIdExOld);
		// A page gets the new row only if it holds the old one and does not yet hold the new one,
		// so a repeated message adds no duplicate. If the old row is at index 3, the new row goes
		// to index 4.
		if( indx != -1 && findPageRowIndex(page, curId)==-1) {
			QuotePersistentItem quoteItem = mkQuote(rollMsg);
			// On the current page the insert goes through the subscription so the visible table
			// gets the row too. Other pages are changed only in the stored list.
			if( isCurrentPage && qSubscription != null) {
				S.log( "   insertQuoteRow to current page via subscription");
				qSubscription.insertQuoteRow(page, quoteItem, indx +1, true);
			} else {
				S.log( "   insertQuote to page " + page);
				page.insertQuote(quoteItem, indx +1 );
			}
			added = true;
		}
		return added;
	}

	/** Create Persistent quote item from RollReply Message */
	protected static QuotePersistentItem mkQuote(ContractRollReply rollMsg) {
		QuotePersistentItem quoteItem = new QuotePersistentItem( new ConidEx(rollMsg.conidex()) );
		quoteItem.companyName( rollMsg.companyName());
		quoteItem.description1( rollMsg.description());
		// The new row takes expiryTypeNext, while updateQuote gives the old row expiryType.
		Integer expiryType = rollMsg.expiryTypeNext();
		if( expiryType != null) {
			quoteItem.expiryType(expiryType);
		}
		return quoteItem;
	}

	/** @return true if configuration/pageTracker was updated */
	private static boolean removeQuote(String conIdExOld, QuotesPageTracker pageTracker, IQuotesSubscription qSubscription) {
		if( S.isNull(conIdExOld)) {
			S.err( "Attempt to remove null ConIdEx");
			return false;
		}
		S.log( "  removeQuote(" + conIdExOld + ")");
		boolean updated = removeQuoteFromPages(conIdExOld, pageTracker, qSubscription);
		if( !updated) {
			S.warning( "not found conidex (" + conIdExOld + ") to remove on current page: " + pageTracker.currPage());
		}
		return updated;
	}

	/**
	 * Remove quote according to the symbol.
	 * NOTE: after removal we don't sort/store quoteItems on all pages
	 * Persistence will be done at the end of processInt()
	 * @returns true if quote removal was done 
	 */
	private static boolean removeQuoteFromPages(String conIdExOld, QuotesPageTracker pageTracker, IQuotesSubscription qSubscription) {
		if( S.isNull(conIdExOld) ) {
			S.err( "Remove conIdEx is Null");
			return false;
		}

		boolean updated = false;
		QuotePage currPage = pageTracker.currPage();
		
		S.log( "   removeQuoteFromPages(conidexOld=" + conIdExOld + ") currPage=" + currPage);
		for( QuotePage page : pageTracker.pages() ) {
			QuotePersistentItem quote = findRow(page, conIdExOld);
			if( quote != null) {
				// findRow returns the first match only, so at most one row per page is removed.
				if(page.remove(quote)) {	// NOTE: here we don't sort the list
					updated = true;
				}
			}
		}
		return updated;
	}

	/**
	 * Matches on the exchange id string. Returns null when no row matches.
	 */
	private static QuotePersistentItem findRow( QuotePage page, String conIdExOld) {
		for( QuotePersistentItem quote : page.quoteItems() ) {
			ConidEx qe = quote.conidEx();
			String conIdEx = qe.conIdExchange();
			if(conIdExOld.equals(conIdEx) ) {
				return quote;
			}
		}
		return null;
	}

	/**
	 * Returns -1 when no row matches.
	 */
	private static int findPageRowIndex( QuotePage page, final String conIdExOld) {
		return page.indexOf( new ICriteria<QuotePersistentItem>() {
			@Override public boolean accept(QuotePersistentItem el) {
				return conIdExOld.equals(el.conidEx().conIdExchange() );
			}
		});
	}

	private static QuotesTableRow findRow( IQuotesSubscription qSubscription, String conIdExOld) {
		for( QuotesTableRow row : qSubscription.rows() ) {
			QuotePersistentItem quote = row.quoteItem();
			if( quote == null) continue; // skip rows without a quote item
			ConidEx qe = quote.conidEx();
			String conIdEx = qe.conIdExchange();
			if(conIdExOld.equals(conIdEx) ) {
				return row;
			}
		}
		return null;
	}

	@Override public void showPrompt() {
		final Activity activity = SharedBaseActivityLogic.topMostActivity();
		S.log("RolloverProcessor.showPrompt() activity=" + activity);
		if(activity != null) {
			// showIfMore shows dialogs, so it runs on the UI thread.
			activity.runOnUiThread( new Runnable() {
				@Override public void run() {
					showIfMore(activity);
				}
			});
		}
	}

	/**
	 * Suppressed prompts are popped and the next one is checked, until a prompt is shown or none
	 * remain. A shown prompt is not popped here.
	 */
	public static void showIfMore(Activity activity) {
		PromptMessage prompt = FutureRollMgr.instance().getPrompt();
		S.log("RolloverProcessor.showIfMore() prompt=" + prompt);
		if( prompt != null) {
			String messageId = prompt.messageId();
			if(S.isNotNull(messageId) && Suppressible.getMessageHidden(messageId)){
				S.log( " already suppressed (messageId=" + messageId + ") -> don't show");
				FutureRollMgr.instance().pop();
				// check for further prompts
				showIfMore(activity); 
			}
			else {
				if( BuildId.IS_TABLET) {
					// On tablets the managed dialog is discarded first, so it is built again for
					// this prompt.
					activity.removeDialog(SharedDialogId.DIALOG_FUTURE_ROLL);
				}
				activity.showDialog(SharedDialogId.DIALOG_FUTURE_ROLL);
			}
		}
	}
}
