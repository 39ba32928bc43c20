/*
 * Feedback screen: the user types a message and the title bar's right-hand text sends it. Empty
 * input only shows a prompt toast. Otherwise the text is wrapped in a Feedback and posted for the
 * current account. The screen closes on success, shows a failure toast when the server rejects the
 * feedback, and shows a network toast when the request fails.
 */
package com.renmenia.pediatrics.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Feedback;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.Kit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feed_back_layout)
public class FeedBackActivity extends BaseActivity {

    @ViewById
    EditText contentEt;

    @AfterViews
    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.feedback_title);
        ((TextView) findViewById(R.id.tv_right)).setText(R.string.send);
        // The send action is wired by hand to the shared title bar's tv_right view, not through a
        // click annotation.
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text field stops here, so no request is sent.
                if (TextUtils.isEmpty(contentEt.getText())) {
                    showToast(R.string.feedback_input_content);
                } else {
                    Feedback feedback = new Feedback();
                    feedback.content = contentEt.getText().toString();

                    BLL.getInstance().feedBacks(app.getAccountId(), feedback, new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            if (data.isSuccess()) {
                                // The screen finishes before the success toast is shown, and the
                                // toast still appears after the screen closes.
                                FeedBackActivity.this.finish();
                                showToast(R.string.feedback_success);
                            } else {
                                // A rejected submission keeps the screen open with the text
                                // intact, so the user can send it again.
                                showToast(R.string.feedback_failed);
                            }
                        }

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("feedBack", res);
                            showToastForNetEx(res);
                        }
                    });

                }
            }
        });
    }
}
