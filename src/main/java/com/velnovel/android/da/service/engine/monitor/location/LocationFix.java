package com.velnovel.android.da.service.engine.monitor.location;

/**
 * A location fix with its coordinates in micro degrees, the unit of the stored locations.
 */
public final class LocationFix
{
   private final int    latitude;
   private final int    longitude;
   public  final int    precision;
   public  final double accuracy;

   private LocationFix(Builder builder)
   {
      this.latitude  = (int) Math.round(builder.latitude * 1E6);
      this.longitude = (int) Math.round(builder.longitude * 1E6);
      this.precision = builder.precision;
      this.accuracy  = builder.accuracy;
   }

   public int getLatitude()
   {
      return latitude;
   }

   public int getLongitude()
   {
      return longitude;
   }

   public static final class Builder
   {
      private final double latitude;
      private final double longitude;
      private final int    precision;
      public  double       accuracy;
      public  long         time;
      public  String       provider;

      /**
       * Coordinates in degrees; precision is the grid size in arc seconds.
       */
      public Builder(double latitude, double longitude, int precision)
      {
         this.latitude  = latitude;
         this.longitude = longitude;
         this.precision = precision;
      }

      public LocationFix build()
      {
         return new LocationFix(this);
      }
   }
}
