package com.belrevex.open.fastaccess.channel.callback;

/**
 * Receives a download's progress, from 0 to 1000.
 */
public interface ProgressCallBack {
	void setProgress(int progress);
}
