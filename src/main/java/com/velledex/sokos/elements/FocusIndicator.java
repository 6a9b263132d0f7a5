/*
 * Tracks a focus level between 0 and 1. While not in recovery mode, it drains by 5 times delta, so
 * full focus lasts 0.2 of delta. On reaching 0 it locks into recovery mode, and consumeFocus does
 * nothing until recoverFocus, at 0.5 times delta, refills it to 1.
 */
package com.velledex.sokos.elements;

public class FocusIndicator {
	private static final float FOCUS_CONSUMPTION_INDEX = 5.0f;
	private static final float FOCUS_RECOVERY_INDEX = 0.5f;
	private float focusIndex = 1.0f;
	private boolean recoveryMode = false;

	public FocusIndicator() {
	}

	public float getFocusIndex() {
		return focusIndex;
	}

	public float consumeFocus(float delta) {
		if (!recoveryMode) {
			focusIndex -= FOCUS_CONSUMPTION_INDEX * delta;
			if (focusIndex <= 0.0f) {
				focusIndex = 0.0f;
				recoveryMode = true;
			}
		}

		return focusIndex;
	}

	public float recoverFocus(float delta) {
		// Recovery is not blocked by mode, so calling this before focus is empty also raises it,
		// capped at 1.
		focusIndex += FOCUS_RECOVERY_INDEX * delta;
		if (focusIndex >= 1.0f) {
			focusIndex = 1.0f;
			recoveryMode = false;
		}

		return focusIndex;
	}

	public boolean isRecoveryMode() {
		return recoveryMode;
	}
}
