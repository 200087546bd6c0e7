package com.dalsato.allevents.helpers;

/**
 * LoadingDialog, under the name these screens import.
 */
public class LoadingDialog2 extends LoadingDialog {
    private static LoadingDialog2 instance;

    public static synchronized LoadingDialog2 getInstance() {
        if (instance == null) {
            instance = new LoadingDialog2();
        }
        return instance;
    }
}
