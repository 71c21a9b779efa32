/*
 * Table adapter for scanner quote rows with contract, last and scanner-data columns; the protected
 * constructor adds bid and ask columns for subclasses. Its model is a ScannerQuoteTableModel, and
 * updateHeaders sets the last and data column titles from that model's ScannerQuotesLogic.
 */
package branelia.shared.activity.scanners;

import amc.scanner.ScannerQuotesLogic;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.ui.table.AskColumn;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.BidColumn;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.LastColumn;
import branelia.shared.ui.table.RecordContractDetailsColumn;
import branelia.shared.ui.table.ScannerDataColumn;

import utils.S;

public class ScannerQuoteAdapter extends BaseTableModelAdapter {
	private final ScannerDataColumn m_sdColumn;
	private final LastColumn m_lastColumn;

	
	@Override
	protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
		return new ScannerQuoteTableModel( (ScannerQuoteAdapter)thisAdapter );
	}


	public ScannerQuoteTableModel scannersModel() {
		return (ScannerQuoteTableModel)tableModel();
	}


	public ScannerQuoteAdapter(Activity context, ScannerQuoteTableModel savedModel ) {
		// Only a reused model gets its headers refreshed here; for a new model,
		// ScannerQuoteTableModel.updateHeaders calls back into this adapter later.
		this( context, savedModel, new RecordContractDetailsColumn(), new LastColumn(), new ScannerDataColumn() );
		if (savedModel != null) {
			updateHeaders();
		}
	}
	
	/**
	 * A private chained constructor lets each column instance go to the base class and also be
	 * kept in a field for later title updates.
	 */
	private ScannerQuoteAdapter(Activity context, ScannerQuoteTableModel savedModel, RecordContractDetailsColumn cdCol, LastColumn lastCol, ScannerDataColumn sdCol ) {
		super(context, savedModel, R.layout.scanner_quote_row, new Column[] { cdCol, lastCol, sdCol } );
		m_lastColumn  = lastCol;
		m_sdColumn  = sdCol;
	}
	

	protected ScannerQuoteAdapter(Activity context, ScannerQuoteTableModel savedModel, RecordContractDetailsColumn cdCol, LastColumn lastCol, ScannerDataColumn sdCol, BidColumn bidCol, AskColumn askCol) {
		super(context, savedModel, R.layout.scanner_quote_row, new Column[] { cdCol, lastCol, sdCol, bidCol, askCol } );
		m_lastColumn  = lastCol;
		m_sdColumn  = sdCol;
	}
	
	
	/**
	 * Reached from the constructor and from ScannerQuoteTableModel.updateHeaders. The titles come
	 * from the logic's current column names, and the headers are adjusted after both are set.
	 */
	public void updateHeaders() {
		ScannerQuotesLogic logic = scannersModel().logic();
		m_sdColumn.setTheTitles( S.notNull( logic.columnName() ) );
		m_lastColumn.setTheTitles( S.notNull( logic.lastColumnName() ) );
		adjustHeaders();
	}

}
