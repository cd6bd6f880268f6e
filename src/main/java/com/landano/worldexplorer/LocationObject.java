/*
 * Plain holder for one Geonames search result: public mutable fields, no validation.
 */
package com.landano.worldexplorer;

public class LocationObject {
    public double latitude;
    public double longitude;
    public String name;
    public double altitude;
    public String countryName;
    public String fclName ;
    public String countryCode;
    public String adminName1;
    public String adminName2;
    public String displayedTitle;





    public LocationObject(){

    }

    /**
     * Sets eight of the ten fields; altitude stays 0.0 and displayedTitle stays null.
     */
    public LocationObject(double lat, double longi, String aName, String aCountryName, String aFclName, String aAdminName1, String aAdminName2, String aCountryCode) {

        AGTools.logd("MyApp", "LocationObject(double lat, double longi, String name, String countryName, String fclName)");

        latitude = lat;
        longitude = longi;
        name = aName ;
        countryName = aCountryName;
        fclName = aFclName;
        countryCode = aCountryCode;

        adminName1 = aAdminName1;
        adminName2 = aAdminName2;



    }


}
