/*
 * Drives a screen that lists scanners for a host provider, which supplies the activity, the
 * dialogs and the scanners-list subscription. init binds a ListView to an adapter whose table
 * model comes from an existing subscription when one is found; otherwise a new subscription is
 * created around the adapter's own model. A click on a row opens that scanner, while a click on an
 * auxiliary row starts the creation flow. The creation flow is a chain of activities started for
 * result; when CREATE_NEW_SCANNER_REQUEST comes back, its extras are turned into a new Scanner.
 * Removal takes two steps: the row index is held in m_rowToRemove across the confirmation dialog
 * and saved instance state, and it is used only once the dialog is confirmed.
 */
package branelia.shared.activity.scanners;

import amc.scanner.ScannersListLogic;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lang.CL;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.IColumnTextExtractor;
import branelia.shared.ui.table.SingleColumn;
import branelia.shared.util.BaseUIUtil;

import scanner.ArCodeText;
import scanner.Scanner;
import scanner.ScannerContent;
import scanner.ScannerInstrument;
import scanner.ScannerRow;
import scanner.ScannersManager;

import utils.S;

public class ScannersListActLogic {
    /**
     * Bundle key under which a pending removal index is kept across recreation of the activity.
     */
    private static final String ROW_TO_REMOVE = "ROW_TO_REMOVE";
    private IScannersListProvider m_provider;
    private ScannersListAdapter m_adapter;
    private View m_contentView;	
	
    /**
     * Result for this code only triggers a refresh of the scanners in onActivityResult.
     */
    public static final int REQUEST_EDIT_PAGE = 2;
    private static final int CREATE_NEW_SCANNER_REQUEST = 1;
	private IScannersListSubscription m_subscription;
	/**
	 * -1 means no removal is pending; onRemoveScanner sets it and onScannerRemoveConfirmed always
	 * resets it.
	 */
	private int m_rowToRemove = -1;
    /**
     * Passed to the confirmation dialog as its OK action, so removal runs only after the user
     * agrees.
     */
    private final Runnable SCANNER_REMOVE_TASK = new Runnable() { public void run() { onScannerRemoveConfirmed();	} };

	public ScannersListAdapter adapter() { return m_adapter; }
	public IScannersListSubscription subscription() { return m_subscription; }
	private ScannersListLogic logic() { return m_adapter.scannersModel().logic(); }
	public ScannersManager mgr() { return AScannersManager.instance(); }

    /**
     * The view lookups need contentView, so it is stored before findViewById is called.
     */
    public void init( IScannersListProvider provider, View contentView) {
        m_provider = provider;
        m_contentView = contentView;
        
    	IScannersListSubscription subscription = m_provider.locateSubscription();
        ScannersListTableModel model = subscription == null 
        		? null 
        		: subscription.model();
        
        ListView list = (ListView)findViewById( R.id.scanners_list);
        m_adapter = new ScannersListAdapter( getActivity(), model);
        list.setAdapter( m_adapter);
        list.setOnItemClickListener( m_listItemClick);
        getActivity().registerForContextMenu( list);
        BaseUIUtil.bindEmptyView( getActivity(), list, m_adapter);
        
        // The subscription is created only after the adapter exists, because it is built from the
        // adapter's scannersModel().
        m_subscription = subscription != null
        	? subscription
        	: m_provider.createScannersListSubscription( m_adapter.scannersModel() );
    }
    
    private Activity getActivity() { return m_provider.getActivity(); }

    private View findViewById( int id) {
    	return m_contentView.findViewById( id);
    }    

    /**
     * Only CREATE_NEW_SCANNER_REQUEST and REQUEST_EDIT_PAGE are handled; any other request code
     * falls through with no effect.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
		if( requestCode == CREATE_NEW_SCANNER_REQUEST) {
			String instrumentCode = data.getStringExtra( "INSTRUMENT_CODE");
			EditFiltersActLogic.EditFilterParcelable filterParcelable = (EditFiltersActLogic.EditFilterParcelable)data.getParcelableExtra( EditFiltersActLogic.EditFilterParcelable.EDIT_FILTER_PARCELABLE);
			ArCodeText filters = AScannersManager.getScannerFilters(data);
			ScannerInstrument instrument = ((ScannerInstrument) mgr().scannerInstruments().gett( instrumentCode) );
			String typeCode = data.getStringExtra( "SCANNER_TYPE_CODE"); 
			// The content is keyed by the instrument code, and the scanner ties it to the
			// instrument; type and name are set before updateText().
			ScannerContent content = new ScannerContent( instrument.code() );
			Scanner newScanner =  new Scanner(content, instrument);
			content.scanType( typeCode);
			content.name( filterParcelable.getScannerName() );
			newScanner.updateText();
			content.exchangeType( filterParcelable.getExchangeCode());
			content.filters( filters);

			// The scanner is added through the list logic before save(), so the saved state
			// includes it.
			logic().addScanner( newScanner );
			
			mgr().save();
			
			// The new scanner is opened right away instead of returning the user to the list.
			onOpenScanner( newScanner);
		}
		if( requestCode == REQUEST_EDIT_PAGE) {
			logic().refreshScanners();
		}
	}

    /**
     * Ids other than CONFIRM_SCANNER_REMOVE yield null; the cancel action is null, so cancelling
     * leaves m_rowToRemove as it was.
     */
    public Dialog onCreateDialog(int id) {
		return id == SharedDialogId.CONFIRM_SCANNER_REMOVE
				? BaseUIUtil.createOKCancelDialog( getActivity(), R.string.ARE_YOU_SURE_TO_REMOVE_SCANNER, 
						L.getDrawable( R.drawable.question), SCANNER_REMOVE_TASK, null)
				: null;
	}

