/*
 * Builds and sends conversion tracking requests. reportConversion fills a URL builder with timing,
 * slot and bid parameters, plus either DES-encrypted, Base64-encoded data or a plain page URL, and
 * sendTrack hands the finished URL to TrackingSender. The inner builder reads the reporter's
 * context field while generating the URL, to add device identifiers, so that field must be set
 * before generation.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.util.Base64;

import com.youdao.common.DeviceInfo;

public class ConversionReporter {
	private Context context;

	/** 上报转化数据，type 为 hovertime 时上报页面地址，否则上报加密内容 */
	public void reportConversion(Context context, String landingPage, String timestamp,
			int seq, String data, Long realHoverTime,
			Long hoverTime, Long loadTime, Long playTime,
			String slotId, String variantId, String bid, String type) {
		ConversionUrlBuilder urlBuilder = new ConversionUrlBuilder(
				"tracking.sdk.example");
		urlBuilder.setTimestamp(timestamp);
		urlBuilder.setSeq(String.valueOf(seq));
		urlBuilder.setSlotId(slotId);
		urlBuilder.setVariantId(variantId);
		// String.valueOf on a null Long yields the text "null", so missing timings are still sent
		// as parameters.
		urlBuilder.setRealHoverTime(String.valueOf(realHoverTime));
		urlBuilder.setHoverTime(String.valueOf(hoverTime));
		urlBuilder.setLoadTime(String.valueOf(loadTime));
		urlBuilder.setPlayTime(String.valueOf(playTime));
		// A null type also takes the encrypted branch, because equals is called on the literal.
		if(!"hovertime".equals(type)){
			urlBuilder.setEncryptedData(data);
		}else{
			urlBuilder.setPageUrl(data);
		}
		urlBuilder.setLandingPage(landingPage);
		urlBuilder.setBid(bid);
		urlBuilder.setType(type);
		sendTrack(context, urlBuilder);
	}
	
	public void sendTrack(Context ctx, ConversionUrlBuilder urlBuilder) {
		if (ctx == null) {
			return;
		}

		// Must come before generateUrlString, whose device lookups read this field through the
		// inner class.
		this.context = ctx;

		TrackingSender.hitTrackingUrl(urlBuilder.generateUrlString("tracking.sdk.example"),
				this.context);
	}

	/**
	 * Non-static inner class so generateUrlString can reach the outer context; each parameter
	 * setter adds one query key.
	 */
	class ConversionUrlBuilder extends BaseUrlBuilder {
		public ConversionUrlBuilder(String hostName) {
			initUrlString(hostName, "/api/push/sdk");
		}

		@Override
		public String generateUrlString(String serverHostName) {
			DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
			setImei(deviceInfo.getImei());
			setUdid(deviceInfo.getUdid());
			setAdInfo(deviceInfo.getAuid());
			setOs();
			setApiVersion(deviceInfo.getApiVersion());
			// Device parameters are added only here, after all conversion fields, and convertType
			// is always "0".
			setConvertType();
			return getFinalUrlString();
		}

		public void setRealHoverTime(String realHoverTime) {
			addParam("rht", realHoverTime);
		}

		public void setHoverTime(String hoverTime) {
			addParam("ht", hoverTime);
		}

		public void setLoadTime(String loadTime) {
			addParam("lt", loadTime);
		}

		public void setPlayTime(String playTime) {
			addParam("pt", playTime);
		}

		public void setEncryptedData(String data) {
			byte[] encrypted = null;
			try {
				encrypted = DesCbcEncryptor.encryptDes("YOUR_KEY", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String base64 = Base64.encodeToString(encrypted,
					Base64.NO_WRAP);
			addParam("fd", base64);
		}

		public void setPageUrl(String url) {
			addParam("pu", url);
		}

		public void setLandingPage(String landingPage) {
			addParam("lp", landingPage);
		}

		public void setBid(String bid) {
			addParam("BID", bid);
		}

		public void setType(String type) {
			addParam("ty", type);
		}

		public void setTimestamp(String timestamp) {
			addParam("t", timestamp);
		}

		public void setAdInfo(String adInfo) {
			addParam("ai", adInfo);
		}

		public void setImei(String imei) {
			addParam("imei", imei);
		}

		private void setSeq(String seq) {
			addParam("seq", seq);
		}

		public void setOs() {
			addParam("os", "ANDROID");
		}

		public void setSlotId(String slotId) {
			addParam("slotId", slotId);
		}

		public void setVariantId(String variantId) {
			addParam("variantId", variantId);
		}

		public void setConvertType() {
			addParam("convertType", "0");
		}
	}

}
