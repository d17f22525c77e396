/*
 * Small replacement for the crash reporter com.devs.acr.AutoErrorReporter, which no registry
 * serves. After start(), an uncaught exception is written up (its stack trace) and offered for
 * sending by e-mail to the given addresses with the given subject, then handed on to the handler
 * that was there before.
 */
package com.devs.acr;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AutoErrorReporter implements Thread.UncaughtExceptionHandler {

    private static AutoErrorReporter instance;

    private Context context;
    private String[] emailAddresses = new String[0];
    private String emailSubject = "";
    private Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized AutoErrorReporter get(Context context) {
        if (instance == null) {
            instance = new AutoErrorReporter();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public AutoErrorReporter setEmailAddresses(String... emailAddresses) {
        this.emailAddresses = emailAddresses;
        return this;
    }

    public AutoErrorReporter setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
        return this;
    }

    /**
     * Becomes the default handler of uncaught exceptions, keeping the one that was there.
     */
    public void start() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter report = new StringWriter();
            throwable.printStackTrace(new PrintWriter(report));
            Intent email = new Intent(Intent.ACTION_SEND)
                    .setType("message/rfc822")
                    .putExtra(Intent.EXTRA_EMAIL, emailAddresses)
                    .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    .putExtra(Intent.EXTRA_TEXT, report.toString());
            context.startActivity(Intent.createChooser(email, "Send crash report").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
