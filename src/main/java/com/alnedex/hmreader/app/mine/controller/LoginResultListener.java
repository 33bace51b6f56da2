/*
 * Wraps a caller's listener for the sign-in screen: on RESULT_OK with a signed-in user it marks
 * the app as logged in and makes sure a shared account object exists, and only then the wrapped
 * listener hears the same code and data.
 */
package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import signin.SignInActivity;

/**
 * Takes the sign-in screen's answer into the app's login state, then hands the result on.
 */
class LoginResultListener implements ActivityResultListener {

    final ActivityResultListener listener;

    LoginResultListener(ActivityResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        // Both conditions are needed; a canceled screen, or OK with no user, leaves the login
        // state as it was, and this class never sets it back to false.
        if (resultCode == Activity.RESULT_OK && SignInActivity.getSignedInUser() != null) {
            AppConfigUtil.loggedIn = true;
            if (AppConfigUtil.account == null) {
                AppConfigUtil.account = new User();
            }
        }
        // Null when the screen was opened with no caller to tell.
        if (listener != null) {
            listener.onActivityResult(resultCode, data);
        }
    }
}
