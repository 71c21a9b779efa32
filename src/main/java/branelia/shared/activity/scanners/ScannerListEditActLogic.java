/*
 * Backs the screen where the user removes scanners from the saved list. Each scanner is keyed by
 * its name and instrument joined with FIELD_SEPARATOR. onCreateGuarded builds these keys on first
 * start, and fillAdapter turns keys and delete flags into rows. onSaveAndExit rebuilds the
 * manager's list from the rows not marked for deletion, saves it and returns RESULT_OK. Keys are
 * resolved back to scanners by lookup each time, so a missing scanner gets an empty caption and is
 * dropped on save.
 */
package branelia.shared.activity.scanners;

import amc.table.BaseTableRow;
import amc.table.NonActionableTableRow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.activity.quotes.edit.IRow;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.DeleteButtonColumn;
import branelia.shared.ui.table.IColumnTextExtractor;
import branelia.shared.ui.table.SingleColumn;

import scanner.ArScanner;
import scanner.ScannerContent;
import scanner.ScannersManager;

import utils.CoreSettings;
import utils.StringTokenizer;

public class ScannerListEditActLogic {
	private ScannerListEditAdapter m_adapter;
	private IScannerListEditProvider m_provider;
	
	public static String FIELD_SEPARATOR = CoreSettings.configMapSeparator();  

	
	private static ScannersManager mgr() {
		return AScannersManager.instance();
	}
	
	private static ArScanner scanners() {
		return mgr().scanners();
	}
	
	public BaseTableRowAdapter<DeletableScannerTableRow> adapter() {
		return m_adapter;
	}

	public void init(IScannerListEditProvider provider) {
		m_provider = provider;
	}

	/**
	 * Saved state is returned unchanged, so keys and order survive recreation. Otherwise keys
	 * follow the manager's current order; for example, a scanner named Gainers on instrument STK
	 * gives "Gainers", the separator, then "STK".
	 */
	public Bundle onCreateGuarded(Bundle savedInstanceState) {
		Bundle state = savedInstanceState;
		if ( state == null) {
			int cnt = scanners().size();
			String[] scannerKeys = new String[cnt];
			for (int i=0; i<cnt; i++) {
				ScannerContent sc = scanners().gett(i).scannerContent();
				scannerKeys[i] = sc.name() + FIELD_SEPARATOR + sc.instrument();
			}
			state = new Bundle();
			state.putStringArray("branelia.form.quotes.quotesPageContent", scannerKeys);
		}
		return state;
	}

	/**
	 * Null entries in pageContent are skipped, but toDelete is read at the same index, so it must
	 * be at least as long as pageContent. A null toDelete marks nothing. Each call replaces the
	 * previous adapter.
	 */
	public void fillAdapter( String[] pageContent, boolean[] toDelete) {
		ArrayList<DeletableScannerTableRow> rows = new ArrayList<DeletableScannerTableRow>();
		if( pageContent != null) {
			for( int i = 0; i < pageContent.length; i++) {
				if( pageContent[i] != null) {
					rows.add(new DeletableScannerTableRow( pageContent[i], toDelete == null ? false : toDelete[i] ) );
				}
			}
		}
		m_adapter = new ScannerListEditAdapter(m_provider.getActivity(), rows);
	}

	
	/**
	 * Rows are read through the provider, so the delete flags shown on screen decide the outcome.
	 * Kept scanners are collected before removeAll clears the manager, then added back at
	 * positions 0 to n-1 in row order.
	 */
	public void onSaveAndExit() {
		int cnt = adapter().getCount();
		ArScanner arNew = new ArScanner();
		
		for( int i = 0; i < cnt; i++) {
			IRow row = m_provider.getRow(i);
			if( !row.toDelete() ) {
				int id = getScannerPos( row.getKey() );  // may not find id in case one scanner from the list was deleted from full list
				if( id >= 0) {
					arNew.add( scanners().gett(id) );
				}
			}
		}
		
		mgr().removeAll();
		
		for( int i = 0; i < arNew.size(); i++) {
			mgr().addScanner(arNew.gett(i), i);
		}
		
		// save to config
		mgr().save();

		m_provider.getActivity().setResult(Activity.RESULT_OK, new Intent());		
		finish();
	}


	protected void finish() {
		m_provider.getActivity().finish();
	}


	/**
	 * Expects a key built as name, separator, instrument, and returns the manager's index for that
	 * pair; the callers treat a negative index as not found.
	 */
	private static int getScannerPos( String key) {
		StringTokenizer st = new StringTokenizer( key, FIELD_SEPARATOR);
		return scanners().scannerIndex(st.nextToken(), st.nextToken());
	}


	public static class DeletableScannerTableRow extends NonActionableTableRow implements IRow {
		
		public DeletableScannerTableRow(String key, boolean toDelete) {		
			m_toDelete = toDelete;
			m_key = key;
			// The caption is resolved once, when the row is built; a scanner missing from the
			// manager gets an empty caption.
			int id = getScannerPos( m_key);
			m_caption = id >= 0
					? scanners().gett( id ).text()
					: ""; 
		}
		
		private boolean m_toDelete;
		private final String m_key;
		private final String m_caption;

		
		@Override
		public void toDelete(boolean v) {
			m_toDelete = v;
		}

		@Override
		public boolean toDelete() {
			return m_toDelete;
		}
		
		@Override
		public String getKey() {
			return m_key;
		}

		@Override
		public boolean removable() {
			return true;
		}
		
		String getCaption() {
			return m_caption;
		}
	}

	/**
	 * One text column showing each row's caption, plus a delete button column; the given rows are
	 * added to the base adapter's own list.
	 */
	private static class ScannerListEditAdapter extends BaseTableRowAdapter<DeletableScannerTableRow> {
	
		public ScannerListEditAdapter(Activity context, ArrayList<DeletableScannerTableRow> rows) {
			super( context, R.layout.scanner_edit_row_layout, 
				new SingleColumn( "", new IColumnTextExtractor() {
					@Override
					public String getText(BaseTableRow row) {
						return ((DeletableScannerTableRow)row).getCaption();
					}
				} ),
				new DeleteButtonColumn() );

			rows().addAll(rows);
		}
	}
}
