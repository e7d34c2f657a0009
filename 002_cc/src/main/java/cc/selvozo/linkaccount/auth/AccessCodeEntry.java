/*
 * Holds one prefetched access code with its operator type, phone number and capture time, and
 * moves it between components as a Parcelable. The capture time is set when the object is built
 * and may be replaced through setTimeStamp. It survives parcelling, so isExpired measures age from
 * the first capture rather than from the last unparcel.
 */
package cc.selvozo.linkaccount.auth;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessCodeEntry implements Parcelable {

    private int operatorType;
    private String accessCode;
    private String mobile;
    /**
     * Initialized at declaration, so both constructors set it first; the Parcel constructor then
     * overwrites it with the written value.
     */
    private long timeStamp = System.currentTimeMillis();

    public AccessCodeEntry() {
    }

    /**
     * @return 运营商类型
     */
    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    /**
     * Ages are counted from this value. One set 600000 ms before now makes isExpired true, because
     * 600000 exceeds the 540000 ms window, while 500000 ms does not.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * @return 时间戳（毫秒），默认为当前对象创建的时间
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * @return 获取到的预授权码
     */
    public String getAccessCode() {
        return accessCode;
    }

    /**
     * @return 手机号
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * Reads int, long, String, String in the exact order writeToParcel writes them; changing one
     * order without the other shifts every later field.
     */
    protected AccessCodeEntry(Parcel in) {
        operatorType = in.readInt();
        timeStamp = in.readLong();
        accessCode = in.readString();
        mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(operatorType);
        dest.writeLong(timeStamp);
        dest.writeString(accessCode);
        dest.writeString(mobile);
    }

    /**
     * Android finds this factory by the field name CREATOR, so it must stay public static final.
     */
    public static final Creator<AccessCodeEntry> CREATOR = new Creator<AccessCodeEntry>() {
        @Override
        public AccessCodeEntry createFromParcel(Parcel in) {
            return new AccessCodeEntry(in);
        }

        @Override
        public AccessCodeEntry[] newArray(int size) {
            return new AccessCodeEntry[size];
        }
    };

    /**
     * 预授权过期时间 9分钟
     */
    private static final int PREACQUIRE_EXPIRE_TIME = 9 * 60 * 1000;

    /**
     * @return 当前 accessCode 是否过期.
     */
    public boolean isExpired() {
        // 判断取号的当前时间 减去 上次取号的时间。
        return System.currentTimeMillis() - timeStamp > PREACQUIRE_EXPIRE_TIME;
    }

    @Override
    public String toString() {
        return "AccessCodeEntry{" +
                "operatorType=" + operatorType +
                ", timeStamp=" + timeStamp +
                ", accessCode='" + accessCode + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
