/*
 * Mutable record of a package's push state. It holds a required package name, push and package
 * versions that stay -1 until set, and blacklist and enable flags that start false; toString
 * prints all five.
 */
package com.vivo.push.info;

import android.text.TextUtils;

public final class PushPackageInfo {
   private String mPackageName;
   /**
    * -1 marks a version that has not been set.
    */
   private long mPushVersion = -1L;
   private int mPackageVersion = -1;
   private boolean mInBlackList = false;
   private boolean mPushEnable = false;

   public PushPackageInfo(String pkgName) {
      if (TextUtils.isEmpty(pkgName)) {
         // Null or empty names are rejected with IllegalAccessError, so every instance holds a
         // non-empty package name.
         throw new IllegalAccessError("PushPackageInfo need a non-null pkgName.");
      } else {
         this.mPackageName = pkgName;
      }
   }

   public final String getPackageName() {
      return this.mPackageName;
   }

   public final void d(String packageName) {
   }

   public final void setPackageVersion(int version) {
      this.mPackageVersion = version;
   }

   public final void setPushVersion(long version) {
      this.mPushVersion = version;
   }

   public final long getPushVersion() {
      return this.mPushVersion;
   }

   public final void setInBlackList(boolean enabled) {
      this.mInBlackList = enabled;
   }

   public final void setPushEnable(boolean enabled) {
      this.mPushEnable = enabled;
   }

   public final boolean isInBlackList() {
      return this.mInBlackList;
   }

   public final boolean isPushEnable() {
      return this.mPushEnable;
   }

   @Override
   public final String toString() {
      return "PushPackageInfo{mPackageName=" + this.mPackageName + ", mPushVersion=" + this.mPushVersion + ", mPackageVersion=" + this.mPackageVersion + ", mInBlackList=" + this.mInBlackList + ", mPushEnable=" + this.mPushEnable + '}';
   }
}
