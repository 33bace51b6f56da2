package com.alnedex.hmreader.common.base;

import android.content.Intent;

/**
 * Gets the result of a screen started through ActivityStarter.
 */
public interface ActivityResultListener {

    void onActivityResult(int resultCode, Intent data);
}
