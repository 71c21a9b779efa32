/*
 * Holds one column of an account data reply. The message's own tags carry the column header, and
 * each row is a separate message holding an attribute name and value. addColumnValuesMap flattens
 * those rows into a name-to-value table.
 */
package account;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.tags.FixTags;
import messages.tags.StringTag;

import utils.ArrayList;

public class AccountDataColumn extends BaseMessage {

	private final ArrayList m_rows = new ArrayList(); // contains Rows

	public AccountDataColumn() {
		super( "" ); // fool it, use it as container
	}

	public ArrayList rows() {
		return m_rows;
	}

	public void add(BaseMessage row ) {
		m_rows.addElement( row );
	}

	/**
	 * The first tag is the column-name tag that AccountDataReplyMessage adds when it opens this
	 * column.
	 */
	public String getHeader() {
		StringTag headerTag = (StringTag) this.tags().elementAt( 0 );
		return headerTag.value();
	}

	public Hashtable getColumnValuesMap() {
		Hashtable columnValues = new Hashtable();
		addColumnValuesMap( columnValues );
		return columnValues;
	}

	public void addColumnValuesMap(Hashtable table) {
		ArrayList rows = this.rows();
		for ( int j = 0; j < rows.size(); j++ ) {
			BaseMessage row = (BaseMessage) rows.elementAt( j );
			String attrName = FixTags.GENERIC_ATTRIBUTE_NAME.get( row );
			String attrValue = FixTags.GENERIC_ATTRIBUTE_VALUE.get( row );
			// Hashtable rejects null values, so a row without a value is stored as the empty
			// string.
			attrValue = attrValue == null ? "" : attrValue;
			table.put( attrName, attrValue ); // add or replace
		}
	}
}
