package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {
    static AlertDialog createDialog(Context context) {
        String string = context.getString(R.string.about_dialog_title, new Object[]{context.getString(R.string.app_name)});
        View analyticsNotice;
        MivorioClickListener clickListener;
        View findViewById;
        // The themed wrapper is used both to inflate the layout and to build the dialog, so the
        // AboutDialog style applies to both; string lookups still go through the plain context.
        Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View inflate = View.inflate(contextThemeWrapper, R.layout.about_dialog, null);
        TextView textView2 = (TextView) inflate.findViewById(R.id.app_version);
        if (textView2 != null) {
            // The version name is a format argument and the result is parsed as HTML, so markup in
            // the string resource is rendered; getVersionName gives an empty string when the
            // package lookup fails.
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{getVersionName(context)})));
        }
        textView2 = (TextView) inflate.findViewById(R.id.app_developer);
        if (textView2 != null) {
            // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps;
            // without it the link would render but do nothing.
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b><a href=\"http://studio.example/profiles/samplestudio\">samplestudio</a></b>"})));
            // 0 is View.VISIBLE, so the developer line shows regardless of the layout's default
            // visibility.
            textView2.setVisibility(0);
        }
        textView2 = (TextView) inflate.findViewById(R.id.build_version);
        if (textView2 != null) {
            textView2.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.4.1/324"}));
        }
        textView2 = (TextView) inflate.findViewById(R.id.copyright);
        if (textView2 != null) {
            textView2.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2015"}));
        }
        // The same listener instance is attached to both the logo and the banner below.
        clickListener = new MivorioClickListener(context);
        findViewById = inflate.findViewById(R.id.about_separator);
        if (findViewById != null) {
            // 8 is View.GONE, so the separator takes no space in the layout.
            findViewById.setVisibility(8);
        }
        textView2 = (TextView) inflate.findViewById(R.id.about_mivorio);
        if (textView2 != null) {
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, "<b><a href=\"http://studio.example/profiles/samplestudio\">Mivorio</a></b>")));
        }
        findViewById = inflate.findViewById(R.id.mivorio_logo);
        if (findViewById != null) {
            findViewById.setOnClickListener(clickListener);
        }
        findViewById = inflate.findViewById(R.id.mivorio_banner);
        if (findViewById != null) {
            findViewById.setOnClickListener(clickListener);
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.custom_text);
        if (textView3 != null) {
            textView3.setVisibility(8);
        }
        AppSetup.init();
        analyticsNotice = inflate.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            // The notice is visible only when analytics is enabled for this context; otherwise it
            // is GONE.
            analyticsNotice.setVisibility(AnalyticsHelper.isAnalyticsEnabled(context) ? 0 : 8);
        }
        // The event is recorded when the dialog is created; showing it is left to the caller.
        AnalyticsHelper.trackEvent("About Dialog", "Shown");
        // The OK button has a null listener, so tapping it only dismisses the dialog.
        AlertDialog.Builder icon = new AlertDialog.Builder(contextThemeWrapper).setTitle(string).setView(inflate).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon);
        return icon.create();
    }

    /**
     * The notice is refreshed only when AnalyticsHelper.isEnabled() is true; otherwise its current
     * visibility is kept, and a missing notice view is skipped.
     */
    static void updateAnalyticsNotice(Dialog dialog) {
        if (AnalyticsHelper.isEnabled()) {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null) {
                analyticsNotice.setVisibility(AnalyticsHelper.isAnalyticsEnabled(dialog.getContext()) ? 0 : 8);
            }
        }
    }

    private static String getVersionName(Context context) {
        String str = "";
        try {
            // An unknown package name is caught and ignored, so the method returns the empty
            // string it started with.
            str = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return str;
    }
}
