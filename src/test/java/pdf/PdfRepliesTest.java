package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import branelia.activity.pdf.PdfChartData;

import messages.MessageProxy;

import org.junit.Test;

/**
 * Parsing of the Probability Lab replies: contract change (expiries), distribution chart (merge of
 * later replies) and strategy rows (header mapping, colspan, repeated row ids).
 */
public class PdfRepliesTest {

    private static MessageProxy message(String type, String... fields) {
        StringBuilder sb = new StringBuilder("8=FIX.4.1\u00019=0000\u000135=").append(type);
        for (String field : fields) {
            sb.append('\u0001').append(field);
        }
        return new MessageProxy(sb.append('\u0001').toString());
    }

    @Test
    public void contractChangeReadsExpiriesWithTheirFlags() {
        PdfContractChangeReplyMessage reply = new PdfContractChangeReplyMessage(message("PU",
                "55=IBM", "9820=ibm", "9801=May 16 '14#rd,Jun 20 '14#r,Jul 18 '14", "9821=stock=false").idMap());

        PdfExpiry[] expiries = reply.expryList();
        assertEquals(3, expiries.length);
        assertEquals("May 16 '14", expiries[0].expiry());
        assertTrue(expiries[0].defaultExp());
        assertTrue(expiries[1].regular());
        assertFalse(expiries[1].defaultExp());
        assertFalse(expiries[2].regular());
        assertEquals("IBM", reply.symbol());
        assertEquals("ibm", reply.userSymbol());
        assertFalse(reply.canUseStockLeg());
    }

    @Test
    public void customChartReplyMergesIntoTheMarketChart() {
        PdfChartReply market = new PdfChartReply(message("PM", "55=IBM", "6073=May 16 '14",
                "9802=2.5", "9803=101.5", "9804=0.2", "9807=0.1;0.3;0.6", "9808=100").idMap());
        PdfChartReply custom = new PdfChartReply(message("PC", "55=IBM", "6073=May 16 '14",
                "9807=0.2;0.5;0.3", "9818=0.25").idMap());

        market.merge(custom);

        assertEquals("0.2;0.5;0.3", market.probabilities());
        assertEquals(Double.valueOf(0.25), market.customVolatility());
        assertEquals(Double.valueOf(101.5), market.forwardPrice());
        assertEquals(Integer.valueOf(100), market.multiplier());

        market.resetChartAndCustomData();
        assertNull(market.probabilities());
        assertNull(market.customVolatility());
        assertEquals(Double.valueOf(2.5), market.strikeWidth());
    }

    @Test
    public void chartBarWithAnEmptyCumulativeProbabilityIsRead() {
        PdfChartReply reply = new PdfChartReply(message("PM", "55=IBM", "6073=May 16 '14",
                "9802=5", "9807=100|2500||0.4 105|3000|2000|", "9808=3").idMap());

        PdfChartData chart = new PdfChartData(reply.probabilities(), reply.multiplier(), reply.strikeWidth(), 0);

        assertEquals(2, chart.bars().length);
        assertEquals(Double.valueOf(2.0), chart.bars()[1].customPdf());
        assertEquals("", chart.bars()[1].cumProbabilityStr());
    }

    @Test
    public void strategyRowsAreMappedByTheHeaderRow() {
        PdfStrategiesReply reply = new PdfStrategiesReply(message("PS", "55=IBM", "6073=May 16 '14",
                "9814=0", "9815=Bull spread|12.5|0.4",
                "9814=-1", "9815=PS_STRATEGY|PS_EXPECTED_PROFIT|PS_SHARPE_RATIO",
                "9814=1", "9815=Total#colspan:2|0.7",
                "9814=0", "9815=Bear spread|9.5|0.3"), null);

        PdfRow header = reply.getHeaderRow();
        assertTrue(header.isHeader());
        List<PdfRow> rows = reply.rows();
        assertEquals(3, rows.size());
        assertSame(header, rows.get(0));

        PdfRow total = rows.get(1);
        assertEquals("1", total.getId());
        assertEquals("Total", total.getColumnData(PdfColumnId.PDF_CONTRACT_DESCRIPTION));
        assertEquals("0.7", total.getColumnData(PdfColumnId.STRATEGY_SHARPE_RATIO));

        PdfRow last = rows.get(2);
        assertEquals("0", last.getId());
        assertEquals("Bear spread", last.getColumnData(PdfColumnId.PDF_CONTRACT_DESCRIPTION));
        assertEquals("9.5", last.getColumnData(PdfColumnId.STRATEGY_EXPECTED_PROFIT));
    }
}
