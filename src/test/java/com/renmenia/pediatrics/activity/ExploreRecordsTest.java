package com.renmenia.pediatrics.activity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.AddChildResponse;

import android.app.Activity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExploreRecordsTest extends AppJob {
	@Test
	public void explore() {
		signUp("13800000001", "123456");
		Activity first = logIn("13800000001", "123456");
		System.out.println("first: " + first.getClass());
		AtomicBoolean done = new AtomicBoolean();
		Child c = new Child();
		c.name = "Mia";
		c.birthday = System.currentTimeMillis() - 400L * 86400000L;
		BLL.getInstance().addChild(App.getInstance().getAccountId(), c, new HttpModelHandler<AddChildResponse>() {
			@Override
			protected void onSuccess(AddChildResponse data, Response res) {
				done.set(true);
			}
			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
		Activity main = logIn("13800000001", "123456");
		System.out.println("main: " + main.getClass() + " child " + App.getInstance().getCurrentChildId());
		Activity remark = open(RemarkConvulsionActivity_.class);
		System.out.println(text(remark, com.renmenia.pediatrics.R.id.tv_begin_time_ymd));
	}
}
