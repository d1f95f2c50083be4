/*
 * Finds where keyword's first character first appears in string, then requires the rest to follow
 * consecutively, with no retry. For example, "aab" with "ab" fails at the second 'a'.
 */
package com.cyvelio.magicearth.mvc;

public class StringMatcher {

  public static boolean match(String string, String keyword) {
    if(string == null || keyword == null || keyword.length() > string.length()) {
      return false;
    }
    if (keyword.length() == 0) {
      return true;
    }
    int j = 0;
    int i = 0;
    for(;;) {
      if(keyword.charAt(j) == string.charAt(i)) {
        ++i; ++j;
      } else if (j == 0) {
        ++i;
      } else {
        break;
      }
      if (i == string.length() || j == keyword.length()) {
        break;
      }
    }
    return (j == keyword.length());
  }
  
}
