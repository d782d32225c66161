/*
 * Stores small settings in three private preference files: dss_config holds the sort flag, and
 * in_memory_position and is_first_select_country each hold one string. Every setter writes
 * synchronously with commit. Getters return false or an empty string when nothing has been stored
 * yet.
 */
package com.mm.logic.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferUtility {

		public static final String SHSRED_DSS_CONFIG = "dss_config";
		public static final String SHSRED_ENABLE_SORT = "sort";
		public static final String SHSRED_IN_MEMORY_POSITION = "in_memory_position";
		public static final String SHSRED_IS_FIRST_SELECT_COUNTRY = "is_first_select_country";
		
        public static boolean enableSort(Context context) {
        	SharedPreferences preferences = context.getSharedPreferences(SHSRED_DSS_CONFIG, Context.MODE_PRIVATE);
        	// Sorting is off until setSortEnable(context, true) has been called.
        	return preferences.getBoolean(SHSRED_ENABLE_SORT, false);
        }
        
        public static void setSortEnable(Context context, boolean enable)  {
        	SharedPreferences preferences = context.getSharedPreferences(SHSRED_DSS_CONFIG, Context.MODE_PRIVATE);
        	SharedPreferences.Editor edit = preferences.edit();
        	edit.putBoolean(SHSRED_ENABLE_SORT, enable);
        	// commit blocks until the value is written; its success flag is ignored.
        	edit.commit();        	
        }
        
        public static void setInMemoryPosition(Context context, String position)  {
        	// The value lives under key "Position" in its own file. Setter and getter must use the
        	// same file name and key, or reads return "".
        	SharedPreferences preferences = context.getSharedPreferences(SHSRED_IN_MEMORY_POSITION, Context.MODE_PRIVATE);
        	SharedPreferences.Editor edit = preferences.edit();
        	edit.putString("Position", position);
        	edit.commit();  
        } 
        
        public static String getInMemoryPosition(Context context) {
        	 SharedPreferences preferences = context.getSharedPreferences(SHSRED_IN_MEMORY_POSITION, Context.MODE_PRIVATE);
        	 return preferences.getString("Position", "");
        }
        
        /**
         * The flag is stored as a string, not a boolean, so callers must compare the text they
         * wrote earlier.
         */
        public static void setIsFirstSelectCountry(Context context, String isFirstSelectCountry) {
        	SharedPreferences preferences = context.getSharedPreferences(SHSRED_IS_FIRST_SELECT_COUNTRY, Context.MODE_PRIVATE);
        	SharedPreferences.Editor edit = preferences.edit();
        	edit.putString("isFirstSelectCountry", isFirstSelectCountry);
        	edit.commit();  
        }
        
        public static String getIsFirstSelectCountry(Context context) {
       	 SharedPreferences preferences = context.getSharedPreferences(SHSRED_IS_FIRST_SELECT_COUNTRY, Context.MODE_PRIVATE);
       	 return preferences.getString("isFirstSelectCountry", "");
       }
        
}
