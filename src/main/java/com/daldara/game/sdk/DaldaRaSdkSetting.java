/*
 * Holds the SDK's configuration: a debug flag, app id and key, two lock statuses, orientation,
 * game name and two splash drawable resource ids. Plain getters and setters expose most fields.
 * setSplashImg turns drawable names into resource ids. As a Parcelable it writes and reads only
 * DEBUG, appid and appkey. Every other field comes back from a parcel at its default of 0 or null.
 */
package com.daldara.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daldara.game.common.util.UtilResources;

public class DaldaRaSdkSetting implements Parcelable {

    boolean DEBUG = false;
    String appid;
    String appkey;

    // 是否禁掉登录渠道
    private int lockLoginChannelStatus;

    // 是否禁掉悬浮窗渠道
    private int lockFloatingCannelStatus;
    // 横竖屏
    private int orientation;

    private String gameName;

    private int splashImgH, splashImgV;

    public int getLockLoginChannelStatus() {
        return lockLoginChannelStatus;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLockFloatingCannelStatus() {
        return lockFloatingCannelStatus;
    }

    public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
        this.lockFloatingCannelStatus = lockFloatingCannelStatus;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Both names are resolved through UtilResources.getDrawableId, and only the resulting ids are
     * kept. The getters below return those ids, not the names passed in here.
     */
    public void setSplashImg(String splashImgH, String splashImgV) {
        this.splashImgH = UtilResources.getDrawableId(splashImgH);
        this.splashImgV = UtilResources.getDrawableId(splashImgV);
        Log.d("DaldaRaSdkSetting", "splashImgH:" + this.splashImgH);
        Log.d("DaldaRaSdkSetting", "splashImgV:" + this.splashImgV);
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    /**
     * Empty constructor kept for CREATOR, which builds an instance and then fills its three
     * parcelled fields directly.
     */
    public DaldaRaSdkSetting() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (one byte for DEBUG, then appid, then appkey) must match the read order
        // in createFromParcel. A field added here needs a matching read there at the same
        // position.
        dest.writeByte((byte) (DEBUG ? 1 : 0));
        dest.writeString(appid);
        dest.writeString(appkey);
    }


    public static final Creator<DaldaRaSdkSetting> CREATOR = new Creator<DaldaRaSdkSetting>() {
        @Override
        public DaldaRaSdkSetting createFromParcel(Parcel in) {
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            // Reads mirror writeToParcel exactly; any nonzero byte becomes true.
            setting.DEBUG = in.readByte() != 0;
            setting.appid = in.readString();
            setting.appkey = in.readString();
            return setting;
        }

        @Override
        public DaldaRaSdkSetting[] newArray(int size) {
            return new DaldaRaSdkSetting[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field except orientation, including appkey as a plain string.
        return "DaldaRaSdkSetting{" +
                "DEBUG=" + DEBUG +
                ", appid='" + appid + '\'' +
                ", appkey='" + appkey + '\'' +

                ", lockLoginChannelStatus=" + lockLoginChannelStatus +
                ", lockFloatingCannelStatus=" + lockFloatingCannelStatus +
                ", gameName='" + gameName + '\'' +
                ", splashImgH=" + splashImgH +
                ", splashImgV=" + splashImgV +
                '}';
    }

}
