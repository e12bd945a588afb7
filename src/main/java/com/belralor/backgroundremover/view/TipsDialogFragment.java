/*
 * A framework dialog fragment that shows one of two instruction layouts, chosen by the int passed
 * to newInstance and stored in its arguments. onCreateView reads that value, inflates the matching
 * layout and makes its done button dismiss the dialog. onResume runs later and uses the same value
 * to size the window: the camera tip fills the screen, and the picture tip fills the width and
 * wraps its height.
 */
package com.belralor.backgroundremover.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.belralor.backgroundremover.GreenScreenApp;
import com.belralor.backgroundremover.R;

public class TipsDialogFragment extends DialogFragment {
    public static final int CAMERA_TIP = 0;
    public static final int PICTURE_TAKEN_TIP = 1;

    private static final String ARG_TIP = "tip";

    /**
     * Stays 0, which equals CAMERA_TIP, when no arguments were set.
     */
    private int tip;

    public TipsDialogFragment() {
    }


    /**
     * Passing the type through arguments rather than a constructor lets the framework restore it
     * when it recreates the fragment with the empty constructor.
     */
    public static TipsDialogFragment newInstance(int type) {
        TipsDialogFragment fragment = new TipsDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TIP, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            tip = getArguments().getInt(ARG_TIP);
        }
        View v = null;
        getDialog().setTitle(getResources().getString(R.string.instruction_title));

        switch (tip) {
            case CAMERA_TIP:
                v = inflater.inflate(R.layout.fragment_tip_dialog, container, false);
                break;
            case PICTURE_TAKEN_TIP:
                v = inflater.inflate(R.layout.fragment_tip_picture, container, false);
                break;
            // Unknown values fall back to the camera layout; e.g. newInstance(5) inflates
            // fragment_tip_dialog, yet onResume matches no case and leaves the window at its
            // default size.
            default:
                v = inflater.inflate(R.layout.fragment_tip_dialog, container, false);
                break;

        }

        // Both layouts must contain a tip_done button, since the lookup result is used directly.
        Button done = v.findViewById(R.id.tip_done);
        done.setOnClickListener(v2 -> dismiss());
        GreenScreenApp.getInstance().trackScreenView(getActivity(), "Tips Dialog");
        return v;
    }

    @Override
    public void onResume() {
        switch (tip)
        {
            case CAMERA_TIP:
                WindowManager.LayoutParams params2 = getDialog().getWindow().getAttributes();
                params2.width = WindowManager.LayoutParams.MATCH_PARENT;
                params2.height =  WindowManager.LayoutParams.MATCH_PARENT;
                getDialog().getWindow().setAttributes(params2);
                break;
            case PICTURE_TAKEN_TIP:
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height =  WindowManager.LayoutParams.WRAP_CONTENT;
                getDialog().getWindow().setAttributes(params);
                break;
        }

        super.onResume();
    }
}
