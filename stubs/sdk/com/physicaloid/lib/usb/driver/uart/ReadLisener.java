// Stand-in for the Physicaloid USB-serial library's read callback
// (com.physicaloid.lib.usb.driver.uart.ReadLisener): told how many received bytes wait for read().
package com.physicaloid.lib.usb.driver.uart;

public interface ReadLisener {

	void onRead(int size);
}
