package com.elsadex.xmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.elsadex.xmen.view.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import backend.Store;
import cn.smssdk.SMSSDK;

/**
 * The account jobs (jobs.md §5: 1 to 5, 34, 35), each driven from the app's start as a person does,
 * against the replacement server.
 */
@RunWith(XmenTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/** Job 2: register with phone and SMS code, then complete the profile with a picked avatar. */
	@Test
	public void registerAndCompleteProfile() throws Exception {
		String phone = "13800000201";
		Screen s = new Screen().launch();
		s.click("fragment_register");
		System.out.println(s.describe());
		s.png("register");
		s.type("etRegisterPhoneNum", phone).click("register_code");
		System.out.println(s.describe());
		s.type("tvRegisterPassword", smsCode(phone)).type("tvRegisterPasswordAgain", "secret1").click("btnGetCode");
		s.until(() -> s.activity() instanceof PersonInfoActivity, 10000);
		System.out.println(s.describe());
		s.png("personinfo");
		s.click("person_info_image");
		System.out.println(s.describe());
		s.click("btnPickPhoto");
		System.out.println(s.asked());
		s.answer(new Intent().setData(Uri.fromFile(picture())));
		System.out.println(s.describe());
		s.png("crop");
		s.click("crop_image_ok");
		System.out.println(s.until(() -> s.activity() instanceof PersonInfoActivity, 10000));
		System.out.println(s.describe());
		s.type("person_info_name", "Ada").click("person_info_woman").click("person_info_finish");
		s.until(() -> s.activity() instanceof ShowPublishInfoActivity, 10000);
		s.settle(1500);
		System.out.println(s.describe());
		s.png("home");
		Store.Account a = Store.accountByMobile(phone);
		System.out.println(a.username + " " + a.sex + " " + a.header);
	}

	/** The code that the SMS stand-in made for the phone, as the person reads it off the SMS. */
	@SuppressWarnings("unchecked")
	private static String smsCode(String phone) {
		Map<String, String> codes = ReflectionHelpers.getStaticField(SMSSDK.class, "codes");
		synchronized (codes) {
			for (Map.Entry<String, String> e : codes.entrySet()) {
				if (e.getKey().endsWith(" " + phone)) {
					return e.getValue();
				}
			}
		}
		throw new AssertionError("no SMS code for " + phone);
	}

	/** A picture in the phone's gallery: a plain 300x200 image. */
	private static File picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
