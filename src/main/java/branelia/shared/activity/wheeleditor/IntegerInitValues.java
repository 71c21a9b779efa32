/*
 * Parcelable carrier for an integer wheel's starting value, step and upper limit, layered on the
 * title and confirmation strings kept by the base class. Instances travel in Intent extras and are
 * rebuilt through CREATOR.
 */
package branelia.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerInitValues extends BaseInitValues {
	private final int m_initValue;
	private final int m_step;
	private final int m_max;
	
	public int step() {
        return m_step;
    }

    public int initValue() {
    	return m_initValue;
    }
    
    
    public int max() {
        return m_max;
    }


    public IntegerInitValues(String windowTitle, String confirmation, int initValue, int step) {
    	// With no maximum given, the limit is Integer.MAX_VALUE.
    	this(windowTitle, confirmation, initValue, step, Integer.MAX_VALUE);
    }

    public IntegerInitValues(String windowTitle, String confirmation, int initValue, int step, int max) {
        super(windowTitle, confirmation);
        m_initValue = initValue;
        m_step = step;
        m_max = max;
    }
    
    private IntegerInitValues(Parcel source) {
    	// Fields are read in the order they are written: first the two strings that must match
    	// what super.writeToParcel writes, then initValue, step and max.
    	super(source.readString(), source.readString() );
    	m_initValue = source.readInt();
    	m_step = source.readInt();
        m_max = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
        dest.writeInt(m_initValue);
        dest.writeInt(m_step);
        dest.writeInt(m_max);
    }
    
    /**
     * Parcelable needs this static CREATOR to rebuild instances, which it does through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<IntegerInitValues> CREATOR = new Parcelable.Creator<IntegerInitValues>() {
        @Override
        public IntegerInitValues createFromParcel(Parcel source) {
            return new IntegerInitValues(source);
        }
        @Override
        public IntegerInitValues[] newArray(int size) {
            return new IntegerInitValues[size];
        }
    };
}
