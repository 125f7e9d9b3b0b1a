/*
 * Reads and writes string settings through the SettingsBase accessors, putting a fixed prefix
 * before every key. The prefix is decoded once at class load, so get and put always use the same
 * key space. get passes "" as the second argument of getString.
 */
package com.welvotro.util;

public final class PrefixedSettings extends SettingsBase {
	private static final String prefix;
	
	public static String get(String key){
		return getString((new StringBuilder(prefix)).append(key).toString(), "");
	}
	public static void put(String key, String value){
		putString((new StringBuilder(prefix)).append(key).toString(), value);
	}
	
	
	// decodes the key prefix
	static{
    // XORs each character with a key of five values that repeats along the string.
    char ac[] = "".toCharArray();
    int j = 0;
    while(ac.length > j)
    {
      int k;
      switch(j % 5)
      {
      case 0:
        k = 56;
        break;

      case 1:
        k = 36;
        break;

      case 2:
        k = 125;
        break;

      case 3:
        k = 43;
        break;

      default:
        k = 35;
        break;
      }
      ac[j] = (char) (ac[j] ^ k);
      j++;
    }
    prefix = (new String(ac)).intern();		
	}
}
