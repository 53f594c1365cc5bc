/*
 * Holds the logged-in user's account data and implements Parcelable so it can be passed between
 * processes. Strings start as "" and numbers as 0. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order and type, because a Parcel carries no field names.
 * CREATOR rebuilds instances through that constructor. Several fields have setters but no getters,
 * yet they still travel through the Parcel.
 */
package cc.sylerel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录用户信息 (IPublic 跨进程传递, 字段顺序即 Parcel 顺序)
 */
public class DkmUserInfo implements Parcelable {

    private String userId = "";
    private String userName = "";
    private String nickName = "";
    private String password = "";
    private String token = "";
    private String sdkToken = "";
    private String specialUser = "";
    private int userStatus;
    private String channelId = "";
    private String gameId = "";
    private boolean mobile;
    private int bindPhone;
    private int userType;
    private int idCheck;

    public DkmUserInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later value, for example reading a string where userStatus's int was written.
     */
    protected DkmUserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        nickName = in.readString();
        password = in.readString();
        token = in.readString();
        sdkToken = in.readString();
        specialUser = in.readString();
        userStatus = in.readInt();
        channelId = in.readString();
        gameId = in.readString();
        // The boolean travels as an int: 1 reads as true, and any other value, including 0, reads
        // as false.
        mobile = in.readInt() == 1;
        bindPhone = in.readInt();
        userType = in.readInt();
        idCheck = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format and must stay in step with the Parcel constructor. A
        // string set to null through a setter is written and read back as null, not "".
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeString(sdkToken);
        dest.writeString(specialUser);
        dest.writeInt(userStatus);
        dest.writeString(channelId);
        dest.writeString(gameId);
        dest.writeInt(mobile ? 1 : 0);
        dest.writeInt(bindPhone);
        dest.writeInt(userType);
        dest.writeInt(idCheck);
    }

    @Override
    public int describeContents() {
        // 0 declares that the object holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when unparceling. newArray only allocates an
     * empty typed array.
     */
    public static final Creator<DkmUserInfo> CREATOR = new Creator<DkmUserInfo>() {
        @Override
        public DkmUserInfo createFromParcel(Parcel in) {
            return new DkmUserInfo(in);
        }

        @Override
        public DkmUserInfo[] newArray(int size) {
            return new DkmUserInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 昵称, 未设置时为"" */
    public String getNickName() {
        // setNickName(null), or a parcel that carried null, leaves the field null. Unlike the
        // other getters, this one maps that case to "".
        return nickName == null ? "" : nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public void setSpecialUser(String specialUser) {
        this.specialUser = specialUser;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIdCheck() {
        return idCheck;
    }

    public void setIdCheck(int idCheck) {
        this.idCheck = idCheck;
    }
}
