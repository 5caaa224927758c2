/*
 * Robolectric tests of the personal information screen, opened by clicking the avatar in the
 * member centre after logging in. The avatar tests answer each request the screen starts for a
 * result, first the album pick or camera capture and then the crop, through the shadow's
 * receiveResult. cropAndUpload() answers the crop with a bitmap, waits for the upload toast and
 * checks the avatar URL on the server and in local preferences. It returns the URI the crop was
 * handed, so each caller checks where that picture came from. The rename test walks through an
 * empty name, a taken name and a new one.
 */
package com.melnelor.client.member;

import static com.melnelor.client.testutil.Backend.find;
import static com.melnelor.client.testutil.Backend.keep;
import static com.melnelor.client.testutil.Backend.logIn;
import static com.melnelor.client.testutil.Backend.waitFor;
import static com.melnelor.client.testutil.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melnelor.client.MyApplication;
import com.melnelor.client.R;
import com.melnelor.client.activity.MemberCenter_Activity;
import com.melnelor.client.activity.PersonalMessage_Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The personal information screen from the member centre's avatar: a new avatar, a new user name. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageTest {

	@Rule
	public final TestRule store = keep(Member.SECTIONS);

	private PersonalMessage_Activity screen;

	@Before
	public void setUp() throws Exception {
		logIn(Member.UID);
		MemberCenter_Activity center = Robolectric.buildActivity(MemberCenter_Activity.class).setup().get();
		center.findViewById(R.id.img_user_icon).performClick();
		screen = Robolectric.buildActivity(PersonalMessage_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aPictureFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		screen.findViewById(R.id.layout_usericon).performClick();
		// The dialog's local-image entry starts the album picker for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_nativeimage).performClick();
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picker is aimed at the external images collection.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The picked URI is handed back; the screen should then ask to crop exactly that URI,
		// which the assertion on cropAndUpload's result confirms.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, cropAndUpload());
	}

	@Test
	public void aPictureFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		screen.findViewById(R.id.layout_usericon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_takephoto).performClick();
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// the camera writes its picture to the address it is handed
		byte[] jpeg = "a camera's picture".getBytes();
		// Writing to the EXTRA_OUTPUT address is what a camera does; the screen must read the
		// picture from there.
		try (OutputStream out = screen.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(jpeg);
		}
		// The camera returns no data intent, so the screen can only know the picture by the
		// address it chose.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Reading the crop's URI as a file path gives back the camera's bytes, proving the crop
		// was handed the same file.
		assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(cropAndUpload().getPath())));
	}

	/** Answers the crop that the screen asks for with a picture, waits for the upload, and returns what was cropped. */
	private Uri cropAndUpload() {
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

		// The crop result is a 150 by 150 bitmap in the "data" extra, filled with one colour.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF2196F3);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is asynchronous; its success toast marks the end.
		waitFor(() -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

		String avatar = find("users", "uid", Member.UID).get("avatar").getAsString();
		// Passing the avatar as the assertion message prints the actual URL if the prefix differs.
		assertTrue(avatar, avatar.startsWith("http://www.api-host.example/avatar/10080_"));
		// The local preference must match what the server stored.
		assertEquals(avatar, MyApplication.sp.getAvatar());
		return crop.intent.getData();
	}

	@Test
	public void theUserNameIsChangedUnlessEmptyOrTaken() throws Exception {
		screen.findViewById(R.id.layout_username).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// Confirming with the field left empty is refused before any request.
		rename.findViewById(R.id.layout_sure).performClick();
		assertEquals("用户名不合法！", ShadowToast.getTextOfLatestToast());

		((EditText) rename.findViewById(R.id.ed_username)).setText("zhangsan");
		rename.findViewById(R.id.layout_sure).performClick();
		// "zhangsan" is taken, so the shown name stays the seeded "wangwu".
		waitFor(() -> "该用户名已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wangwu", text(screen, R.id.user_name));

		screen.findViewById(R.id.layout_username).performClick();
		// The dialog is fetched again after reopening, not reused from the first attempt.
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.ed_username)).setText("wangwu88");
		rename.findViewById(R.id.layout_sure).performClick();
		// The rename is asynchronous; once the screen shows the new name, preferences and the
		// server record are checked too.
		waitFor(() -> "wangwu88".equals(text(screen, R.id.user_name)));
		assertEquals("wangwu88", MyApplication.sp.getName());
		assertEquals("wangwu88", find("users", "uid", Member.UID).get("username").getAsString());
	}
}
