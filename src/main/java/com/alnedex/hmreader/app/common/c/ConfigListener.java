/*
 * Receives config load progress from ConfigCallback: start once, then loaded or failed, then
 * finish after the whole retry sequence.
 */
package com.alnedex.hmreader.app.common.c;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ConfigInfo;

public interface ConfigListener {

    void onConfigStart();

    void onConfigLoaded(ConfigInfo configInfo);

    void onConfigFailed(IflyException exception);

    void onConfigFinish();
}
