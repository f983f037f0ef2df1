/*
 * Stores small settings and state values for an update flow and a push flow in Android
 * SharedPreferences, with one static save/get pair per value. Values are grouped into preference
 * files: Update_Push_PublicFile holds identity and request data, Update_InfoFile holds the fields
 * of one pending update, Push_InfoFile holds the current game name, updateNetTimeFile holds one
 * timestamp, and each push uses a file whose name the caller passes in, so separate pushes keep
 * separate records. Every getter returns the caller's default when its key is absent. The two
 * version checks read a pair of saved version strings through these getters and compare them with
 * compareVersions, so both versions should be saved before a check is run.
 */
package com.solvefen.push.tool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

/**
 * Holds no instance state: every member is static, and each call opens its preference file by
 * name. Context.getSharedPreferences returns the same cached instance for the same name within a
 * process, so these repeated lookups do not reload the file each time.
 */
public class DataSaver {

    /**
     * Keys only matter within the preference file they are used with; pushApkUrlKey, for example,
     * is used only with the caller-named push files.
     */
    public static final String pushApkUrlKey = "pushApkUrl.key";
    /**
     * Stored as an int. SharedPreferences throws ClassCastException when a key is read with a
     * different type than it was written with, so this key must stay on putInt and getInt.
     */
    public static final String detectFlagKey = "detectFlag.key";
    public static final String gameUseridKey = "gameUserid.key";
    public static final String productIdKey = "productId.key";
    public static final String channelIdKey = "channelId.key";
    /**
     * Holds the server time as a String in Update_Push_PublicFile, unlike updateNetTimeKey, which
     * holds a long in a file of its own.
     */
    public static final String requestTimeKey = "requestTime.key";
    public static final String userCheckCodeKey = "userCheckCode.key";
    /**
     * Lives in Update_Push_PublicFile together with the check code, request time, game user id,
     * detect flag, product id and channel id.
     */
    public static final String updatePushUserIdKey = "updatePushUserId.key";

    //升级包信息文件
    public static final String Update_InfoFile = "Update_Info.file";

    //更新弹框样式
    public static final String updateDialogStyle = "updateDialogStyle.key";

    //是否显示升级的进度
    public static final String updateShowDownloadProgress = "updateShowDownloadProgress.key";

    //升级包APk对应的图标本地
    public static final String updateIconPathKey = "updateIconPath.key";

    //升级包APK对应的图标地址
    public static final String updateIconUrlKey = "updateIconUrl.key";

    //更新升级包APK的大小
    public static final String updateApkLengthKey = "updateApkLength.key";

    //更新升级包APK的地址
    public static final String updateApkUrlKey = "updateApkUrl.key";

    //更新升级的版本
    public static final String updateLoadVersionKey = "updateLoadVersion.key";

    //本地应用的当前版本
    public static final String updateCurrVersionKey = "updateCurrVersion.key";

    //更新的标题
    public static final String updateTitleKey = "updateTitle.key";

    //更新的内容
    public static final String updateContentKey = "updateContent.key";

    //是否显示推送的进度
    public static final String pushShowDownloadProgress = "pushShowDownloadProgress.key";

    //升级包APK对应的图标推送地址
    public static final String pushIconUrlKey = "pushIconUrl.key";

    //更新推送信息文件
    public static final String Update_Push_PublicFile = "Update_Push_Public.file";

    /**
     * Only pushCurrentGameNameKey is read from or written to this file. The other push values go
     * to files whose names the callers pass in.
     */
    public static final String Push_InfoFile = "Push_Info.file";

    public static final String pushCurrentGameNameKey = "pushCurrentGameName.key";

    //更新推送升级包APk对应的图标本地
    public static final String pushIconPathKey = "updateIconUrl.key";

    //更新推送升级包APK的大小
    public static final String pushApkLengthKey = "pushApkLength.key";

    //更新推送的版本
    public static final String pushLoadVersionKey = "pushLoadVersion.key";

    //本地应用的当前版本
    public static final String pushCurrVersionKey = "pushCurrVersion.key";

    //更新的游戏名称
    public static final String pushGameNameKey = "pushGameName.key";
    //更新的标题
    public static final String pushTitleKey = "pushTitle.key";

    //更新的类型
    public static final String pushTypeKey = "pushType.key";

