/*
 * Drives the screen that shows quotes for one open scanner. init reads the scanner name and
 * instrument from the intent extras and finds the matching scanner in the shared manager. It then
 * binds a ScannerQuoteAdapter to the provider's list and either reuses a located subscription's
 * model or creates a subscription for the new model. Tapping an initialized row opens contract
 * details, and onActivityResult applies edited filters, saves the manager and resubscribes. init
 * must run first, since the other members read the provider, adapter and subscription it stores.
 */
package branelia.shared.activity.scanners;

import amc.scanner.ScannerQuoteRow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.IMeasurableLayout;
import branelia.shared.util.BaseUIUtil;

import scanner.ArCodeText;
import scanner.ArScanner;
import scanner.Scanner;
import scanner.ScannerContent;
import scanner.ScannersManager;

import utils.S;
import utils.StringUtils;

public class ScannerActLogic {

	private ScannerQuoteAdapter m_adapter;
	private Scanner m_scanner;
	private IScannerProvider m_provider;
	private IScannerQuoteSubscription m_subscription;
	private View m_contentView;
	
	
	public BaseTableModelAdapter adapter() {
		return m_adapter;
	}

	public Scanner scanner() {
		return m_scanner;
	}

	public IScannerQuoteSubscription subscription() {
		return m_subscription;
	}

	protected View contentView() {
		return m_contentView;
	}

