/*
 * Keeps the user's list of market scanners: the stored definitions (name, instrument, scan type,
 * exchange type, filters) and the live Scanner objects built from them once the server's
 * instrument catalogue arrives. The constructor loads definitions from a string supplied by the
 * subclass. subscribeScanners fetches the catalogue once and pairs each definition with its
 * instrument. The add, remove and interchange methods edit both lists together so that save can
 * write the definitions back, while the subclass hooks decide where the string and the reset flag
 * are kept.
 */
package scanner;

import control.Control;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public abstract class ScannersManager {
    /**
     * Points at the most recently constructed manager; destroy clears it.
     */
    protected static ScannersManager s_instance;
    private static final String CFG_FIELDS_DELIMETER = "|";
    private static final String CFG_SCANNERS_DELIMETER = "\n";

    /**
     * Every stored definition, including ones that matched no known instrument, so its order and
     * indices can differ from those of m_scanners.
     */
    private ArScannerContent m_scannerContents;
    private ArScannerInstrument m_scannerInstruments;
    /**
     * True once definitions came from storage or from the server; subscribeScanners passes its
     * negation to the instrument request.
     */
    private boolean m_predefinedContractsReceived;
    /**
     * Final so that a caller holding the list from scanners() sees later rebuilds, which refill
     * this same object.
     */
    private final ArScanner m_scanners = new ArScanner();

    public interface Callback {
        void onScannerInstruments();
        void fail(String msg);
    }

    /**
     * load runs before any subclass field initializer, so the scannersStr and resetScanners hooks
     * it calls see the subclass in its default state.
     */
    protected ScannersManager() {
        load();
        s_instance = this;
    }

    public ArScanner scanners() {
        return m_scanners;
    }

    public ArScannerInstrument scannerInstruments() {
        return m_scannerInstruments;
    }

    public static void destroy() {
        s_instance = null;
    }

    private void load() {
        String scannersStr = scannersStr();
        m_scannerContents = new ArScannerContent();
        // Stored definitions are read only when a string exists and the reset flag is not set;
        // otherwise the list stays empty and the flag stays false.
        m_predefinedContractsReceived = scannersStr != null && !resetScanners();
        if (m_predefinedContractsReceived) {
            final StringTokenizer cfgTokenizer =
                    new StringTokenizer(scannersStr, CFG_SCANNERS_DELIMETER);
            while (cfgTokenizer.hasMoreTokens()) {
                m_scannerContents.add(strToScannerContent(cfgTokenizer.nextToken()));
            }
        }
    }

    public void save() {
        StringBuffer buf = new StringBuffer();
        // The delimiter goes only between entries, so two definitions give "a\nb"; an empty list
        // stores an empty string.
        int sizeMinusOne = m_scannerContents.size() - 1;
        for (int i = 0; i <= sizeMinusOne; i++) {
            scannerContentToStr(buf, m_scannerContents.gett(i));
            if (i < sizeMinusOne) {
                buf.append(CFG_SCANNERS_DELIMETER);
            }
        }
        scannersStr(buf.toString());
        // Clearing the reset flag after writing lets the next load read the stored string.
        resetScanners(false);

        saveConfig();
    }

    // scannerContent =
    //     name <CFG_FIELDS_DELIMETER> instrument <CFG_FIELDS_DELIMETER> scanType
    //     <CFG_FIELDS_DELIMETER> exchangeType <CFG_FIELDS_DELIMETER>
    //     filters
    private ScannerContent strToScannerContent(String scannerContentStr) {
        StringTokenizer fieldsTokenizer = new StringTokenizer(scannerContentStr, CFG_FIELDS_DELIMETER);
        return new ScannerContent(
                fieldsTokenizer.nextToken(),
                fieldsTokenizer.nextToken(),
                fieldsTokenizer.nextToken(),
                fieldsTokenizer.nextToken(),
                ScannerUtil.parseFilters(new ArCodeText(), fieldsTokenizer.nextToken())
        );
    }

    private void scannerContentToStr(StringBuffer buf, ScannerContent content) {
        ScannerUtil.appendStrToBuf(buf, content.name(), CFG_FIELDS_DELIMETER);
        ScannerUtil.appendStrToBuf(buf, content.instrument(), CFG_FIELDS_DELIMETER);
        ScannerUtil.appendStrToBuf(buf, content.scanType(), CFG_FIELDS_DELIMETER);
        ScannerUtil.appendStrToBuf(buf, content.exchangeType(), CFG_FIELDS_DELIMETER);
        ScannerUtil.filtersToString(content.filters(), buf);
    }

    public void subscribeScanners(final Callback callback) {
        // The catalogue is requested only while none is cached; later calls answer the callback at
        // once, and after a failure the cache stays null so the next call asks again.
        if (m_scannerInstruments == null) {
            Control.instance().requestScannerInstrument(
                    !m_predefinedContractsReceived,
                    new IScannerInstrumentProcessor() {
                        @Override
                        public void fail(String reason) {
                            callback.fail(reason);
                        }

                        @Override
                        public void onScannerInstrument(ScannerInstrumentResponseMessage msg) {
                            processScannerInstrument(msg);
                            callback.onScannerInstruments();
                        }
                    }
            );
        } else {
            callback.onScannerInstruments();
        }
    }

    private void processScannerInstrument(ScannerInstrumentResponseMessage msg) {
        m_scannerInstruments = msg.instruments();
        if (msg.predefinedScanners() != null) {
            m_scannerContents = msg.predefinedScanners();
            // Received predefined scanners replace the local ones and are persisted
            m_predefinedContractsReceived = true;
            save();
        }
        final int size = m_scannerContents.size();
        ArScanner scanners = new ArScanner(size);
        for (int i = 0; i < size; i++) {
            final ScannerContent scannerContent = m_scannerContents.gett(i);
            final int index = m_scannerInstruments.indexOfCode(scannerContent.instrument());
            // Skip contents whose instrument is not known
            if (index != -1) {
                final ScannerInstrument instrument = m_scannerInstruments.getInstrument(index);
                final String exchangeType = scannerContent.exchangeType();
                // A definition becomes a Scanner only if its scan type and exchange type also
                // appear in the instrument's lists; a null exchange type or EXCHANGE_TYPE_ALL
                // skips the exchange check.
                if (instrument.scanTypes().indexOfCode(scannerContent.scanType()) == -1) {
                    continue;
                }
                if (!S.isNull(exchangeType)
                        && !S.equals(ScannerInstrument.EXCHANGE_TYPE_ALL, exchangeType)
                        && instrument.exchangeTypes().indexOfCode(exchangeType) == -1) {
                    continue;
                }

                scanners.add(new Scanner(scannerContent, instrument));
            }
        }
        // The new list is built first and then copied into the same m_scanners object, so the
        // field itself is never replaced.
        m_scanners.removeAllElements();
        m_scanners.addAll(scanners);
    }

    public void addScanner(Scanner scanner, int pos) {
        m_scanners.insertElementAt(scanner, pos);
        // The definition goes right after the definition of the scanner now before it, since the
        // two lists may differ: for pos 2 it lands one past the index of scanner 1's definition,
        // and pos 0 puts it first.
        m_scannerContents.insertElementAt(
                scanner.scannerContent(),
                pos == 0 ? 0 : m_scannerContents.indexOf(m_scanners.gett(pos - 1).scannerContent()) + 1
        );
    }

    public void removeScanner(Scanner scanner) {
        m_scanners.remove(scanner);
        m_scannerContents.remove(scanner.scannerContent());
    }

    public void removeAll() {
        m_scanners.removeAllElements();
        m_scannerContents.removeAllElements();
    }

    public void interchange(int index1, int index2) {
        m_scanners.interchange(index1, index2);
        // The scanners are swapped first, so each lookup finds the definition of the scanner now
        // at that index; swapping those two keeps both lists in the same relative order.
        final int scContentIndex1 =
                m_scannerContents.indexOf(m_scanners.gett(index1).scannerContent());
        final int scContentIndex2 =
                m_scannerContents.indexOf(m_scanners.gett(index2).scannerContent());
        m_scannerContents.interchange(scContentIndex1, scContentIndex2);
    }

    public String generateName(Scanner scanner) {
        final ScannerContent scannerContent = scanner.scannerContent();
        // The base name is the display text of the scanner's scan type within its instrument.
        final CodeText scanType = scanner.instrument().scanTypes().gett(scannerContent.scanType());
        return generateNameImpl(scanType.text(), scannerContent.instrument(), 0);
    }

    /**
     * Tries the base name, then appends 1, 2 and so on until no definition with that name and
     * instrument exists: with "Hot" and "Hot 1" taken the result is "Hot 2".
     */
    private String generateNameImpl(String scannerName, String instrumentType, int iteration) {
        String name;
        if (iteration > 0) {
            name = StringUtils.concatAll(scannerName, " ", Integer.toString(iteration));
        } else {
            name = scannerName;
        }
        return scannerContentExists(name, instrumentType) ?
                generateNameImpl(scannerName, instrumentType, iteration + 1) : name;
    }

    public boolean scannerContentExists(String name, String instrumentType) {
        return m_scannerContents.indexOfNameAndScanType(name, instrumentType) > -1;
    }

    /**
     * Rejects only a real-time filter on an exchange that is not real-time; with no exchange every
     * filter is accepted.
     */
    public boolean acceptFilter(Deliverable exchange, Deliverable filter) {
        return exchange == null
                || filter.delivery() != Delivery.REALTIME || exchange.delivery() == Delivery.REALTIME;
    }

    protected abstract void resetScanners(boolean reset);
    protected abstract boolean resetScanners();
    protected abstract void saveConfig();
    protected abstract String scannersStr();
    protected abstract void scannersStr(String str);
}
