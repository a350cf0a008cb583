/*
 * Keeps a short history of signed-in accounts in app-private files, one file per login kind, each
 * holding an encrypted JSON array of PassportInfo records. Public methods map a login type or
 * token uid type to a file name, read the file into a fresh list, change or rank the list, and
 * write it back whole when it changed. Each call builds new lists from disk, so no record list
 * lives between calls. The instance's only state is loginType, set through setLoginType, which
 * picks the files that hasCachedRecords and getBestRecord read. The public instance methods that
 * touch the files are synchronized, so one instance runs each read-modify-write to the end before
 * the next begins.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.crypto.SecureCodec;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.utils.StoragePathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountCache {
    /**
     * File names passed to Context.openFileInput/openFileOutput, so each names a file in the app's
     * private files directory, not a path.
     */
    public static final String CACHE_FILE_ACCOUNT = "bdp_account";
    public static final String CACHE_FILE_PHONE = "bdp_phone";
    public static final String CACHE_FILE_EMAIL = "bdp_email";
    public static final String CACHE_FILE_USERNAME = "bdp_username";
    public static final String CACHE_FILE_SMS = "bdp_sms";
    /**
     * Read by hasCachedRecords and getBestRecord to choose files: 0, 1 and 2 map to username,
     * email and phone first, and getBestRecord also knows 4 for SMS and phone.
     */
    public int loginType;
    /**
     * Cap that addRecord keeps on a list when it adds a record whose token matches no entry; the
     * list is cut only on such an add, so a file that already holds more stays over the cap.
     */
    public static final int MAX_RECORDS = 5;

    /**
     * Sorts cachedRecords in place (account holders first, newest first) and returns a new list of
     * its non-guest account records in that order. Each kept record takes data from the first
     * secondary record whose token matches: a newer secondary record gives its auto-login token,
     * bs token and expiry, and an empty login name or bs token is filled from the secondary one.
     */
    private List<PassportInfo> mergeRecords(List<PassportInfo> cachedRecords, List<PassportInfo> secondaryRecords) {
        List<PassportInfo> result = new ArrayList<PassportInfo>(cachedRecords.size());
        sortRecords(cachedRecords);
        for (int i = 0; i < cachedRecords.size(); ++i) {
            PassportInfo info = cachedRecords.get(i);
            // After sortRecords every record without an account sits at the tail, so the first one
            // met ends the scan.
            if (!info.hasAccount()) {
                break;
            }
            if (info.isGuest()) {
                continue;
            }
            result.add(info);
            long signMillis = info.getSignMillis();
            for (int j = 0; j < secondaryRecords.size(); ++j) {
                PassportInfo secondaryInfo = secondaryRecords.get(j);
                if (info.matchesToken(secondaryInfo)) {
                    // Strictly newer only: with equal sign times the cached token stays.
                    if ((signMillis < secondaryInfo.getSignMillis())) {
                        info.setAutoLoginToken(secondaryInfo.getAutoLoginToken());
                        info.setBsTokenWithExpire(secondaryInfo.getBsToken(), secondaryInfo.getExpireTime());
                    }
                    if (TextUtils.isEmpty(info.getLoginName()) && !TextUtils.isEmpty(secondaryInfo.getLoginName())) {
                        info.setLoginName(secondaryInfo.getLoginName());
                    }
                    if (TextUtils.isEmpty(info.getBsToken()) && !TextUtils.isEmpty(secondaryInfo.getBsToken())) {
                        info.setBsTokenWithExpire(secondaryInfo.getBsToken(), secondaryInfo.getExpireTime());
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Orders in place: records with an account before those without, then by sign time, largest
     * first; equal keys compare as 0, and Collections.sort is stable, so such records keep their
     * read order.
     */
    private void sortRecords(List<PassportInfo> list) {
        Collections.sort(list, new Comparator<PassportInfo>() {
            @Override
            public int compare(PassportInfo primary, PassportInfo secondary) {
                if (primary.hasAccount() && !secondary.hasAccount()) {
                    return -1;
                }
                if (!primary.hasAccount() && secondary.hasAccount()) {
                    return 1;
                }

                long timeA = primary.getSignMillis();
                long timeB = secondary.getSignMillis();
                if (timeA > timeB) {
                    return -1;
                }
                if (timeA < timeB) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Orders the list in place by sign time, newest first, ignoring every other field; sign times
     * 5, 30, 12 end up as 30, 12, 5.
     */
    public static void sortByTime(List<PassportInfo> list) {
        Collections.sort(list, new Comparator<PassportInfo>() {
            @Override
            public int compare(PassportInfo primary, PassportInfo secondary) {
                long a = primary.getSignMillis();
                long b = secondary.getSignMillis();
                if (a > b) {
                    return -1;
                }
                if (a < b) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Orders the list in place with records that have an auto-login sign first, each group newest
     * first. A signed record at time 5 comes before an unsigned one at 50.
     */
    public static void sortByValidity(List<PassportInfo> list) {
        Collections.sort(list, new Comparator<PassportInfo>() {
            @Override
            public int compare(PassportInfo primary, PassportInfo secondary) {
                if (primary.hasAutoLoginSign() && !secondary.hasAutoLoginSign()) {
                    return -1;
                }
                if (!primary.hasAutoLoginSign() && secondary.hasAutoLoginSign()) {
                    return 1;
                }
                long a = primary.getSignMillis();
                long b = secondary.getSignMillis();
                if (a > b) {
                    return -1;
                }
                if (a < b) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Picks one record that can sign in automatically, or null. With primary records, the newest
     * one is paired with the first secondary record of the same token; with none, the first signed
     * secondary record is taken. Both given lists are reordered in place.
     */
    private PassportInfo selectBestRecord(List<PassportInfo> primary, List<PassportInfo> secondary) {
        PassportInfo best;
        int size = primary.size();
        final List<PassportInfo> sortable;
        // No primary records: since sortByValidity puts signed records first, the loop returns the
        // newest signed one, or null when none is signed or the list is empty.
        if (size <= 0) {
            sortable = secondary;
            sortByValidity(sortable);
            for (int i = 0; i < sortable.size(); ++i) {
                best = sortable.get(i);
                if (best.hasAutoLoginSign()) {
                    return best;
                }
            }
            return null;
        }
        sortable = primary;
        sortByTime(sortable);
        // Safe because size is above zero here; after sortByTime this is the record with the
        // largest sign time.
        best = sortable.get(0);

        long bestSignMillis = best.getSignMillis();
        // the newer of the two matching records wins and takes over missing fields from the other
        PassportInfo info = null;
        for (int i = 0; i < secondary.size(); ++i) {
            PassportInfo record = secondary.get(i);
            if (!best.matchesToken(record)) {
                continue;
            }
            // Case split: a secondary record that is strictly newer wins and takes the best
            // record's login name and bs token where its own are empty. Example: best signed at
            // 100, match at 200 goes to the record; with equal times, 100 and 100, best is kept
            // and takes the match's missing fields instead.
            if (!(bestSignMillis >= record.getSignMillis())) {
                if (!TextUtils.isEmpty(best.getLoginName()) && TextUtils.isEmpty(record.getLoginName())) {
                    record.setLoginName(best.getLoginName());
                }
                if (!TextUtils.isEmpty(best.getBsToken()) && TextUtils.isEmpty(record.getBsToken())) {
                    record.setBsTokenWithExpire(best.getBsToken(), best.getExpireTime());
                }
                info = record;
            } else {
                if (TextUtils.isEmpty(best.getLoginName()) && !TextUtils.isEmpty(record.getLoginName())) {
                    best.setLoginName(record.getLoginName());
                }
                if (TextUtils.isEmpty(best.getBsToken()) && !TextUtils.isEmpty(record.getBsToken())) {
                    best.setBsTokenWithExpire(record.getBsToken(), record.getExpireTime());
                }
                info = best;
            }
            break;
        }

        PassportInfo chosen;
        if (info != null) {
            chosen = info;
        } else {
            chosen = best;
        }

        // A record without an auto-login sign is never returned, even when it is the newest.
        if (chosen.hasAutoLoginSign()) {
            return chosen;
        }
        return null;
    }

    private void purgeRecords(Context context, List<PassportInfo> list, String cacheFile) {
    }

    private void clearSecondaryRecords(Context context, List<PassportInfo> list, String cacheFile) {
    }

    /**
     * Adds target to list in place. A record with the same token is replaced, with target appended
     * at the end, not put in its old slot. With no match, the entry with the smallest sign time is
     * dropped first when the list already holds MAX_RECORDS. Example: five entries signed at 10,
     * 20, 30, 40, 50 and a new token lose the 10 entry, and target goes last.
     */
    private void addRecord(List<PassportInfo> list, PassportInfo target) {
        int max = MAX_RECORDS;

        boolean matchFound = false;
        long oldestTime = Long.MAX_VALUE;
        int oldestIndex = -1;

        int i = 0;
        for (; i < list.size(); ++i) {
            PassportInfo info = list.get(i);
            // On a match the loop stops early, so oldestIndex only covers entries before it; that
            // value is not used on this path.
            if (info.matchesToken(target)) {
                matchFound = true;
                break;
            } else if ((list.get(i).getSignMillis() < oldestTime)) {
                oldestTime = list.get(i).getSignMillis();
                oldestIndex = i;
            }
        }

        if (matchFound) {
            PassportInfo oldEntry = list.remove(i);
            list.add(target);
            String newName = target.getLoginName();
            String oldName = oldEntry.getLoginName();
            // A new sign-in without a login name keeps the name stored on the replaced record.
            if (TextUtils.isEmpty(newName) && !TextUtils.isEmpty(oldName)) {
                target.setLoginName(oldName);
            }
            // Only for uid type 0: if the replaced record's bs token expires later and is not
            // empty, it and its expiry are kept in place of target's. Example: old expiry 900 and
            // new 500 keep the old token.
            if (target.getAutoLoginToken().getAutoLoginUidType() == 0) {
                String oldToken = oldEntry.getBsToken();
                if (target.getExpireTime() < oldEntry.getExpireTime() && !TextUtils.isEmpty(oldToken)) {
                    target.setBsTokenWithExpire(oldToken, oldEntry.getExpireTime());
                }
            }
        } else if (oldestIndex != -1) {
            if (list.size() >= max) {
                list.remove((int) oldestIndex);
                list.add(target);
            } else {
                list.add(target);
            }
        } else {
            list.add(target);
        }
    }

    /**
     * Overwrites the whole file with the given list; openFileOutput in MODE_PRIVATE truncates any
     * old content. Any failure is printed and dropped, so callers get no sign that the write
     * failed.
     */
    private void saveRecords(Context context, List<PassportInfo> list, String cacheFile) {
        FileOutputStream stream;
        try {
            stream = context.openFileOutput(cacheFile, Context.MODE_PRIVATE);
            writeRecordsToStream(context, list, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the file's records to list, which may already hold records from other files. A
     * missing file raises FileNotFoundException, an IOException, which is caught and leaves list
     * as it was. A parse error part way leaves the records read before it in list.
     */
    private void readRecordsFromFile(Context context, List<PassportInfo> list, String cacheFile) {
        FileInputStream stream;
        try {
            stream = context.openFileInput(cacheFile);
            readRecordsFromStream(list, stream, true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether list is non-empty after the read, counting records already in list
     * beforehand as well.
     */
    private boolean readAndCheckRecords(Context context, List<PassportInfo> list, String cacheFile) {
        readRecordsFromFile(context, list, cacheFile);
        return list.size() > 0;
    }

    private boolean checkRecordsFromSecondary(Context context, List<PassportInfo> list, String cacheFile) {
        clearSecondaryRecords(context, list, cacheFile);
        return list.size() > 0;
    }

    public void setLoginType(Context context, int type) {
        loginType = type;
    }

    /**
     * Bit 0x1 of source checks the primary files and bit 0x2 the secondary ones; the file order
     * follows loginType. Each || chain stops at the first file that gives records, so later files
     * are not read. A loginType other than 0, 1 or 2 gives false.
     */
    public synchronized boolean hasCachedRecords(Context context, int source) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(15);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(15);
        if (loginType == 0) {
            if ((source & 0x1) != 0) {
                if (readAndCheckRecords(context, primary, CACHE_FILE_USERNAME) || readAndCheckRecords(context, primary, CACHE_FILE_PHONE) || readAndCheckRecords(context, primary, CACHE_FILE_EMAIL) || readAndCheckRecords(context, primary, CACHE_FILE_ACCOUNT)) {
                    return true;
                }
            }
            if ((source & 0x2) != 0) {
                if (checkRecordsFromSecondary(context, secondary, CACHE_FILE_USERNAME) || checkRecordsFromSecondary(context, secondary, CACHE_FILE_PHONE) || checkRecordsFromSecondary(context, secondary, CACHE_FILE_EMAIL) || checkRecordsFromSecondary(context, primary, CACHE_FILE_ACCOUNT)) {
                    return true;
                }
            }
        } else if (loginType == 2) {
            if ((source & 0x1) != 0) {
                if (readAndCheckRecords(context, primary, CACHE_FILE_USERNAME) || readAndCheckRecords(context, primary, CACHE_FILE_PHONE)) {
                    return true;
                }
            }
            if ((source & 0x2) != 0) {
                if (checkRecordsFromSecondary(context, secondary, CACHE_FILE_USERNAME) || checkRecordsFromSecondary(context, secondary, CACHE_FILE_PHONE)) {
                    return true;
                }
            }
        } else if (loginType == 1) {
            if ((source & 0x1) != 0) {
                if (readAndCheckRecords(context, primary, CACHE_FILE_EMAIL) || readAndCheckRecords(context, primary, CACHE_FILE_USERNAME) || readAndCheckRecords(context, primary, CACHE_FILE_PHONE)) {
                    return true;
                }
            }
            if ((source & 0x2) != 0) {
                if (checkRecordsFromSecondary(context, secondary, CACHE_FILE_EMAIL) || checkRecordsFromSecondary(context, secondary, CACHE_FILE_USERNAME) || checkRecordsFromSecondary(context, primary, CACHE_FILE_PHONE)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The loginType parameter hides the field, so this method ignores setLoginType. Types other
     * than 0, 1 or 2 leave both lists empty and give an empty list.
     */
    public synchronized List<PassportInfo> getRecordList(Context context, int loginType) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);
        String accountCacheFile = null;
        if (loginType == 0) {
            accountCacheFile = CACHE_FILE_USERNAME;
        } else if (loginType == 2) {
            accountCacheFile = CACHE_FILE_PHONE;
        } else if (loginType == 1) {
            accountCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(accountCacheFile)) {
            readRecordsFromFile(context, primary, accountCacheFile);
            clearSecondaryRecords(context, secondary, accountCacheFile);
        }
        return mergeRecords(primary, secondary);
    }

    /**
     * Copies the record's bs token into the user as its BDUSS when the token is not empty; returns
     * whether it copied.
     */
    public static boolean fillTokenFromRecord(PassportInfo info, LoginUser loginUser) {
        String token = info.getBsToken();
        if (!TextUtils.isEmpty(token)) {
            loginUser.setBaiduBDUSS(token);
            return true;
        }
        return false;
    }

    /**
     * Sets the user's local account name from the record only when the user has none and the
     * record has one, so an existing name is never replaced.
     */
    public static boolean fillUsernameFromRecord(PassportInfo record, LoginUser user) {
        String accountName = record.getLoginName();
        if (TextUtils.isEmpty(user.getLocalAccountName()) && !TextUtils.isEmpty(accountName)) {
            user.setLocalAccountName(accountName);
            return true;
        }
        return false;
    }

    /**
     * Uses the token's uid type to pick the file. Lists are scanned from the end, and addRecord
     * appends, so the most recently added match wins. Primary records are searched before
     * secondary ones; no file for the type or no match gives null.
     */
    public synchronized PassportInfo findRecordByToken(Context context, AutoLoginToken loginToken) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);
        String targetCacheFile = null;
        int i;
        int tokenType = loginToken.getAutoLoginUidType();
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            for (i = primary.size() - 1; i >= 0; --i) {
                PassportInfo info = primary.get(i);
                if (info.getAutoLoginToken().matches(loginToken)) {
                    return info;
                }
            }

            clearSecondaryRecords(context, secondary, targetCacheFile);
            for (i = secondary.size() - 1; i >= 0; --i) {
                PassportInfo record = secondary.get(i);
                if (record.getAutoLoginToken().matches(loginToken)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Reads only the account file and returns the first record, in stored order, that is a guest
     * and has an auto-login sign, or null.
     */
    public synchronized PassportInfo getActiveRecord(Context context) {
        List<PassportInfo> records = new ArrayList<PassportInfo>(3 * MAX_RECORDS);
        readRecordsFromFile(context, records, CACHE_FILE_ACCOUNT);
        for (int i = 0; i < records.size(); ++i) {
            PassportInfo info = records.get(i);
            if (info.hasAutoLoginSign() && info.isGuest()) {
                return info;
            }
        }

        return null;
    }

    public synchronized PassportInfo getBestRecord(Context context) {
        // Without storage ready no file is read and the result is null.
        if (!isStorageReady(context)) {
            return null;
        }

        List<PassportInfo> primary = new ArrayList<PassportInfo>(3 * MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(3 * MAX_RECORDS);
        // The file set depends on the field loginType; all reads share one list, so records from
        // several files compete in selectBestRecord. For type 2 the SMS and email records are read
        // after the secondary step and still join the primary list.
        if (loginType == 0) {
            readRecordsFromFile(context, primary, CACHE_FILE_SMS);
            readRecordsFromFile(context, primary, CACHE_FILE_USERNAME);
            readRecordsFromFile(context, primary, CACHE_FILE_PHONE);
            readRecordsFromFile(context, primary, CACHE_FILE_EMAIL);
            clearSecondaryRecords(context, secondary, CACHE_FILE_SMS);
            clearSecondaryRecords(context, secondary, CACHE_FILE_USERNAME);
            clearSecondaryRecords(context, secondary, CACHE_FILE_PHONE);
            clearSecondaryRecords(context, secondary, CACHE_FILE_EMAIL);

        } else if (loginType == 2) {
            readRecordsFromFile(context, primary, CACHE_FILE_USERNAME);
            readRecordsFromFile(context, primary, CACHE_FILE_PHONE);
            clearSecondaryRecords(context, secondary, CACHE_FILE_USERNAME);
            clearSecondaryRecords(context, secondary, CACHE_FILE_PHONE);
            readRecordsFromFile(context, primary, CACHE_FILE_SMS);
            readRecordsFromFile(context, primary, CACHE_FILE_EMAIL);

        } else if (loginType == 1) {
            readRecordsFromFile(context, primary, CACHE_FILE_ACCOUNT);
            readRecordsFromFile(context, primary, CACHE_FILE_EMAIL);
            readRecordsFromFile(context, primary, CACHE_FILE_USERNAME);
            clearSecondaryRecords(context, secondary, CACHE_FILE_ACCOUNT);
            clearSecondaryRecords(context, secondary, CACHE_FILE_EMAIL);
            clearSecondaryRecords(context, secondary, CACHE_FILE_USERNAME);
        }

        // A separate if, not else-if; as loginType holds one value, at most one branch runs. Any
        // other type leaves both lists empty, which yields null.
        if (loginType == 4) {
            readRecordsFromFile(context, primary, CACHE_FILE_SMS);
            readRecordsFromFile(context, primary, CACHE_FILE_PHONE);
            clearSecondaryRecords(context, secondary, CACHE_FILE_SMS);
            clearSecondaryRecords(context, secondary, CACHE_FILE_PHONE);
        }

        return selectBestRecord(primary, secondary);
    }

    /**
     * Removes every record whose auto-login token matches, in the file picked by the token's uid
     * type, and rewrites the file only when something was removed. Uid type 4 maps to no file, so
     * its records are left alone.
     */
    public synchronized void removeByToken(Context context, AutoLoginToken loginToken) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);

        String targetCacheFile = null;

        int tokenType = loginToken.getAutoLoginUidType();
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            if (removeMatchingToken(primary, loginToken)) {
                saveRecords(context, primary, targetCacheFile);
            }

            clearSecondaryRecords(context, secondary, targetCacheFile);
            if (removeMatchingToken(secondary, loginToken)) {
                purgeRecords(context, secondary, targetCacheFile);
            }
        }
    }

    /**
     * Same file mapping as removeByToken but keyed on the loginType argument. username must be
     * non-null, as removeByName calls username.equals.
     */
    public synchronized void removeByUser(Context context, int loginType, String username) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);

        String targetCacheFile = null;

        int tokenType = loginType;
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            if (removeByName(primary, username)) {
                saveRecords(context, primary, targetCacheFile);
            }
            clearSecondaryRecords(context, secondary, targetCacheFile);
            if (removeByName(secondary, username)) {
                purgeRecords(context, secondary, targetCacheFile);
            }
        }
    }

    public static String getCacheDirPath() {
        // Joins the base path from StoragePathUtils with a "passport" directory name using the
        // platform separator.
        return StoragePathUtils.getBasePath() + File.separator + "passport";
    }

    public boolean isStorageReady(Context ctx) {
        return SettingsStore.isStorageAvailable(ctx);
    }

    /**
     * Walks from the end so list.remove(i) does not shift entries not yet visited; removes all
     * matches, not just the first.
     */
    private boolean removeMatchingToken(List<PassportInfo> list, AutoLoginToken target) {
        boolean result = false;

        for (int i = list.size() - 1; i >= 0; --i) {
            PassportInfo info = list.get(i);
            if (info.getAutoLoginToken().matches(target)) {
                list.remove(i);
                result = true;
            }
        }

        return result;
    }

    private boolean removeByName(List<PassportInfo> list, String username) {
        boolean result = false;

        for (int i = list.size() - 1; i >= 0; --i) {
            PassportInfo info = list.get(i);
            // A record goes if the name equals either its account or its login name, so one name
            // can remove several records.
            if (username.equals(info.getAccount()) || username.equals(info.getLoginName())) {
                list.remove(i);
                result = true;
            }
        }
        return result;
    }

    /**
     * Stores a sign-in result and writes back into loginUser any local account name and BDUSS it
     * lacks. Third-party users are refused with false and nothing written. Returns true whenever
     * the uid type maps to a file (0, 1, 2 or 4), even if the write failed.
     */
    public synchronized boolean saveUserRecord(Context context, LoginUser loginUser, long timestamp) {

        if (loginUser.isThirdParty()) {
            return false;
        }

        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);

        String targetCacheFile = null;

        int tokenType = loginUser.getAutoLoginToken().getAutoLoginUidType();
        // Built once and passed to both lists, so the fills done by addRecord on the primary list
        // are seen when the record is added again below.
        final PassportInfo passportInfo = PassportInfo.fromLoginUser(loginUser, timestamp);
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        } else if (tokenType == 4) {
            targetCacheFile = CACHE_FILE_SMS;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            addRecord(primary, passportInfo);
            saveRecords(context, primary, targetCacheFile);

            // Runs after addRecord, which may have given the record an older login name or bs
            // token, so the user gets those values too.
            boolean filled = fillUsernameFromRecord(passportInfo, loginUser);
            fillTokenFromRecord(passportInfo, loginUser);

            if (loginUser.isNotGuest()) {
                clearSecondaryRecords(context, secondary, targetCacheFile);
                addRecord(secondary, passportInfo);
                purgeRecords(context, secondary, targetCacheFile);
                // Tries the name again only if the first fill did nothing; the second addRecord
                // may have supplied a name by then.
                if (!filled) {
                    fillUsernameFromRecord(passportInfo, loginUser);
                }
                fillTokenFromRecord(passportInfo, loginUser);
            }

            return true;
        }

        return false;
    }

    /**
     * Serializes each record with PassportInfo.toJson, skipping any that give null, encrypts the
     * array text with SecureCodec and writes the bytes. If encryption returns null nothing is
     * written, and the file stays truncated by openFileOutput. Closes the stream itself.
     */
    private void writeRecordsToStream(Context ctx, List<PassportInfo> list, FileOutputStream outStream) throws IOException {

        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.size(); ++i) {
            PassportInfo info = list.get(i);
            JSONObject obj = PassportInfo.toJson(info);
            if (obj != null) {
                arr.put(obj);
            }
        }

        byte[] data = SecureCodec.encryptToBytes(arr.toString());
        if (data != null) {
            outStream.write(data);
        }
        outStream.close();
    }

    /**
     * Reads the whole stream in 128-byte chunks into memory and closes it, then decrypts it to
     * JSON text with SecureCodec. Empty decrypted text adds nothing.
     */
    private void readRecordsFromStream(List<PassportInfo> list, FileInputStream inStream, boolean decrypt) throws IOException, JSONException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();

        final byte[] rawData = outStream.toByteArray();

        String jsonData = SecureCodec.decryptToString(rawData);

        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        JSONArray jsonArray = new JSONArray(jsonData);
        for (int i = 0; i < jsonArray.length(); ++i) {
            // Each element must be a JSON object; any other type throws ClassCastException, which
            // the caller's catch of Exception takes, keeping the records added before it.
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            PassportInfo info = PassportInfo.fromJson(jsonObject);
            if (info != null) {
                list.add(info);
            }
        }
    }

    /**
     * Stamps the first record with a matching token in each list with timestamp and empties its bs
     * token; each list is written back only when a record changed. Uid type 4 maps to no file, so
     * SMS records are not touched.
     */
    public synchronized void refreshRecordTime(Context context, AutoLoginToken loginToken, long timestamp) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);

        String targetCacheFile = null;
        int tokenType = loginToken.getAutoLoginUidType();
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            if (refreshMatchingRecord(primary, loginToken, timestamp)) {
                saveRecords(context, primary, targetCacheFile);
            }
            clearSecondaryRecords(context, secondary, targetCacheFile);
            if (refreshMatchingRecord(secondary, loginToken, timestamp)) {
                purgeRecords(context, secondary, targetCacheFile);
            }
        }
    }

    private boolean refreshMatchingRecord(List<PassportInfo> list, AutoLoginToken target, long timestamp) {
        boolean result = false;
        for (int i = 0; i < list.size(); ++i) {
            PassportInfo info = list.get(i);
            if (info.getAutoLoginToken().matches(target)) {
                info.setSignMillis(timestamp);
                // The bs token becomes empty, so fillTokenFromRecord will no longer copy it; the
                // expiry is set to the same timestamp.
                info.setBsTokenWithExpire("", timestamp);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Like refreshRecordTime, but empties the auto-login sign of the matching record instead of
     * its bs token.
     */
    public synchronized void refreshTokenTime(Context context, AutoLoginToken loginToken, long timestamp) {
        List<PassportInfo> primary = new ArrayList<PassportInfo>(MAX_RECORDS);
        List<PassportInfo> secondary = new ArrayList<PassportInfo>(MAX_RECORDS);

        String targetCacheFile = null;
        int tokenType = loginToken.getAutoLoginUidType();
        if (tokenType == 0) {
            targetCacheFile = CACHE_FILE_USERNAME;
        } else if (tokenType == 2) {
            targetCacheFile = CACHE_FILE_PHONE;
        } else if (tokenType == 1) {
            targetCacheFile = CACHE_FILE_EMAIL;
        }

        if (!TextUtils.isEmpty(targetCacheFile)) {
            readRecordsFromFile(context, primary, targetCacheFile);
            if (refreshMatchingToken(primary, loginToken, timestamp)) {
                saveRecords(context, primary, targetCacheFile);
            }

            clearSecondaryRecords(context, secondary, targetCacheFile);
            if (refreshMatchingToken(secondary, loginToken, timestamp)) {
                purgeRecords(context, secondary, targetCacheFile);
            }
        }
    }

    /**
     * Changes only the first matching record in list order; later matches for the same token keep
     * their sign time and sign.
     */
    private boolean refreshMatchingToken(List<PassportInfo> list, AutoLoginToken target, long timestamp) {
        boolean result = false;
        for (int i = 0; i < list.size(); ++i) {
            PassportInfo info = list.get(i);
            if (info.getAutoLoginToken().matches(target)) {
                info.setSignMillis(timestamp);
                // Changes the token object held by the record in place, so the file gets the empty
                // sign when the list is saved.
                info.getAutoLoginToken().setAutoLoginSign("");
                result = true;
                break;
            }
        }
        return result;
    }
}
