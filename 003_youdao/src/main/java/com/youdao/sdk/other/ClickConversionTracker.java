/*
 * Builds a click-conversion ping to the /api/push/conv endpoint and sends it. trackConversion
 * fills a ClickUrlBuilder with timing, slot and bid parameters. sendConversion then stores the
 * caller's context in the shared field before it generates the URL, because generateUrlString
 * reads device identifiers through that outer field. The finished URL goes to TrackingPinger. The
 * ty value decides whether the fd payload is sent encrypted as fd or as plain pu.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.util.Base64;

import com.youdao.common.DeviceInfo;

public class ClickConversionTracker {
  public Context context;
  
  /**
   * An inner class, so it can read the enclosing tracker's context when it generates the URL.
   */
  public class ClickUrlBuilder extends BaseUrlBuilder {
    public ClickUrlBuilder(String host) {
      this.initUrlString(host, "/api/push/conv");
    }

    public void setRht(String rht) {
      this.addParam("rht", rht);
    }

    public void setHt(String ht) {
      this.addParam("ht", ht);
    }

    public void setLt(String lt) {
      this.addParam("lt", lt);
    }

    public void setPt(String pt) {
      this.addParam("pt", pt);
    }

    // The value is DES-encrypted and sent Base64-encoded without line wraps.
    public void setFd(String fd) {
      String desString = "DES_KEY_PLACEHOLDER";
      byte[] bytes = null;
      try {
      bytes = DesCipher.desEncryptString(desString, fd);
      } catch (Exception e) {
        e.printStackTrace();   
      }
      this.addParam("fd", Base64.encodeToString(bytes, Base64.NO_WRAP));
	}

    public void setPu(String pu) {
      this.addParam("pu", pu);
    }

    public void setLp(String lp) {
      this.addParam("lp", lp);
    }

    public void setBid(String bid) {
      this.addParam("BID", bid);
    }

    public void setTy(String ty) {
      this.addParam("ty", ty);
    }

    public void setT(String t) {
      this.addParam("t", t);
    }

    public void setAi(String ai) {
      this.addParam("ai", ai);
    }

    public void setImei(String imei) {
      this.addParam("imei", imei);
    }
    

    public void setOs() {
      this.addParam("os", "ANDROID");
    }

    public void setSlotId(String slotId) {
      this.addParam("slotId", slotId);
    }

    public void setVariantId(String variantId) {
      this.addParam("variantId", variantId);
    }

    public void setConvertType() {
      this.addParam("convertType", "0");
    }
    

    public final void setSeq(String seq) {
      this.addParam("seq", seq);
    }

    @Override
    public String generateUrlString(String serverHostname) {
      // Device identifiers come from the outer tracker's context, so that field must be set before
      // this runs. They are appended after the caller's parameters, and convertType is always 0
      // for click conversions.
      DeviceInfo deviceInfo = DeviceInfo.getInstance(ClickConversionTracker.this.context);
      this.setImei(deviceInfo.getImei());
      this.setOaid();
      this.setUdid(deviceInfo.getUdid());
      this.setAi(deviceInfo.getAuid());
      this.setOs();
      this.setApiVersion(deviceInfo.getApiVersion());
      this.setConvertType();
      return this.getFinalUrlString();
    }
  }

  public void trackConversion(Context context, String lp, String t, int seq, String fd, Long rht, Long ht, Long lt, Long pt, String slotId, String variantId, String bid, String ty) {
    ClickUrlBuilder builder = new ClickUrlBuilder("conv.adserver.example");
    builder.setT(t);
    builder.setSeq(String.valueOf(seq));
    builder.setSlotId(slotId);
    builder.setVariantId(variantId);
    // The Long timings go through String.valueOf, so a null timing is sent as the text null.
    builder.setRht(String.valueOf(rht));
    builder.setHt(String.valueOf(ht));
    builder.setLt(String.valueOf(lt));
    builder.setPt(String.valueOf(pt));
    
    // Example: a ty of hovertime sends fd unencrypted as pu. Any other ty, including null, sends
    // it DES-encrypted as fd.
    if (!"hovertime".equals(ty)) {
    	builder.setFd(fd);
    } else {
    	builder.setPu(fd);
    }
    
    builder.setLp(lp);
    builder.setBid(bid);
    builder.setTy(ty);
    this.sendConversion(context, builder);
  }

  public void sendConversion(Context context, ClickConversionTracker.ClickUrlBuilder builder) {
    // With a null context nothing is built or sent, since generateUrlString needs the context for
    // DeviceInfo.
    if (context != null) {
      this.context = context;
      TrackingPinger.hitTrackingEndpoint(builder.generateUrlString("conv.adserver.example"));
    }
  }
}
