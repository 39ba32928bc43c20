/*
 * Untitled dialog offering to take or select a photo and passing the choice to the host activity.
 * Tapping take or select casts the activity to TakeListener or SelectListener, calls its method,
 * then dismisses; cancel or a tap on the root layout only dismisses. The host must be a
 * BaseActivity and must implement whichever listener the chosen option needs, or the cast throws.
 */
package com.renmenia.pediatrics.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.BaseActivity;

public class DialogFragmentCamera extends DialogFragment implements View.OnClickListener {

    private View view;
    private BaseActivity mActivity;

    private TextView tv_take, tv_select, tv_cancle;
    private LinearLayout ll_root;

    public static DialogFragmentCamera newInstance() {
        DialogFragmentCamera frag = new DialogFragmentCamera();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created: no title, custom_dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to container; the dialog attaches the returned view itself.
        view = inflater.inflate(R.layout.dia_frag_photo, container, false);
        findView();
        return view;
    }

    private void findView() {
        tv_take = (TextView) view.findViewById(R.id.tv_take);
        tv_take.setOnClickListener(this);
        tv_select = (TextView) view.findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        // The root layout listens for clicks too, so a tap on it dismisses the dialog.
        ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        ll_root.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a BaseActivity fails here, at attach time, not at the first click.
        mActivity = (BaseActivity) getActivity();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_root:
                dismiss();
                break;
            case R.id.tv_take:
                // The host handles the choice before dismiss, while the dialog is still showing.
                TakeListener take = (TakeListener) mActivity;
                take.ReturnTake();
                dismiss();
                break;
            case R.id.tv_select:
                SelectListener select = (SelectListener) mActivity;
                select.ReturnSelect();
                dismiss();
                break;
            case R.id.tv_cancle:
                dismiss();
                break;

            default:
                break;
        }

    }

    public interface TakeListener {
        void ReturnTake();
    }

    public interface SelectListener {
        void ReturnSelect();
    }

}
