/*
 * Callback that receives a quotes table row when its record changes.
 */
package branelia.shared.activity.quotes;

public interface IQuotesTableRowListener {
    void onRecordChanged(QuotesTableRow tableRow);
}
