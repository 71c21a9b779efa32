/*
 * Builds scanner request messages of type "v". createClientRequest copies instrument, scan type
 * and exchange type from ScannerContent, and adds the filter string only when S.isNotNull accepts
 * it. It then adds a data-flags mask. On tablet builds that mask gains bits 0x10 and 0x40. Other
 * builds send the mask unchanged together with a row limit of 14.
 */
package control;

import build.BuildId;

import messages.BaseMessage;
import messages.tags.FixTags;

import scanner.ScannerContent;
import scanner.ScannerUtil;

import utils.S;

public class ScanDataMessage extends BaseMessage {
    public static final String TYPE = "v";

    private static final int SCANNER_MAX_ROWS = 14;

    public ScanDataMessage() {
        super(TYPE);
    }

    public static ScanDataMessage createEmptyClientRequest() {
        ScanDataMessage message = new ScanDataMessage();
        message.addRequestId();
        return message;
    }

    public static ScanDataMessage createClientRequest(ScannerContent scannerContent) {
        ScanDataMessage message = new ScanDataMessage();
        message.addRequestId();
        message.add(FixTags.INSTRUMENT_TYPE.mkTag(scannerContent.instrument()));
        message.add(FixTags.SCAN_TYPE.mkTag(scannerContent.scanType()));

        String filtersString = ScannerUtil.filtersToString(scannerContent.filters(), new StringBuffer()).toString();
        if (S.isNotNull(filtersString)) {
            message.add(FixTags.FILTER_TYPE.mkTag(filtersString));
        }

        message.add(FixTags.EXCHANGE_TYPE.mkTag(scannerContent.exchangeType()));

        // Base mask sent on every build. Tablet builds widen it, while other builds add a row cap
        // instead.
        long comboMask = 1407374883553280L;

        if (BuildId.IS_TABLET) {
            comboMask |= 0x10L | 0x40L;
        } else {
            message.add(FixTags.MAX_ROWS.mkTag(SCANNER_MAX_ROWS));
        }
        message.add(FixTags.DATA_FLAGS.mkTag(new Long(comboMask)));


        return message;
    }

}
