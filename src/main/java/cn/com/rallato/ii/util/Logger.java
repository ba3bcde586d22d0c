/*
 * Writes log lines tagged with the simple class name of the code that created the Logger and
 * prefixed with the calling class, method and line. Each public method checks enabled, builds the
 * text with buildMessage and sends it to the Android log. warn and error also show it on screen
 * when a context is set. The caller lookups count stack frames from stackDepth, so they hold only
 * for the call chains shown here.
 */
package cn.com.rallato.ii.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger
{

    /**
     * From buildMessage reached through a public method, frame 3 is the caller of verbose, debug,
     * warn or error; in the initializer frame 2 is the code running new Logger().
     */
    private static int stackDepth = 3;
    private Context context = null;
    private String tag;
    private boolean enabled;

    private String getSimpleClassName()
    {
        StackTraceElement callerStack = new Exception().getStackTrace()[stackDepth - 1];
        String[] classNameParts = callerStack.getClassName().split("[.]");
        return classNameParts[classNameParts.length - 1];
    }

    private String getCallerClassName()
    {
        StackTraceElement callerStack = new Exception().getStackTrace()[stackDepth];
        return callerStack.getClassName();
    }

    private String getCallerMethodName()
    {
        StackTraceElement callerStack = new Exception().getStackTrace()[stackDepth];
        return callerStack.getMethodName();
    }

    private int getCallerLineNumber()
    {
        StackTraceElement callerStack = new Exception().getStackTrace()[stackDepth];
        return callerStack.getLineNumber();
    }

    private String buildMessage(Object... messages)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<');
        sb.append(getCallerClassName());
        sb.append('#');
        sb.append(getCallerMethodName());
        sb.append(':');
        sb.append(getCallerLineNumber());
        sb.append("> ");

        for (Object message : messages)
        {
            sb.append(message);
        }
        return sb.toString();
    }

    {
        // Runs inside the constructor, so frame 2 seen by getSimpleClassName belongs to the class
        // creating this Logger.
        tag = getSimpleClassName();
        enabled = true;
    }

    public Logger()
    {
        super();
    }

    public void enable()
    {
        enabled = true;
    }

    public void verbose(Object... messages)
    {
        if (enabled)
        {
            String message = buildMessage(messages);
            Log.v(tag, message);
        }
    }

    public void debug(Object... messages)
    {
        if (enabled)
        {
            String message = buildMessage(messages);
            Log.d(tag, message);
        }
    }

    public void warn(Object... messages)
    {
        if (enabled)
        {
            String message = buildMessage(messages);
            Log.w(tag, message);

            if (context != null)
            {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void error(Object... messages)
    {
        if (enabled)
        {
            String message = buildMessage(messages);
            Log.e(tag, message);

            if (context != null)
            {
                if (context instanceof Activity)
                {
                    Activity activity = (Activity) context;

                    // An Activity context gets a dialog titled with the tag; any other context
                    // gets a short toast.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(tag);
                    builder.setMessage(message);
                    builder.create().show();
                }
                else
                {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
            // A new exception's stack trace is printed so the log shows the full call path that
            // led to error.
            Exception e = new Exception();
            e.printStackTrace();
        }
    }
}
