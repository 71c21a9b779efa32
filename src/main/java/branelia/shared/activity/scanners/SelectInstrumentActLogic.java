/*
 * Runs the first step of scanner creation: it lists the scanner instruments held by
 * AScannersManager. A click starts the scanner-type selection activity for result, carrying the
 * chosen instrument's code as INSTRUMENT_CODE. Intent creation, the launch and the view lookup are
 * protected, so a subclass can change the target or how it is started.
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

import scanner.ArScannerInstrument;
import scanner.ScannerInstrument;

public class SelectInstrumentActLogic {
	/**
	 * Request code under which the scanner-type screen reports back to this activity.
	 */
	public static final int REQUEST_SCANNER_TYPE = 2;
	private ISelectInstrumentProvider m_provider;
	private View m_contentView;

	public void init(ISelectInstrumentProvider provider, View contentView) {
		m_provider = provider;
		m_contentView = contentView;
		TextView columnCaption = (TextView)findViewById( R.id.column_0);
        columnCaption.setText( R.string.SELECT_INSTRUMENT);
        // The instrument list is read once, at init time. The adapter is final so the click
        // listener can reach it.
        final SelectInstrumentListAdapter adapter 
        		= new SelectInstrumentListAdapter( 
        				AScannersManager.instance().scannerInstruments(), 
        				m_provider.getActivity());
        ListView list = (ListView)findViewById( R.id.scanners_list);
        list.setAdapter( adapter);
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScannerInstrument instrument = (ScannerInstrument) adapter.getItem( position);
				Intent intent = createIntent();
				intent.putExtra( "INSTRUMENT_CODE", instrument.code() );
				startSelectScannerType( intent );
			}
		});
	}
	
	protected Intent createIntent() {
        return new Intent( m_provider.getActivity(), SharedFactory.getClassProvider().getSelectScannerTypeActivity()  );
	}
	
	protected void startSelectScannerType(Intent intent) {
        m_provider.getActivity().startActivityForResult( intent, REQUEST_SCANNER_TYPE);
	}
	
	protected View findViewById(int id) { return m_contentView.findViewById( id); }	

	private static class SelectInstrumentListAdapter extends FixedSingleRowListAdapter<ArScannerInstrument> {

		SelectInstrumentListAdapter( ArScannerInstrument data, Context context) {
			super( data, context);
		}

		/**
		 * Each row shows the text of the instrument at the same position.
		 */
		@Override protected String getText( ArScannerInstrument data, int position) {
			return data.getInstrument( position).text();
		}
		
	}
}
