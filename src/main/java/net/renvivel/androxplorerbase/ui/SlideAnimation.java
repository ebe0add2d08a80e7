package net.renvivel.androxplorerbase.ui;

import android.view.animation.Interpolator;

/**
 * The panels' slide curve: quadratic ease-in for IN, ease-out for OUT.
 */
public class SlideAnimation implements Interpolator {

	private final SlideDirection direction;

	public SlideAnimation(SlideDirection direction) {
		this.direction = direction;
	}

	@Override
	public float getInterpolation(float input) {
		if (direction == SlideDirection.IN) {
			return input * input;
		}
		return 1.0f - (1.0f - input) * (1.0f - input);
	}
}
