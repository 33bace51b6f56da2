/*
 * Sends an error's stack trace to the analytics collector, prefixed with its tag and a note on
 * whether the network is connected; any failure while reporting is swallowed.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.util.common.IflyHelper;
import com.iflytek.sunflower.FlowerCollector;
import com.alnedex.hmreader.common.base.HMApp;

public class ErrorReporter
{


    public static void reportError( String tag, Throwable e )
    {
        try
        {
            String stackTrace = ExceptionHandler.getStackTraceText( e );
            String postfix = IflyHelper.isConnectNetwork( HMApp.getApp() ) ? "当前有网络; " : "当前无网络; ";
            String error = "[" + tag + "]: " + postfix + stackTrace;
            FlowerCollector.onError( HMApp.getApp(), tag, error );
        }
        catch ( Throwable ignore )
        {
        }
    }

}
