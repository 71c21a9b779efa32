package branelia.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Window title and commit confirmation shared by the wheel editor init values. Subclasses write
 * these two strings first and read them back first in their Parcel constructors.
 */
public abstract class BaseInitValues implements Parcelable {
	private final String m_title;
	private final String m_confirmation;

	protected BaseInitValues(String title, String confirmation) {
		m_title = title;
		m_confirmation = confirmation;
	}

	public String title() {
		return m_title;
	}

	public String confirmation() {
		return m_confirmation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_title);
		dest.writeString(m_confirmation);
	}
}
