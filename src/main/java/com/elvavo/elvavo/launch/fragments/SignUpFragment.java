/*
 * Base fragment for sign-up screens that passes showFragment requests on to its host activity and
 * sets the action bar title with the home button turned off. onAttach requires the host to
 * implement SignUpFragmentHolder and throws a RuntimeException otherwise.
 */
package com.elvavo.elvavo.launch.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.elvavo.elvavo.launch.SignUpFragmentHolder;

public class SignUpFragment extends Fragment implements SignUpFragmentHolder
{
    private SignUpFragmentHolder holder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SignUpFragmentHolder) {
            holder = (SignUpFragmentHolder) context;
        } else {
            throw new RuntimeException("Activity " + context.getClass().getName() + " should implement SignUpFragmentHolder interface");
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        // holder is assigned only in onAttach, so this works only after the fragment is attached.
        holder.showFragment(fragment);
    }

    protected void setActionBarTitle(String title) {
        // Assumes the host is an AppCompatActivity whose support action bar is not null.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setTitle(title);
    }
}
