/*
 * Starts screens behind an interstitial ad. launch wraps a ready Intent. launchByName resolves a
 * class under the app's package and either launches it as an activity or calls its runIntent
 * method. Each activity launch first calls AdManager.prepareInterstitial, then passes a
 * LaunchRequest to runWithInterstitial.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        AdManager.prepareInterstitial();
        AdManager.runWithInterstitial(activity, new LaunchRequest(activity, intent));
    }

    public static void launchByName(Activity activity, String className, String label) {
        // className is relative to the package: for package p and name "ui.Main", the class loaded
        // is "p.ui.Main".
        String fullClassName = activity.getPackageName() + "." + className;
        try {
            Intent intent;
            Class targetClass = Class.forName(fullClassName);
            // Only Activity subclasses are started through an Intent; any other class falls
            // through to the runIntent path.
            if (Activity.class.isAssignableFrom(targetClass)) {
                intent = new Intent(activity, targetClass);
                intent.addFlags(67108864);
                AdManager.prepareInterstitial();
                AdManager.runWithInterstitial(activity, new LaunchRequest(activity, intent));
                return;
            }
            // Not an activity: create the class and call its runIntent method instead.
            Object instance = targetClass.newInstance();
            // getDeclaredMethods lists only methods declared on the class itself, so an inherited
            // runIntent is not found. Every declared method named runIntent is invoked with the
            // activity, and the label is tracked after each call that returns normally.
            for (Method method : targetClass.getDeclaredMethods()) {
                if (!method.getName().equals("runIntent")) continue;
                try {
                    method.invoke(instance, activity);
                    AnalyticsHelper.trackScreen(label);
                    continue;
                }
                catch (InvocationTargetException invocationTargetException) {
                }
            }
        }
        catch (ClassNotFoundException classNotFoundException) {
            StringBuilder stringBuilder = new StringBuilder().append("Unknown class '").append(fullClassName).append("' for '").append(label).append("' activity.");
            return;
        }
        catch (IllegalAccessException | InstantiationException exception) {
            return;
        }
    }
}
