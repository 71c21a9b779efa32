/*
 * Keeps a portfolio table in step with the selected account's portfolio. subscribeData clears the
 * table at once and starts a timer; when the timer fires, the subscription itself runs on the UI
 * thread. Listener callbacks are posted to the UI thread, where a full snapshot rebuilds the
 * sorted rows and single-position events insert, update or remove rows by conid. An account switch
 * moves the subscription while keeping the account listener, and an FX mode switch resubscribes
 * under the new flag. m_account records the subscribed account, so unsubscribing detaches from the
 * same portfolio that was subscribed.
 */
package amc.datamodel.portfolio;

import account.Account;
import account.IAccountListener;

import amc.AmCoreSettings;
import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;

import control.Control;

import java.util.Vector;

import portfolio.IPortfolioListener;
import portfolio.Portfolio;
import portfolio.Position;

import utils.IComparator;
import utils.ICriteria;
import utils.S;
import utils.StringUtils;
import utils.Timer;

public class PortfolioBaseLogic {
	/**
	 * Sorts rows ascending by symbol text using String.compareTo, which is case-sensitive, so
	 * "XYZ" sorts before "abc".
	 */
	private static final IComparator COMPARATOR = new IComparator() {
		@Override
		public int compare(Object o1, Object o2) {
			PortfolioBaseRow r1 = (PortfolioBaseRow)o1;
			PortfolioBaseRow r2 = (PortfolioBaseRow)o2;
			return r1.getSymbolStr().compareTo(r2.getSymbolStr() );
		}
	};
	private Account m_account;
	/**
	 * Pending delayed subscription; null when none is waiting or once it has fired.
	 */
	private Timer m_dataLoadingTimer;
	private boolean m_fxPortfolio;
	/**
	 * Delay passed to Timer.runLater before the subscription runs.
	 */
	protected final long DATA_SUBSCRIPTION_DELAY = 500;
	private final IPortfolioListener m_portfolioListener = new IPortfolioListener() {
		@Override
		public void onPortfolio(Portfolio portfolio) {
			// Runs on the caller's thread; processPortfolio takes a copy of the positions before
			// handing off to the UI thread.
			processPortfolio(portfolio);
		}

		@Override
		public void onPositionChanged(final Portfolio portfolio, final Position position) {
			m_model.runInUIThread( new Runnable() {
				@Override
				public void run() {
					processPositionUpdateInUI(portfolio, position);
				}
			});
		}

		@Override
		public void onPositionRemoved(final Portfolio portfolio, final Position position) {
			m_model.runInUIThread( new Runnable() {
				@Override
				public void run() {
					processPositionRemoveInUI(portfolio, position);
				}
			});
		}

		@Override
		public void fail(String failText) {
			m_model.runInUIThread( new Runnable() {
				@Override
				public void run() {
					// On failure the table shows the loading-failed text; existing rows are left
					// in place.
					m_tableModel.emptyString(m_tableModel.loadingFailedString());
					m_tableModel.fireTableChanged();
				}
			});
		}
	};

	private final IAccountListener m_accountListener = new IAccountListener() {
		@Override
		public void accountSelected(Account account) {
			if (S.debugEnabled() ) {
				S.debug("Portfolio: accountChangeEvent. New account is: " + account);
			}
			m_model.runInUIThread( new Runnable() {
				@Override
				public void run() {
					// Passing false keeps this account listener registered while the portfolio
					// subscription moves to the new account.
					unsubscribeData(false);
					subscribeData(false);
				}
			} );
		}
	};

	private final IPortfolioTableModel m_model;
	private final BaseRowTableModel m_tableModel;

	public PortfolioBaseLogic(IPortfolioTableModel model) {
		m_model = model;
		m_tableModel = model.tableModel();
	}

	public boolean fxPortfolio() {
		return m_fxPortfolio;
	}

	protected Control control() {
		return Control.instance();
	}

	private void processPortfolio(Portfolio portfolio) {
		Vector positions = portfolio.positions();
		// Snapshot of the positions taken before the UI handoff, so the UI thread works on a fixed
		// list even if the portfolio's vector changes in the meantime.
		final Vector copyPositions = new Vector(positions.size() );
		int num = positions.size() ;
		for (int i = 0; i < num; i++) {
			copyPositions.addElement(positions.elementAt(i) );
		}

		m_model.runInUIThread( new Runnable() {
			@Override
			public void run() {
				processPortfolioInUI(copyPositions);
			}
		} );
	}

	private void processPortfolioInUI(Vector copyPositions) {
		int oldSelectedConid;
		// The selected conid is remembered (-1 if nothing is selected) so the selection can be
		// restored after the rebuild.
		PortfolioBaseRow oldRow = (PortfolioBaseRow) m_tableModel.getSelectedItem();
		if (oldRow == null) {
			oldSelectedConid = -1;
		} else {
			oldSelectedConid = oldRow.position().conid();
		}

		int num = copyPositions.size();

		m_tableModel.removeAll();
		ArTableRow rows = new ArTableRow(num);
		for (int i = 0; i < num; i++) {
			
			// create row for the position
			PortfolioBaseRow row = m_model.createPortfolioRow((Position) copyPositions.elementAt(i) );
			
			// Add row to internal list
			rows.add(row );
		}

		// Sort positions by symbol in ascending order
		AmCoreSettings.collectionSorter().sort(rows, COMPARATOR);
		
		m_tableModel.addAll(rows);
		
		// Try to set previous selected item to model
		final int newSelection = indexOfConid(rows, oldSelectedConid );
		if (newSelection != -1) {
			m_tableModel.setSelectedIndex(newSelection);
		}
		// The empty-table text is shown only when there are no rows.
		m_tableModel.emptyString(rows.size() == 0 ? m_tableModel.noDataString() : "" );
		m_tableModel.fireTableChanged();
	}

