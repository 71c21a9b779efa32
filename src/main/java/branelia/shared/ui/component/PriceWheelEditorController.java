/*
 * Price editor that combines a text field, plus and minus buttons, and up to two wheels: an
 * integer wheel for the whole part and a cyclic wheel for the fraction. Depending on the rule, the
 * fraction wheel shows garban fractions, nominators or decimal digits. init() must run first,
 * since it builds the adapters from the starting price. Every change goes through m_value: wheel
 * moves rebuild a price string and reparse it, while buttons and text commits set m_value and then
 * push it back to both the text and the wheels.
 */
package branelia.shared.ui.component;

import android.view.ViewGroup;
import android.widget.EditText;

import control.Price;
import control.PriceRule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import branelia.shared.util.BaseUIUtil;

import utils.S;

public class PriceWheelEditorController extends BaseWheelEditorController<Double> {
	/**
	 * Format pattern made of a quoted literal dot followed by zeros; the fraction adapter cuts it
	 * to decimals + 2 characters.
	 */
	private static final String LONG_ZEROS = "'.'000000000000000000";
	private static final int DEF_MAX_INTEGER_VALUE = 100;
	private static final double ZERO = 0.;

	protected static char[] ACCEPTED_EDITOR_CHARS_GARBAN = new String("1234567890'").toCharArray();
	protected static char[] ACCEPTED_EDITOR_CHARS_REGULAR = new String("1234567890/ ").toCharArray();
	protected static char[] ACCEPTED_EDITOR_CHARS_DECIMAL = new String("1234567890.").toCharArray();

	private IntegerWheelAdapter m_intAdapter;
	private CyclicWheelAdapter m_fractAdapter;
	
	private PriceRule m_rule;
	private Price m_value;
	private double m_buttonStep;
	private final StringBuffer m_pickerUpdateBuffer = new StringBuffer();
	private Double m_increment;
	
	// individual price is required
	boolean m_isPriceRequired = true;
	boolean m_isNoneAllowed;
	
	public PriceWheelEditorController(ViewGroup editor) {
		super(editor);
	}
	
	public void init(PriceRule rule, Double value, Double increment, boolean isPriceRequired, boolean isNoneAllowed) {
		m_rule = rule;
		m_increment = increment;
		m_value = m_rule.getPrice(value);

		// The integer wheel runs in steps of 1 from 0 to getMaxIntegerValue(), or from its
		// negative when the rule allows negative prices.
		m_intAdapter = hasIntWheel() ? new IntegerWheelAdapter(m_value.getMainInt(), 1, getMaxIntegerValue(), m_rule.allowNegativePrice() ? -getMaxIntegerValue() : 0) : null; 
		// Buttons move by ten increments. For example, increment 0.01 gives the labels "-0.1" and
		// "+0.1" as formatted by the rule.
		m_buttonStep = increment * 10;

		m_isPriceRequired = isPriceRequired;
		m_isNoneAllowed = isNoneAllowed;
		String buttonStepStr = m_rule.getPrice(m_buttonStep).toString();
		
		Options opt = new Options("-" + buttonStepStr, "+" + buttonStepStr);	
		

		// the fraction wheel is wrapped into a cyclic adapter
		IWheelAdapter underlyingAdapter = createUnderlyingAdapter();
		
		m_fractAdapter = underlyingAdapter == null ? null : new CyclicWheelAdapter(
				opt.visibleItems() / 2 + 2,
				underlyingAdapter
				);

		// The wheel list depends on which parts exist: integer only, fraction only, or integer
		// followed by fraction.
		super.init(
			opt,
			m_fractAdapter == null ?
				new IWheelAdapter[]{ m_intAdapter} : // no fraction component
				m_intAdapter == null ?
					new IWheelAdapter[]{ m_fractAdapter} : // no main/integer component
					new IWheelAdapter[]{ m_intAdapter, m_fractAdapter } // both components
		);

		updateFromValue();
	}

