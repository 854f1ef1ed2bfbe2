/*
 * Carries a set of app and device identifiers that is filled through a fluent Builder: each setter
 * returns the builder, and build() passes the builder to the constructor. Only setAppId and
 * setAppKey check their input; every other value is stored exactly as given, including null.
 */
package app.config3;

import android.text.TextUtils;

import java.util.List;

public class DeviceIdentifiers {
   public String appKey;
   public String sdkVersion;
   public String channel;
   public List<String> keywords;
   public String region;
   public String userId;
   public String appId;
   public String deviceId;
   /** The device identifiers the app resolves itself and hands to the ad SDKs (AdSdkManager). */
   public String oaid;
   public String imei;
   public String macAddress;

   /**
    * Copies the eight builder fields one by one. oaid, imei and macAddress are not among them, so
    * they start null and change only when someone assigns the public fields directly.
    */
   public DeviceIdentifiers(Builder builder) {
      this.appId = builder.appId;
      this.appKey = builder.appKey;
      this.channel = builder.channel;
      this.region = builder.region;
      this.deviceId = builder.deviceId;
      this.sdkVersion = builder.sdkVersion;
      // The list reference is shared, not copied, so later changes to the caller's list show up
      // here too.
      this.keywords = builder.keywords;
      this.userId = builder.userId;
   }

   public static final class Builder {
      public String appId;
      public String channel;
      public String sdkVersion;
      public String deviceId;
      public List<String> keywords;
      public String userId;
      public String region;
      public String appKey;

      public DeviceIdentifiers.Builder setChannel(String channel) {
         this.channel = channel;
         return this;
      }

      /**
       * Builds from whatever has been set so far, so a builder that never had setAppId called
       * produces a null appId.
       */
      public DeviceIdentifiers build() {
         return new DeviceIdentifiers(this);
      }

      public DeviceIdentifiers.Builder setUserId(String userId) {
         this.userId = userId;
         return this;
      }

      public DeviceIdentifiers.Builder setRegion(String region) {
         this.region = region;
         return this;
      }

      public DeviceIdentifiers.Builder setSdkVersion(String sdkVersion) {
         this.sdkVersion = sdkVersion;
         return this;
      }

      public DeviceIdentifiers.Builder setDeviceId(String deviceId) {
         this.deviceId = deviceId;
         return this;
      }

      public DeviceIdentifiers.Builder setKeywords(List<String> keywords) {
         this.keywords = keywords;
         return this;
      }

      /**
       * Null and empty strings both throw NullPointerException, and the previously stored value
       * stays in place; setAppKey follows the same rule.
       */
      public DeviceIdentifiers.Builder setAppId(String appId) {
         if (TextUtils.isEmpty(appId)) {
            throw new NullPointerException("invalid toponAppId");
         } else {
            this.appId = appId;
            return this;
         }
      }

      public DeviceIdentifiers.Builder setAppKey(String appKey) {
         if (TextUtils.isEmpty(appKey)) {
            throw new NullPointerException("invalid toponAppKey");
         } else {
            this.appKey = appKey;
            return this;
         }
      }
   }
}
