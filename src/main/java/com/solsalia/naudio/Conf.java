/*
 * A process-wide singleton wrapping a native library, which is loaded when the class initializes.
 * Its native init must succeed before the instance is handed out. setArecord and setArecord2
 * forward to the native phase1 and phase2. destroyInstance releases the native side and clears the
 * singleton.
 */
package com.solsalia.naudio;

import android.media.AudioRecord;

public class Conf {
	private static final String TAG = "AudioConf";

	private static Conf instance;

	private int sdkLevel = android.os.Build.VERSION.SDK_INT;

	protected long systemCtx = 0;

	/**
	 * ptime is accepted but not forwarded; only the AudioRecord and pid reach phase1.
	 */
	public boolean setArecord(AudioRecord aRecord, int pid, int ptime) {
		return phase1(aRecord, pid);
	}

	public void setArecord2() {
		phase2();
	}

	private native boolean init();

	public native boolean phase1(AudioRecord aRecord, int pid);

	public native void phase2();

	public native void destroy();

	public native void setPhase(int phase);

	public native boolean init_recorder(int sRate, AudioRecord inputReader,
			int unitSize);

	static String libLame = "alame";

	private static final Object lock = new Object();

	/**
	 * @return the singleton instance
	 */
	public static Conf getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new Conf();

				// A failed native init discards the instance, so getInstance returns null and the
				// next call tries again.
				if (!instance.init()) {

					instance = null;
				}

			}
			return instance;
		}
	}

	/**
	 * Destroy the singleton instance
	 */
	public static void destroyInstance() {
		synchronized (lock) {

			if (instance != null) {

				instance.destroy();
				instance = null;

			}
		}

	}

	static {
		System.loadLibrary(libLame);
	}

	// private constructor
	private Conf() {

	}

	@Override
	protected void finalize() {
		destroy();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();

		}
	}

}
