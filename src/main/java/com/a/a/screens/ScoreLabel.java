/*
 * Label that shows an integer animated by a Tween toward a target and redraws its text on each
 * update until the tween finishes. addScore and setText restart the tween from the value currently
 * shown. maxValue, 3000 by default, is passed as the tween's third argument.
 */
package com.a.a.screens;

import com.engine.core.math.Tween;
import com.game.core.ui.BitmapLabel;
import com.quabevex.xengine.XEngineActivity;

public class ScoreLabel extends BitmapLabel {

	private Tween counter;
	private StringBuilder textBuilder;
	private int maxValue;

	{
		counter = new Tween();
		textBuilder = new StringBuilder();
		maxValue = 3000;
	}

	public ScoreLabel(XEngineActivity activity) {
		super(activity);
	}

	private String formatValue() {
		int value = (int) counter.getValue();
		textBuilder.setLength(0);
		textBuilder.append(value);
		// One separator goes before the last three digits, so 12345 becomes 12,345.
		if (value >= 1000) {

			textBuilder.insert(textBuilder.length() - 3, ',');
		}
		return textBuilder.toString();
	}

	@Override
	public void setPosition(float posX, float posY) {
		x = (int) posX;
		y = (int) posY;
		if (chars != null) {

			super.setChars(chars);
		} else {
			super.setText(formatValue());
		}
	}

	public void addScore(int amount) {
		// Starts from the value currently shown, so a change made mid-animation continues from the
		// displayed number, and runs to the previous total plus amount.
		counter.set(counter.getValue(), counter.getEnd() + amount, maxValue);
		super.setText(formatValue());
	}

	@Override
	public void update(long timestamp) {
		// The tween advances on the scene time rather than on the timestamp argument.
		if (!counter.isFinished()) {
			counter.update(activity.getScene().getTime());
			super.setText(formatValue());
		}
	}

	@Override
	public void setText(String s) {
		// Empty text is ignored; any other text must parse as an int.
		if (s.length() != 0) {
			counter.set(counter.getValue(), Integer.parseInt(s), maxValue);
			super.setText(formatValue());
		}
	}

	public void setTextWithMax(String s, int max) {
		maxValue = max;
		setText(s);
	}

	public void reset() {
		counter.reset();
		textBuilder.setLength(0);
		maxValue = 3000;
		text = textBuilder.toString();
	}
}
