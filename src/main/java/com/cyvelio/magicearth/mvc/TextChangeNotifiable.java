/*
 * Receives the text that TextChangeNotifier delivers when it runs.
 */
package com.cyvelio.magicearth.mvc;

interface TextChangeNotifiable {
  public void notifyTextChanged(CharSequence charSequence);
}
