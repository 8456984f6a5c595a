package com.common.android.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.common.android.ads.platform.multiple.SingleInterstitial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the units that failed to load in numbered queues and asks them again later.
 */
public class AdsManager {
	private static AdsManager instance = null;
	/**
	 * The same 10 s that SingleInterstitial waits between reloads.
	 */
	private static final int QUEUE_DELAY = 10 * 1000;
	private final Map<Integer, List<SingleInterstitial>> queues = new HashMap<Integer, List<SingleInterstitial>>();
	private boolean bAdsInterrupted = false;
	// msg.what is the queue number.
	private final Handler mQueueHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			pickQueue(msg.what);
		}
	};

	public static synchronized AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	public boolean isAdsInterrupted() {
		return bAdsInterrupted;
	}

	/**
	 * Keeps the unit once in its queue; the queue is taken out QUEUE_DELAY after its first unit.
	 */
	public synchronized void cacheToQueue(int queue, SingleInterstitial unit) {
		List<SingleInterstitial> units = queues.get(queue);
		if (units == null) {
			units = new ArrayList<SingleInterstitial>();
			queues.put(queue, units);
		}
		if (!units.contains(unit)) {
			units.add(unit);
		}
		if (!mQueueHandler.hasMessages(queue)) {
			mQueueHandler.sendEmptyMessageDelayed(queue, QUEUE_DELAY);
		}
	}

	/**
	 * Asks the queue's units again in priority order, their index.
	 */
	private void pickQueue(int queue) {
		List<SingleInterstitial> units;
		synchronized (this) {
			units = queues.remove(queue);
		}
		if (units == null) {
			return;
		}
		Collections.sort(units, new Comparator<SingleInterstitial>() {
			@Override
			public int compare(SingleInterstitial a, SingleInterstitial b) {
				return a.getIndex() - b.getIndex();
			}
		});
		for (SingleInterstitial unit : units) {
			unit.pickFromQueue(queue);
		}
	}
}
