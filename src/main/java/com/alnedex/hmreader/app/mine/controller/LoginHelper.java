package com.alnedex.hmreader.app.mine.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.common.base.ActivityResultListener;
import com.alnedex.hmreader.common.base.ActivityStarter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.util.AppConfigUtil;

import signin.SignInActivity;

/**
 * Signs the user in through the sign-in service's screen (an outside service: a stand-in here, see
 * README) and keeps the app's login state in step with its answer.
 */
public class LoginHelper {

    static final int REQUEST_LOGIN = 21;

    /**
     * Opens the sign-in screen from host; listener (may be null) hears its result after the login
     * state is updated.
     */
    public static void login(Activity activity, ActivityStarter host, ActivityResultListener listener, String from, ActivityInfo activityInfo) {
        host.start(REQUEST_LOGIN, new Intent(activity, SignInActivity.class), new LoginResultListener(listener));
    }

    /**
     * Lets what needs a signed-in user go on: the listener hears RESULT_OK at once when the user is
     * signed in, else the sign-in screen's result.
     */
    public static void checkLogin(Activity activity, ActivityStarter host, ActivityResultListener listener) {
        if (AppConfigUtil.loggedIn) {
            listener.onActivityResult(Activity.RESULT_OK, null);
        } else {
            login(activity, host, listener, null, null);
        }
    }

    /** Opens the sign-in screen; only a screen of the app learns its result. */
    public static void start(Context context) {
        if (context instanceof BaseActivity) {
            login((Activity) context, (BaseActivity) context, null, null, null);
        } else {
            context.startActivity(new Intent(context, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
