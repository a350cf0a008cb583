/*
 * Static helpers for a patch and update flow. They map look-alike characters back to ASCII through
 * a table that initCharSubstitutes must fill before substituteChars runs, zero-pad dotted
 * segments, wrap RSA and AES encryption, and build per-region cache and library paths under
 * app-private directories. loadNativeLibraries picks one of three reflective injectors by API
 * level, falling back to the next older one if it throws. The injector puts a folder first in the
 * class loader's native library search path, and then the .so files in that folder are loaded in a
 * fixed order. The cache and lib path methods share one prefix: the getDir directory, then the
 * package name, then "-1/", then UpdateState.resRegion.
 */
package app.solraren;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.text.ActionLogger;
import app.util.AppLog;
import app.util.AppUtils2;
import app.update.state.ResourceType;
import app.update.state.UpdateState;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DebugFlags {
    /**
     * Null until initCharSubstitutes runs, so substituteChars throws NullPointerException if
     * called first. Keys and values are boxed Character, so lookups must box with
     * Character.valueOf as substituteChars does; an Integer key would never match.
     */
    public static HashMap<Object, Object> charSubstitutes;
    public static int debugLevel;

    // Replaces look-alike characters with their ASCII counterparts from the substitution table
    public static String substituteChars(String s) {
        // Rebuilds the whole string once per input character, so the work grows with the square of
        // the length; a null s throws. Every key in the table is above 127, so plain ASCII
        // characters are never keys and pass through unchanged: "ab" yields "ab".
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            if (charSubstitutes.containsKey(Character.valueOf(s.charAt(i)))) {
                // The mapped value is a single Character, so toString appends exactly one
                // character and the output length equals the input length.
                result = ActionLogger.newStringBuilder(result).append(charSubstitutes.get(Character.valueOf(s.charAt(i))).toString()).toString();
            } else {
                result = ActionLogger.newStringBuilder(result).append(s.charAt(i)).toString();
            }
        }
        return result;
    }

    /**
     * Replaces any previous table with a fresh map instead of merging. Several keys share each
     * target, so the mapping is many-to-one and can't be run backwards to a single source. A later
     * put with a key already present would silently replace the earlier target.
     */
    public static void initCharSubstitutes() {
        charSubstitutes = new HashMap<>();
        // The (char) cast on each int literal makes autoboxing produce Character keys, matching
        // the Character.valueOf lookups in substituteChars.
        charSubstitutes.put((char) 12555, '"');
        charSubstitutes.put((char) 948, '"');
        charSubstitutes.put((char) 12402, '"');
        charSubstitutes.put((char) 914, ',');
        charSubstitutes.put((char) 952, ',');
        charSubstitutes.put((char) 12419, ',');
        charSubstitutes.put((char) 12517, '.');
        charSubstitutes.put((char) 1045, '.');
        charSubstitutes.put((char) 12369, '.');
        charSubstitutes.put((char) 913, '/');
        charSubstitutes.put((char) 12557, '/');
        charSubstitutes.put((char) 12390, '/');
        charSubstitutes.put((char) 1057, '0');
        charSubstitutes.put((char) 921, '0');
        charSubstitutes.put((char) 936, '0');
        charSubstitutes.put((char) 12399, '1');
        charSubstitutes.put((char) 12473, '1');
        charSubstitutes.put((char) 955, '1');
        charSubstitutes.put((char) 12488, '2');
        charSubstitutes.put((char) 12583, '2');
        charSubstitutes.put((char) 951, '2');
        charSubstitutes.put((char) 12379, '3');
        charSubstitutes.put((char) 954, '3');
        charSubstitutes.put((char) 935, '3');
        charSubstitutes.put((char) 65092, '4');
        charSubstitutes.put((char) 1048, '4');
        charSubstitutes.put((char) 12451, '4');
        charSubstitutes.put((char) 12367, '5');
        charSubstitutes.put((char) 12511, '5');
        charSubstitutes.put((char) 1055, '5');
        charSubstitutes.put((char) 918, '6');
        charSubstitutes.put((char) 953, '6');
        charSubstitutes.put((char) 12567, '6');
        charSubstitutes.put((char) 12573, '7');
        charSubstitutes.put((char) 12363, '7');
        charSubstitutes.put((char) 946, '7');
        charSubstitutes.put((char) 956, '8');
        charSubstitutes.put((char) 1047, '8');
        charSubstitutes.put((char) 12433, '8');
        charSubstitutes.put((char) 945, '9');
        charSubstitutes.put((char) 925, '9');
        charSubstitutes.put((char) 1064, '9');
        charSubstitutes.put((char) 1059, ':');
        charSubstitutes.put((char) 12397, ':');
        charSubstitutes.put((char) 12486, ':');
        charSubstitutes.put((char) 12375, 'A');
        charSubstitutes.put((char) 1040, 'A');
        charSubstitutes.put((char) 1071, 'A');
        charSubstitutes.put((char) 1060, 'B');
        charSubstitutes.put((char) 12432, 'B');
        charSubstitutes.put((char) 12469, 'B');
        charSubstitutes.put((char) 65087, 'C');
        charSubstitutes.put((char) 12477, 'C');
        charSubstitutes.put((char) 12365, 'C');
        charSubstitutes.put((char) 12449, 'D');
        charSubstitutes.put((char) 958, 'D');
        charSubstitutes.put((char) 917, 'D');
        charSubstitutes.put((char) 933, 'E');
        charSubstitutes.put((char) 12564, 'E');
        charSubstitutes.put((char) 915, 'E');
        charSubstitutes.put((char) 12515, 'F');
        charSubstitutes.put((char) 1051, 'F');
        charSubstitutes.put((char) 8721, 'F');
        charSubstitutes.put((char) 12562, 'G');
        charSubstitutes.put((char) 12552, 'G');
        charSubstitutes.put((char) 12430, 'G');
        charSubstitutes.put((char) 959, 'H');
        charSubstitutes.put((char) 12501, 'H');
        charSubstitutes.put((char) 12580, 'H');
        charSubstitutes.put((char) 924, 'I');
        charSubstitutes.put((char) 947, 'I');
        charSubstitutes.put((char) 12459, 'I');
        charSubstitutes.put((char) 965, 'J');
        charSubstitutes.put((char) 1058, 'J');
        charSubstitutes.put((char) 12484, 'J');
        charSubstitutes.put((char) 12519, 'K');
        charSubstitutes.put((char) 65089, 'K');
        charSubstitutes.put((char) 967, 'K');
        charSubstitutes.put((char) 1041, 'L');
        charSubstitutes.put((char) 961, 'L');
        charSubstitutes.put((char) 1063, 'L');
        charSubstitutes.put((char) 12355, 'M');
        charSubstitutes.put((char) 1044, 'M');
        charSubstitutes.put((char) 1043, 'M');
        charSubstitutes.put((char) 963, 'N');
        charSubstitutes.put((char) 968, 'N');
        charSubstitutes.put((char) 12418, 'N');
        charSubstitutes.put((char) 12568, 'O');
        charSubstitutes.put((char) 12465, 'O');
        charSubstitutes.put((char) 929, 'O');
        charSubstitutes.put((char) 12571, 'P');
        charSubstitutes.put((char) 65082, 'P');
        charSubstitutes.put((char) 12463, 'P');
        charSubstitutes.put((char) 12483, 'Q');
        charSubstitutes.put((char) 950, 'Q');
        charSubstitutes.put((char) 1049, 'Q');
        charSubstitutes.put((char) 12434, 'R');
        charSubstitutes.put((char) 12559, 'R');
        charSubstitutes.put((char) 12490, 'R');
        charSubstitutes.put((char) 969, 'S');
        charSubstitutes.put((char) 12584, 'S');
        charSubstitutes.put((char) 12411, 'S');
        charSubstitutes.put((char) 12504, 'T');
        charSubstitutes.put((char) 1042, 'T');
        charSubstitutes.put((char) 12471, 'T');
        charSubstitutes.put((char) 937, 'U');
        charSubstitutes.put((char) 12526, 'U');
        charSubstitutes.put((char) 1061, 'U');
        charSubstitutes.put((char) 12357, 'V');
        charSubstitutes.put((char) 12398, 'V');
        charSubstitutes.put((char) 65078, 'V');
        charSubstitutes.put((char) 1046, 'W');
        charSubstitutes.put((char) 12495, 'W');
        charSubstitutes.put((char) 949, 'W');
        charSubstitutes.put((char) 1067, 'X');
        charSubstitutes.put((char) 1069, 'X');
        charSubstitutes.put((char) 931, 'X');
        charSubstitutes.put((char) 12579, 'Y');
        charSubstitutes.put((char) 926, 'Y');
        charSubstitutes.put((char) 65086, 'Y');
        charSubstitutes.put((char) 12467, 'Z');
        charSubstitutes.put((char) 12577, 'Z');
        charSubstitutes.put((char) 65079, 'Z');
        charSubstitutes.put((char) 932, '[');
        charSubstitutes.put((char) 65081, '[');
        charSubstitutes.put((char) 12371, '[');
        charSubstitutes.put((char) 12475, ']');
        charSubstitutes.put((char) 1066, ']');
        charSubstitutes.put((char) 12381, ']');
        charSubstitutes.put((char) 65080, '_');
        charSubstitutes.put((char) 1052, '_');
        charSubstitutes.put((char) 12507, '_');
        charSubstitutes.put((char) 12556, 'a');
        charSubstitutes.put((char) 12565, 'a');
        charSubstitutes.put((char) 12417, 'a');
        charSubstitutes.put((char) 12551, 'b');
        charSubstitutes.put((char) 65090, 'b');
        charSubstitutes.put((char) 12572, 'b');
        charSubstitutes.put((char) 12373, 'c');
        charSubstitutes.put((char) 12385, 'c');
        charSubstitutes.put((char) 1025, 'c');
        charSubstitutes.put((char) 8719, 'd');
        charSubstitutes.put((char) 12353, 'd');
        charSubstitutes.put((char) 12585, 'd');
        charSubstitutes.put((char) 12461, 'e');
        charSubstitutes.put((char) 966, 'e');
        charSubstitutes.put((char) 12574, 'e');
        charSubstitutes.put((char) 12513, 'f');
        charSubstitutes.put((char) 12479, 'f');
        charSubstitutes.put((char) 12530, 'f');
        charSubstitutes.put((char) 12392, 'g');
        charSubstitutes.put((char) 12561, 'g');
        charSubstitutes.put((char) 922, 'g');
        charSubstitutes.put((char) 12566, 'h');
        charSubstitutes.put((char) 12528, 'h');
        charSubstitutes.put((char) 927, 'h');
        charSubstitutes.put((char) 65085, 'i');
        charSubstitutes.put((char) 12408, 'i');
        charSubstitutes.put((char) 1050, 'i');
        charSubstitutes.put((char) 934, 'j');
        charSubstitutes.put((char) 1054, 'j');
        charSubstitutes.put((char) 12582, 'j');
        charSubstitutes.put((char) 1056, 'k');
        charSubstitutes.put((char) 12421, 'k');
        charSubstitutes.put((char) 1053, 'k');
        charSubstitutes.put((char) 12453, 'l');
        charSubstitutes.put((char) 960, 'l');
        charSubstitutes.put((char) 12569, 'l');
        charSubstitutes.put((char) 1068, 'm');
        charSubstitutes.put((char) 12492, 'm');
        charSubstitutes.put((char) 957, 'm');
        charSubstitutes.put((char) 12532, 'n');
        charSubstitutes.put((char) 12512, 'n');
        charSubstitutes.put((char) 12383, 'n');
        charSubstitutes.put((char) 12481, 'o');
        charSubstitutes.put((char) 12416, 'o');
        charSubstitutes.put((char) 928, 'o');
        charSubstitutes.put((char) 12405, 'p');
        charSubstitutes.put((char) 12498, 'p');
        charSubstitutes.put((char) 916, 'p');
        charSubstitutes.put((char) 12493, 'q');
        charSubstitutes.put((char) 12387, 'q');
        charSubstitutes.put((char) 12514, 'q');
        charSubstitutes.put((char) 12388, 'r');
        charSubstitutes.put((char) 12491, 'r');
        charSubstitutes.put((char) 12558, 'r');
        charSubstitutes.put((char) 1062, 's');
        charSubstitutes.put((char) 1065, 's');
        charSubstitutes.put((char) 12377, 's');
        charSubstitutes.put((char) 12394, 't');
        charSubstitutes.put((char) 65091, 't');
        charSubstitutes.put((char) 12435, 't');
        charSubstitutes.put((char) 12395, 'u');
        charSubstitutes.put((char) 65077, 'u');
        charSubstitutes.put((char) 923, 'u');
        charSubstitutes.put((char) 12361, 'v');
        charSubstitutes.put((char) 12534, 'v');
        charSubstitutes.put((char) 1070, 'v');
        charSubstitutes.put((char) 12553, 'w');
        charSubstitutes.put((char) 8743, 'w');
        charSubstitutes.put((char) 12529, 'w');
        charSubstitutes.put((char) 12414, 'x');
        charSubstitutes.put((char) 964, 'x');
        charSubstitutes.put((char) 919, 'x');
        charSubstitutes.put((char) 12415, 'y');
        charSubstitutes.put((char) 12550, 'y');
        charSubstitutes.put((char) 12457, 'y');
        charSubstitutes.put((char) 12578, 'z');
        charSubstitutes.put((char) 12531, 'z');
        charSubstitutes.put((char) 12570, 'z');
        charSubstitutes.put((char) 12359, '{');
        charSubstitutes.put((char) 65088, '{');
        charSubstitutes.put((char) 920, '{');
        charSubstitutes.put((char) 12576, '}');
        charSubstitutes.put((char) 12554, '}');
        charSubstitutes.put((char) 12423, '}');
    }

    public static String padDotSegments(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return "";
        }
        String result = "";
        // String.split drops trailing empty strings, so "1.2." yields "001002" with no trailing
        // "000". An inner empty segment does stay, and "1..2" gives "001000002".
        String[] ips = ip.split("\\.");
        for (int i = 0; i < ips.length; i++) {
            if (ips[i].length() == 0) {
                result = ActionLogger.concat(result, "000");
            } else if (ips[i].length() == 1) {
                result = ActionLogger.concatToBuilder(result, "00").append(ips[i]).toString();
            } else if (ips[i].length() == 2) {
                result = ActionLogger.concatToBuilder(result, "0").append(ips[i]).toString();
            } else {
                // Segments of three or more characters are appended as they are, so "1234.5" gives
                // "1234005" and the output no longer splits into fixed three-character groups.
                result = ActionLogger.newStringBuilder(result).append(ips[i]).toString();
            }
        }
        return result;
    }

    public static boolean isRomServicePresent() {
        Object o = ServiceLocator.getService("RedfingerRomService");
        // Returns true when either named service lookup gives a non-null object; the second lookup
        // runs only when the first returned null.
        return o != null || ServiceLocator.getService("business") != null;
    }

    public static byte[] decodeBase64(String base64) {
        // Base64.DEFAULT tolerates line breaks in the input; malformed input throws
        // IllegalArgumentException instead of returning null.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * key is the Base64 text of a PKCS#8 RSA private key. With PKCS1 padding, data may be at most
     * the modulus size minus 11 bytes, for example 245 bytes for a 2048-bit key. Longer input
     * fails in doFinal with IllegalBlockSizeException, and the output is always modulus-sized: 256
     * bytes for 2048 bits. All checked exceptions go to the caller unwrapped.
     */
    public static byte[] encryptWithPrivateKey(byte[] data, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = decodeBase64(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Encrypts with the private key.
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /**
     * The third argument is the plaintext. The key must be 16, 24 or 32 bytes
     * and the IV 16 bytes. PKCS5 padding rounds the output up to the next multiple of 16, so 20
     * input bytes give 32, and 16 bytes give 32.
     */
    public static byte[] encryptAesCbc(byte[] keyData, byte[] ivData, byte[] plaintext) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivData);
            // Any failure, including a bad key or IV length, is wrapped in a SecurityException.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // Only the ciphertext is returned and the IV is not prepended, so whoever decrypts
            // must already hold the same ivData.
            return cipher.doFinal(plaintext);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Used for API 26 and later, and for API 25 previews. Reads the loader's pathList object by
     * reflection, moves folderPath to the front of nativeLibraryDirectories, then rebuilds
     * nativeLibraryPathElements from the app directories followed by the system directories
     * through the one-argument makePathElements. Putting the folder first means name-based library
     * lookups search it before any other directory. Reflection exceptions go to the caller, which
     * falls back to injectNativeLibDirV23.
     */
    public static void injectNativeLibDirV25(ClassLoader classLoader, File folderPath) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Field pathlistField = AppUtils2.findFieldInObject(classLoader, "pathList");
        Object dexPathList = pathlistField.get(classLoader);
        Field nativeLibraryDirectoriesField = AppUtils2.findFieldInObject(dexPathList, "nativeLibraryDirectories");
        // The list is changed in place. When the field was null, the fresh list is used only to
        // build the elements and is never stored back into the field.
        List<File> nativeLibraryDirectories = (List) nativeLibraryDirectoriesField.get(dexPathList);
        if (nativeLibraryDirectories == null) {
            nativeLibraryDirectories = new ArrayList<>(2);
        }
        Iterator<File> libDirIt = nativeLibraryDirectories.iterator();
        while (libDirIt.hasNext()) {
            File libDir = libDirIt.next();
            if (folderPath.equals(libDir)) {
                libDirIt.remove();
                // Stops at the first matching entry, so a second copy of folderPath further down
                // would stay in the list after the front insert.
                break;
            }
        }
        nativeLibraryDirectories.add(0, folderPath);
        Field systemNativeLibraryDirectoriesField = AppUtils2.findFieldInObject(dexPathList, "systemNativeLibraryDirectories");
        List<File> systemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
        if (systemNativeLibraryDirectories == null) {
            systemNativeLibraryDirectories = new ArrayList<>(2);
        }
        // The capacity is only a sizing hint; the list holds exactly the app entries followed by
        // the system entries.
        List<File> allNativeLibraryDirectories = new ArrayList<>(nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
        allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
        allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
        Method makeElements = AppUtils2.findMethod(dexPathList, "makePathElements", List.class);
        // The returned array replaces nativeLibraryPathElements whole, so the system directories
        // have to be included here or they would drop out of this loader's search path.
        Object[] elements = (Object[]) makeElements.invoke(dexPathList, allNativeLibraryDirectories);
        Field nativeLibraryPathElements = AppUtils2.findFieldInObject(dexPathList, "nativeLibraryPathElements");
        nativeLibraryPathElements.set(dexPathList, elements);
    }

    /**
     * API 23 to 25 variant of the V25 injector. Its makePathElements takes (List, File, List), and
     * it is called with a null directory and a fresh list to collect suppressed IOExceptions,
     * which are then ignored. Any Throwable is rethrown through sneakyThrow, so checked reflection
     * errors reach the caller without being declared, and loadNativeLibraries can then try
     * injectNativeLibDirV14.
     */
    public static void injectNativeLibDirV23(ClassLoader classLoader, File folderPath) {
        try {
            Field pathlistField = AppUtils2.findFieldInObject(classLoader, "pathList");
            Object dexPathList = pathlistField.get(classLoader);
            Field nativeLibraryDirectoriesField = AppUtils2.findFieldInObject(dexPathList, "nativeLibraryDirectories");
            List<File> nativeLibraryDirectories = (List) nativeLibraryDirectoriesField.get(dexPathList);
            if (nativeLibraryDirectories == null) {
                nativeLibraryDirectories = new ArrayList<>(2);
            }
            Iterator<File> libDirIt = nativeLibraryDirectories.iterator();
            while (libDirIt.hasNext()) {
                File libDir = libDirIt.next();
                if (folderPath.equals(libDir)) {
                    libDirIt.remove();
                    break;
                }
            }
            nativeLibraryDirectories.add(0, folderPath);
            Field systemNativeLibraryDirectoriesField = AppUtils2.findFieldInObject(dexPathList, "systemNativeLibraryDirectories");
            List<File> systemNativeLibraryDirectories = (List) systemNativeLibraryDirectoriesField.get(dexPathList);
            if (systemNativeLibraryDirectories == null) {
                systemNativeLibraryDirectories = new ArrayList<>(2);
            }
            List<File> allNativeLibraryDirectories = new ArrayList<>(nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
            allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
            allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
            Method makeElements = AppUtils2.findMethod(dexPathList, "makePathElements", List.class, File.class, List.class);
            Object[] elements = (Object[]) makeElements.invoke(dexPathList, allNativeLibraryDirectories, null, new ArrayList());
            Field nativeLibraryPathElements = AppUtils2.findFieldInObject(dexPathList, "nativeLibraryPathElements");
            nativeLibraryPathElements.set(dexPathList, elements);
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    /**
     * Older layout in which nativeLibraryDirectories is a File[] and no path elements are rebuilt.
     * It writes back a new array with folderPath first and every other entry equal to it dropped,
     * so [a, f, b] with folderPath f becomes [f, a, b]. A null array throws NullPointerException,
     * which is rethrown unchanged.
     */
    public static void injectNativeLibDirV14(ClassLoader classLoader, File folderPath) {
        try {
            AppLog.logError("V14  加载so,folderPath:" + folderPath.getAbsolutePath());
            Field pathlistField = AppUtils2.findFieldInObject(classLoader, "pathList");
            Object dexPathList = pathlistField.get(classLoader);
            Field nativeLibraryDirectoriesField = AppUtils2.findFieldInObject(dexPathList, "nativeLibraryDirectories");
            File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesField.get(dexPathList);
            List<File> nativeLibraryDirectoriesList = new ArrayList<>(nativeLibraryDirectories.length + 1);
            nativeLibraryDirectoriesList.add(folderPath);
            for (File dir : nativeLibraryDirectories) {
                if (!folderPath.equals(dir)) {
                    nativeLibraryDirectoriesList.add(dir);
                }
            }
            nativeLibraryDirectoriesField.set(dexPathList, nativeLibraryDirectoriesList.toArray(new File[0]));
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    public static String getBaseCachePath(Context context) {
        // getDir creates the directory if it is missing. This prefix and directory name are
        // repeated in the two methods below and must match there.
        File dir = context.getDir("assest_patch", Context.MODE_PRIVATE);
        // getDir adds Android's "app_" prefix to the directory name. The base here always ends in
        // "/", so buildPath gets the prefix, the region and a suffix that starts with "/".
        StringBuilder baseResPath = new StringBuilder().append(dir.getPath()).append("/").append(context.getPackageName()).append("-1/");
        return ActionLogger.buildPath(baseResPath, UpdateState.resRegion, "/baseCache.apk");
    }

    public static String getBaseDownCachePath(Context context) {
        // Same base and region as getBaseCachePath, differing only in the file name, so the two
        // APK files share one region directory.
        File dir = context.getDir("assest_patch", Context.MODE_PRIVATE);
        StringBuilder baseResPath = new StringBuilder().append(dir.getPath()).append("/").append(context.getPackageName()).append("-1/");
        return ActionLogger.buildPath(baseResPath, UpdateState.resRegion, "/baseDownCache.apk");
    }

    public static String getOriginalAssetsBinPath(Context context) {
        // Shares the original_resource directory with getOriginalResourcePath. The trailing slash
        // lets callers append a file name directly.
        String originalResourcePath = context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath();
        return originalResourcePath + "/assets/bin/";
    }

    public static String getOriginalResourcePath(Context context) {
        return context.getDir("original_resource", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getPatchLibPath(Context context) {
        File assetPath = context.getDir("assest_patch", Context.MODE_PRIVATE);
        // Same per-region base as the two cache methods, ending in a lib directory instead of a
        // file name.
        StringBuilder baseResPath = new StringBuilder().append(assetPath.getPath()).append("/").append(context.getPackageName()).append("-1/");
        return ActionLogger.buildPath(baseResPath, UpdateState.resRegion, "/lib");
    }

    /**
     * Looks names up only in the app's own package. getIdentifier returns 0 when nothing matches,
     * and any type other than id, string or layout also returns 0, so callers must treat 0 as not
     * found.
     */
    public static int getResourceId(Context context, String name, ResourceType type) {
        if (type == ResourceType.id) {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
        if (type == ResourceType.string) {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        if (type == ResourceType.layout) {
            return context.getResources().getIdentifier(name, "layout", context.getPackageName());
        }
        return 0;
    }

    public static void loadNativeLibraries(Context context, String soFolderPath) {
        AppLog.logError("准备加载so文件:" + soFolderPath);
        ClassLoader classLoader = context.getClassLoader();
        // Both early exits only log and return, so the caller gets no sign that nothing was
        // loaded.
        if (classLoader == null) {
            Log.e("WZCQ-LOG", "classLoader获取失败");
            return;
        }
        File soPath = new File(soFolderPath);
        if (!soPath.exists()) {
            Log.e("WZCQ-LOG", "无法生成File对象，folderPath is " + soFolderPath);
            return;
        }
        // API level 25 itself counts only when PREVIEW_SDK_INT is non-zero, meaning a preview of
        // the next release. A release device on API 25 takes the V23 branch, while API 26 takes
        // V25. If the second injector also throws, that exception reaches the caller and no
        // library is loaded.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0) || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                injectNativeLibDirV25(classLoader, soPath);
            } catch (Throwable v25HookError) {
                Log.e("WZCQ-LOG", "V25加载So失败，尝试V23，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + v25HookError.getMessage());
                injectNativeLibDirV23(classLoader, soPath);
            }
        } else {
            try {
                injectNativeLibDirV23(classLoader, soPath);
            } catch (Throwable v23HookError) {
                Log.e("WZCQ-LOG", "V23加载So失败，尝试V14，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + v23HookError.getMessage());
                injectNativeLibDirV14(classLoader, soPath);
            }
        }
        // Load order: libmain first, then libunity, then every other .so in the folder
        File[] soFiles = soPath.listFiles();
        for (int i = 0; i < soFiles.length; i++) {
            File file = soFiles[i];
            // The match is a substring test, so a name such as "libmain.so.bak" also counts. Each
            // pass scans the whole array because listFiles gives no defined order.
            if (file != null && file.getName().contains("libmain.so")) {
                System.load(file.getAbsolutePath());
            }
        }
        for (int i = 0; i < soFiles.length; i++) {
            File file = soFiles[i];
            if (file != null && file.getName().contains("libunity.so")) {
                System.load(file.getAbsolutePath());
            }
        }
        for (int i = 0; i < soFiles.length; i++) {
            File file = soFiles[i];
            // Skips the two libraries already loaded by the passes above. The ".so" substring test
            // also takes names like "libx.so.1", and the remaining libraries load in listFiles
            // order, which is not defined.
            if (file != null && !file.getName().contains("libmain.so") && !file.getName().contains("libunity.so") && file.getName().contains(".so")) {
                System.load(file.getAbsolutePath());
            }
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the unchecked cast to T does nothing at run time, so the original
        // throwable, checked or not, is thrown as it is. The RuntimeException return type only
        // lets callers write "throw sneakyThrow(e)" so the compiler sees the branch end; the
        // method never returns.
        throw (T) thrown;
    }
}
