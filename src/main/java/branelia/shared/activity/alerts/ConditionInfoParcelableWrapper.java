/*
 * Lets an alert condition travel in a Parcel by writing its seven fields in a fixed order and
 * reading them back in that order through CREATOR.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class ConditionInfoParcelableWrapper implements Parcelable {
    public static final Parcelable.Creator<ConditionInfoParcelableWrapper> CREATOR
                       = new Parcelable.Creator<ConditionInfoParcelableWrapper>() {
        public ConditionInfoParcelableWrapper createFromParcel(Parcel in) {
            return new ConditionInfoParcelableWrapper(in);
        }
    
        public ConditionInfoParcelableWrapper[] newArray(int size) {
            return new ConditionInfoParcelableWrapper[size];
        }
    };

    private final AlertInfo.ConditionInfo m_conditionInfo;
    public AlertInfo.ConditionInfo conditionInfo() { return m_conditionInfo; }

    /**
     * Read order must match writeToParcel exactly: int type, three strings, int trigger method,
     * then value and logicBind strings.
     */
    private ConditionInfoParcelableWrapper(Parcel source) {
        m_conditionInfo = new AlertInfo.ConditionInfo();
        m_conditionInfo.type(source.readInt());
        m_conditionInfo.conidEx(source.readString());
        m_conditionInfo.contractDescription(source.readString());
        m_conditionInfo.operator(source.readString());
        m_conditionInfo.conditionTriggerMethod(source.readInt());
        m_conditionInfo.value(source.readString());
        m_conditionInfo.logicBind(source.readString());
    }

    public ConditionInfoParcelableWrapper(AlertInfo.ConditionInfo ci) {
        // Wraps the given object without copying it, so later changes to it show in writeToParcel.
        m_conditionInfo = ci;
    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_conditionInfo.type());
        dest.writeString(m_conditionInfo.conidEx());
        dest.writeString(m_conditionInfo.contractDescription());
        dest.writeString(m_conditionInfo.operator());
        // A null trigger method is written as -1, so after a round trip it reads back as -1 rather
        // than null.
        dest.writeInt(m_conditionInfo.conditionTriggerMethod() != null ? m_conditionInfo.conditionTriggerMethod() : -1);
        dest.writeString(m_conditionInfo.value());
        dest.writeString(m_conditionInfo.logicBind());
    }
}