	private int getMaxIntegerValue() {
		int maxAbsoluteIntegerFromValue = DEF_MAX_INTEGER_VALUE;
		
		if (m_value != null) {
			// The maximum is the larger of 1.3 times the absolute value and 100 above it. For
			// example, 50 gives max(65, 150) = 150 and 1000 gives max(1300, 1100) = 1300. The
			// MAX_VALUE price counts as 0, which gives 100.
			double fromValue = m_value.value(); fromValue = fromValue == Double.MAX_VALUE ? ZERO : Math.abs(fromValue);
			double percentIncrease = 1.3 * fromValue;
			double absoluteIncrease = fromValue + DEF_MAX_INTEGER_VALUE; 
			maxAbsoluteIntegerFromValue = (int)Math.max(percentIncrease, absoluteIncrease);
		}
		
		return maxAbsoluteIntegerFromValue;
	}

	private boolean hasIntWheel() {
		double value = m_value.value();
		// if value below 0.5 then no integer wheel if allows, 
		// this will reject cases when integer wheel will go like 0, -1, -2, -3 and so on
		return m_rule.decimals() <= 2 || ! (value < 0.5) || (value < ZERO && m_rule.allowNegativePrice());
	}

	private IWheelAdapter createUnderlyingAdapter() {
		AbstractWheelAdapter adapter = null;
		
		if (m_rule.isGarban()) {
			ArrayWheelAdapter<?> garbanAdapter = new ArrayWheelAdapter<>(m_rule.getGarbanFractionsAr());
			adapter = garbanAdapter;
			garbanAdapter.sorted(true);
		}
		else if (m_rule.isDenominated()) {
			final Price[] nominatorsAr = m_rule.getNominatorsAr();
			final String zeroStr = "0" + "/" + m_rule.denominator();
			ArrayWheelAdapter<Price> nominatorsAdapter = new ArrayWheelAdapter<Price>(nominatorsAr) {
				@Override public String getItem(int index) {
					// A zero nominator is shown as "0/" followed by the denominator.
					return nominatorsAr[index].value() == 0 ? zeroStr : super.getItem(index);
				} 
			};
			adapter = nominatorsAdapter;
			nominatorsAdapter.sorted(true);
		}
		else if (hasDecimalFractionAdapter()) {
			final int decimals = m_rule.decimals();
			// With 2 decimals the pattern is the literal dot plus one digit, and a minimum of two
			// integer digits pads the value, so 5 becomes ".05".
			final DecimalFormat format = new DecimalFormat(LONG_ZEROS.substring(0, decimals + 2), new DecimalFormatSymbols(Locale.ENGLISH));
			format.setMinimumIntegerDigits(decimals);

			int multiplier = tenPow(10, decimals);
			int max = multiplier - 1;
			// The wheel step is in fraction units and at least 1. For example, 2 decimals and
			// increment 0.05 give multiplier 100, max 99 and step 5; increments below one unit
			// become 1.
			int increment = Math.max(1, (int)(m_increment * multiplier));
			
			adapter = new IntegerWheelAdapter(m_value.getFractionInt(), increment, max, 0) {
				@Override public int getMaximumLength() {
					return decimals + 1;
				}

				@Override protected String valueToString(int res) {
					return format.format(res);
				}
			};	
		}
		
		return adapter;
	}

	/**
	 * Recursively multiplies x by 10 for each y above 1, so tenPow(10, d) is 10 to the power d.
	 * For example, tenPow(10, 2) calls tenPow(100, 1) and returns 100, and y of 0 gives 1.
	 */
	private int tenPow(int x, int y) {
		int res = x;
		if (y == ZERO) { 
			res = 1;
		}
		else if (y != 1) {
			res = tenPow(x * 10, y - 1); 
		}
		return res;
	}

	@Override
	public Double getValue() {
		return m_value.valueDouble();
	}
	
	@Override
	protected void onPickerChange() {
		m_pickerUpdateBuffer.setLength(0);
		
		if (m_intAdapter != null) {
			int intPart = m_intAdapter.getValue();
			// Negative integer values are shifted by one so that a row exists for minus zero:
			// wheel -1 gives "-0", -2 gives "-1" and -3 gives "-2". This lets prices between -1
			// and 0 be picked.
			if (intPart >= ZERO) { m_pickerUpdateBuffer.append(intPart); }
			else if (intPart == -1) { m_pickerUpdateBuffer.append("-0"); }
			else { m_pickerUpdateBuffer.append(intPart + 1); } 
		}

		if (m_fractAdapter != null) {
			// Denominated fractions need the price's separator between the whole part and the
			// nominator; decimal items already begin with their dot.
			if ( m_rule.isDenominated() ) { m_pickerUpdateBuffer.append(m_value.getSeparator()); } 
			m_pickerUpdateBuffer.append(m_fractAdapter.getItem(m_fractAdapter.currentItem()));
		}
		
		// The built string is reparsed by the rule. Only the text is refreshed here, since the
		// wheels already show this value.
		m_value = m_rule.getPrice(m_pickerUpdateBuffer.toString());

		updateText();
	}

