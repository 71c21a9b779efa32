package branelia.shared.ui.table;

import amc.table.BaseQuotesTableRow;
import amc.table.BaseTableRow;

import control.AbstractRecord;

public abstract class MktDataColumn 
	extends			Column<BaseTableRow>
	implements		IMktDataColumn {
    /**
     * Weight given to columns built through configurable().
     */
    protected static final int CONFIGURABLE_WEIGHT = 18;
    

    
	/**
	 * Returns the column value taken from the row record; used for sorting.
	 * By default it returns null, so subclasses needn't override it.
	 */
	protected String obtainRecordValue(AbstractRecord record) {
		return null;
	}

	/** @see Column#Column(int, int, int, String[]) */ public MktDataColumn( int weight, int align, int headerId, String... headerPrefix) {
		// "no" is the id string used when the caller gives none.
		this( "no", weight, align, headerId, headerPrefix);
	}

	/** @see Column#Column(String, int, int, int, String[]) */ public MktDataColumn( String idString, int weight, int align, int headerId, String... headerPrefix) {
		super( idString, weight, align, headerId, headerPrefix);
	}

	/** @see Column#Column(int, int, int, int, String[]) */ public MktDataColumn( int columnTableKey, int weight, int align, int headerId, String... headerPrefix) {
		super( columnTableKey, weight, align, headerId, headerPrefix);
	}

	/** @return the record associated with this table row */
	public static AbstractRecord getTableRowRecord( BaseTableRow row) {
		// Fake rows never expose a record, even when they are quote rows.
		if ( row instanceof BaseQuotesTableRow && !(row instanceof IFakeRow) ) {
			return ((BaseQuotesTableRow)row).record();
		}
		return null;
	}
	
	
	/** Column common code. */
	@Override public final Object getValueForSort( BaseTableRow row) {
		AbstractRecord rec = getTableRowRecord(row);

		// Fake and non-quote rows have no record, so overrides are not called for them.
		String v = rec != null ? obtainRecordValue( rec) : null;
		// Rows without a record sort as an empty string. Values that stringToDouble cannot parse
		// sort as null.
		if ( rec == null) {
			return "";
		}
		else {
			try {
				return stringToDouble( v);
			}
			catch ( Exception e) {
				return null;
			}
		}
	}
}
