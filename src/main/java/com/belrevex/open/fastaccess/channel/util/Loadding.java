package com.belrevex.open.fastaccess.channel.util;

/**
 * The loading indicator of an async request: shown before it, dismissed after it.
 */
public interface Loadding {
	void show();

	void dismiss();
}
