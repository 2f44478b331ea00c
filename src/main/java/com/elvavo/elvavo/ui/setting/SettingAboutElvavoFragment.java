package com.elvavo.elvavo.ui.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.ConfigUtils;
import com.elvavo.elvavo.utils.SettingUtil;
import com.elvavo.elvavo.utils.SystemTools;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.welvetra.wispiapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import proguard.annotation.Keep;
import android.os.Build;
import com.elvavo.database.ElvavoDatabase$User;
import android.support.v4.app.FragmentActivity;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;

/**
 * Marks the class for ProGuard to keep rather than strip or rename.
 */
@Keep
public class SettingAboutElvavoFragment extends SettingBaseFragment
{
    /**
     * Used for log calls and as the screen class argument to Analytics, also by the nested
     * listeners.
     */
    static final String TAG = "SettingAboutElvavoFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.settings_about_elvavo, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // iconRes and titleRes are fields inherited from SettingBaseFragment, set before the view
        // is built.
        iconRes = R.drawable.ic_arrow_left_white_24dp;
        titleRes = R.string.ss_about_elvavo;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Logged on every resume, so returning to this screen counts again.
        Analytics.logScreen(getActivity(), "About screen", TAG);
    }

    private void initViews(View v)
    {
        // Stays empty if the package lookup throws, so the later branches then build on an empty
        // string.
        String finalVersionName = "";

        Activity activity = getActivity();
        try
        {
            String appVersionCode = null;
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            if (appInfo != null)
            {
                // Bundle.getInt yields 0 for a missing key, so this is "0" rather than empty when
                // the meta-data lacks the entry.
                appVersionCode = String.valueOf(appInfo.metaData.getInt("minorVersion"));
            }

            if (appVersionCode == null || appVersionCode.length() == 0)
            {
                finalVersionName = getResources().getString(R.string.VERSION,
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            }
            else
            {
                finalVersionName = getResources().getString(R.string.VERSION,
                        activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName + "." + appVersionCode);

            }
        }
        catch (Resources.NotFoundException | PackageManager.NameNotFoundException e)
        {
            Log.error(TAG, "" + e);
        }

        TextView versionTV = (TextView) v.findViewById(R.id.about_elvavo_version);

        // When a log level is set, the build time is appended and the simplified-name branch is
        // skipped.
        if (Log.isLogLevelSet())
        {
            long buildTime = SystemTools.buildTimestamp();

            // The US locale keeps digits and the zone offset in a fixed form, e.g. "2020-01-02
            // 10:00:00 +0100".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

            finalVersionName += "\nBuild Time : " + sdf.format(new Date(buildTime));

            versionTV.setText(finalVersionName);
        }
        else
        {
            // Otherwise the text from the try block is shown unchanged unless the simplified name
            // replaces it.
            if (ConfigUtils.isSimplifiedVersionName())
            {
                String appVersionName = "";

                try
                {
                    appVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                }
                catch (Resources.NotFoundException | PackageManager.NameNotFoundException e)
                {
                    Log.error(TAG, "" + e);
                }

                // Keep only the first three parts of the version name
                String versions[] = appVersionName.trim().split("\\.");
                StringBuilder versionBuilder = new StringBuilder();

                for (int i = 0; i < 3; i++)
                {
                    versionBuilder.append(versions[i]).append(".");
                }
                finalVersionName = versionBuilder.toString().substring(0, versionBuilder.length() - 1);

                String tempName = finalVersionName;
                // The raw version name is formatted here, replacing the earlier text that already
                // held the formatted full version.
                finalVersionName = getResources().getString(R.string.VERSION, tempName);
            }

            versionTV.setText(finalVersionName);
        }

        v.findViewById(R.id.about_elvavo_contact).setOnClickListener(new ContactUsClickListener(this));

        TextView licenseTV = (TextView) v.findViewById(R.id.license);
        licenseTV.setOnClickListener(new LicenseClickListener(this));

        // Read from the device clock each time the view is built.
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        TextView copyRightTV = (TextView) v.findViewById(R.id.copy_right);
        copyRightTV.setText(String.format(getResources().getString(R.string.COPYRIGHT), currentYear));

        v.findViewById(R.id.rate_btn).setOnClickListener(new RateAppClickListener(this));
    }

    /**
     * Does nothing when the fragment is detached. couldLaunchApp gates each of three stages: store
     * app, preferred browser, then a chooser.
     */
    final void rateApp()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            String defaultStoreUri = "market://details?id=" + SettingUtil.PACKAGE_NAME;
            String defaultWebUri = "https://play.google.com/store/apps/details?id=" + SettingUtil.PACKAGE_NAME;

            boolean couldLaunchApp = false;

            Uri marketUri = Uri.parse(defaultStoreUri);
            Uri webUri = Uri.parse(defaultWebUri);

            // try to open AppStore
            {
                Intent playStoreLaunchIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // Of all activities handling the market URI, only one whose package is
                // com.android.vending is kept; if several match, the last one wins.
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(playStoreLaunchIntent, 0);
                ComponentName playStoreComponent = null;

                if (resolveInfoList != null)
                {
                    for (ResolveInfo resolveInfo : resolveInfoList)
                    {
                        if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
                        {
                            playStoreComponent = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        }
                    }
                }

                if (playStoreComponent != null)
                {
                    // An explicit component opens the store directly instead of showing a picker.
                    playStoreLaunchIntent.setComponent(playStoreComponent);
                    // start app store
                    try
                    {
                        // A launch exception is swallowed and leaves couldLaunchApp false, so the
                        // browser stage runs.
                        startActivity(playStoreLaunchIntent);
                        couldLaunchApp = true;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            if (!couldLaunchApp)
            {
                // List order is the priority: index 0 is preferred most.
                List<String> preferredBrowserPackageNames = new ArrayList<>();
                preferredBrowserPackageNames.add("com.google.android.browser");
                preferredBrowserPackageNames.add("org.mozilla.firefox");
                preferredBrowserPackageNames.add("com.android.browser");

                Intent webLaunchIntent = new Intent(Intent.ACTION_VIEW, webUri);
                List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(webLaunchIntent, 0);
                ComponentName browserComponent = null;

                if (resolveInfoList != null)
                {
                    int preferredPriority = -1;
                    for (ResolveInfo resolveInfo : resolveInfoList)
                    {
                        // indexOf gives -1 for unlisted packages, which are skipped. If handlers
                        // at indices 2 then 0 are found, 2 is chosen first, then 0 replaces it
                        // because it is lower.
                        int priority = preferredBrowserPackageNames.indexOf(resolveInfo.activityInfo.applicationInfo.packageName);
                        if (priority != -1)
                        {
                            if (preferredPriority == -1 || priority < preferredPriority)
                            {
                                browserComponent = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                                preferredPriority = priority;
                            }
                        }
                    }
                }

                if (browserComponent != null)
                {
                    webLaunchIntent.setComponent(browserComponent);
                    try
                    {
                        startActivity(webLaunchIntent);
                        couldLaunchApp = true;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            if (!couldLaunchApp)
            {
                // Last resort: a chooser over every handler of the web URI, titled with
                // SELECT_ACTION; a failure here is only logged.
                Intent webLaunchIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, webUri), getString(R.string.SELECT_ACTION));
                try
                {
                    startActivity(webLaunchIntent);
                }
                catch (Exception e)
                {
                    Log.info(TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * Opens the contact-us URI with a subject and a body listing blank lines, literal version name
     * and code, the SDK level, the manufacturer and model, and the phone number from
     * ElvavoDatabase$User.
     */
    static class ContactUsClickListener implements View.OnClickListener
    {
    	final SettingAboutElvavoFragment fragment;

    	ContactUsClickListener(SettingAboutElvavoFragment fragment)
    	{
    		this.fragment = fragment;
    	}

    	@Override
    	public void onClick(View v)
    	{
    		try
    		{
    			Uri uriUrl = Uri.parse(fragment.getString(R.string.conf_contact_us_action));
    			Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
    			String extraMsg = fragment.getString(R.string.empty_lines) +
    				fragment.getString(R.string.version_name, "3.3.1.702")
    				+ fragment.getString(R.string.version_code, Integer.valueOf(3311))
    				+ fragment.getString(R.string.android_version, Integer.valueOf(Build.VERSION.SDK_INT))
    				+ fragment.getString(R.string.device, Build.MANUFACTURER + " " + Build.MODEL)
    				+ fragment.getString(R.string.ss_phone_number) + " " + ElvavoDatabase$User.getPhoneNumber();

    			String extraSubject = fragment.getString(R.string.wispi_support);
    			intent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
    			intent.putExtra(Intent.EXTRA_TEXT, extraMsg);
    			fragment.startActivity(intent);
    			// Reached only if every step above succeeds; any exception skips the analytics
    			// call and is swallowed without feedback.
    			Analytics.logScreen(fragment.getActivity(), "Contact us screen", SettingAboutElvavoFragment.TAG);
    		}
    		catch(Exception e)
    		{

    		}
    	}
    }

    /**
     * Pushes LicenseFragment through MainActivity's navigation manager with the ADD back-stack
     * strategy, then logs the screen.
     */
    static class LicenseClickListener implements View.OnClickListener
    {
    	final SettingAboutElvavoFragment fragment;

    	LicenseClickListener(SettingAboutElvavoFragment fragment)
    	{
    		this.fragment = fragment;
    	}

    	@Override
    	public void onClick(View v)
    	{
    		FragmentActivity parentActivity = fragment.getActivity();
    		// The navigation manager exists only on MainActivity; a null or different host takes
    		// the error-log branch instead.
    		if(parentActivity instanceof MainActivity)
    		{
    			((MainActivity)parentActivity).getNavigationManager()
    				.beginTransaction()
    				.replace(new LicenseFragment())
    				.setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
    				.commit();
    			Analytics.logScreen(fragment.getActivity(), "Licence screen", SettingAboutElvavoFragment.TAG);
    		}
    		else
    		{
    			Log.error(SettingAboutElvavoFragment.TAG, "This fragment has been released from MainActivity.");
    		}
    	}
    }

    /**
     * Forwards the click to rateApp, which handles a detached fragment itself.
     */
    static class RateAppClickListener implements View.OnClickListener
    {
    	final SettingAboutElvavoFragment fragment;

    	RateAppClickListener(SettingAboutElvavoFragment fragment)
    	{
    		this.fragment = fragment;
    	}

    	@Override
    	public void onClick(View v)
    	{
    		fragment.rateApp();
    	}
    }
}
