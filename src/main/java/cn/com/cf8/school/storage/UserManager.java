/*
 * Keeps the signed-in account's profile as separate keys in SPUtils' account file, plus one
 * encrypted record per uid in a separate "users" file that clearUser leaves alone. With no stored
 * uid, the getters fall back to a fixed default uid, aid and nickname, which isDefaultUser
 * detects. saveAccount and importUserInfo both feed saveUserInfo, which merges incoming data with
 * the uid's stored record so that credentials and profile fields can change independently.
 */
package cn.com.cf8.school.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.com.cf8.action.NetListener;
import cn.com.cf8.util.AesCipher;
import cn.com.cf8.util.AppUtil;

public class UserManager {

    /**
     * getServerUid returns this when no uid is stored, and saveUserInfo never writes a record for
     * it.
     */
    public static final int DEFAULT_UID = 259656;// 默认设备 259656账号id
    public static final int DEFAULT_AID = 126096;

    public static final String DEFAULT_NICK = "模拟炒股游客";
    public static final String DEFAULT_PASSWORD = "1234567";


    /**
     * Used only to open the "users" file; the profile getters go through SPUtils.
     */
    private Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    // 需要封装的字段：昵称，头像，手机，邮箱，身份证，个人签名
    public String getNickName() {
        return SPUtils.getUserPrefs().getString("NickName", DEFAULT_NICK);
    }

    public void setNickName(String nickName) {
        SPUtils.putUserData("NickName", nickName);
    }

    public String getPhotoUrl() {
        return SPUtils.getUserPrefs().getString("PhotoUrl", "");
    }

    public void setPhotoUrl(String photoUrl) {
        SPUtils.putUserData("PhotoUrl", photoUrl);
    }

    public String getMobile() {
        return SPUtils.getUserPrefs().getString("Mobile", "");
    }

    public void setMobile(String mobile) {
        SPUtils.putUserData("Mobile", mobile);
    }

    public String getEmail() {
        return SPUtils.getUserPrefs().getString("Email", "");
    }

    public void setEmail(String email) {
        SPUtils.putUserData("Email", email);
    }

    public String getCard() {
        return SPUtils.getUserPrefs().getString("Card", "");
    }

    public void setCard(String card) {
        SPUtils.putUserData("Card", card);
    }

    public String getSign() {
        return SPUtils.getUserPrefs().getString("Sign", "");
    }

    public void setSign(String sign) {
        SPUtils.putUserData("Sign", sign);
    }

    /**
     * 账号的id（正式用户或者游客）
     */
    public int getServerUid() {
        // Must be read with getInt, since setServerUid stores an Integer through putUserData.
        return SPUtils.getUserPrefs().getInt("mServerUID", DEFAULT_UID);
    }

    public void setServerUid(int serverUid) {
        SPUtils.putUserData("mServerUID", serverUid);
    }

    public int getServerAid() {
        return SPUtils.getUserPrefs().getInt("mServerAID", DEFAULT_AID);
    }

    public void setServerAid(int serverAid) {
        SPUtils.putUserData("mServerAID", serverAid);
    }

    public int getServerLid() {
        return SPUtils.getUserPrefs().getInt("mServerLID", 0);
    }

    public void setServerLid(int serverLid) {
        SPUtils.putUserData("mServerLID", serverLid);
    }

    public boolean isMaster() {
        return SPUtils.getUserPrefs().getBoolean("isMaster", false);
    }

    public void setMaster(boolean master) {
        SPUtils.putUserData("isMaster", master);
    }

    /**
     * True both when no uid is stored and when the default uid was stored explicitly.
     */
    public boolean isDefaultUser() {
        return getServerUid() == DEFAULT_UID;
    }

    /**
     * 清空用户的所有资料，重置id为默认
     */
    public void clearUser() {
        // After clearing, the uid key is gone, so getServerUid returns DEFAULT_UID and
        // saveUserInfo skips. The "users" records stay in place, and only the encrypted default
        // name and password are written.
        SPUtils.clearUserData();
        saveAccount(DEFAULT_NICK, DEFAULT_PASSWORD);
    }