	private static ScannersManager mgr() {
		return AScannersManager.instance();
	}
	
	
	/**
	 * Rows whose quote item is not initialized yet are ignored. The record's combo types are
	 * copied onto the quote item before it is parceled, and any exception is logged instead of
	 * reaching the list.
	 */
	private final AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
			try {
				ScannerQuoteRow row = (ScannerQuoteRow) m_adapter.getItem(pos);
				if( row.quoteItem().isInitialized() ) {
					Intent intent = createIntent();
					row.quoteItem().availableComboTypes( row.record().availComboTypes() );
					intent.putExtra( "branelia.contractdetails.data", new ContractSelectedParcelable( row.quoteItem() ) );
					// start details
					startContractDetails( intent, pos, v);
				}
			}
			catch( Exception ex) {
				S.err( ex);
			}
		}
	};


	protected Intent createIntent() {
		return new Intent( getActivity(), SharedFactory.getClassProvider().getContractDetailsActivity() );
	}


	/**
	 * Launches with request code 100; the pos and view parameters go unused here but are available
	 * to overriding subclasses.
	 */
	protected void startContractDetails(Intent intent, int pos, View view) {
		getActivity().startActivityForResult( intent, 100 );
	}
	

	public ScannerActLogic() {
	}


	public void init( IScannerProvider provider, View contentView) {
		m_provider = provider;
		m_contentView = contentView;
		
		// The two extras together identify the scanner. scannerIndex is consulted only when the
		// manager holds at least one scanner.
		Bundle extras = getIntent().getExtras();
		final String instrument = extras.getString( "INSTRUMENT_CODE" );
		final String name = extras.getString( "SCANNER_NAME" );
 
		final ArScanner scanners = mgr().scanners();
		
	    int scannerIndex = -1;
	    if (scanners.size() > 0) {
	    	scannerIndex = scanners.scannerIndex(name, instrument);	
	    }

	    // Example: with three scanners and no match, the index stays negative, the logged error
	    // names the scanner and instrument, and the activity finishes. With no scanners, the
	    // empty-model message is logged instead. Returning here leaves the adapter and
	    // subscription null.
	    if( scanners.size() == 0 || scannerIndex < 0) { 
	    	final String error = scanners.size() > 0
				? StringUtils.concatAll( "Open scanner not found! name=", name, " instrument=", instrument)
				: "Scanners model is empry.";
	    	
	    	S.err( error);
			finish();
			return;
	    }
	    
		
		m_scanner = scanners.gett(scannerIndex);		
		setWindowCaption();

		// locate subscription if any
		IScannerQuoteSubscription subscription = m_provider.locateScannerQuoteSubscription();

		ListView list = m_provider.getListView();
			
		// A located subscription's model is handed to the adapter so its data is reused; otherwise
		// null is passed.
		m_adapter = createScannerQuoteAdapter( subscription == null ? null : subscription.model() );
			
		list.setAdapter(m_adapter);
		
		list.setOnItemClickListener(m_listItemClick);
		
		BaseUIUtil.bindEmptyView(m_contentView, list, m_adapter);
			
		// The scanner is set on whichever model the adapter holds, and before any new subscription
		// is created, because ScannerQuoteTableModel.scannerContent reads it.
		final ScannerQuoteTableModel model = m_adapter.scannersModel();
		model.scanner(m_scanner);

		if( subscription == null) {
			// create and start subscription
			subscription = m_provider.createScannerQuoteSubscription( model );   
		} 
		m_subscription = subscription;
		
		// Each header column's width is a percentage read from an integer resource.
		setupMeasuredColumn(R.id.COLUMN_1, R.integer.last_column_width_percent);
		setupMeasuredColumn(R.id.COLUMN_2, R.integer.change_column_width_percent);
	}


	protected ScannerQuoteAdapter createScannerQuoteAdapter( ScannerQuoteTableModel model) {
		return new ScannerQuoteAdapter( getActivity(), model);
	}


	protected void setWindowCaption() {
        WindowHeaderAdapter winAdapter = new WindowHeaderAdapter( getActivity() );
        winAdapter.setCaption(m_scanner.scannerContent().name());
	}

	

	protected void finish() {
		m_provider.getActivity().finish();
	}

	 
	private Intent getIntent() {
		return m_provider.getIntent();
	}


	protected Activity getActivity() {
		return m_provider.getActivity();
	}


	protected View findViewById(int id) {
		return m_contentView.findViewById(id);
	}


	/**
	 * The header layout must implement IMeasurableLayout and the column view must be a
	 * FixedColumnTextView, or these casts throw ClassCastException.
	 */
	protected void setupMeasuredColumn(int columnId, int percentageId) {
		ViewGroup headerLayout = (ViewGroup) findViewById(R.id.table_header);
		FixedColumnTextView tv = (FixedColumnTextView) headerLayout.findViewById(columnId);
		tv.mesurableParent((IMeasurableLayout) headerLayout);
		tv.textSize(tv.getTextSize());
		int percentage = L.getInteger(percentageId);
		tv.fieldWidthPercentage(percentage);
	}


	/**
	 * Request code EDIT_SCANNER_REQUEST returns edited filters. The scanner is found again by the
	 * parcelable's name and the instrument extra, then updated, saved and resubscribed.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if( requestCode == AScannersManager.EDIT_SCANNER_REQUEST) {
			String instrument = data.getStringExtra( "INSTRUMENT_CODE" );
			EditFiltersActLogic.EditFilterParcelable ediFilter = (EditFiltersActLogic.EditFilterParcelable) data.getParcelableExtra( EditFiltersActLogic.EditFilterParcelable.EDIT_FILTER_PARCELABLE );
			ArCodeText filters = AScannersManager.getScannerFilters(data);

			// The scanner is looked up again in the manager by the edited name, so the entry that
			// gets changed and saved is the one the manager stores.
			int newIndex = mgr().scanners().scannerIndex( ediFilter.getScannerName(), instrument);
			Scanner newScanner = mgr().scanners().gett(newIndex);
			ScannerContent content = newScanner.scannerContent();
			content.exchangeType( ediFilter.getExchangeCode() );
			content.filters( filters);
			mgr().save();
			
			// The model must point at the updated scanner before resubscribe, so the new request
			// carries the new exchange type and filters.
			m_scanner = newScanner;
			m_adapter.scannersModel().scanner( m_scanner);
			
			// reload data
			m_subscription.resubscribe();
		}
	}
	

}