    public void onSaveInstanceStateGuarded( Bundle outState) {
		// Nothing is written when no removal is pending, and restore then falls back to -1 because
		// the key is missing.
		if( m_rowToRemove > -1) {
			outState.putInt( ROW_TO_REMOVE, m_rowToRemove);
		}
	}

	public void onRestoreInstanceState( Bundle savedInstanceState) {
		m_rowToRemove = savedInstanceState.getInt( ROW_TO_REMOVE, -1);
	}
	
    /**
     * Shows one column under the scanner-name caption, with each row's text taken from its
     * ScannerRow.
     */
    public static class ScannersListAdapter extends BaseTableModelAdapter {
        
        ScannersListTableModel scannersModel() { return (ScannersListTableModel)tableModel();                                             } 
        
        ScannersListAdapter( Activity context, ScannersListTableModel savedModel) {
            super(context, savedModel, R.layout.single_column_row, new Column[] {
                new SingleColumn( CL.get( CL.SCANNER_NAME), new IColumnTextExtractor() {
                    public String getText( BaseTableRow row) { return ((ScannerRow) row).text();                                                   } }) } );
        }
        /**
         * Supplies the model type that scannersModel() relies on when it casts tableModel().
         */
        protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter ) {
            return new ScannersListTableModel(thisAdapter);
        }
    }

    public void unbindTable() {
        m_adapter.unbindModel();
    }

    public void bindTable() {
    	m_adapter.bindModel();
    }

	/**
	 * Passes the instrument code and the scanner name as extras. Request code 100 matches neither
	 * branch of onActivityResult, so its result does nothing here.
	 */
	public void onOpenScanner( Scanner sc) {
        Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getScannerActivity()  );
        intent.putExtra( "INSTRUMENT_CODE", sc.instrument().code() );
        intent.putExtra( "SCANNER_NAME", sc.scannerContent().name() );
        getActivity().startActivityForResult( intent, 100);
	}

	public void onCreateScanner() {
		Intent intent = new Intent(getActivity(), SharedFactory.getClassProvider().getSelectInstrumentActivity()  );
		getActivity().startActivityForResult( intent, CREATE_NEW_SCANNER_REQUEST);
	}

	public void onEditScanner(int position) {
        // The position indexes the model's rows(), while removal indexes the adapter's
        // getRowsForDisplay().
        ScannerRow row = (ScannerRow) m_adapter.scannersModel().rows().get( position);
        Scanner sc = row.scanner();
        getActivity().startActivityForResult( AScannersManager.createEditScannerIntent( getActivity(), sc), REQUEST_EDIT_PAGE);
		
	}

	public void onRemoveScanner(int position) {
		// Only the index is recorded here; the actual removal waits for the dialog's OK.
		m_rowToRemove = position;
		m_provider.showDialog( SharedDialogId.CONFIRM_SCANNER_REMOVE);		
	}

	public void onScannerRemoveConfirmed() {
		// The size check skips a stale index, for example index 3 when only 3 rows are displayed.
		// Auxiliary rows are never removed.
		if( m_rowToRemove > -1 && m_adapter.getRowsForDisplay().size() > m_rowToRemove) {
			ScannerRow row = (ScannerRow) m_adapter.getRowsForDisplay().gett( m_rowToRemove);
			if( !row.auxiliary() ) {
    			logic().removeScanner( row.scanner() );
    			mgr().save();
    		}
		}
		m_rowToRemove = -1;
	}

	/**
	 * An auxiliary row starts the creation flow. Any exception is logged through S.err so that a
	 * bad row cannot break the click.
	 */
	private final AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {

		@Override public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
			try {
				ScannerRow row = (ScannerRow) m_adapter.getItem( position);
				if( row.auxiliary() ) {
	                onCreateScanner();
				}
				else {
    				onOpenScanner( row.scanner() );
				}
			} catch( Exception e) {
				S.err( e);
			}
		}
	};
}
