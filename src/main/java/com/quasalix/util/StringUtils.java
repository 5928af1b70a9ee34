/*
 * String and int-array helpers: a non-empty check, case-insensitive equality, an array membership
 * test, and splitting a digit string into ints.
 */
package com.quasalix.util;

public class StringUtils {
    /**
     * True for any non-null string of length above zero, so " " counts as non-empty.
     */
    public static boolean isNotNull(String Str) {
        if(Str!=null&&Str.length()>0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Two empty or null strings compare false, so ("", "") gives false.
     */
    public static boolean isStrEqual(String str1,String str2) {
        if(isNotNull(str1)&&isNotNull(str2)){
            if(str1.equalsIgnoreCase(str2)){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * A linear scan; a null array throws NullPointerException.
     */
    public static boolean isArrayContainInteger(int[] array, int num) {

        for (int checkNum: array) {
            if(num==checkNum){
                return true;
            }
        }

        return false;
    }

    /**
     * Removes spaces, then parses each character as one digit: "1 2 3" gives {1,2,3}, "12" gives
     * {1,2}, and "  " gives an empty array. A non-digit throws NumberFormatException.
     */
    public static int[] stringToInts(String strData) {
        if(isNotNull(strData)) {
            strData = strData.trim();
            strData = strData.replace(" ", "");
            int [] intData = new int[strData.length()];
            for(int i = 0; i< strData.length(); i++) {
                int intNum = Integer.parseInt(strData.substring(i, i+1));
                intData[i] = intNum;
            }
            return intData;
        }else {
            return null;
        }
    }
}
