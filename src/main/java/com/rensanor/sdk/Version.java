/*
 * Parses and compares dotted major.minor.build version strings, ordering first by major, then
 * minor, then build.
 */
package com.rensanor.sdk;

/**
 * This utility class allows us to easily compare API versions.
 */
public class Version implements Comparable<Version> {

   private short mMajor;
   private short mMinor;
   private short mBuild;

   /**
    * Parts past the third are ignored. If splitting or parsing fails, fields parsed before the
    * failure keep their values and the rest stay 0. For example, "2.5" yields 2.5.0 and "2.x.1"
    * yields 2.0.0, and a null base ends as 0.0.0.
    */
   public Version(String base)
   {
      try
      {
         String[] values = base.split("\\.");
         mMajor = Short.parseShort(values[0]);
         mMinor = Short.parseShort(values[1]);
         mBuild = Short.parseShort(values[2]);
      }
      catch(Exception e)
      {
      }
   }
   
   public Version(short aMajor, short aMinor, short aBuild)
   {
      mMajor = aMajor;
      mMinor = aMinor;
      mBuild = aBuild;
   }

   public int compareTo(Version b) {
      // Shorts are widened to int before subtracting, so the difference cannot overflow; for
      // example, 1.2.10 against 1.2.3 returns 7.
      int major = this.mMajor - b.mMajor;

      if (major == 0)
      {
         int minor = this.mMinor - b.mMinor;
         if (minor == 0)
         {
            return this.mBuild - b.mBuild;
         }
         else
         {
            return minor;
         }
      }
      else
      {
         return major;
      }
   }

   public short getBuild() {
      return mBuild;
   }

   public short getMinor() {
      return mMinor;
   }

   public short getMajor() {
      return mMajor;
   }
   
   public String toVersionString() {
      StringBuilder builder = new StringBuilder();
      
      builder.append(mMajor);
      builder.append(".");
      builder.append(mMinor);
      builder.append(".");
      builder.append(mBuild);
      
      return builder.toString();
   }
}
