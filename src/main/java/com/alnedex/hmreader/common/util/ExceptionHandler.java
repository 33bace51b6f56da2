/*
 * Routes caught exceptions: debug builds print the stack trace and other builds send it through
 * ErrorReporter. getStackTraceText builds the text that ErrorReporter sends, and ExceptionReceiver
 * lets two broadcast actions switch logging on or off at run time.
 */
package com.alnedex.hmreader.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;

/**
 * 捕捉异常
 */
public class ExceptionHandler
{

    public static void logException(String tag, Throwable e)
    {
        // A null throwable is ignored, and a failure while reporting is only printed in debug
        // builds, so logException does not pass errors on to its caller.
        if ( e == null )
            return;
        try
        {
            if ( IflyHelper.isDebug() )
            {
                e.printStackTrace();
            }
            else
            {
                ErrorReporter.reportError( tag, e );
            }
        }
        catch ( Throwable failure )
        {
            // 打印异常
            printException( failure );
        }
    }

    public static void printException( Throwable e )
    {
        if ( e == null )
            return;
        if ( IflyHelper.isDebug() )
        {
            e.printStackTrace();
        }

    }

    /**
     * Get stack trace text for throwable.
     *
     * @param error Throwable
     * @return stack trace information
     */
    public static String getStackTraceText(Throwable error)
    {
        StringBuilder ret = new StringBuilder();

        // The top throwable gets no prefix; each cause below it is added with "Caused by: ".
        appendTrace("", error, ret);

        return ret.toString();
    }

    private static void appendTrace(String prefix, Throwable error, StringBuilder ret)
    {
        if ( error == null )
        {
            return;
        }
        ret.append(prefix)
                .append(error.getClass().getName())
                .append(": ")
                .append(error.getMessage())
                .append("\n");

        StackTraceElement[] elements = error.getStackTrace();
        Throwable cause = error.getCause();
        // A throwable that has a cause adds only its top frame, and only the root cause adds all
        // its frames: an IOException wrapping a NullPointerException gives one IOException frame,
        // then "Caused by: " and every frame of the NullPointerException.
        if ( elements != null && elements.length > 0 )
        {
            if ( cause != null )
            {
                ret.append("\t")
                        .append(elements[0].toString())
                        .append("\n");
            }
            else
            {
                for ( StackTraceElement item : elements )
                {
                    if ( item != null )
                    {
                        ret.append("\t")
                                .append(item.toString())
                                .append("\n");
                    }
                }
            }
        }
        // parse the cause chain inside normal chain
        // unwrapping recursively
        if ( cause != null && !cause.equals(error) )
        {
            // The equals check above keeps a throwable listed as its own cause from recursing
            // forever.
            appendTrace("Caused by: ", cause, ret);
        }
    }

    public static class ExceptionReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The show action turns Logging on and the hide action turns it off; any other action
            // is ignored.
            if ( ExceptionReceiver.Constant.ACTION_SHOW_EXCEPTION_TRACE.equals(action) )
            {
                Logging.setEnabled(true);
            }
            else if ( ExceptionReceiver.Constant.ACTION_HIDE_EXCEPTION_TRACE.equals(action) )
            {
                Logging.setEnabled(false);
            }
        }

        private static class Constant
        {

            private static final String ACTION_SHOW_EXCEPTION_TRACE = "action.open.exception.stacktrace";

            private static final String ACTION_HIDE_EXCEPTION_TRACE = "action.close.exception.stacktrace";
        }
    }
}
