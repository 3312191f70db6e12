package com.renrotor.nowconferlite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.balram.locker.view.AppLocker;
import com.renrotor.nowconferlite.entities.NowConferApplication;
import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.securepreferences.SecurePreferences;

import java.util.Arrays;

/**
 * Stores string, long, boolean and int values encrypted with Conceal. Each value is kept as the
 * text form of its ciphertext, under a name hashed from the caller's key plus the current APPLOCK
 * value. If APPLOCK is missing or blank at construction, no file is opened: every getter returns
 * its default and every put does nothing.
 */
public class SecuredSharedPreferences {
	
	private SharedPreferences preferences = null;
	/**
     * Constructor. The preferences are only opened when an app lock key is set.
     *
     * @param con context used to read the app lock key
     */
    public SecuredSharedPreferences(Context con) {
	
    	String strKey="";
    	AppLocker.getInstance();
    	// The lock key is read from the app's default preferences file, which is named after the
    	// package.
    	SharedPreferences prefs = con.getSharedPreferences(con.getPackageName()+"_preferences", 0);
    	if(prefs!=null && prefs.contains("APPLOCK"))
    		strKey = prefs.getString("APPLOCK", "");
       	
    	// A blank lock key leaves preferences null, and every other method checks for that first.
    	if(!strKey.trim().equals("")) {
    		// a secure preference based on secret key
			SharedPreferences sharedPreferences = getSharedPreferences(SecurePreferences.hashPrefKey(strKey), con);
			this.preferences= sharedPreferences;
		}else {
			this.preferences= null;
		}
		
   }
    
    /**
    * Returns the backing preferences, opening them on first use.
    *
    * @param name    hashed app lock key
    * @param context context used to open the preferences
    */
   public SharedPreferences getSharedPreferences(String name, Context context) {
	   
	   if(preferences==null) {
		   // This only runs while preferences is still null. Changing any part of this file name
		   // opens a different, empty file, so values stored earlier would no longer be found.
		   preferences = context.getSharedPreferences("nc_"+Build.SERIAL+"_90r_a_d_h_a09k_g20n_c"+".xml", Context.MODE_PRIVATE);
		   SecurePreferences.setLoggingEnabled(false);
	   }
	   return this.preferences;
	  
  }
    
    /**
     * Gets a String value from the encrypted SharedPreferences. Returns the default value if it is missing or cannot be decrypted.
     *
     * @param key   Key for the value
     * @param defValue Default value
     */
    public String getString(final String key, String defValue) {
    	
    	byte[] plaintext = null;
    	if(preferences!=null) {
	        // Every failure in this block, including a malformed stored string or a keychain
	        // error, is logged and the default is returned.
	        try
	        {
	        	// A new keychain and Crypto are built on every call. The key itself is kept by the
	        	// keychain in shared preferences, so if that key is lost, stored values no longer
	        	// decrypt and the getters fall back to their defaults.
	        	Context con= NowConferApplication.getContext();
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
            	SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
					
				AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey="";
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       		strKey = prefs.getString("APPLOCK", "");
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				// The storage name is hashPrefKey(hashPrefKey(key) + APPLOCK). Changing the
				// APPLOCK value therefore hides every value written under the old one, and one key
				// under two lock values maps to two separate entries. The put methods and
				// containsKey derive the name the same way, so any change here must be made in all
				// of them.
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	        	byte[] valueByte =null;
		        if (preferences.contains(entityKey)) {
		        	String vStr = preferences.getString(entityKey, defValue);
		        	if(vStr!=null && !vStr.trim().equals("")) {
		        		// the value is stored in Arrays.toString form, e.g. "[12, -3, 45]"
			        	vStr = vStr.substring(1, vStr.length()-1);
			            // The first and last characters, the brackets, are dropped and the rest is
			            // split on ", ". For example, "[12, -3, 45]" gives the bytes 12, -3 and
			            // 45. Any other format makes Byte.parseByte throw, and the outer catch
			            // then returns the default.
			            String[] vArr = vStr.split(", ");
			            valueByte = new byte[vArr.length];
			            for(int i=0;i < vArr.length;i++) {
			                valueByte[i] = Byte.parseByte(vArr[i]);
			            }
			            
			            // decrypt data
				        if(valueByte.length>0) {
				        	try {
				        		// The entity must be the same APPLOCK text that was used when
				        		// encrypting. Otherwise decryption throws and the default is kept.
				        		plaintext = crypto.decrypt(valueByte, Entity.create(strKey));
				        		// An empty plaintext keeps the default. new String uses the
				        		// platform charset, matching the getBytes call used when storing.
				        		if(plaintext!=null && plaintext.length>0)
				        			defValue = new String(plaintext);
				        	}catch (Exception e) {
				        		e.printStackTrace();
							}
						}
		        	}
		        	
		        } 
	        	
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }
	    	
    	}
    	// defValue must not be null here, since it is trimmed. A blank result for mobile_number,
    	// in any letter case, falls back to the emp_mobile entry. That lookup uses an empty
    	// default and a different key, so the recursion stops after one step.
    	if(defValue.trim().equals("") && key.equalsIgnoreCase("mobile_number"))
    		return getString("emp_mobile","")	;
    	else
    		return defValue;
    			
    }
    