    //更新的内容
    public static final String pushContentKey = "pushContent.key";

    //更新的pushID
    public static final String pushIdKey = "pushId.key";

    /**
     * Kept in Update_InfoFile, next to the other fields of the pending update.
     */
    public static final String updateMessageIDKey = "updateMessageID.key";

    /**
     * A file of its own that holds only updateNetTimeKey, as a long.
     */
    public static final String updateNetTimeFile = "updateNetTime.file";

    public static final String updateNetTimeKey = "updateNetTime.key";

    /**
     * commit() writes the change to disk synchronously on the calling thread, so the value is
     * stored by the time this method returns, and the caller waits for the disk write.
     */
    public static void saveUpdatePushUserId(Context context, String val) {
        // Deleting this one file would also remove the check code, request time, game user id,
        // detect flag, product id and channel id, because they share it.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updatePushUserIdKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when the key is missing. Saving null through putString removes the key,
     * so the default comes back after that, while a saved empty string is returned as it is.
     */
    public static String getUpdatePushUserId(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updatePushUserIdKey, defaultVal);
    }

    /**
     * Overwrites any earlier check code, so only the latest value is kept.
     */
    public static void saveCheckCode(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(userCheckCodeKey, val);
        edit.commit();
    }

    /**
     * Must read the same file that saveCheckCode writes (Update_Push_PublicFile); otherwise the
     * saved value is never found and defaultVal is returned.
     */
    public static String getCheckCode(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(userCheckCodeKey, defaultVal);
    }

    //保存本地请求的服务器时间值
    public static void saveRequestNetTime(Context context, String val) {
        // The time is stored as text, and nothing here checks its format, so getRequestNetTime
        // returns exactly the string that was saved.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(requestTimeKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal until saveRequestNetTime has run at least once for this app's data.
     */
    public static String getRequestNetTime(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(requestTimeKey, defaultVal);
    }

    /**
     * Saved as a String, so a numeric id keeps any leading zeros and its exact text.
     */
    public static void saveGameUserid(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(gameUseridKey, val);
        edit.commit();
    }

    /**
     * Reads from Update_Push_PublicFile, the same file saveGameUserid writes to.
     */
    public static String getGameUserid(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(gameUseridKey, defaultVal);
    }

    /**
     * putInt fixes the stored type; a later putString on detectFlagKey would replace it with a
     * String, and getDetectFlag would then throw ClassCastException.
     */
    public static void saveDetectFlag(Context context, int val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putInt(detectFlagKey, val);
        edit.commit();
    }

    /**
     * For example, getDetectFlag(context, -1) returns -1 before any flag has been saved.
     */
    public static int getDetectFlag(Context context, int defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(detectFlagKey, defaultVal);
    }



    //保存ProductId
    public static void saveProductId(Context context, String val) {
        // Stored as text in Update_Push_PublicFile; saving a new value replaces the old one.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(productIdKey, val);
        edit.commit();
    }

    /**
     * Returns exactly what saveProductId stored, or defaultVal when nothing was stored.
     */
    public static String getProductId(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(productIdKey, defaultVal);
    }

    /**
     * Shares Update_Push_PublicFile with the product id, so both come from the same file.
     */
    public static void saveChannelId(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(channelIdKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when saveChannelId has never run.
     */
    public static String getChannelId(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_Push_PublicFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(channelIdKey, defaultVal);
    }

    /**
     * Update_InfoFile holds one pending update at a time. Saving a new URL replaces only this
     * field and leaves title, content, length and versions as they were, so each field has to be
     * saved when the update changes.
     */
    public static void saveUpdateApkUrl(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateApkUrlKey, val);
        edit.commit();
    }

    /**
     * Returns the URL saved by saveUpdateApkUrl, or defaultVal.
     */
    public static String getUpdateApkUrl(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateApkUrlKey, defaultVal);
    }

    /**
     * The icon URL and the icon's local path are separate keys, so saving one does not change the
     * other.
     */
    public static void saveUpdateIconUrl(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateIconUrlKey, val);
        edit.commit();
    }

