package scanner;

import static org.junit.Assert.assertEquals;

import messages.MessageProxy;

import org.junit.Test;

/** Parsing of the scanner instruments reply (job 23: the instruments and scan types a scanner is built from). */
public class ScannerInstrumentsTest {

    /** an instrument that the server sends without its text keeps the scan type that follows its code */
    @Test
    public void instrumentWithoutTextKeepsItsFirstScanType() {
        ScannerInstrumentResponseMessage reply = new ScannerInstrumentResponseMessage(new MessageProxy(
                "8=FIX.4.1\u00019=0000\u000135=p\u00017119=IND\u00017120=TOP_PERC_GAIN\u000158=Top % Gainers\u0001"));
        ScannerInstrument instrument = reply.instruments().getInstrument(0);
        assertEquals(1, instrument.scanTypes().size());
        assertEquals("TOP_PERC_GAIN", ((CodeText) instrument.scanTypes().get(0)).code());
    }
}
