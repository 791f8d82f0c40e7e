/*
 * Serializable record of one account. toString joins eleven fields with "<|>", and fromString
 * decrypts and splits that text back. UserManager stores the encrypted toString output per uid and
 * restores it through fromString. loggedIn and serverLid are not part of the text, so a restored
 * record has them false and 0.
 */
package cn.com.cf8.school.storage;

import android.text.TextUtils;

import cn.com.cf8.util.AesCipher;
import cn.com.cf8.util.AppUtil;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public boolean loggedIn = false;

    public int serverUid = 0;
    public String nickName = "";
    public String username = "";
    public String password = "";
    public boolean isMaster = false;
    public int serverAid = 0;
    public int serverLid = 0;
    public String photoUrl = "";
    public String mobile = "";
    public String email = "";
    public String card = "";
    public String sign = "";

    @Override
    public String toString() {
        String master = isMaster ? "1" : "0";
        // This field order fixes the indices fromString reads, from 0 for serverUid to 10 for
        // password; changing one side alone shifts every later field.
        return serverUid + "<|>" + nickName + "<|>" + mobile + "<|>" + email + "<|>" + card + "<|>" + photoUrl
                + "<|>" + sign + "<|>" + master + "<|>" + serverAid + "<|>" + username + "<|>" + password;
    }

    public static UserInfo fromString(String str) {
        UserInfo info = new UserInfo();
        // Null or empty text yields a record with all defaults.
        if (!TextUtils.isEmpty(str)) {
            try {
                // If decryption throws, the exception is printed, and str keeps its original text,
                // which is then split as plain text.
                str = new AesCipher().decrypt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pipe is escaped because it means alternation in a regex. split drops trailing
            // empty strings: with an empty password there are only 10 parts, fields[10] throws, and
            // password stays "".
            String fields[] = str.split("<\\|>");
            // Fields are assigned in index order, so when a part is missing, the fields before it
            // keep their parsed values and the rest keep their defaults.
            try {
                info.serverUid = AppUtil.parseInt(fields[0]);
                info.nickName = fields[1];
                info.mobile = fields[2];
                info.email = fields[3];
                info.card = fields[4];
                info.photoUrl = fields[5];
                info.sign = fields[6];
                info.isMaster = fields[7].equals("1");
                info.serverAid = AppUtil.parseInt(fields[8]);
                info.username = fields[9];
                info.password = fields[10];

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return info;

    }
}
