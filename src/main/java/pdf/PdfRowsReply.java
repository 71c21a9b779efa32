/*
 * Turns a reply message into PdfRow objects. The constructor splits the message at each
 * row-identifier tag, and parceRows reads each chunk's identifier and content. composeRowData then
 * cuts the content into cells and maps each cell to a header column. When no header is passed in,
 * a first pass keeps the first header row found, and a second pass parses the data rows against
 * it; otherwise header rows are skipped and the given header is used. Duplicate ids are then
 * pruned, leaving one row per id.
 */
package pdf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import messages.FixParsingHelper;
import messages.FixToken;
import messages.MessageProxy;
import messages.tags.FixTags;

import pdf.PdfRow.PdfColumnData;

import utils.S;
import utils.StringTokenizer;

/**
 * Class that handles sequential PDF rows
 */
public class PdfRowsReply extends PdfBaseReply{

	/**
	 * Marks a cell that spans several header columns, as in "APL Stock (NYSE)#colspan:3"; the
	 * count follows the marker.
	 */
	private static final String COLSPAN_SEPARATOR = "#colspan:";
	private static final String ROW_DATA_SEPARATOR = "|";

	/**
	 * Tag whose occurrence starts a new row chunk when the message is split.
	 */
	private static final int[] SEPARATOR_TAGS = {
            FixTags.PDF_ROW_IDENTIFIER.fixId()
    };

    private final List<PdfRow> m_rows = new ArrayList<PdfRow>();
    
	/**
	 * Parce rows if supplied header. If header is not supplied, this method will parce rows until it encounter first header row and 
	 * will parce rows after that using it. Otherwise it will parce all non header rows.
	 */
    public PdfRowsReply( MessageProxy message, PdfRow headerRow) {
        super(message.idMap());
        Vector list = FixParsingHelper.splitByMarkersToList(SEPARATOR_TAGS, message.message(), false);
		parceRows(
					list,
					m_rows,
					headerRow,
					headerRow == null);
		
		removeDuplicates();
    }
    
    public List<PdfRow> rows() { return m_rows; }

    /**
     * Keeps the last row seen for each id. Walking from the end means the first successful add of
     * an id is its latest occurrence, and removing index i never shifts the entries still to
     * visit.
     */
    private void removeDuplicates() {
		Set<String> ids = new HashSet<>();
		for(int i = m_rows.size()-1; i >= 0; i--) {
			PdfRow row = m_rows.get(i);
			boolean firstAdd = ids.add(row.getId());
			if (!firstAdd) {
				m_rows.remove(i);
			}
		}
	}
    
	/**
	 * 
	 * @return header row if found, null if it was not found
	 */
    public PdfRow getHeaderRow() {
		// Only a header located by the constructor itself is stored in m_rows; when a header was
		// passed in, header rows are filtered out and this returns null.
		for(PdfRow row : m_rows) {
			if (row.isHeader()) return row;
		}
		return null;
	}
    
	/**
	 * With locateHeader set it stores only the first header row, then calls itself once with that
	 * row as header to append the data rows; otherwise it appends every non-header row.
	 */
	private void parceRows(Vector list, List<PdfRow> destination, PdfRow header, boolean locateHeader) {
		for (int row = 0; row < list.size(); row++) {
			Vector rowFix = (Vector) list.get( row);
			String rowId = null;
			String rowData = null;
			for (int col = 0; col < rowFix.size(); col++) {
			    FixToken t = (FixToken) rowFix.get( col);
			    FixTags.FixTagDescription f = FixTags.findTag( t.tag());
			    if (f == FixTags.PDF_ROW_IDENTIFIER) {
			    	rowId = t.getString();
			    } else if (f == FixTags.PDF_ROW_CONTENT) {
			    	rowData = t.getString();
			    	
			    }
			}
			
			if ((!locateHeader && !PdfRow.isHeader(rowId)) || (locateHeader && PdfRow.isHeader(rowId)))
				destination.add(new PdfRow(rowId, composeRowData(rowId, rowData, header)));
				
			// Stop at the first header so the second pass starts from a destination holding
			// exactly that header.
			if (PdfRow.isHeader(rowId) && locateHeader) {
				break;
			
			}
		}
		
		if (locateHeader) {
			// The size can only be 0 or 1 here; 0 means no header row was found, so the error is
			// logged and no data rows are parsed.
			if (destination.size() != 1) {
				S.err("Incorect rows count on PDF header row location. Aborting!");
			} else {
				parceRows(list, destination, destination.get(0), false);
			}
		}
	}
   
