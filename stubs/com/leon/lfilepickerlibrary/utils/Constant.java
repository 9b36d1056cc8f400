// Stand-in for LFilePicker (not served on Maven Central): only the members this app calls.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static final String RESULT_INFO = "paths";
}
