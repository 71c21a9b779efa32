/*
 * Runs the step of scanner creation that picks a scan type: it reads INSTRUMENT_CODE from the
 * launching intent and resolves that instrument. It shows the instrument's text above the list and
 * its scan types as the rows. A click starts the edit-filters activity for result with the
 * instrument code, the type code and NEW_SCANNER set to true. These are the same INSTRUMENT_CODE
 * and SCANNER_TYPE_CODE names that ScannersListActLogic.onActivityResult reads.
 */
package branelia.shared.activity.scanners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;

import scanner.ArCodeText;
import scanner.CodeText;
import scanner.ScannerInstrument;

public class SelectScannerTypeActLogic {
	/**
	 * Request code under which the edit-filters screen reports back to this activity.
	 */
	public static final int REQUEST_SCANNER_FILTER = 3;
	private ISelectScannerTypeProvider m_provider;
	private View m_contentView;
	private ScannerInstrument m_instrument;

	public void init(ISelectScannerTypeProvider provider, View contentView) {
		m_provider = provider;
		m_contentView = contentView;
		String code = getIntent().getStringExtra( "INSTRUMENT_CODE");
		// The instrument is resolved once and kept in m_instrument, so the click handler can reuse
		// its code without another lookup.
		m_instrument = (ScannerInstrument) AScannersManager.instance().scannerInstruments().gett( code);
		TextView columnCaption = (TextView)findViewById( R.id.above_table_text);
        // The header is made visible explicitly, then filled with the instrument's text.
        columnCaption.setVisibility( View.VISIBLE);
        columnCaption.setText( m_instrument.text() );
		TextView columnCaption1 = (TextView)findViewById( R.id.column_0);
        columnCaption1.setText( R.string.SELECT_SCANNER_TYPE);
        final SelectScannerTypeListAdapter adapter 
        		= new SelectScannerTypeListAdapter( 
        				m_instrument.scanTypes(), 
        				m_provider.getActivity());
        ListView list = (ListView)findViewById( R.id.scanners_list);
        list.setAdapter( adapter);
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CodeText ct = (CodeText) adapter.getItem( position);
				Intent intent = createIntent();
				intent.putExtra( "INSTRUMENT_CODE", m_instrument.code() );
				intent.putExtra( "SCANNER_TYPE_CODE", ct.code() );
				// Marks the filters screen as creating a scanner rather than editing an existing
				// one.
				intent.putExtra( "NEW_SCANNER", true);
				startEditFilters( intent );
			}
		});
	}
	
	protected Intent createIntent() {
        return new Intent( m_provider.getActivity(), SharedFactory.getClassProvider().getEditFiltersActivity()  );
	}
	
	protected void startEditFilters(Intent intent) {
        m_provider.getActivity().startActivityForResult( intent, REQUEST_SCANNER_FILTER);
	}
	
	private Intent getIntent() { return m_provider.getIntent(); }
	protected View findViewById(int id) { return m_contentView.findViewById( id); }
	private static class SelectScannerTypeListAdapter extends FixedSingleRowListAdapter<ArCodeText> {

		SelectScannerTypeListAdapter( ArCodeText data, Context context) {
			super( data, context);
		}

		/**
		 * Each row shows the text of the scan type at the same position in the instrument's
		 * scanTypes().
		 */
		@Override protected String getText( ArCodeText data, int position) {
			return data.gett( position).text();
		}
		
	}
}
