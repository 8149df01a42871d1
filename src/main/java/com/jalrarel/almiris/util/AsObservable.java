/*
 * Exposes Observable's protected setChanged publicly so callers can mark a change before notifying
 * observers.
 */
package com.jalrarel.almiris.util;

import java.util.Observable;

public class AsObservable extends Observable {
	public synchronized void setChanged() {
		super.setChanged();
	}

}
