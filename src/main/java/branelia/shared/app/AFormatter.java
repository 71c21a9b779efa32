/*
 * Formats and parses numbers with DecimalFormat patterns using English symbols, so "." is the
 * decimal separator whatever the device locale; initInstance installs it.
 */
package branelia.shared.app;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import utils.BaseFormatter;

public class AFormatter extends BaseFormatter {
	public static void initInstance() {
		initInstance(new AFormatter());
	}
	
	@Override
	public double parseEn(String format, String value) throws Exception {
		DecimalFormatSymbols enDfs = new DecimalFormatSymbols(Locale.ENGLISH);
		DecimalFormat enFormat = new DecimalFormat(format, enDfs);
		return enFormat.parse(value).doubleValue();
	}

	@Override
	public String formatEn(String format, double value) throws Exception {
		DecimalFormatSymbols enDfs = new DecimalFormatSymbols(Locale.ENGLISH);
		// Example: pattern "0.00" and 1234.5 give "1234.50".
		DecimalFormat enFormat = new DecimalFormat(format, enDfs);
		return enFormat.format(value);
	}
}