    public void saveAccount(String username, String password) {
        // 保存用户数据
        UserInfo info = new UserInfo();
        // Reads the uid already stored, so a new uid must be set before this call, as
        // ManagerHolder.saveLogin does.
        info.serverUid = getServerUid();
        info.username = username;
        info.password = password;
        saveUserInfo(info, true);
        // 用户名密码特殊处理
        try {
            AesCipher aesCipher = new AesCipher();
            // The puts run in order, so if encrypting the password throws, the username key has
            // already been updated.
            SPUtils.putUserData("username", aesCipher.encrypt(username));
            SPUtils.putUserData("password", aesCipher.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUsername() {
        // The default nickname doubles as the marker for an unset key, so that value is returned
        // without decryption. A value that fails to decrypt also becomes the default.
        String username = SPUtils.getUserPrefs().getString("username", DEFAULT_NICK);
        if (!username.equals(DEFAULT_NICK)) {
            try {
                AesCipher aesCipher = new AesCipher();
                username = aesCipher.decrypt(username);
            } catch (Exception e) {
                username = DEFAULT_NICK;
            }
        }
        return username;
    }

    public String getPassword() {
        // Same scheme as getUsername, with DEFAULT_PASSWORD as both marker and fallback.
        String password = SPUtils.getUserPrefs().getString("password", DEFAULT_PASSWORD);
        if (!password.equals(DEFAULT_PASSWORD)) {
            try {
                AesCipher aesCipher = new AesCipher();
                password = aesCipher.decrypt(password);
            } catch (Exception e) {
                password = DEFAULT_PASSWORD;
            }
        }
        return password;
    }

    public void setActionListener(int serverLid, NetListener listener) {
    }

    /**
     * Expects at least 13 "<|>"-separated parts and reads index 2 and indices 4 to 12, ignoring 0,
     * 1 and 3. Each setter persists at once, so with 11 parts the uid through the master flag are
     * saved, fields[11] throws, and saveUserInfo is skipped.
     */
    public void importUserInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            String fields[] = str.split("<\\|>");
            try {
                setServerUid(AppUtil.parseInt(fields[2]));
                setNickName(fields[4]);
                setMobile(fields[5]);
                setEmail(fields[6]);
                setCard(fields[7]);
                setPhotoUrl(fields[8]);
                setSign(fields[9]);
                setMaster(fields[10].equals("1"));
                setServerAid(AppUtil.parseInt(fields[11]));
                setServerLid(AppUtil.parseInt(fields[12]));
                // The exported record has an empty username and password; passing false makes
                // saveUserInfo take them from the uid's stored record.
                saveUserInfo(exportUserInfo(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built entirely from the current preference values, with username and password left empty.
     */
    public UserInfo exportUserInfo() {
        UserInfo info = new UserInfo();
        info.loggedIn = true;
        info.serverUid = getServerUid();
        info.serverAid = getServerAid();
        info.serverLid = getServerLid();
        info.nickName = getNickName();
        info.mobile = getMobile();
        info.email = getEmail();
        info.card = getCard();
        info.photoUrl = getPhotoUrl();
        info.sign = getSign();
        info.isMaster = isMaster();
        return info;
    }

    /**
     * 账号生命周期内需要长久保存的数据，这些数据在调用clearUser时不会被清空，需要保存至本地
     */
    public void saveUserInfo(UserInfo userInfo, boolean isAccount) {
        // The class lock is shared by every UserManager instance, so read-modify-write cycles on a
        // record cannot interleave.
        synchronized (UserManager.class) {
            if (userInfo.serverUid != DEFAULT_UID) {
                UserInfo storedInfo = getUserInfo(userInfo.serverUid);
                UserInfo info = new UserInfo();
                try {
                    // With isAccount true, the stored profile is kept and only the credentials and
                    // uid are replaced. With false, the incoming profile is kept and the stored
                    // credentials are copied into it.
                    if (isAccount) { // 保存账号特定数据至本地
                        storedInfo.username = userInfo.username;
                        storedInfo.password = userInfo.password;
                        storedInfo.serverUid = userInfo.serverUid;
                        info = storedInfo;
                    } else { // 保存用户原有数据（校正账号字段数据）
                        info = userInfo;
                        info.username = storedInfo.username;
                        info.password = storedInfo.password;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    info = new UserInfo();
                }
                // Records live in the "users" file under "users" plus the uid, e.g. "users1001"
                // for uid 1001.
                SharedPreferences pref = context.getSharedPreferences(USERS_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                try {
                    AesCipher aesCipher = new AesCipher();
                    // If encryption throws, nothing is put, and the commit below leaves the old
                    // record unchanged.
                    edit.putString(USERS_PREF + info.serverUid, aesCipher.encrypt(info.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // commit writes to disk on the calling thread, unlike the apply used throughout
                // SPUtils.
                edit.commit();
            }
        }
    }

    /**
     * Returns a blank record when the uid has no stored entry; otherwise the text goes through
     * UserInfo.fromString.
     */
    public UserInfo getUserInfo(int uid) {
        SharedPreferences pref = context.getSharedPreferences(USERS_PREF, Context.MODE_PRIVATE);
        String str = pref.getString(USERS_PREF + uid, "");
        UserInfo info;
        if (TextUtils.isEmpty(str)) {
            info = new UserInfo();
        } else {
            info = UserInfo.fromString(str);
        }
        return info;
    }

    /**
     * Serves both as the preference file name and as the prefix of every per-uid key.
     */
    public static final String USERS_PREF = "users";


    public interface UserCallback {
        void onUserInfo(UserInfo userInfo);
    }
}
