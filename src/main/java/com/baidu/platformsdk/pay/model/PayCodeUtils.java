/*
 * Small checks on integer result codes: membership in an optional list and the -1 and -2 markers.
 */
package com.baidu.platformsdk.pay.model;

import java.util.List;

public class PayCodeUtils {

    /**
     * A null or empty list counts as matching every code. A null element in the list throws when
     * unboxed for the comparison.
     */
    public static boolean isCodeInList(int code, List<Integer> codes) {
        if (codes == null || codes.isEmpty()) {
            return true;
        }

        for (Integer c : codes) {
            if (code == c) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidCode(int code) {
        return (code != -1) && (code != -2);
    }

    public static boolean isUnsetCode(int code) {
        return code == -1;
    }
}
