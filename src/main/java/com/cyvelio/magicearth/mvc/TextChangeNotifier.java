/*
 * Runnable that hands its stored text to a TextChangeNotifiable. start() posts it to the UI
 * handler to run 100 ms later, and setCharSequence called before then changes which text is
 * delivered. Each start() adds another post.
 */
package com.cyvelio.magicearth.mvc;

import com.cyvelio.magicearth.app.R66Application;

class TextChangeNotifier implements Runnable {

  private TextChangeNotifiable notifiable;
  private CharSequence charSequence;
  
  TextChangeNotifier(CharSequence charSequence, TextChangeNotifiable notifiable) {
    this.charSequence = charSequence;
    this.notifiable = notifiable;
  }
  
  public void setCharSequence(CharSequence charSequence) {
    this.charSequence = charSequence;
  }  
  
  @Override
  public void run() {
    notifiable.notifyTextChanged(charSequence);
  }

  public void start() {
    R66Application.getInstance().getUIHandler().postDelayed(this, 100);
  }

}
