/*
 * Drives three screens against the stub server, which setUp starts and tearDown stops around each
 * test. The notepad reads a file named in its intent, and the photo viewer either downloads a
 * picture or falls back to a placeholder. The chat service is started and stopped by a
 * BaseActivity screen once the XMPP connection is set up. Activities are built with Robolectric
 * and checked through their views and shadows, and slow work is awaited with TestSupport.waitFor.
 */
package com.ixmetia.battery.tianneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmetia.battery.tianneng.activity.BaseActivity;
import com.ixmetia.battery.tianneng.activity.MoreActivity;
import com.ixmetia.battery.tianneng.activity.NotePadActivity;
import com.ixmetia.battery.tianneng.activity.PhotoViewActivity;
import com.ixmetia.battery.tianneng.service.IMService;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J60 notepad, J61 photo viewer, and the chat service BaseActivity starts and stops. */
@RunWith(RobolectricTestRunner.class)
public class ViewersAndChatTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void notePadShowsTheFileAndItsPath() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
		// The file is written as UTF-8 with a trailing newline, and the assertion below expects
		// the same text back unchanged, so the screen must keep both line breaks and the last
		// newline.
		Files.write(file.toPath(), "电压 48V\n电流 2A\n".getBytes(StandardCharsets.UTF_8));
		Intent intent = new Intent().putExtra("FILE_NAME", file.getPath());
		NotePadActivity pad = Robolectric.buildActivity(NotePadActivity.class, intent).setup().get();
		assertEquals("电压 48V\n电流 2A\n", ((EditText) pad.findViewById(R.id.notepadView)).getText().toString());
		assertEquals(file.getPath(), pad.getTitle().toString());
	}

	@Test
	public void photoViewerShowsTheServersPictureZoomableOrThePlaceholder() throws Exception {
		ImageView img = photo("battery", "img/battery.png");
		// The picture arrives asynchronously, so the test polls until a BitmapDrawable is shown;
		// 96 is the width of the image the stub server serves.
		assertTrue(TestSupport.waitFor(() -> img.getDrawable() instanceof BitmapDrawable));
		assertEquals(96, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// PhotoViewAttacher takes the view over: it draws through its own matrix
		assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());

		// An empty imagesrc gives the nopic resource, which is identified by the resource id
		// Robolectric recorded when it created the drawable.
		ImageView none = photo("", "img/battery.png");
		assertTrue(TestSupport.waitFor(() -> none.getDrawable() != null));
		assertEquals(R.drawable.nopic, shadowOf(none.getDrawable()).getCreatedFromResId());

		// a picture that cannot be downloaded shows the placeholder, and the progress dialog closes
		ImageView missing = photo("battery", "img/missing.png");
		assertTrue(TestSupport.waitFor(() -> missing.getDrawable() != null));
		assertEquals(R.drawable.nopic, shadowOf(missing.getDrawable()).getCreatedFromResId());
		// The shared DialogUtil flag is read directly as the sign that the progress dialog was
		// closed after the failed download.
		assertFalse(DialogUtil.isShowing);
	}

	@Test
	public void baseActivityStartsAndStopsTheChatService() throws Exception {
		// The login gives the screen the settings that getLoginConfig returns; MoreActivity serves
		// here as a concrete BaseActivity.
		TestSupport.loginAs("dealer01");
		BaseActivity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// as the chat tile would: the connection from the settings, file transfer over it, then the service
		XmppConnectionManager.getInstance().init(screen.getLoginConfig());
		XmppConnectionManager.getInstance().initFileTransport();

		// Robolectric does not run the service: it records the start and stop intents, and the
		// shadow hands them back in order.
		screen.startService();
		assertEquals(IMService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		screen.stopService();
		assertEquals(IMService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		// Closes the singleton connection so the next test starts from a fresh one.
		XmppConnectionManager.getInstance().disconnect();
	}

	/**
	 * Opens the viewer on BASE_URL plus the picture path; as the cases above show, imagesrc
	 * decides whether the viewer tries the download at all.
	 */
	private static ImageView photo(String imagesrc, String picture) {
		Intent intent = new Intent().putExtra("photoimgurl", BaseActivity.BASE_URL + picture).putExtra("imagesrc", imagesrc);
		return (ImageView) Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get().findViewById(R.id.photoviewimg);
	}
}
