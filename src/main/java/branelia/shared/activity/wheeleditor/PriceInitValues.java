/*
 * Holds the immutable start value, step and PriceRule for a price wheel editor, and travels
 * between components as a Parcelable. writeToParcel and the private Parcel constructor must use
 * the same field order: the base strings, initValue, step, then four PriceRule fields.
 */
package branelia.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

import control.PriceRule;

public class PriceInitValues extends BaseInitValues {

	private final double m_step;
	private final double m_initValue;
	private final PriceRule m_rule;
	
	public double step() { return m_step; }

	public double initValue() { return m_initValue; }

	public PriceRule priceRule() { return m_rule; }
	
	public PriceInitValues(String title, String confirmation, PriceRule rule, double initValue, double step) {
		super(title, confirmation);
		m_rule = rule;
		m_initValue = initValue;
		m_step = step;
	}

	/**
	 * Single-byte flags that store allowNegativePrice in the parcel.
	 */
	private static final char YES = 'y';
	private static final char NO = 'n';
	private PriceInitValues(Parcel from) {
		// These two strings must be the ones the base writeToParcel writes first, in the order
		// title then confirmation.
		super(from.readString(), from.readString());
		m_initValue = from.readDouble();
		m_step = from.readDouble();
		// Only decimals, denominator, digitsInLastPosition and allowNegativePrice are carried
		// over; any other PriceRule state is whatever a new PriceRule() sets.
		m_rule = new PriceRule();
		priceRule().decimals(from.readInt());
		priceRule().denominator(from.readInt());
		priceRule().digitsInLastPosition(from.readInt());
		priceRule().allowNegativePrice(from.readByte() == YES);
	}
	
	@Override
	public void writeToParcel(Parcel to, int flags) {
		super.writeToParcel(to, flags);
		to.writeDouble(m_initValue);
		to.writeDouble(m_step);
		to.writeInt(priceRule().decimals());
		to.writeInt(priceRule().denominator());
		to.writeInt(priceRule().digitsInLastPosition());
		to.writeByte((byte) (priceRule().allowNegativePrice() ? YES : NO));
	}
	
	public static final Parcelable.Creator<PriceInitValues> CREATOR =
		new Parcelable.Creator<PriceInitValues>() {
			@Override
			public PriceInitValues createFromParcel(Parcel from) {
				return new PriceInitValues(from);
			}
			@Override
			public PriceInitValues[] newArray(int size) {
				return new PriceInitValues[size];
			}
	};
}
