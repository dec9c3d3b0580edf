// Stand-in for the Physicaloid USB-serial library (com.physicaloid.lib.Physicaloid). The "USB port"
// is a battery tester stand-in (com.ixmetia.stubdevice.TesterDevice) that only a run's or test's own
// call plugs in: Physicaloid.attach(tester) / detach(). open() succeeds only while one is attached.
// write() hands the bytes to the tester; its reply is received on a worker thread, as a real driver
// reads the port, and the read listener is told its size there; read() then returns the bytes.
// As in the library, addReadListener registers nothing unless the port is already open, and close()
// drops the port together with its listener.
package com.physicaloid.lib;

import android.content.Context;

import com.ixmetia.stubdevice.TesterDevice;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Physicaloid {

	private static TesterDevice attached;

	private TesterDevice device;// the tester this port was opened to; null when closed
	private ExecutorService receiver;
	private ReadLisener listener;
	private byte[] received = new byte[0];

	public Physicaloid(Context context) {
	}

	public static synchronized void attach(TesterDevice tester) {
		attached = tester;
	}

	public static synchronized void detach() {
		attached = null;
	}

	private static synchronized TesterDevice attached() {
		return attached;
	}

	// Serial settings mean nothing to the stand-in; like the library, they apply only to an open port.
	public boolean setStopBits(int stopBits) {
		return isOpened();
	}

	public synchronized boolean open() {
		if (isOpened()) {
			return true;
		}
		device = attached();
		if (device == null) {
			return false;
		}
		if (receiver == null) {
			receiver = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "usb-serial-read");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return true;
	}

	public synchronized boolean isOpened() {
		return device != null && device == attached();
	}

	public synchronized boolean close() {
		device = null;
		listener = null;
		received = new byte[0];
		if (receiver != null) {
			receiver.shutdown();
			receiver = null;
		}
		return true;
	}

	public synchronized boolean addReadListener(ReadLisener listener) {
		if (!isOpened()) {
			return false;
		}
		this.listener = listener;
		return true;
	}

	public synchronized int write(byte[] buf, int size) {
		if (!isOpened()) {
			return -1;
		}
		final TesterDevice tester = device;
		final byte[] command = Arrays.copyOf(buf, size);
		receiver.execute(new Runnable() {
			public void run() {
				byte[] reply = tester.answer(command);
				ReadLisener current;
				int waiting;
				synchronized (Physicaloid.this) {
					if (reply.length == 0 || device != tester) {
						return;
					}
					received = Arrays.copyOf(received, received.length + reply.length);
					System.arraycopy(reply, 0, received, received.length - reply.length, reply.length);
					current = listener;
					waiting = received.length;
				}
				if (current != null) {
					current.onRead(waiting);
				}
			}
		});
		return size;
	}

	public synchronized int read(byte[] buf, int size) {
		int n = Math.min(Math.min(size, buf.length), received.length);
		System.arraycopy(received, 0, buf, 0, n);
		received = Arrays.copyOfRange(received, n, received.length);
		return n;
	}
}