    /**
     * Reads updateIconUrlKey from Update_InfoFile.
     */
    public static String getUpdateIconUrl(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateIconUrlKey, defaultVal);
    }

    /**
     * Holds a local path as text; nothing here checks that the path exists.
     */
    public static void saveUpdateIconPath(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateIconPathKey, val);
        edit.commit();
    }

    /**
     * Returns the saved path string without checking the file system.
     */
    public static String getUpdateIconPath(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateIconPathKey, defaultVal);
    }
    /**
     * Stored with putLong, so sizes above the int range (over 2,147,483,647 bytes) fit; the getter
     * must read it with getLong.
     */
    public static void saveUpdateSumFileLength(Context context, long val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putLong(updateApkLengthKey, val);
        edit.commit();
    }

    /**
     * For example, getUpdateSumFileLength(context, -1) returns -1 before any length has been
     * saved.
     */
    public static long getUpdateSumFileLength(Context context, long defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(updateApkLengthKey, defaultVal);
    }

    /**
     * This string must hold only digits and dots, because getUpdateVersionIcreased parses each
     * number between the dots with Long.parseLong.
     */
    public static void saveUpdateLoadProductVersion(Context context, String val) {
        // Saving a new value changes the next result of getUpdateVersionIcreased, which compares
        // it with the value under updateCurrVersionKey.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateLoadVersionKey, val);
        edit.commit();
    }

    /**
     * getUpdateVersionIcreased calls this with the default "0", so a version that was never saved
     * compares as 0.
     */
    public static String getUpdateLoadProductVersion(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateLoadVersionKey, defaultVal);
    }


    /**
     * getUpdateVersionIcreased parses this value the same way as the loaded version, so it must
     * also hold only digits and dots.
     */
    public static void saveUpdateCurrProductVersion(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateCurrVersionKey, val);
        edit.commit();
    }

    /**
     * getUpdateVersionIcreased reads this with the default "0", so a missing current version is
     * treated as 0.
     */
    public static String getUpdateCurrProductVersion(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateCurrVersionKey, defaultVal);
    }


    /**
     * Stored as free text in Update_InfoFile and replaced on each save.
     */
    public static void saveUpdateTitle(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateTitleKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when no title has been saved.
     */
    public static String getUpdateTitle(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateTitleKey, defaultVal);
    }

    /**
     * Stored as free text with no length limit applied here.
     */
    public static void saveUpdateContent(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateContentKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when saveUpdateContent has never run.
     */
    public static String getUpdateContent(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateContentKey, defaultVal);
    }

    /**
     * The style is stored as free text; this class gives the value no meaning.
     */
    public static String getUpdateDialogStyle(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateDialogStyle, defaultVal);
    }

    /**
     * Overwrites the style saved by any earlier call.
     */
    public static void saveUpdateDialogStyle(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateDialogStyle, val);
        edit.commit();
    }

    //升级进度显示开关
    public static boolean getUpdateShowProgress(Context context, boolean defaultVal) {
        // Read with getBoolean, so the key must only ever be written by saveUpdateShowProgress
        // through putBoolean.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(updateShowDownloadProgress, defaultVal);
    }

    /**
     * Stored as a boolean in Update_InfoFile, next to the other update fields.
     */
    public static void saveUpdateShowProgress(Context context, boolean val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putBoolean(updateShowDownloadProgress, val);
        edit.commit();
    }

    //保存升级的时候接口消息返回的信息
    public static void saveUpdateMessageID(Context context, String val) {
        // Stored as text in Update_InfoFile, so it is replaced together with the other update
        // fields whenever they are saved again.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(updateMessageIDKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when no message id has been saved.
     */
    public static String getUpdateMessageID(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Update_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(updateMessageIDKey, defaultVal);
    }

    /**
     * Goes to the fixed Push_InfoFile, so the app has one current game name, not one for each push
     * file.
     */
    public static void savePushCurrGameName(Context context, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Push_InfoFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushCurrentGameNameKey, val);
        edit.commit();
    }



    /**
     * Reads the single value written by savePushCurrGameName.
     */
    public static String getPushCurrGameName(Context context, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                Push_InfoFile, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushCurrentGameNameKey, defaultVal);
    }

    /**
     * pushFileNameKey is used as the preference file name, so each distinct value gets its own
     * file holding one push's fields. The getter must be given the same name: after
     * savePushApkUrl(context, "a", url), getPushApkUrl(context, "b", d) returns d.
     */
    public static void savePushApkUrl(Context context, String pushFileNameKey, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushApkUrlKey, val);
        edit.commit();
    }

    /**
     * Reads pushApkUrlKey from the file named by pushFileNameKey.
     */
    public static String getPushApkUrl(Context context, String pushFileNameKey, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushApkUrlKey, defaultVal);
    }

    /**
     * Writes into the caller-named push file, so icon URLs of different pushes do not overwrite
     * each other.
     */
    public static void savePushIconUrl(Context context, String pushFileNameKey, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushIconUrlKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when this push file has no icon URL.
     */
    public static String getPushIconUrl(Context context, String pushFileNameKey, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushIconUrlKey, defaultVal);
    }

    /**
     * Writes under pushIconPathKey in the caller-named file.
     */
    public static void savePushIconPath(Context context, String pushFileNameKey, String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushIconPathKey, val);
        edit.commit();
    }

    /**
     * Reads pushIconPathKey from the same caller-named file.
     */
    public static String getPushIconPath(Context context, String pushFileNameKey, String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushIconPathKey, defaultVal);
    }
    /**
     * Stored as a long, so the size is read back with getLong and values above 2,147,483,647 bytes
     * fit.
     */
    public static void savePushSumFileLength(Context context, String pushFileNameKey,long val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putLong(pushApkLengthKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when this push file has no length saved.
     */
    public static long getPushSumFileLength(Context context, String pushFileNameKey,long defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(pushApkLengthKey, defaultVal);
    }

    /**
     * This must hold only digits and dots, because getPushVersionIcreased parses each number
     * between the dots as a long.
     */
    public static void savePushLoadProductVersion(Context context, String pushFileNameKey,String val) {
        // Saving a new value changes the next result of getPushVersionIcreased for the same
        // pushFileNameKey.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushLoadVersionKey, val);
        edit.commit();
    }

    /**
     * getPushVersionIcreased calls this with the default "0".
     */
    public static String getPushLoadProductVersion(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushLoadVersionKey, defaultVal);
    }


    /**
     * getPushVersionIcreased parses this value as well, so it must also hold only digits and dots.
     */
    public static void savePushCurrProductVersion(Context context, String pushFileNameKey,String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushCurrVersionKey, val);
        edit.commit();
    }

    /**
     * Read with the default "0" during the push version check.
     */
    public static String getPushCurrProductVersion(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushCurrVersionKey, defaultVal);
    }

    /**
     * Stored per push file, unlike savePushCurrGameName, which keeps one name for the whole app.
     */
    public static void savePushGameName(Context context, String pushFileNameKey,String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushGameNameKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when this push file has no game name.
     */
    public static String getPushGameName(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushGameNameKey, defaultVal);
    }

    /**
     * Stored as free text in the caller-named file.
     */
    public static void savePushTitle(Context context, String pushFileNameKey,String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushTitleKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when no title was saved for this push.
     */
    public static String getPushTitle(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushTitleKey, defaultVal);
    }


    /**
     * Stored with putInt, so getPushType must read it as an int or SharedPreferences throws
     * ClassCastException.
     */
    public static void savePushType(Context context, String pushFileNameKey,int val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putInt(pushTypeKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when this push file has no type.
     */
    public static int getPushType(Context context, String pushFileNameKey,int defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(pushTypeKey, defaultVal);
    }


    /**
     * Stored as free text in the caller-named file.
     */
    public static void savePushContent(Context context, String pushFileNameKey,String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushContentKey, val);
        edit.commit();
    }

    /**
     * Returns defaultVal when no content was saved for this push.
     */
    public static String getPushContent(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushContentKey, defaultVal);
    }

    /**
     * Stored as text, so any id format is kept exactly as given.
     */
    public static void savePushID(Context context, String pushFileNameKey,String val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putString(pushIdKey, val);
        edit.commit();
    }

    /**
     * Returns the id saved for this push file, or defaultVal.
     */
    public static String getPushID(Context context, String pushFileNameKey,String defaultVal) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getString(pushIdKey, defaultVal);
    }

    //推送进度显示开关
    public static boolean getPushShowProgress(Context context, String pushFileNameKey,boolean defaultVal) {
        // Read with getBoolean from the caller-named file, so each push has its own setting.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(pushShowDownloadProgress, defaultVal);
    }

    /**
     * Stored as a boolean, so it must be read back with getBoolean.
     */
    public static void savePushShowProgress(Context context, String pushFileNameKey,boolean val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                pushFileNameKey, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putBoolean(pushShowDownloadProgress, val);
        edit.commit();
    }

    /**
     * Kept as a long in its own file, apart from the String saved by saveRequestNetTime.
     */
    public static void saveUpdateNetTime(Context context, long val) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                updateNetTimeFile, Context.MODE_PRIVATE);
        Editor edit = sharedPrefs.edit();
        edit.putLong(updateNetTimeKey, val);
        edit.commit();
    }


    /**
     * Returns defaultTime when saveUpdateNetTime has never run.
     */
    public static long getUpdateNetTime(Context context, long defaultTime) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                updateNetTimeFile, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(updateNetTimeKey, defaultTime);
    }


    /**
     * Both stored versions default to "0" when they are missing, and are compared number by
     * number between the dots (compareVersions). The current version is passed first and the
     * loaded version second.
     */
    public static int getUpdateVersionIcreased(Context context){
        // If a number between the dots is empty or has any character other than digits,
        // Long.parseLong throws NumberFormatException, and this method does not catch it.
        String updateLoadSavedVersion = getUpdateLoadProductVersion(context,"0");
        // Both values are read before the log line, so the log shows "0" for any version that was
        // never saved.
        String updateCurrentVersion = getUpdateCurrProductVersion(context,"0");
        // Logged at error level on every call, including calls that succeed.
        Log.e("getUpdateVersionIcreased","----updateLoadSavedVersion="+updateLoadSavedVersion
                +"----updateCurrentVersion="+updateCurrentVersion);
        // The return value is what ActivityHelper.compareLong gives for (current, loaded), in
        // that order. Swapping the arguments reverses the result.
        return compareVersions(updateCurrentVersion,updateLoadSavedVersion);
    }

    /**
     * Runs the same check as getUpdateVersionIcreased but reads both versions from the push file
     * named by pushFileNameKey. A file with neither version saved compares "0" with "0".
     */
    public static int getPushVersionIcreased(Context context,String pushFileNameKey){
        String pushLoadSavedVersion = getPushLoadProductVersion(context,pushFileNameKey,"0");
        String pushCurrentVersion = getPushCurrProductVersion(context,pushFileNameKey,"0");
        Log.e("getPushVersionIcreased","----pushLoadSavedVersion="+pushLoadSavedVersion
                +"----pushCurrentVersion="+pushCurrentVersion);
        // The current version goes first and the loaded version second, the same order as in the
        // update check. A part that is not a number makes Long.parseLong throw
        // NumberFormatException, and nothing here catches it.
        return compareVersions(pushCurrentVersion,pushLoadSavedVersion);

    }

    /**
     * Compares two versions number by number between the dots with ActivityHelper.compareLong, a
     * missing number counting as 0: "1.10" is above "1.9", and "2.0" above "1.9.9".
     */
    private static int compareVersions(String firstVersion, String secondVersion){
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character and leave no parts. Trailing empty parts are dropped, so "1.2." splits
        // like "1.2", while "" gives one empty part that parseLong rejects.
        String[] first = firstVersion.split("\\.");
        String[] second = secondVersion.split("\\.");
        // Runs up to the longer length, and a side that has run out gives 0. For example, "1.2"
        // against "1.2.0" compares 1 with 1, then 2 with 2, then 0 with 0.
        for(int i = 0; i < Math.max(first.length, second.length); i++){
            // Each position is parsed only when the loop reaches it, so parts after the first
            // position where compareLong returns nonzero are never parsed. A part larger than
            // 9223372036854775807 makes parseLong throw NumberFormatException.
            int compared = ActivityHelper.compareLong(i < first.length ? Long.parseLong(first[i]) : 0,
                    i < second.length ? Long.parseLong(second[i]) : 0);
            // The first nonzero result decides, and later positions cannot change it.
            if(compared != 0){
                return compared;
            }
        }
        // Reached only when every position, including the ones padded with 0, compared as 0.
        return 0;
    }


}
