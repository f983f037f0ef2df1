package com.rensanor.sdk;

/*
 * Implemented by games (and RensanorUnity) to get the answer of the "is Rensanor enabled" check.
 */
public interface RensanorListener {
	/**
	 * Receives the answer to Rensanor.isRensanorEnabled(listener).
	 */
	void rensanorEnabledCallback(boolean isRensanorEnabled);
}