	@Override
	protected void onMinus() {
		m_value = onMinus(m_value.value(), m_rule, m_buttonStep);
		updateFromValue();
	}
	
	@Override
	protected void onPlus() {
		m_value = onPlus(m_value.value(), m_rule, m_buttonStep);
		updateFromValue();
	}
	
	/**
	 * Increment or decrement value by the given step.
	 */
	public static Price onPlus(double value, PriceRule rule, double increment) {
		return rule.getPrice(verifyValue(value + increment, rule, increment));
	}
	public static Price onMinus(double value, PriceRule rule, double increment) {
		return rule.getPrice(verifyValue(value - increment, rule, increment));
	}
	
	private static double verifyValue(double value, PriceRule rule, double increment) {
		// Without negative prices the result is clamped to at least one step and at most
		// Double.MAX_VALUE minus one step, so 0.3 minus 0.5 becomes 0.5. With negatives allowed
		// the value is used unchanged.
		return rule.allowNegativePrice() ? value : Math.min(Double.MAX_VALUE - increment, Math.max(value, increment));
	}
	
	@Override
	protected void onTextCommit(CharSequence value) {
		Price newValue = parsePriceValue(value.toString(), m_isPriceRequired, m_isNoneAllowed, m_rule);
		// A null result keeps the old price, and the text is rewritten from m_value either way.
		if (newValue != null) {
			m_value = newValue;
		}
		updateFromValue();
	}

	public static Price parsePriceValue(String value, boolean isPriceRequired, boolean isNoneAllowed, PriceRule rule) {
		Price editedValue = null;
		final String trimmed = value.trim();
		final boolean isEmpty = S.isNull(trimmed);
		
		// Empty input becomes "0.0" when a price is neither required nor allowed to be none, and
		// empty input with none allowed yields the MAX_VALUE price. Any other empty input, or text
		// that throws NumberFormatException, yields null.
		value = isEmpty && !isPriceRequired && !isNoneAllowed ? String.valueOf(ZERO) : trimmed;
		if (S.isNotNull(value)) {
			try {
				editedValue = rule.getPrice(value);
			} catch (NumberFormatException e) {
				// keep no value
			}
		}
		else if (isNoneAllowed) {
			editedValue = rule.getPrice(Double.MAX_VALUE);
		}
		return editedValue;
	}	
	
	private void updateFromValue() {
		updateText();
		updateWheel();
	}

	private String updateText() {
		editBuffer().setLength(0);
		editBuffer().append(m_value.toString());
		updateText(editBuffer());
		return editBuffer().toString();
	}

	private void updateWheel() {
		int mainInt = m_value.getMainInt();
		if (m_intAdapter != null) {
			m_intAdapter.updateValue(mainInt);
		}
		
		if (m_rule.denominator() > 0) { // denominator
			ArrayWheelAdapter<Price> adapterUndelying = (ArrayWheelAdapter<Price>)m_fractAdapter.underlying();
			// The fraction looked up is the value minus its whole part, and the absolute value of
			// the search result is used as the row.
			int itemIndex = adapterUndelying.search(m_value.value() - mainInt);
			adapterUndelying.currentItem(Math.abs(itemIndex));
		}
		else { 
			if (hasDecimalFractionAdapter()) {
				IntegerWheelAdapter adapterUndelying = (IntegerWheelAdapter)m_fractAdapter.underlying();
				adapterUndelying.updateValue(m_value.getFractionInt());
			}
		}
		
		invalidateWheelHolder();
	}

	private boolean hasDecimalFractionAdapter() {
		// The decimal digit wheel exists only when the rule has decimals and the increment is
		// below one whole unit.
		return m_rule.decimals() > 0 && m_increment < 1;
	}

	@Override protected void setupTextField(EditText textField) {
		BaseUIUtil.setupPriceTextField(textField, m_rule);
	}
}
