/*
 * What a build package says of itself: its channel, developer, product, version and sub-package,
 * and whether it is an overseas package. The caller fills it and hands it to AccessHttpService.init.
 */
package com.belrevex.open.fastaccess.channel;

public class BuildPackageInfo {

	private final ChannelInfo channelInfo;
	private final long developerUid;
	private final long productId;
	private final int version;
	private final long buildPackageId;
	private final boolean oversea;

	public BuildPackageInfo(ChannelInfo channelInfo, long developerUid, long productId, int version, long buildPackageId, boolean oversea) {
		this.channelInfo = channelInfo;
		this.developerUid = developerUid;
		this.productId = productId;
		this.version = version;
		this.buildPackageId = buildPackageId;
		this.oversea = oversea;
	}

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public long getDeveloperUid() {
		return developerUid;
	}

	public long getProductId() {
		return productId;
	}

	public int getVersion() {
		return version;
	}

	public long getBuildPackageId() {
		return buildPackageId;
	}

	public boolean isOversea() {
		return oversea;
	}

	/**
	 * The channel a package is built for: its name and its id.
	 */
	public static class ChannelInfo {
		private final String channel;
		private final long id;

		public ChannelInfo(String channel, long id) {
			this.channel = channel;
			this.id = id;
		}

		public String getChannel() {
			return channel;
		}

		public long getId() {
			return id;
		}
	}
}
