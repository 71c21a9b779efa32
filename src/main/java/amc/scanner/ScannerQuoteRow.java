/*
 * A quotes-table row for one scanner result, built from a QuotePersistentItem filled from the
 * scanner record. The record itself is attached afterwards, so updates can be matched to this row
 * by identity.
 */
package amc.scanner;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseQuotesTableRow;

import contract.ContractDetails;

import scanner.ScannerRecord;

public class ScannerQuoteRow extends BaseQuotesTableRow {

    @Override
    public boolean forceAcceptDelayedData() {
        return true;
    }

    ScannerQuoteRow(ScannerRecord record) {
        super( createQuote( record) );
        record( record);
    }

    private static QuotePersistentItem createQuote(ScannerRecord rec) {
        ContractDetails conDet = rec.contractDetails();
        // The underlying from the contract details is passed as both the underlying and the
        // symbol.
        return new QuotePersistentItem(rec.conidExchObj(), 
                conDet.underlying(), conDet.companyName(), rec.secType(), rec.availChartPeriods(), conDet.underlying(), rec.contractDescription1(), rec.contractDescription2(),
                rec.contractDescription3(), rec.contractDescription4(), conDet.listingExchange(), rec.availComboTypes() );
    }

}
