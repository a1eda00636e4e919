/*
 * Static round-robin queue of ads. dequeue hands out the ad at index, lowers its turns, and then
 * either removes it when no turns are left or moves index forward. removeCurrent takes the most
 * recently handed-out ad out early. All state is static and shared across the process, and the
 * methods that change it synchronize on the class.
 */
package com.selrafen;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列
 * 控制所有广告下的信息(adid,showtime,turns,adtype,lastPosition,uri)
 * 
 * 
 */
public final class AdQueue {

	private static List queue = new ArrayList();
	/**
	 * Cursor for the next dequeue; it may equal the list size and is wrapped to 0 on the next
	 * call.
	 */
	public static int index = 0;
	/** 最后取出的广告 **/
	private static AdData current = null;

	/**
	 * 获取队列的大小
	 * 
	 */
	public static int size() {
		return queue.size();
	}

	/**
	 * append队列
	 * 
	 * @param adData
	 */
	public synchronized static void enqueue(AdData adData) {
		AdLog.info("aqueue", "adata Enqueue adid :" + adData.getAdId());
		queue.add(adData);
	}

	/**
	 * 
	 * 队列执行对象
	 * 
	 * @return AdData
	 */
	public synchronized static AdData dequeue() {
		if (size() <= 0) {
			return null;
		}
		// Wrap-around, e.g. with 2 ads and index 2, the next ad handed out is the one at 0.
		if (index >= queue.size()) {
			index = 0;
		}
		AdData adData = (AdData) queue.get(index);
		current = adData;
		adData.setTurns(adData.getTurns() - 1);
		// E.g. an ad with 1 turn drops to 0 and is removed, so index now already points at the
		// following ad and is not advanced; an ad with 3 turns drops to 2 and index moves past it.
		if (adData.getTurns() <= 0) {
			queue.remove(index);
		} else {
			index++;
		}
		AdLog.info("aqueue", "adata Dequeue adid : " + adData.getAdId());
		return adData;
	}
	
	/**
	 * 
	 * 移除当前对象
	 */
	public static synchronized void removeCurrent() {
		try {
			// Removes only when the ad just before the cursor is still the last one handed out,
			// which holds only when dequeue advanced past it. With index 0 nothing is removed.
			if (index > 0) {
				// 当前广告轮数用完时已被移出队列，此时 index - 1 是另一条广告
				if (queue.get(index - 1) == current) {
					index--;
					queue.remove(index);
				}
			} else {
				index = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
