/*
 * Loads account data of one type into a table model and caches a set of columns per type.
 * subscribeForAccountData switches the cache to a type, shows a loading text and, after a 500 ms
 * timer, calls subscribeData on the UI thread. subscribeData asks Control for the data; its
 * callback builds one row list per reply column, picks the default column and stores the result in
 * the cache. m_account is shared state: replies for an account that is no longer current are
 * dropped. When another account is selected, an account listener rebuilds the cache and
 * resubscribes.
 */
package amc.datamodel.account;

import account.Account;
import account.AccountDataColumn;
import account.AccountDataReplyMessage;
import account.IAccountDataProcessor;
import account.IAccountListener;

import amc.table.AbstractRowsHolder;
import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;

import control.Control;

import java.util.Hashtable;

import lang.CL;

import messages.BaseMessage;
import messages.tags.FixTags;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.Timer;

public class AccountDataLogic {
	private Account m_account;
	private Timer m_dataLoadingTimer;
	
	/**
	 * Delay in milliseconds between a type switch and the actual request. A new switch within this
	 * window stops the pending timer, so rapid switching ends in one request.
	 */
	protected final long DATA_SUBSCRIPTION_DELAY = 500;
	
	private final IAccountListener m_accountListener = new IAccountListener() {
		// Runs on the UI thread. It saves the current column name before init replaces every type
		// with an empty holder, then resubscribes to the same type so that column can be selected
		// again once data arrives.
		@Override public void accountSelected(Account account) {
			m_model.runInUIThread( new Runnable() {
				@Override public void run() {
					final String currentColName = m_rowsCache.currentHolder().currentColumnName();
					m_rowsCache.init();
					subscribeForAccountData( m_rowsCache.accountDataType(), currentColName);
				}
			});
		}
	};
	
	/**
	 * When true, a refreshed reply keeps the column already chosen instead of moving to a Total
	 * column.
	 */
	private final boolean m_skipResetToTotal;
	private final IAccountTableModel m_model;
	private final AccountRowsCache m_rowsCache;
	private final BaseRowTableModel m_tableModel;
	
	/**
	 * Data for one account data type: parallel lists of column headers and row lists.
	 * m_currentColumn chooses which row list rows() returns.
	 */
	public static class AccountRowsHolder extends AbstractRowsHolder {
		private int m_currentColumn = 0;
		private final AccountDataType m_accountDataType;
		private final ArString m_columnNames;
		private final ArrayList m_rows; // ArTableRows
		
		@Override public void onActionPerformed(Object source, int rowIndex) {}
		public ArString columnNames() 						{ return m_columnNames; }
		public AccountDataType accountDataType()			{ return m_accountDataType; }
		
		public AccountRowsHolder( int size, AccountDataType type) {
			this.m_accountDataType = type;
			m_columnNames = new ArString( size);
			m_rows = new ArrayList( size);
		}
		
		public void addRows( String header, ArTableRow tableRows) {
			m_columnNames.add( header);
			m_rows.add( tableRows);
		}
		
		public int currentColumn()								{ return m_currentColumn; }
		public void currentColumn( int currentColumn)			{ m_currentColumn = currentColumn; }
		public String currentColumnName()						{ return m_columnNames.getString( m_currentColumn); }
		/**
		 * Selects the first column whose header equals name and returns true. When no header
		 * matches, it leaves the current column unchanged and returns false.
		 */
		public boolean setCurrentColumnName( String name) {
			for ( int i = 0; i < m_columnNames.size(); i++) {
		        if ( m_columnNames.getString( i).equals( name) ) {
		        	m_currentColumn = i;
		        	return true; 
		        }
	        }
			return false;
		}
		@Override public ArTableRow rows()						{ return (ArTableRow)m_rows.get( m_currentColumn);}
	}
	
	/**
	 * Cache of AccountRowsHolder objects keyed by AccountDataType. One holder is current, and its
	 * rows are the ones the table shows.
	 */
	public static class AccountRowsCache extends AbstractRowsHolder {
	    @Override public void onActionPerformed(Object source,int rowIndex) {}

	    // rows cache ---------------------------
	    private AccountRowsHolder m_currentHolder;
	    
	    public AccountDataType accountDataType()			{ return m_currentHolder.accountDataType(); }
	    @Override public ArTableRow rows()					{ return m_currentHolder.rows(); }
	    private AccountRowsHolder currentHolder() 			{ return m_currentHolder; }

	    
	    private static final ArTableRow EMPTY_ROWS = new ArTableRow();
        private final Hashtable m_cache = new Hashtable();

