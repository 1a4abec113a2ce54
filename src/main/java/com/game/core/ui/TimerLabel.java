/*
 * Shows a millisecond count as minutes, seconds and milliseconds in a nine-char form through
 * BitmapLabel's char path, with a dashed placeholder for zero.
 */
package com.game.core.ui;

import com.quabevex.xengine.XEngineActivity;

public class TimerLabel extends BitmapLabel {
	private int timeMillis = 0;
	/**
	 * Nine chars hold both the placeholder and a mm:ss.mmm value, and the array is reused on every
	 * update.
	 */
	private char[] digits = new char[9];
	private StringBuilder builder = new StringBuilder(9);

	public TimerLabel(XEngineActivity context) {
		super(context);
		// Shows the placeholder at once, which needs the glyph bitmaps already loaded.
		setTime(0);
	}
	public void setTime(int time) {
		timeMillis = time;
		if (time == 0) {
			builder.setLength(0);
			builder.append("--:--.---");
		} else {
			// For 75043: seconds 75 and millis 43, then minutes 1 and seconds 15, giving
			// 01:15.043.
			int seconds = ((int)(time / 1000.0f));
			int millis = time - (seconds * 1000);
			int minutes = 0;

			if (seconds >= 60) {
				minutes = seconds / 60;
				seconds %= 60;
			}
			int hours = 0;
			if (minutes >= 60) {
				hours = minutes / 60;
				minutes %= 60;
			}

			builder.setLength(0);
			if (minutes < 10)
				builder.append("0");
			builder.append(minutes == 0 ? "0" : minutes).append(":");
			if (seconds < 10)
				builder.append("0");
			builder.append(seconds == 0 ? "0" : seconds).append(".");

			// Two checks pad millis to three digits: 7 becomes 007, 43 becomes 043.
			if (millis < 100)
				builder.append("0");
			if (millis < 10)
				builder.append("0");
			builder.append(millis == 0 ? "0" : millis);
		}

		builder.getChars(0, builder.length(), digits, 0);
		setChars(digits);
	}
	public float getTime() {
		return timeMillis;
	}
}
