/*
 * Holds one region's record as a mutable bean: abbreviation, local and English names, dial prefix,
 * an enabled flag, a drawable value and sort letters. The object can be passed between Android
 * components either by Java serialization or as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: four strings, two ints, then
 * one string. Reordering either side alone would shift every later value into the wrong field.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ActiveRegion implements Serializable, Parcelable {
   private String region_abbr;
   private String region_name;
   private String region_name_eng;
   private String region_dial_prefix;
   private int region_isEnabled;
   private int drawable;
   private String sortLetters;
   
   public int getDrawable() {
      return drawable;
   }

   public String getRegionAbbr() {
      return region_abbr;
   }
   
   public String getRegionDialPrefix() {
      return region_dial_prefix;
   }

   public String getRegionName() {
      return region_name;
   }
   
   public String getRegionNameEng() {
      return region_name_eng;
   }

   public String getSortLetters() {
      return sortLetters;
   }
   
   /**
    * Returns the raw int flag rather than a boolean, so each caller decides which values count as
    * enabled.
    */
   public int isRegionEnabled() {
      return region_isEnabled;
   }
   
   public void setDrawable(int drawable) {
      this.drawable = drawable;
   }

   public void setRegionAbbr(String region_abbr) {
      this.region_abbr = region_abbr;
   }
    
   public void setRegionDialPrefix(String region_dial_prefix) {
      this.region_dial_prefix = region_dial_prefix;
   }

   public void setRegionEnabled(int region_isEnabled) {
      this.region_isEnabled = region_isEnabled;
   }
   
   public void setRegionName(String region_name) {
      this.region_name = region_name;
   }

   public void setRegionNameEng(String region_name_eng) {
      this.region_name_eng = region_name_eng;
   }

   public void setSortLetters(String sortLetters) {
      this.sortLetters = sortLetters;
   }
   
   @Override
   public int describeContents() {
      // Zero tells the Parcelable contract that the parcel carries no file descriptors or other
      // special objects.
      return 0;
   }
   
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // This write order is the wire format that createFromParcel reads back.
      dest.writeString(region_abbr);
      dest.writeString(region_name);
      dest.writeString(region_name_eng);
      dest.writeString(region_dial_prefix);
      dest.writeInt(region_isEnabled);
      dest.writeInt(drawable);
      dest.writeString(sortLetters);

   }
   
   public static final Creator<ActiveRegion> CREATOR = new Creator<ActiveRegion>() {

      @Override
      public ActiveRegion createFromParcel(Parcel source) {
         // Assigns the fields directly, in exactly the order they were written, because a Parcel
         // keeps no field names.
         ActiveRegion region = new ActiveRegion();
         region.region_abbr = source.readString();
         region.region_name = source.readString();
         region.region_name_eng = source.readString();
         region.region_dial_prefix = source.readString();
         region.region_isEnabled = source.readInt();
         region.drawable = source.readInt();
         region.sortLetters = source.readString();
         return region;
      }

      @Override
      public ActiveRegion[] newArray(int size) {
         // Returns an array of nulls sized for Parcel to fill when it reads an array of regions.
         return new ActiveRegion[size];
      }
   };
}
