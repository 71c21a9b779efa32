/*
 * Parses the instrument reply into ScannerInstrument objects and, when present, predefined
 * ScannerContent definitions. The constructor cuts the FIX tokens into groups that start at marker
 * tags, then builds one instrument or one scanner from each group by its first tag. Instrument
 * groups must come before the predefined scanners tag, because the marker set changes once that
 * tag is seen.
 */
package scanner;

import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

/** Parses response from server on availabel instruments and predefined scans*/
public class ScannerInstrumentResponseMessage {
	/**
	 * Stays null when the reply has no predefined scanners tag, because only isMarker creates it.
	 */
	private ArScannerContent m_predefinedScanners;
	private ArScannerInstrument m_instruments;
	
	public ArScannerInstrument instruments() {
		return m_instruments;
	}

	public ArScannerContent predefinedScanners() {
		return m_predefinedScanners;
	}

	public ScannerInstrumentResponseMessage( MessageProxy proxy) {
		ArrayList list = FixParsingHelper.splitByMarkersToList( new FixParsingHelper.Splitter() {
			
			public boolean isMarker(int id) {
				// Before the predefined scanners tag only the instrument type starts a group;
				// after it, that tag or TEXT does, so each scanner group begins with its name and
				// keeps its own instrument type tag inside it.
				boolean marker = true;
				if( id == FixTags.PREDEFINED_SCANNERS.fixId() ) { 
					m_predefinedScanners = new ArScannerContent();
				}
				if( m_predefinedScanners == null ) {
					marker = id == FixTags.INSTRUMENT_TYPE.fixId();
				} else {
					marker = id == FixTags.PREDEFINED_SCANNERS.fixId() || id == FixTags.TEXT.fixId();
				}
				return marker;
			}
		}, proxy.message(), false);
		
		m_instruments = new ArScannerInstrument(list.size() );
		for( int i = 0; i < list.size(); i++ ){
			ArrayList al = (ArrayList)list.get(i);
			FixToken ft = (FixToken)al.get(0); // check marker for instruments
			final int id = ft.tag();
			// Groups led by any other tag, such as the predefined scanners tag itself, are
			// skipped.
			if( id == FixTags.INSTRUMENT_TYPE.fixId() ) {
				m_instruments.add(parseScannerInstrument(al));
			} else if( id == FixTags.TEXT.fixId() ){
				m_predefinedScanners.add( parseScannerContent( al ) );
			}
		}
	}

	private ScannerContent parseScannerContent(ArrayList al /* list for a scanner*/) {
		// Fields start as empty strings and a repeated tag keeps its last value; all filter tags
		// add to one filter list.
		String name = "";
		String instrument = "";
		String scanType = "";
		String exchangeType = "";
		ArCodeText filters = new ArCodeText();
		for( int j = 0; j < al.size(); j++ ){
			FixToken ft = (FixToken)al.elementAt(j);
			String value = ft.getString();
			int tag = ft.tag();
			if( tag == FixTags.INSTRUMENT_TYPE.fixId() ){
				instrument = value;
			} else if( tag == FixTags.SCAN_TYPE.fixId() ) {
				scanType = value;
			} else if( tag == FixTags.EXCHANGE_TYPE.fixId() ) {
				exchangeType = value;
			} else if( tag == FixTags.TEXT.fixId() ) {
				name = value;
			} else if( tag == FixTags.FILTER_TYPE.fixId() ) {
				ScannerUtil.parseFilters(filters, value );	
			}
		}
		return new ScannerContent( name, instrument, scanType, exchangeType, filters);
	}

	private static ScannerInstrument parseScannerInstrument(ArrayList al) {
		FixToken ft = (FixToken)al.get(0);
		ScannerInstrument instrument = new ScannerInstrument( ft.getString() );
		// Assumes the group holds at least two tokens; a TEXT second token labels the instrument,
		// and the loop below then starts after it.
		FixToken ft2 = (FixToken)al.get(1);
		if( ft2.tag() == FixTags.TEXT.fixId() ) {
			instrument.text( ft2.getString() );
		}
		ArCodeText scanTypes = new ArCodeText();
		ArFilterType filterTypes = new ArFilterType();
		ArDeliverable exchangeTypes = new ArDeliverable();

		CodeText item = null;
		// Scan, filter and exchange type tags each open a new item; TEXT, DELIVERY and FILTER_LIST
		// then set the latest item, and delivery also reaches filter types because FilterType
		// extends Deliverable. Tags that come before any item are dropped.
		for( int j = ft2.tag() == FixTags.TEXT.fixId() ? 2 : 1; j < al.size(); j++ ){
			ft2 = (FixToken)al.get(j);
			if( ft2.tag() == FixTags.SCAN_TYPE.fixId()) {
				item = new CodeText(ft2.getString() );
				scanTypes.add( item );
			} else if( ft2.tag() == FixTags.FILTER_TYPE.fixId() ) {
				item = new FilterType( ft2.getString() );
				filterTypes.add( item );
			} else if( ft2.tag() == FixTags.EXCHANGE_TYPE.fixId() ) {
				item = new Deliverable( ft2.getString() );
				exchangeTypes.add( item );
			} else if( item != null ) {
				if( ft2.tag() == FixTags.TEXT.fixId() ) {
					item.text( ft2.getString() );
				} else if( ft2.tag() == FixTags.DELIVERY.fixId() && item instanceof Deliverable ) {
					((Deliverable)item).delivery( Delivery.getByCode( ft2.getString() ) );
				} else if( ft2.tag() == FixTags.FILTER_LIST.fixId() && item instanceof FilterType ) {
					((FilterType)item).parseList( ft2.getString() );
				}
			}
		}
		instrument.populate(scanTypes, filterTypes, exchangeTypes);
		return instrument;
	}

}
