/*
 * Wraps the tags of a received reply under a placeholder type. Package-private getters read the
 * row count, the column colors, the tool id and the request id from their FixTags tags.
 */
package alrafen;

import messages.BaseMessage;
import messages.tags.FixTags;

public class AlraFenResponseMessage extends BaseMessage	{

	public AlraFenResponseMessage() {
		super( "?");
	}

	Integer rowsCount() {
		return FixTags.MAX_ROWS.get( this);
	}

	String columnAskColor() {
		return FixTags.COL_ASK_COLOR.get( this);
	}

	String columnBidColor() {
		return FixTags.COL_BID_COLOR.get( this);
	}

	String toolId() {
		return FixTags.TOOL_ID.get( this);
	}

	String requestId() {
		return FixTags.REQUEST_ID.get( this);
	}
}
