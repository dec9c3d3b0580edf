package com.ixmetia.battery.tianneng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.TextView;

import com.ixmetia.stubdevice.TesterDevice;

import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Runs the tester screens' clocks and wires their Bluetooth socket to a tester stand-in. */
final class TesterSupport {
	private TesterSupport() {
	}

	/** Moves the main looper's clock on in 20 ms steps while the app's threads run in real time; at most 30 s. */
	static boolean advanceUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) return true;
			Thread.sleep(5);
		}
		return false;
	}

	/** Once the screen has its RFCOMM socket, answers what the app writes to it with the tester's frames. */
	static Thread wireBluetooth(Activity screen, TesterDevice tester) throws InterruptedException {
		advanceUntil(() -> ReflectionHelpers.getField(screen, "socket") != null);
		BluetoothSocket socket = ReflectionHelpers.getField(screen, "socket");
		ShadowBluetoothSocket shadow = shadowOf(socket);
		InputStream written = shadow.getOutputStreamSink();
		OutputStream replies = shadow.getInputStreamFeeder();
		Thread wire = new Thread(() -> {
			byte[] buf = new byte[256];
			try {
				while (!Thread.interrupted()) {
					if (written.available() == 0) {
						Thread.sleep(5);
						continue;
					}
					byte[] reply = tester.answer(Arrays.copyOf(buf, written.read(buf)));
					replies.write(reply);
					replies.flush();
				}
			} catch (Exception e) {
				// the screen closed the socket, or the test ended
			}
		});
		wire.setDaemon(true);
		wire.start();
		return wire;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