	    public AccountRowsCache( AccountDataType accountDataType) {
	    	// init fills the cache with empty holders for all four types. Because m_currentHolder
	    	// is still null, the first put (BALANCES) becomes current, and the next line then
	    	// replaces it with the holder for the requested type.
	    	init();
	    	m_currentHolder = (AccountRowsHolder)m_cache.get( accountDataType);
	    }

	    
		/**
		 * Replaces each type's holder with an empty one. The current holder is replaced as well,
		 * because put matches it by type.
		 */
		private void init() {
			put( createEmpty( AccountDataType.BALANCES));
			put( createEmpty( AccountDataType.FUNDS));
			put( createEmpty( AccountDataType.MARGINS));
			put( createEmpty( AccountDataType.MKT_VALUE));
		}
		
		/**
		 * Always stores the holder under its type, but makes it current only when nothing is
		 * current or it has the current type. The return value tells callers whether the visible
		 * table changed and needs a refresh. Example: with MARGINS current, a late FUNDS reply is
		 * cached for later and put returns false.
		 */
		public boolean put( AccountRowsHolder holder) {
			m_cache.put( holder.accountDataType(), holder);
			// of current type data received - this is OK, otherwise ignore
			if ( m_currentHolder == null || m_currentHolder.accountDataType() == holder.accountDataType() ) {
				m_currentHolder = holder;
				return true;
			}
			return false;
		}
		
		private AccountRowsHolder get( AccountDataType type)	{ return (AccountRowsHolder)m_cache.get( type); }
		
	    public void switchTo( AccountDataType type) {
	        m_currentHolder = (AccountRowsHolder)m_cache.get( type);
	    }
	    
	    /**
	     * Placeholder holder with a single column, titled by the localized UNKNOWN string, over
	     * the shared empty row list.
	     */
	    public static AccountRowsHolder createEmpty( AccountDataType type) {
	    	AccountRowsHolder ret = new AccountRowsHolder( 1, type);
	        ret.addRows( CL.get( CL.UNKNOWN), EMPTY_ROWS); 
	        return ret;
	    }
	}
	
	public AccountDataLogic( IAccountTableModel model) {
		 this( model, true);
	}
	
	/**
	 * The model's holder is cast to AccountRowsCache, so it must be one. The listener registered
	 * here is removed only by destroy.
	 */
	public AccountDataLogic( IAccountTableModel model, boolean skipResetToTotal) {
		this.m_skipResetToTotal = skipResetToTotal;
		this.m_model = model;
		this.m_rowsCache = (AccountRowsCache)m_model.holder();
		this.m_tableModel = m_model.tableModel();
		control().addAccountListener( m_accountListener);
	}

	public ArString columnNames() 						{ return m_rowsCache.currentHolder().columnNames(); }
	public String accountDataTypeName()					{ return m_rowsCache.currentHolder().accountDataType().name(); }
	public void currentColumn( int currentColumn)		{ m_rowsCache.currentHolder().currentColumn( currentColumn); }
	public int currentColumn()							{ return m_rowsCache.currentHolder().currentColumn(); }
	public AccountDataType currentAccountDataType()		{ return m_rowsCache.currentHolder().accountDataType(); }
	
	private Control control()							{ return Control.instance(); }
	
	public void subscribeData() {
		subscribeData( null);
	}
    
