/*
 * Builds a chooser for recommending the app. The base target is an email intent, and extra entries
 * are added for installed apps matched by package-name substrings, plus an in-app SMS entry that
 * opens the main screen with the message prefilled. Every entry carries the same plain-text
 * message.
 */
package mellaria.mobi.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import mellaria.mobi.R;
import mellaria.mobi.views.MainActivity;
import mellaria.mobi.views.MainActivity_;

public class Share {
    public static void shareApp(Activity context){
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getShareAppMessage(context.getString(R.string.app_name), context.getString(R.string.app_package)));
        emailIntent.setType("message/rfc822");

        // sendIntent is only used to query which activities handle plain-text sends.
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, context.getString(R.string.settings_share_title));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // These are substring tests, so a package containing "android.email" sets both isEmail
            // and isMail.
            boolean isTwitter = packageName.contains("twitter");
            boolean isFacebook = packageName.contains("facebook");
            boolean isLinkedIn = packageName.contains("linkedin");
            boolean isGooglePlus = packageName.contains("android.apps.plus");
            boolean isEmail = packageName.contains("email");
            boolean isGmail = packageName.contains("android.gm");
            boolean isMMS = packageName.contains("mms");
            boolean isMail = packageName.contains("android.email");

            // Mail is tested first, so a matching package goes to the email intent and not to the
            // list. If several packages match mail, the last setPackage call wins.
            if(isMail){
                emailIntent.setPackage(packageName);
            } else if(isTwitter || isFacebook || isLinkedIn || isGooglePlus){
                Intent shareIntent = new Intent();
                // An explicit component makes the chooser entry launch that exact activity.
                shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareAppMessage(context.getString(R.string.app_name), context.getString(R.string.app_package)));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The LabeledIntent keeps the app's own label and icon resource from ResolveInfo
                // for the chooser entry.
                intentList.add(new LabeledIntent(shareIntent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // Targets MainActivity_ in this app, passing NEW_MESSAGES_THREAD as the string "true"
        // along with the message text.
        Intent intentSMS = new Intent(context, MainActivity_.class);
        intentSMS.putExtra(MainActivity.NEW_MESSAGES_THREAD, "true");
        intentSMS.putExtra(android.content.Intent.EXTRA_TEXT, getShareAppMessage(context.getString(R.string.app_name), context.getString(R.string.app_package)));
        intentList.add(new LabeledIntent(intentSMS, "mellaria.mobi", "SMS", R.drawable.ic_launcher));

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // EXTRA_INITIAL_INTENTS places these entries in the chooser alongside the handlers for the
        // email intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        context.startActivity(openInChooser);
    }

    /**
     * Html.fromHtml().toString() removes the anchor markup, leaving the link text inside the plain
     * message.
     */
    private static String getShareAppMessage(String appName, String appPackage){
        String message = "I'm on @example_app! Try it for free to SMS from a computer & Call from a tablet! All without changing your number. <a href=\"http://share.example/app\">http://share.example/app</a>";
        return Html.fromHtml(message).toString();
    }
}