	protected void processPositionUpdateInUI(Portfolio portfolio, Position position) {
		int conid = position.conid();
		ArTableRow rows = m_tableModel.rows();
		int i = indexOfConid(rows, conid);
		// An unknown conid is appended, the whole list re-sorted and a full change fired. A known
		// conid only gets its position replaced and a single row update, so its place in the order
		// stays as it was.
		if (i == -1) {
			rows.addElement( m_model.createPortfolioRow(position) );

			// keep rows sorted by symbol
			AmCoreSettings.collectionSorter().sort(rows, COMPARATOR);
			m_tableModel.emptyString(rows.size() == 0 ? m_tableModel.noDataString() : "" );
			m_tableModel.fireTableChanged();
		} else {
			((PortfolioBaseRow)rows.gett( i) ).position(position);
			m_tableModel.fireRowUpdated(i);
		}
	}

	protected void processPositionRemoveInUI(Portfolio portfolio, Position pos) {
		if (pos != null) {
			ArTableRow rows = m_tableModel.rows();			
			int index = indexOfConid(rows, pos.conid() );
			// A conid missing from the table is only logged; nothing is removed.
			if (index == -1) {
				S.err("Unable to delete position for conid:" + pos.conid() );
			} else {
				m_tableModel.removeItem(index );
				m_tableModel.emptyString(rows.size() == 0 ? m_tableModel.noDataString() : "" );
			}
		}
	}

	private int indexOfConid(ArTableRow rowsToSeek, final int conid) {
		return rowsToSeek.indexOf(new ICriteria() {
			@Override
			public boolean accept(Object object) {
				PortfolioBaseRow row = (PortfolioBaseRow)object;
				return row.position().conid() == conid;
			}
		});
	}

	public void subscribeData(final boolean subscribeAccount) {
		// Cancels any earlier pending subscription, so only the latest request fires.
		stopRequestTimer();
		m_tableModel.emptyString(m_tableModel.loadingString() );
		m_tableModel.removeAll();

		m_dataLoadingTimer = Timer.runLater("Portfolio delay timer", DATA_SUBSCRIPTION_DELAY, new Runnable() {
			@Override
			public void run() {
				m_model.runInUIThread(new Runnable() {
					@Override
					public void run() {
						subscribeDataUI(subscribeAccount);
					}
				} );
			}
		} );
	}

	private void subscribeDataUI(boolean subscribeAccount) {
		// The timer has fired, so there is nothing left to cancel.
		m_dataLoadingTimer = null;
		// The account is captured here and kept, so unsubscribeData detaches from this account
		// even if the selected account changes later.
		m_account = control().account();
		
		if (subscribeAccount) {
			control().addAccountListener(m_accountListener);
		}
		Portfolio portfolio = control().portfolio(m_account, m_fxPortfolio);
		portfolio.addPortfolioListener(m_portfolioListener);
		portfolio.requestPortfolio(m_fxPortfolio);
		
		if (S.debugEnabled() ) {
			S.debug( StringUtils.concatAll("Portfolio: Subscribed for portfolio. Account is ", m_account, ". FXPortfolio = ", String.valueOf(m_fxPortfolio) ) );
		}
	}

	public void unsubscribeData(boolean unsubscribeAccount) {
		// Stops a pending timer so a delayed subscription does not start after this call.
		stopRequestTimer();
		if (unsubscribeAccount) {
			control().removeAccountListener(m_accountListener);
		}
		
		// m_account is null when nothing is subscribed, so a repeat call skips the portfolio step.
		if (m_account != null) {
			Portfolio portfolio = control().portfolio(m_account, m_fxPortfolio);
			portfolio.removePortfolioListener(m_portfolioListener, m_fxPortfolio);
			if (S.debugEnabled() ) {
				S.debug( StringUtils.concatAll("Portfolio: unsubscribed from portfolio. Account is ", m_account, ". FXPortfolio = ", String.valueOf(m_fxPortfolio) ) );
			}
			m_account = null;
		}

	}

	private void stopRequestTimer() {
		if (m_dataLoadingTimer != null) {
			m_dataLoadingTimer.stopTimer();
			m_dataLoadingTimer = null;
		}
	}

	/**
	 * Both steps pass true, so the account listener is removed and added again along with the
	 * portfolio subscription.
	 */
	public void resubscribeData() {
		unsubscribeData();
		subscribeData();
	}

	public void subscribeData() {
		this.subscribeData(true);
	}

	public void unsubscribeData() {
		this.unsubscribeData(true);
	}

	public void portfolioTypeChanged(boolean newFxPortfolioState) {
		// Unsubscribes before the flag changes, because unsubscribeData looks up the portfolio
		// using the current m_fxPortfolio.
		if (newFxPortfolioState != m_fxPortfolio) {
			unsubscribeData();
			m_fxPortfolio = newFxPortfolioState;
			subscribeData();
		}
	}

}
