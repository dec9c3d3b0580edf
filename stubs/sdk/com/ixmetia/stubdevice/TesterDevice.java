// Stand-in for the lithium battery tester the after-sales screens (ServiceManagerActivity,
// ServiceAllManagerActivity) talk to over USB serial or Bluetooth SPP. It measures nothing: a run or
// test gives it the cell voltages (mV), the battery id and whether a battery is plugged in, and it
// answers the app's command frames from these.
// Frames both ways: 3A, 01 (address), command, data length N, N data bytes, 16-bit little-endian sum
// of address..data, 0D 0A. Commands: 0x23 status -> data 01 when a battery is connected, 00 when not;
// 0x24 / 0x25 cell voltages -> the first (n+1)/2 cells / the rest, two bytes each, big-endian mV;
// 0x31 id -> number high byte, number low byte, (year-15)<<4 | month. Without a battery, 0x24, 0x25
// and 0x31 are answered with no data. Other commands get no answer.
// USB: Physicaloid.attach(tester). Bluetooth: pass what the app wrote to the socket to answer() and
// feed the reply back to the socket's input stream.
package com.ixmetia.stubdevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TesterDevice {

	private int[] cells;
	private byte[] idBytes;
	private boolean batteryConnected = true;
	private byte[] pending = new byte[0];
	private final List<String> commands = new ArrayList<String>();

	// batteryId as the app shows it, e.g. "TN18050042" (the prefix is ignored): yy in 15..30,
	// mm in 0..15, number in 0..9999.
	public TesterDevice(String batteryId, int... cellMillivolts) {
		setBatteryId(batteryId);
		setCells(cellMillivolts);
	}

	public synchronized void setCells(int... cellMillivolts) {
		for (int mv : cellMillivolts) {
			if (mv < 0 || mv > 0xFFFF) {
				throw new IllegalArgumentException("cell voltage out of 16 bits: " + mv);
			}
		}
		cells = cellMillivolts.clone();
	}

	public synchronized void setBatteryId(String batteryId) {
		String digits = batteryId.substring(batteryId.length() - 8);
		int year = Integer.parseInt(digits.substring(0, 2));
		int month = Integer.parseInt(digits.substring(2, 4));
		int number = Integer.parseInt(digits.substring(4));
		if (year < 15 || year > 30 || month > 15) {
			throw new IllegalArgumentException("battery id not encodable: " + batteryId);
		}
		idBytes = new byte[] { (byte) (number >> 8), (byte) number, (byte) ((year - 15) << 4 | month) };
	}

	public synchronized void setBatteryConnected(boolean connected) {
		batteryConnected = connected;
	}

	// Every command frame received so far, as lowercase hex text: "3a 01 24 01 0b 31 00 0d 0a".
	public synchronized List<String> getCommands() {
		return new ArrayList<String>(commands);
	}

	// Takes the bytes the app wrote (any number of frames, or part of one: the rest is kept for the
	// next call) and returns the reply frames, empty when nothing is to be answered.
	public synchronized byte[] answer(byte[] written) {
		byte[] bytes = Arrays.copyOf(pending, pending.length + written.length);
		System.arraycopy(written, 0, bytes, pending.length, written.length);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		int start = 0;
		while (true) {
			while (start < bytes.length && bytes[start] != 0x3A) {
				start++;
			}
			int end = start + 1;
			while (end < bytes.length && !(bytes[end - 1] == 0x0D && bytes[end] == 0x0A)) {
				end++;
			}
			if (end >= bytes.length) {
				break;
			}
			byte[] frame = Arrays.copyOfRange(bytes, start, end + 1);
			commands.add(hex(frame));
			if (frame.length > 2) {
				reply.write(reply(frame[2]), 0, reply(frame[2]).length);
			}
			start = end + 1;
		}
		pending = Arrays.copyOfRange(bytes, Math.min(start, bytes.length), bytes.length);
		return reply.toByteArray();
	}

	private byte[] reply(int command) {
		switch (command) {
		case 0x23:
			return frame(command, new byte[] { (byte) (batteryConnected ? 1 : 0) });
		case 0x24:
			return frame(command, batteryConnected ? volts(0, (cells.length + 1) / 2) : new byte[0]);
		case 0x25:
			return frame(command, batteryConnected ? volts((cells.length + 1) / 2, cells.length) : new byte[0]);
		case 0x31:
			return frame(command, batteryConnected ? idBytes : new byte[0]);
		default:
			return new byte[0];
		}
	}

	private byte[] volts(int from, int to) {
		byte[] data = new byte[(to - from) * 2];
		for (int i = from; i < to; i++) {
			data[(i - from) * 2] = (byte) (cells[i] >> 8);
			data[(i - from) * 2 + 1] = (byte) cells[i];
		}
		return data;
	}

	private static byte[] frame(int command, byte[] data) {
		byte[] frame = new byte[data.length + 8];
		frame[0] = 0x3A;
		frame[1] = 0x01;
		frame[2] = (byte) command;
		frame[3] = (byte) data.length;
		System.arraycopy(data, 0, frame, 4, data.length);
		int sum = 0;
		for (int i = 1; i < data.length + 4; i++) {
			sum += frame[i] & 0xFF;
		}
		frame[data.length + 4] = (byte) sum;
		frame[data.length + 5] = (byte) (sum >> 8);
		frame[data.length + 6] = 0x0D;
		frame[data.length + 7] = 0x0A;
		return frame;
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(text.length() == 0 ? "" : " ").append(String.format("%02x", b));
		}
		return text.toString();
	}
}