    /**
     * Gets a long value from the encrypted SharedPreferences. Returns the default value if it is missing or cannot be decrypted.
     *
     * @param key   Key for the value
     * @param defValue Default value
     */
    public long getLong(final String key, long defValue) {
    	
    	byte[] plaintext = null;
    	if(preferences!=null) {
	        try
	        {
	        	Context con= NowConferApplication.getContext();
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
            	SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
					
				AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey="";
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       		strKey = prefs.getString("APPLOCK", "");
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	        	byte[] valueByte =null;
		        if (preferences.contains(entityKey)) {
		        	String vStr = preferences.getString(entityKey, Long.toString(defValue));
		        	if(vStr!=null && !vStr.trim().equals("")) {
			        	vStr = vStr.substring(1, vStr.length()-1);
			            String[] vArr = vStr.split(", ");
			            valueByte = new byte[vArr.length];
			            for(int i=0;i < vArr.length;i++) {
			                valueByte[i] = Byte.parseByte(vArr[i]);
			            }
			            
			            // decrypt data
				        if(valueByte.length>0) {
				        	try {
				        		plaintext = crypto.decrypt(valueByte, Entity.create(strKey));
				        		// A stored text that is not a valid long throws and leaves the
				        		// default.
				        		if(plaintext!=null && plaintext.length>0)
				        			defValue = Long.parseLong(new String(plaintext));
				        	}catch (Exception e) {
				        		e.printStackTrace();
							}
						}
		        	}
		        	
		        } 
	        	
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }
	    	
    	}
    	return defValue;
    			
    }
    
    /**
     * Gets a boolean value from the encrypted SharedPreferences. Returns the default value if it is missing or cannot be decrypted.
     *
     * @param key   Key for the value
     * @param defValue Default value
     */
    public boolean getBoolean(final String key, boolean defValue) {
    	
    	byte[] plaintext = null;
    	if(preferences!=null) {
	        try
	        {
	        	Context con= NowConferApplication.getContext();
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
            	SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
					
				AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey="";
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       		strKey = prefs.getString("APPLOCK", "");
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	        	byte[] valueByte =null;
		        if (preferences.contains(entityKey)) {
		        	String vStr = preferences.getString(entityKey, Boolean.toString(defValue));
		        	if(vStr!=null && !vStr.trim().equals("")) {
			        	vStr = vStr.substring(1, vStr.length()-1);
			            String[] vArr = vStr.split(", ");
			            valueByte = new byte[vArr.length];
			            for(int i=0;i < vArr.length;i++) {
			                valueByte[i] = Byte.parseByte(vArr[i]);
			            }
			            
			            // decrypt data
				        if(valueByte.length>0) {
				        	try {
				        		plaintext = crypto.decrypt(valueByte, Entity.create(strKey));
				        		// Any text other than "true", ignoring case, reads as false rather
				        		// than as the default.
				        		if(plaintext!=null && plaintext.length>0)
				        			defValue = Boolean.parseBoolean(new String(plaintext));
				        	}catch (Exception e) {
				        		e.printStackTrace();
							}
						}
		        	}
		        	
		        } 
	        	
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }
	    	
    	}
    	return defValue;
    			
    }
    
