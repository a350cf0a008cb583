/*
 * Runs a low-priority thread that takes items from a blocking queue in FIFO order and starts each
 * one on its own new thread, so items start in order but run at the same time. A DownloadTask runs
 * through runTask(true), and other Runnables run directly. Adding any other object, as
 * stopTaskQueue does, ends the loop.
 */
package com.bridetra.platform.kwdownload.task;

import com.bridetra.platform.kwdownload.DownloadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务队列，以队列的形式执行任务，先进先出
 */
public class TaskQueue extends Thread {

	public BlockingQueue<Object> mQueue;;

	/**
	 * This constructor keeps the default thread name.
	 */
	public TaskQueue(BlockingQueue<Object> mQueue) {
		this.mQueue = mQueue;
		setPriority(Thread.MIN_PRIORITY);
	}

	public TaskQueue() {
		setName(TaskQueue.class.getSimpleName());
		this.mQueue = new LinkedBlockingQueue<Object>();
		setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void run() {
		while (true) {
			try {
				// Blocks until an item arrives. An interrupt is only printed, and the loop goes
				// back to waiting.
				final Object obj = mQueue.take();
				// DownloadTask is tested before Runnable, so it takes this branch even if it is
				// also Runnable.
				if (obj instanceof DownloadTask) {
					new Thread() {
						public void run() {
							((DownloadTask) obj).runTask(true);
						}
					}.start();
				} else if (obj instanceof Runnable) {
					new Thread((Runnable) obj).start();
				} else {
					// Any other object ends the queue thread
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();

			}
		}
	}

	public void scheduleTask(Runnable task) {
		// add on the default unbounded queue never blocks. A full bounded queue given to the other
		// constructor throws IllegalStateException.
		mQueue.add(task);
	}

	public void stopTaskQueue() {
		mQueue.add(new Object());
	}

}