    /**
     * A non-null columnName selects that column of the new data. Each callback compares the
     * captured account (and, for fail, the type) with the current ones, so replies to a superseded
     * request are ignored.
     */
    public void subscribeData( final String columnName) {
        // here we get data for all rows at a time
    	
      	if ( m_account != null) {
      		unsubscribeData();
      	}
      	
        final Control control = control();
        final Account account = control.account();
        m_account = account;
        final AccountDataType accountDataType = m_rowsCache.accountDataType();
        if ( account != null) {
        	control.requestAccountData( account, accountDataType.type(), new IAccountDataProcessor() {
        		public void fail( String reason) {
        			// Also checks the type, so a failure for a type the user has left does not
        			// overwrite the table of the type now shown.
        			if ( account == m_account && accountDataType == m_rowsCache.accountDataType() ) {
        				S.err( "AccountScreen.fail(): " + reason);
        				m_model.runInUIThread( new Runnable() {
							@Override public void run() {
		        				m_tableModel.emptyString( m_tableModel.loadingFailedString());
		        				m_tableModel.fireTableChanged();
		        				
		        				m_model.showAccountRequestFailed( reason);
							}
        				});
        			}
        		}
        		
        		public void onAccountData( final AccountDataReplyMessage message) {
        			if ( account == m_account) {
        				ArrayList columns = message.columns();
        				// An empty reply stores a placeholder; the no-data text is shown only if
        				// that type is still current.
        				if ( columns.isEmpty() ) {
                			S.err( "Account data colums are empty for type=" + accountDataType.type());
            				if ( m_rowsCache.put( AccountRowsCache.createEmpty( accountDataType) ) ) {
            	                m_tableModel.emptyString( m_tableModel.noDataString());
                				m_tableModel.fireTableChanged();
            				}
        				} else {
            				final AccountRowsHolder prevHolder = m_rowsCache.get( accountDataType);
                			final AccountRowsHolder rowsHolder = new AccountRowsHolder( columns.size(), accountDataType);
    	        			// Keeps the previously chosen column when skipping reset and that
    	        			// index still exists in the reply. For example, previous column 2 is
    	        			// kept when 3 columns arrive; when 2 arrive, the holder stays at 0.
    	        			if ( m_skipResetToTotal && prevHolder != null && prevHolder.currentColumn() < columns.size()) {
    	        				rowsHolder.currentColumn( prevHolder.currentColumn());
    	        			}
        					for ( int i = 0; i < columns.size(); i++) {
        						final AccountDataColumn column = (AccountDataColumn)columns.elementAt( i);
    							ArrayList rows = column.rows();
    							ArTableRow tableRows = new ArTableRow( rows.size());
        						for ( int j = 0; j < rows.size(); j++) {
        							BaseMessage bm = (BaseMessage)rows.elementAt( j);
        							final String attrName = FixTags.GENERIC_ATTRIBUTE_NAME.get( bm);
        							final String attrValue = FixTags.GENERIC_ATTRIBUTE_VALUE.get( bm);
        							// Attributes whose value fails S.isNotNull are left out, so a
        							// column can have fewer rows than the reply.
        							if ( S.isNotNull( attrValue) ) {
        								tableRows.add( new AccountBaseRow( attrName, attrValue) );
        							}
        						}
        						final String header = column.getHeader();
        						rowsHolder.addRows( header, tableRows ); 
    	
        	        			// set default column number
        						// not set if skip reset to total and data was received before
        	        			if ( !m_skipResetToTotal || prevHolder == null || prevHolder.rows().isEmpty() ) {
        		        			if ( rowsHolder.currentColumn() == 0 && S.isNotNull( header) ) {
        			        			int totalPos = header.indexOf( "Total");
        			        			if ( totalPos > -1) {
        			        				rowsHolder.currentColumn( i);
        			        			}
        		        			}
        	        			}
            				}
        					
        					// A requested column name overrides both the kept column and the Total
        					// default, but only if some header matches it.
        					if ( columnName != null) {
        						rowsHolder.setCurrentColumnName( columnName);
        					}
                			
        					if ( m_rowsCache.put( rowsHolder) ) {
        						m_tableModel.fireTableChanged();
        					}
        				}
        			}
        		}
				
			});    
        }
	}
    
	/**
	 * Only clears m_account, which makes the callbacks of the open request stop matching so their
	 * data is dropped.
	 */
	public void unsubscribeData() {
		m_account = null;
	}
	
    public void destroy() {
		control().removeAccountListener( m_accountListener);
	}

	public void subscribeForAccountData( final AccountDataType adt) {
		subscribeForAccountData( adt, null);
	}
	
	/**
	 * The switch happens at once, so the table shows the new type's cached rows and its loading
	 * text. The request waits for the timer and is skipped if no account is selected by then.
	 */
	public void subscribeForAccountData( final AccountDataType adt, final String currentColumnName) {
		m_rowsCache.switchTo( adt);
		if ( m_dataLoadingTimer != null) {
			m_dataLoadingTimer.stopTimer();
		}
		m_tableModel.emptyString( adt.loadingString());
		m_tableModel.fireTableChanged();
		m_dataLoadingTimer = Timer.runLater( "Account loading delay", DATA_SUBSCRIPTION_DELAY, new Runnable() {
			@Override public void run() {
				// Clears the reference once fired, so the next switch only stops a timer that is
				// still pending.
				m_dataLoadingTimer = null;
				m_model.runInUIThread( new Runnable() {
					@Override public void run() {
						if ( control().account() != null ) {
							subscribeData( currentColumnName);
						}
					}
				});
			}
		});
	}
}