    /**
     * Gets an int value from the encrypted SharedPreferences. Returns the default value if it is missing or cannot be decrypted.
     *
     * @param key   Key for the value
     * @param defValue Default value
     */
    public int getInt(final String key, int defValue) {    

    	byte[] plaintext = null;
    	if(preferences!=null) {
	        try
	        {
	        	Context con= NowConferApplication.getContext();
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
            	SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
					
				AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey="";
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       		strKey = prefs.getString("APPLOCK", "");
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	        	byte[] valueByte =null;
		        if (preferences.contains(entityKey)) {
		        	String vStr = preferences.getString(entityKey, Integer.toString(defValue));
		        	if(vStr!=null && !vStr.trim().equals("")) {
			        	vStr = vStr.substring(1, vStr.length()-1);
			            String[] vArr = vStr.split(", ");
			            valueByte = new byte[vArr.length];
			            for(int i=0;i < vArr.length;i++) {
			                valueByte[i] = Byte.parseByte(vArr[i]);
			            }
			            
			            // decrypt data
				        if(valueByte.length>0) {
				        	try {
				        		plaintext = crypto.decrypt(valueByte, Entity.create(strKey));
				        		// A stored text that is not a valid int, including one outside the
				        		// int range, throws and leaves the default.
				        		if(plaintext!=null && plaintext.length>0)
				        			defValue = Integer.parseInt(new String(plaintext));
				        	}catch (Exception e) {
				        		e.printStackTrace();
							}
						}
		        	}
		        	
		        } 
	        	
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }
	    	
    	}
    	return defValue;
    			
    }
    
