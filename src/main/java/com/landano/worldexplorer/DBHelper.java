/*
 * Provides read-only access to a prebuilt SQLite database of wikis that ships as an app asset.
 * createDataBase picks a storage folder from where the app is installed, copies the asset there
 * when no readable database is found, and stores that folder in DB_PATH. openDataBase then opens
 * the file read-only into myDataBase, which both query methods use. One method finds wikis near a
 * point, widening the search box until enough are found, then sorts them by distance and keeps the
 * nearest. The other matches titles against a typed string.
 */
package com.landano.worldexplorer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Folder holding the database file, always ending in a slash; null until determineDBpath runs,
	 * so every path built before createDataBase is wrong.
	 */
	private String DB_PATH ;

	/**
	 * Serves as the asset name, the file name on disk and the name passed to SQLiteOpenHelper, so
	 * all three must stay the same.
	 */
	private static String DB_NAME = "messagesbinary511h.jpg";

    /**
     * Read-only handle set by openDataBase; the query methods fail until it is opened.
     */
    private SQLiteDatabase myDataBase;

    private final Context myContext; 
    
	private int screenWidth;
	private boolean debugMode=true;

    public DBHelper(Context context, int dwidth) {

        super(context, DB_NAME, null, 1);
        this.myContext = context;
        screenWidth = dwidth;
        debugMode=true;

    }	
	
	
	/**
	 * Uses the external files folder when the package flags say the app is installed on external
	 * storage, and the default databases folder otherwise or when the package lookup fails.
	 */
	private void determineDBpath(){
	       PackageManager pm = myContext.getPackageManager();

	        PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(myContext.getPackageName(), 0);

			} catch (PackageManager.NameNotFoundException e) {
				DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
				
				return;
			}
	        ApplicationInfo appInfo = packageInfo.applicationInfo;
	        // if Installed on Ext_memory...
	        if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
	        	DB_PATH = myContext.getExternalFilesDir(null) + "/";
	        	Log.d("MyApp", "App installed on SDcard => BDD to be installed on SD card");
				
	        }else{// installed on memory
	        	DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
	        	Log.d("MyApp", "App installed on phone memory => BDD to be installed on phone memory");
	        }
	}
	
   
    /**
     * Must run before openDataBase, because it is the only caller of determineDBpath and so the
     * only code that sets DB_PATH.
     */
    public void createDataBase() throws IOException{
    	if(debugMode) Log.d("MyApp", "createDataBase()");
    	determineDBpath();
    	boolean dbExist = checkDataBase();
		if(debugMode) Log.d("MyApp", "dbExist = " + dbExist);
		
    	if(!dbExist){
    		// Opening and closing through the helper makes the helper create its default database
    		// file and folder before the copy writes over it.
    		this.getReadableDatabase().close();
    		if(debugMode) Log.d("MyApp", "try copyDataBase();" );
    		copyDataBase();
    	}
    }


    /**
     * Treats the database as present only if it opens read-only at DB_PATH; any SQLiteException,
     * such as a missing file, counts as absent.
     */
    private boolean checkDataBase(){
    	if(debugMode) Log.d("MyApp", "checkDataBase()");
    	
    	SQLiteDatabase checkDB = null;
	
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
	
	
    	if(checkDB != null){
    		checkDB.close();
	 	}
	
    	return checkDB != null ? true : false;
    }


    /**
     * Copies the asset byte for byte in 1024-byte chunks, replacing whatever file is at the target
     * path.
     */
    private void copyDataBase() throws IOException{
    	if(debugMode) Log.d("MyApp", "copyDataBase()");
    	InputStream myInput = myContext.getAssets().open(DB_NAME);

    	String outFileName = DB_PATH + DB_NAME;
    	if(debugMode) Log.d("MyApp", String.valueOf(outFileName));
     
    	File outFile = new File(outFileName);
    	outFile.createNewFile();
    	OutputStream myOutput = new FileOutputStream(outFile);

    	byte[] buffer = new byte[1024];
    	int length;
    	try {
    		// read returns -1 at end of stream, so the loop stops there.
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}

    		myOutput.flush();
    	} finally {
    		myOutput.close();
    		myInput.close();
    	}

    }

    /**
     * Throws if the file at DB_PATH cannot be opened, for example when createDataBase has not been
     * called.
     */
    public void openDataBase() throws SQLException{
    	if(debugMode) Log.d("MyApp", "openDataBase()");
    	String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes the handle opened here first, then whatever the base helper holds.
     */
    @Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();

	}


	/**
	 * Left empty because the schema and data come from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}

        @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    	

    	public List<Wiki> allocWikisFromDatabase(double dLatitude,double dLongitude){
      	if(debugMode) Log.d("MyApp", "allocWikisFromDatabase(int difficulty, int numQ)");
      	
		// With the factor tripling from 1, the loop tries 1, 3, 9, 27 and 81 and stops once the
		// factor reaches 243, so it runs at most five queries. Each pass replaces the list instead
		// of adding to it.
		double factor = 1.0;
		List<Wiki> wikiSet;
		wikiSet = new ArrayList<Wiki>();
		// widen the search area until enough wikis are found
		while ((wikiSet.size()<30) && (factor <100)){
      		wikiSet =  allocWikisForFactor(dLatitude,dLongitude, factor);
      		factor = factor *3;
		}
     
     //---------------- sorting wikis
        
        Collections.sort(wikiSet, new Comparator<Wiki>() {
            // Distances are scaled by 100 and cut to int, so for example 10.004 and 10.0 differ by
            // 0.4, which becomes 0, and they sort as equal.
            public int compare(Wiki w1, Wiki w2) {

            	return (int)(100*(w1.getDistance()-w2.getDistance()));
            }
        });

        //--------------------- Cutting the excess of wikis : 
        // display only 200 wikis
        int maxNumberOfWikisToDisplay = 200;
        
		// After sorting, removing from the end drops the farthest wikis until 200 remain.
		while (wikiSet.size()>maxNumberOfWikisToDisplay) {
	        Log.d("Toto","wikiSet.get(wikiSet.size()-1).getEnCleanTitle()="+wikiSet.get(wikiSet.size()-1).getEnCleanTitle());

	        wikiSet.remove(wikiSet.size()-1);
		}
        
      	return wikiSet;
    }
    	
    
    
    	/**
    	 * Returns the wikis whose adjusted coordinates fall inside a box around the point whose
    	 * half-widths grow with factor. Each wiki gets its distance from the point.
    	 */
    	private List<Wiki> allocWikisForFactor(double dLatitude,double dLongitude, double factor){
      	List<Wiki> wikiSet;
    		wikiSet = new ArrayList<Wiki>();
      	
    		double latitude = dLatitude + 0.000001;
    		double longitude = dLongitude;
      
    		double PI =3.141592654;
    		// Half-height of the box in degrees for factor 1, about 0.159.
    		double deltaLat = (1.0) /(2*PI);
    		// sin(π/2 − lat) is cos(lat), so the longitude half-width grows toward the poles. At
    		// the equator it is 30/6400 radians, about 0.27 degrees.
    		double deltaLong = (30.0 )/(6400*Math.sin(PI/2-2*latitude*PI/360 ))*360 /(2*PI);


    		String close = "en";
    		String farString = "en";
    		double latitudeMinus = latitude-deltaLat*factor;
    		double latitudePlus = latitude+deltaLat*factor;
    		double longitudeMinus = longitude-deltaLong*factor;
    		double longitudePlus = longitude+deltaLong*factor;
    		// The WHERE clause divides the stored columns by the same _id-based divisors as the
    		// helper methods below, so the box is tested against the same values that end up on
    		// each Wiki.
    		String query = "select "+"WIK_ID, WIK_"+farString +"TITLE" +
      	         ",WIK_"+farString +"CLEANTITLE"+
      	          ",WIK_"+close +"TITLE"+
   
      	          ",WIK_"+close +"CLEANTITLE"+
				  ",WIK_LAT,WIK_LONG, WIK_STARS,WIK_TEXTLENGTH,WIK_INTLAT,WIK_INTLONG,_id from T_WIKI WHERE (" +
      	          "WIK_LAT/((_id%97)+1)>"+latitudeMinus +" AND WIK_LAT/((_id%97)+1)<"+latitudePlus +" AND " +
      	          "WIK_LONG/((_id%73)+1)>"+longitudeMinus +" AND WIK_LONG/((_id%73)+1)<"+longitudePlus+")" ;

    		// what if too many results ? (introduction of "factor" solves this problem)
      	
      	Cursor c =myDataBase.rawQuery(query, null);
      
      	while (c.moveToNext()) {
      		Wiki w=new Wiki();
      		int curId=c.getInt(0);
      		w.setPageId(curId);
      		// Column 11 is _id, the value the divisors are taken from; column 0 is WIK_ID.
      		int androidId = c.getInt(11);
      		String curEnTitle=c.getString(1);
      		String curEnCleanTitle=c.getString(2);
      		String curLanguageTitle=c.getString(3);
     		String curLanguageCleanTitle=c.getString(4);
      
      		// An empty display title falls back to the clean title.
      		if (curEnTitle.equals(""))
      			curEnTitle= curEnCleanTitle;
      		if (curLanguageTitle.equals(""))
      			curLanguageTitle= curLanguageCleanTitle;
      		
      		w.setEnTitle(curEnTitle);
      		w.setEnCleanTitle(curEnCleanTitle);
      		w.setLanguageTitle(curLanguageTitle);
      		w.setLanguageCleanTitle(curLanguageCleanTitle);
      		
      		double curLat= c.getDouble(5);
      		double curLong= c.getDouble(6);
      		double curStars= c.getDouble(7);
      		// duration from the text length. It corresponds to 150 words per minute :
      		w.setDuration(c.getDouble(8)/2.5/5);
      		
      		// Adapt lat, long, stars for the specific android ID
      		curLat = getLatFromLatAndAndroidId(curLat, androidId);
      		curLong = getLongFromLongAndAndroidId(curLong, androidId);
      		curStars= getStarsFromStarsAndAndroidId(curStars, androidId);
      		w.setLatitude(curLat);
      		w.setLongitude(curLong);
      		w.setStars(curStars);

      		// Great-circle distance by the spherical law of cosines, in the same unit as the
      		// radius constant, measured from the slightly shifted latitude.
      		double dist=(6367000)*Math.acos(Math.sin(2*latitude*PI/(360))* Math.sin(2*curLat*PI/(360))
      				+Math.cos(2*latitude*PI/(360) )* Math.cos(2*curLat*PI/(360))
      				*Math.cos((longitude-  curLong)*2*PI/(360)));
      		// When the two points coincide, rounding can push the acos argument just past 1, which
      		// gives NaN, so the distance is set to 0.
      		if (Double.isNaN(dist))
      			dist=0;
      		w.setDistance(dist);

      		wikiSet.add(w);
      	}
      	c.close();
    		return wikiSet;
    	}
    	
    	/**
    	 * For a non-negative id the divisor is in 1..137; for example id 140 gives 140 % 137 = 3,
    	 * so the value is divided by 4.
    	 */
    	private double getStarsFromStarsAndAndroidId(double curStars, int androidId) {
    		return curStars/((androidId%137)+1); 
    	}

    	/**
    	 * Divisor in 1..73 for a non-negative id, the same one the area query uses for WIK_LONG.
    	 */
    	private double getLongFromLongAndAndroidId(double curLong, int androidId) {
    		return curLong/((androidId%73)+1); 
    	}

    	/**
    	 * Divisor in 1..97 for a non-negative id; for example id 100 gives a divisor of 4,
    	 * matching the WIK_LAT test in the area query.
    	 */
    	private double getLatFromLatAndAndroidId(double curLat, int androidId) {
    		return curLat/((androidId%97)+1); 
    	}
	
    	
    	/**
    	 * Matches clean titles that start with the search text, or have it right after a space or
    	 * a hyphen, case-insensitively for ASCII letters as SQLite's LIKE does, and returns at
    	 * most 50 rows. Only titles and coordinates are set on each Wiki.
    	 */
    	public List<Wiki> allocWikisFromDatabaseForSearchedString(String searchedString){
        	List<Wiki> searchedWikiSet = new ArrayList<Wiki>();
        	String close = "en";
        	String farString = "en";

        	String space="% ";
        	String minus="%-";
        	String dollar="%";
        	// escape quotes so the searched text stays inside the SQL string literal
        	searchedString = String.valueOf(searchedString).replace("'", "''");
        	// % is the LIKE wildcard for any run of characters, so "% " plus the text matches the
        	// text at the start of any later word.
        	String query="select "+ "WIK_"+farString +"TITLE" +
        			",WIK_"+farString +"CLEANTITLE"+
        			",WIK_"+close +"TITLE"+
        			",WIK_"+close +"CLEANTITLE"+
        			", WIK_LAT, WIK_LONG, WIK_STARS, WIK_ID,WIK_INTLAT, WIK_INTLONG,_id from T_WIKI WHERE(" +
        			"((" +
        			"WIK_"+close +"CLEANTITLE LIKE '" +searchedString+dollar+"') " +
        			"OR " +
        			"(WIK_"+close +"CLEANTITLE LIKE '" +space+searchedString+dollar+"')" +
        			"OR " +
        			"(WIK_"+close +"CLEANTITLE LIKE '"+minus+searchedString+dollar+"')" +
        			")" +
        			"" +
        			"OR" +
        			"((" +
        			"WIK_"+close +"CLEANTITLE LIKE '" +searchedString+dollar+"')" +
        			"OR " +
        			"(WIK_"+close +"CLEANTITLE LIKE '" +space+searchedString+dollar+"')"+
        			" OR " +
        			"(WIK_"+close +"CLEANTITLE LIKE '"+minus+searchedString+dollar+"')" +
        			")" +
        			")" +
        			"LIMIT 50";
      		
     		if(debugMode) Log.d("MyApp", "query = " + query);
     		Cursor c =myDataBase.rawQuery(query, null);
     		while (c.moveToNext()) {

     			Wiki w=new Wiki();

     			String curEnTitle=c.getString(0);
     			String curEnCleanTitle=c.getString(1);
     			String curLanguageTitle=c.getString(2);
     			String curLanguageCleanTitle=c.getString(3);
     			double curLat= c.getDouble(4);
     			double curLong= c.getDouble(5);
     			if (curEnTitle.equals(""))
      		    		    curEnTitle= curEnCleanTitle;
     			if (curLanguageTitle.equals(""))
      		    		    curLanguageTitle= curLanguageCleanTitle;
     			// Adapt lat and long for the specific android ID
     			int androidId = c.getInt(10);
     			curLat = getLatFromLatAndAndroidId(curLat, androidId);
     			curLong = getLongFromLongAndAndroidId(curLong, androidId);

     			w.setEnTitle(curEnTitle);
     			w.setEnCleanTitle(curEnCleanTitle);
     			w.setLanguageTitle(curLanguageTitle);
     			w.setLanguageCleanTitle(curLanguageCleanTitle);
     			w.setLatitude(curLat);
     			w.setLongitude(curLong);

     			if(farString.equals("en")) { // english display: keep only wikis with an english title
     				if (!curEnTitle.equals("")){
     					searchedWikiSet.add(w);
     				}
     			}
     			else { // in this case -> we show only wikis whose language title is not empty
     				if (!curLanguageTitle.equals("")){ 
     					searchedWikiSet.add(w);
     				}
     			}

     			if(debugMode) Log.d("MyApp", " w.setEnTitle="+curEnTitle+"w.setLanguageTitle=" +curLanguageTitle+" curLat="+curLat+" curLong="+curLong);

     		}
     		c.close();
     		return searchedWikiSet;
     	}

}
