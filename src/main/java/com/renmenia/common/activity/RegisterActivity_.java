/*
 * Subclass of RegisterActivity that binds the layout to the parent's fields. onCreate registers
 * this activity with its own OnViewChangedNotifier. setContentView, and each of its overloads,
 * then fires that notifier, which lands in onViewChanged. There each field is looked up by id, and
 * click listeners are attached to the views that exist. initAfterViews runs last. IntentBuilder_
 * builds the launching Intent from a Context or a Fragment and chooses who starts it.
 */
package com.renmenia.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenia.common.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterActivity_
    extends RegisterActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it holds the listener registered in init_ and is the one each
     * setContentView override fires.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in around init_ and super.onCreate and the previous one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the swap is undone; the override below then triggers
        // onViewChanged, so fields are bound only after super.onCreate returns.
        setContentView(R.layout.activity_register);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload notifies once the view tree exists, so calling any of them again re-binds
        // the fields, re-attaches the listeners and re-runs initAfterViews.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point used as RegisterActivity_.intent(context).start() from the login screen; the
     * Fragment overload below routes results to the fragment.
     */
    public static RegisterActivity_.IntentBuilder_ intent(Context context) {
        return new RegisterActivity_.IntentBuilder_(context);
    }

    public static RegisterActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new RegisterActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * findViewById returns null for ids missing from the current layout, so any field can be null
     * here; the listener blocks below check before attaching.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        login_rl_country = ((RelativeLayout) hasViews.findViewById(R.id.login_rl_country));
        login_et_VerifyCode = ((EditText) hasViews.findViewById(R.id.login_et_VerifyCode));
        login_iv_arrow = ((ImageView) hasViews.findViewById(R.id.login_iv_arrow));
        login_ll_verify = ((LinearLayout) hasViews.findViewById(R.id.login_ll_verify));
        login_iv_verifyClear = ((ImageView) hasViews.findViewById(R.id.login_iv_verifyClear));
        login_tv_GetVerifyCode = ((TextView) hasViews.findViewById(R.id.login_tv_GetVerifyCode));
        login_tv_Register_password = ((TextView) hasViews.findViewById(R.id.login_tv_Register_password));
        login_tv_Register_verify = ((TextView) hasViews.findViewById(R.id.login_tv_Register_verify));
        login_exclamation_message_password = ((TextView) hasViews.findViewById(R.id.login_exclamation_message_password));
        login_iv_AccountClear = ((ImageView) hasViews.findViewById(R.id.login_iv_AccountClear));
        login_et_ConfirmPassword = ((EditText) hasViews.findViewById(R.id.login_et_ConfirmPassword));
        login_iv_ConfirmPasswordShow = ((ImageView) hasViews.findViewById(R.id.login_iv_ConfirmPasswordShow));
        login_et_Password = ((EditText) hasViews.findViewById(R.id.login_et_Password));
        login_ll_root = ((LinearLayout) hasViews.findViewById(R.id.login_ll_root));
        login_exclamation_message_verify = ((TextView) hasViews.findViewById(R.id.login_exclamation_message_verify));
        login_exclamation_password = ((LinearLayout) hasViews.findViewById(R.id.login_exclamation_password));
        login_ll_password = ((LinearLayout) hasViews.findViewById(R.id.login_ll_password));
        login_et_Account = ((EditText) hasViews.findViewById(R.id.login_et_Account));
        login_iv_PasswordShow = ((ImageView) hasViews.findViewById(R.id.login_iv_PasswordShow));
        login_tv_CourtryCode = ((TextView) hasViews.findViewById(R.id.login_tv_CourtryCode));
        login_exclamation_verify = ((LinearLayout) hasViews.findViewById(R.id.login_exclamation_verify));
        login_tv_title = ((TextView) hasViews.findViewById(R.id.login_tv_title));
        {
            // This view is not kept in a field; tapping it runs btn_cancel.
            View view = hasViews.findViewById(R.id.login_iv_left);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterActivity_.this.btn_cancel();
                    }

                }
                );
            }
        }
        // Each block below forwards a tap to the parent's method of the same name, skipping views
        // the layout lacks.
        if (login_tv_GetVerifyCode!= null) {
            login_tv_GetVerifyCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_tv_GetVerifyCode();
                }

            }
            );
        }
        if (login_rl_country!= null) {
            login_rl_country.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_rl_country();
                }

            }
            );
        }
        if (login_tv_Register_password!= null) {
            login_tv_Register_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_tv_Register_password();
                }

            }
            );
        }
        if (login_iv_ConfirmPasswordShow!= null) {
            login_iv_ConfirmPasswordShow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_iv_ConfirmPasswordShow();
                }

            }
            );
        }
        if (login_ll_root!= null) {
            login_ll_root.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_ll_root();
                }

            }
            );
        }
        if (login_tv_Register_verify!= null) {
            login_tv_Register_verify.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_tv_Register_verify();
                }

            }
            );
        }
        if (login_iv_PasswordShow!= null) {
            login_iv_PasswordShow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_iv_PasswordShow();
                }

            }
            );
        }
        if (login_iv_verifyClear!= null) {
            login_iv_verifyClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_iv_verifyClear();
                }

            }
            );
        }
        if (login_iv_AccountClear!= null) {
            login_iv_AccountClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterActivity_.this.login_iv_AccountClear();
                }

            }
            );
        }
        // Called once per notification, after all fields and listeners are in place.
        initAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegisterActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, startForResult launches through the
         * fragment so the result comes back to it.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RegisterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context; getActivity() is null while the
            // fragment is detached.
            super(fragment.getActivity(), RegisterActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: fragment, then an Activity context, else a plain start; intent
            // and lastOptions come from the base builder.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is dropped
                    // and the activity is simply started.
                    context.startActivity(intent, lastOptions);
                }
            }
        }

    }

}