    /**
     * Stores a key-value pair securely.
     *
     * @param key   Key of the value
     * @param value Value to store
     */
    public void putString(final String key, final String value) {
    	byte[] plaintext = null;
        // A blank value for mobile_number, emp_mobile or device_token is ignored, so an already
        // stored value is never replaced by a blank one. value must not be null, because it is
        // trimmed before the try block.
        if(value.trim().equalsIgnoreCase("") && (key.trim().equalsIgnoreCase("mobile_number") || key.trim().equalsIgnoreCase("emp_mobile") || key.trim().equalsIgnoreCase("device_token")))
            return;
        if(preferences!=null) {
	        try {
	    		Context con= NowConferApplication.getContext();
	 
	            // instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
	            SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
	            
	            byte[] entityByte = key.getBytes();
                byte[] valueByte = null;
                if(value!=null)
                    valueByte=value.getBytes();
	    		
	    	
	            String secretKey="";
		    	AppLocker.getInstance();
		 		String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		 		SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        if(prefs!=null && prefs.contains("APPLOCK"))
		        	secretKey = prefs.getString("APPLOCK", "");
                
                plaintext = crypto.encrypt(entityByte, Entity.create(secretKey));
                Arrays.toString(plaintext);
            
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += secretKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);
	             
	             if(valueByte==null) {
	                 preferences.edit().remove(entityKey).commit();
	                 return;
	             }
	             
	             plaintext = crypto.encrypt(valueByte, Entity.create(secretKey));
	             // The ciphertext is stored as Arrays.toString text, for example "[12, -3, 45]",
	             // which is the form the getters parse back.
	             String valueStr = Arrays.toString(plaintext);
	             
		     	// store preference
		    	preferences.edit().putString(entityKey, valueStr).commit();
	     
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
    }

    /**
     * Stores a key-value(boolean) pair securely.
     *
     * @param key   Key of the value
     * @param value Value to store
     */
    public void putBoolean(final String key, final Boolean value) {
    	 if(preferences!=null) {
	        try {
	        	Context con= NowConferApplication.getContext();
	        	// A null value throws here. The catch below logs it, and nothing is stored.
	        	String svalue = Boolean.toString(value.booleanValue());
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
	            SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
	            
                byte[] valueByte = null;
                if(svalue!=null)
                    valueByte=svalue.getBytes();
	    		
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey="";
		        if(prefs!=null && prefs.contains("APPLOCK"))
		        	strKey = prefs.getString("APPLOCK", "");
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	     
	             
	             if(valueByte==null) {
	            	 preferences.edit().remove(entityKey).commit();
	                 return;
	             }
	             
	             byte[] plaintext = crypto.encrypt(valueByte, Entity.create(strKey));
	             String valueStr = Arrays.toString(plaintext);
	             
	             preferences.edit().putString(entityKey, valueStr).commit();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
    }
    
    /**
     * Stores a key-value(long) pair securely.
     *
     * @param key   Key of the value
     * @param value Value to store
     */
    public void putLong(final String key, final long value) {
    	 if(preferences!=null) {
	        try {
	        	Context con= NowConferApplication.getContext();
	        	// The value is stored as decimal text so that getLong can read it back with
	        	// Long.parseLong.
	        	String svalue = Long.toString(value);
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
	            SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
	            
                byte[] valueByte = null;
                if(svalue!=null)
                    valueByte=svalue.getBytes();
	    		
		    	AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey=""; 
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       	strKey = prefs.getString("APPLOCK", "");	 	        
			    
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	     
	             
	             if(valueByte==null) {
	            	 preferences.edit().remove(entityKey).commit();
	                 return;
	             }
	             
	             byte[] plaintext = crypto.encrypt(valueByte, Entity.create(strKey));
	             String valueStr = Arrays.toString(plaintext);
	             
	             preferences.edit().putString(entityKey, valueStr).commit();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
    }
    
    /**
     * Stores a key-value(int) pair securely.
     *
     * @param key   Key of the value
     * @param value Value to store
     */
    public void putInt(final String key, final int value) {
    	 if(preferences!=null) {
	        try {
	        	Context con= NowConferApplication.getContext();
	        	String svalue = Integer.toString(value);
	        	
	        	// instantiate the SharedPrefsBackedKeyChain (stores generated keys in SharedPreferences)
	            SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(con, CryptoConfig.KEY_256);
		
	            // instantiate a complete Crypto object; default algorithms for headers, ciphers, etc.
	            Crypto crypto = AndroidConceal.get().createDefaultCrypto(keyChain);
	            
                byte[] valueByte = null;
                if(svalue!=null)
                    valueByte=svalue.getBytes();
	    		
		    	AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        String strKey=""; 
		       	if(prefs!=null && prefs.contains("APPLOCK"))
		       	strKey = prefs.getString("APPLOCK", "");	 	        
			    
				//hash values based on secret key
				String entityKey = SecurePreferences.hashPrefKey(key);
				entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);

	     
	             
	             if(valueByte==null) {
	            	 preferences.edit().remove(entityKey).commit();
	                 return;
	             }
	             
	             byte[] plaintext = crypto.encrypt(valueByte, Entity.create(strKey));
	             String valueStr = Arrays.toString(plaintext);
	             
	             preferences.edit().putString(entityKey, valueStr).commit();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
        }
    }

    /**
     * @return Whether the preferences contains specific key
     */
    public boolean containsKey(final String key) {
    	if(preferences!=null) {
	        String secretKey="";
	        String entityKey = key;
	        try {
				Context con= NowConferApplication.getContext();
				AppLocker.getInstance();
				String SHARED_PREF_NAME = con.getPackageName()+"_preferences";
		       	SharedPreferences prefs = con.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		        if(prefs!=null && prefs.contains("APPLOCK"))
		        	secretKey = prefs.getString("APPLOCK", "");
		        
				
		        String strKey=secretKey;
		 		//hash values based on secret key
		 		entityKey = SecurePreferences.hashPrefKey(key);
		 		entityKey += strKey;
		 		entityKey = SecurePreferences.hashPrefKey(entityKey);
	        
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        	// This only checks that an entry exists under the derived name and does not
	        	// decrypt it, so it can be true while a getter still returns its default. If the
	        	// derivation throws, the raw key is checked instead.
	        	return preferences.contains(entityKey);
        }else {
        	return false;
        }

    }

    /**
     * Removes the entry under key as given and the entry under the name derived from key the same
     * way as in the put and get methods.
     */
    public void removeValue(final String key) {
        if(preferences!=null) {
            String entityKey = key;
            try {
                Context con= NowConferApplication.getContext();
                SharedPreferences prefs = con.getSharedPreferences(con.getPackageName()+"_preferences", 0);
                String strKey="";
                if(prefs!=null && prefs.contains("APPLOCK"))
                    strKey = prefs.getString("APPLOCK", "");
                //hash values based on secret key
                entityKey = SecurePreferences.hashPrefKey(SecurePreferences.hashPrefKey(key) + strKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            preferences.edit().remove(key).remove(entityKey).commit();
        }
    }

    /**
     * Wipe out all secured values
     */
    public void clear() {
        try {
        	if(preferences!=null)
        		preferences.edit().clear().commit();
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Exception class
     */
    public static class SecurePreferencesException extends RuntimeException {
        public SecurePreferencesException(final Throwable e) {
            super(e);
        }
    }
    
    /**
     * commit the call operation
     */
    public void commit() {
    	if(preferences!=null)
	        try {
	        	preferences.edit().commit();
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    }
}
