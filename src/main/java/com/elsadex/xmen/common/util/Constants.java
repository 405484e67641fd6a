/*
 * Holds shared compile-time constants; several names share a value, so comparing by value cannot
 * tell them apart.
 */
package com.elsadex.xmen.common.util;

public final class Constants {
	   /**
	    * NUMBER_PENG and NUMBER_ONE are both 1, NUMBER_QUAN and NUMBER_ZERO both 0, NUMBER_ZHOU
	    * and NUMBER_TWO both 2, and NUMBER_FA and NUMBER_THREE both 3.
	    */
	   public static final int NUMBER_PENG = 1;
	   public static final int NUMBER_QUAN = 0;
	   public static final int NUMBER_ONE = 1;
	   public static final int NUMBER_TWO = 2;
	   public static final int NUMBER_ZHOU = 2;
	   public static final int NUMBER_THREE = 3;
	   public static final int NUMBER_FOUR = 4;
	   public static final int NUMBER_FINE = 5;
	   public static final int NUMBER_SIX = 6;
	   public static final int NUMBER_SEVEN = 7;
	   public static final int NUMBER_EIGHT = 8;
	   public static final int NUMBER_NINE = 9;
	   public static final int NUMBER_FA = 3;
	   public static final int NUMBER_ELEVEN = 11;
	   public static final int NUMBER_ZERO = 0;
	   public static final int SIZE = 30;
	   public static final int NUMBER_SIXTEEN = 16;
	   public static final int ACTIVITY_SHOWPUBLISHINFO = 300;
	   public static final int ACTIVITY_VERIFYMOBILE = 105;
	   public static final int ACTION_VERIFY_MOBILE_TO_EXPORT_ADDERSSBOOK = 104;
	   public static final int SAVE_FILE_SIZE = 100;
	   /**
	    * Has no leading slash, unlike JSON_TO_FLIE, so it is a relative fragment to be joined to a
	    * storage root.
	    */
	   public static final String SDCARD_PATH = "elsadex/picture";
	   public static final String JSON_TO_FLIE = "/mnt/sdcard/elsadex/json";
	   public static final int MAX_HIGHT = 800;
	   public static final int MAX_WIDTH = 400;
	   public static final int MAX_POOL_SIZE = 3;
	   public static final int SIZE_LIMIT = 2097152;
	   public static final float DEGREE = 0.35F;
	   public static final String COLOR = "#45c01a";
	   public static final int DURATION_MILLIS = 100;
	   public static final String NOSDCARD_PATH = "";
	   public static final int READ_BUFFER = 1024;
	public static final int READ_TIME_OUT = 30000;
	public static final int CONNECT_TIEM_OUT = 5000;

/** Debug模式 */
	public static class Config {
			/**
			 * As a static final boolean constant its value is inlined into code that reads it, so
			 * a change takes effect only once that code is rebuilt.
			 */
			public static final boolean DEVELOPER_MODE = false;
	}
}
