/*
 * Shows the bundled license text on a settings screen. onCreate sets the title and back-arrow
 * icon, onCreateView inflates the layout, and bindViews loads the license.txt asset into its text
 * view.
 */
package com.elvavo.elvavo.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

import java.io.IOException;
import java.io.InputStream;

public class LicenseFragment extends SettingBaseFragment
{
    private final static String TAG = "LicenseFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        titleRes = R.string.LICENSE;
        iconRes = R.drawable.ic_arrow_left_white_24dp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.license_layout, null);
        bindViews(v);
        return v;
    }

    public void bindViews(View view)
    {
        TextView info = (TextView) view.findViewById(R.id.license_textview);
        loadLicenseText(info);
    }

    public void loadLicenseText(TextView info)
    {
        try
        {
            InputStream is = getActivity().getAssets().open("license.txt");
            // The buffer is sized from available() and filled by one read call, then decoded with
            // the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String content = new String(buffer);
            info.setText(content);
        }
        catch (IOException e)
        {
            // On an IO error the text view is left unchanged and only a debug log is written.
            Log.debug(TAG, "initLiencesText: An IO exception occur.", e);
        }
    }
}