    /**
     * Mapping:
     * Row header data: Column data is mapped to a column id
     * Regular row data: Uses header to extract correct mapping and performs similar column - data mapping
     */
    private static List<PdfColumnData> composeRowData(String rowId, String rowData, PdfRow headerRow) {
		
		List<String> values = parseRowData(rowData);
		List<PdfColumnData> result = new ArrayList<PdfRow.PdfColumnData>();
		boolean isHeader = PdfRow.isHeader(rowId);
		// headerIndex moves with i, plus the extra columns a colspan covers. With the sample
		// header, "APL Stock (NYSE)#colspan:3" at i 2 maps to EXPIRY, headerIndex jumps to 4, and
		// the next cell "1.00" maps to DELTA_PRICE.
		for (int i = 0, headerIndex = 0; i < values.size(); i++, headerIndex++) {
			String data = values.get(i);
			PdfColumnId headerId = null;
			if (headerRow != null) 
				headerId = headerRow.getRowData().get(headerIndex).id();
			int colspan = 1;
			if (data.contains(COLSPAN_SEPARATOR)) {
				String colspanStr = data.substring(data.indexOf(COLSPAN_SEPARATOR) + COLSPAN_SEPARATOR.length());
				data = data.substring(0, data.indexOf(COLSPAN_SEPARATOR));
				
				try {
					// An unparsable count is logged and the cell is treated as spanning one
					// column.
					colspan = Integer.valueOf(colspanStr);
				} catch (NumberFormatException e) {
					S.err("Failed to parse colspan! colspan :" + colspanStr);
				}
			}
			
			if (colspan > 1) headerIndex += (colspan -1); //header row contains one column per spanned column, so skip them
			// A header cell's text names its column id and carries no value; a data cell keeps its
			// text, its header column and its span.
			result.add(isHeader ? new PdfColumnData(PdfColumnId.findById(data), null) : new PdfColumnData(headerId, data, colspan));
		}
		
		return result;
	}

	private static List<String> parseRowData(String rowData) {
		StringTokenizer tokenizer = new StringTokenizer(rowData, ROW_DATA_SEPARATOR, true);
		List<String> rowDataList = new ArrayList<>();
		while(tokenizer.hasMoreTokens()) {
			rowDataList.add(tokenizer.nextToken());
		}
		return rowDataList;
	}
    
	@Override
	public String toString() {
		return "m_rows=" + m_rows;
	}



	/**
	 * Prints the mapping for sample rows: first against a hand-built nine-column header, including
	 * colspan cells, then against a header composed from a row of column ids.
	 */
	public static void main(String[] args) {
		
		List<PdfColumnData> headerRowColumns = new ArrayList<PdfColumnData>();
		headerRowColumns.add(new PdfColumnData(PdfColumnId.ACTION_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.RATIO_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.EXPIRY_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.STRIKE_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.PUT_CALL_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.DELTA_PRICE_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.BIDASK_PRICE_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.BIDASK_SIZE_COLUMN, null));
		headerRowColumns.add(new PdfColumnData(PdfColumnId.INDICATOR_COLUMN, null));
		
		PdfRow header = new PdfRow(PdfRow.HEADER_ID, headerRowColumns);
		
		
		List<PdfColumnData> row = composeRowData("1", "Sell|2|OCT 17 '14|87.14|Put|| x | x |", header);
		System.out.println(row);
		row = composeRowData("1", "Buy|100|APL Stock (NYSE)#colspan:3|1.00|33.67 x |2 x |", header);
		System.out.println(row);
		row = composeRowData("1", "Total#colspan:5|| total bid/ask price | total bid/ask size |Closed", header);
		System.out.println(row);
		
	    row = composeRowData("-1", "PS_STRATEGY|PS_EXPECTED_PROFIT|PS_SHARPE_RATIO|PS_PRICE|PS_PROBPROFIT|PS_MAXIMUM_RETURN|PS_MAXIMUM_PCT_RETURN|PS_PROBMAXPROFIT|PS_MAXIMUM_LOSS|PS_MAXIMUM_PCT_LOSS|PS_PROBMAXLOSS|PS_MARGIN_IMPACT|PS_DELTA|PS_RETURN_RISK|PS_BREAK_EVEN", null);
		PdfRow headerRow = new PdfRow("-1", row);
		System.out.println(row);
		
		row = composeRowData("0", "Oct  + 108  + 108.57  -2x 116.43 Call |936.45|37.50|0.13|86%|1,616|12,431%|25%|13|100%|13%|||124.31|108.13", headerRow);
		System.out.println(row);
		
		row = composeRowData("1", "Oct  + 107.86  + 109  -2x 116.43 Call |912.65|37.49|0.13|87%|1,587|12,208%|25%|13|100%|13%|||122.08|107.99", headerRow);
		System.out.println(row);
		
		row = composeRowData("2", "Oct  + 107.86  + 108.57  -2x 116.43 Call |947.58|37.48|0.14|87%|1,629|11,636%|25%|14|100%|13%|||116.36|108.00", headerRow);
		System.out.println(row);
		

		
	}
}
