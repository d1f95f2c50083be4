/*
 * Builds and shows engine-driven dialogs, each identified by a numeric id. A GenericDialogData
 * decides the dialog's shape: a spinner dialog, or an alert with one, two or three buttons, with
 * an optional checkbox, countdown bar, HTML links or stamp image. createDialog either posts
 * display of a new instance on the UI handler or, before the engine is initialized, queues the id
 * until an initialization listener replays it. closeDialog takes the instance out of a static map
 * and dismisses it on the UI thread. getDialog builds the view for a given activity, keeps it in
 * the dialog field, and wires button, key, checkbox and touch handlers that report user actions
 * back through the data object.
 */
package com.cyvelio.android.mvc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GEMDialogIds;
import com.cyvelio.android.engine.CommonUIDialogRequest;
import com.cyvelio.android.engine.EngineManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.GEMError;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenericDialog extends CommonUIDialogRequest {

    /**
     * Live dialogs by id. createDialog fills it and closeDialog empties it, so a close request can
     * find the instance to dismiss.
     */
    private static Map<Long, GenericDialog> genericDialogs = new HashMap<>();
    /**
     * Created at most once and registered with the engine manager; ids queued later rely on this
     * same registration.
     */
    private static EngineManager.IEngineInitializationListener engineInitListener;
    /**
     * Ids requested while the engine was not yet initialized. Duplicates are skipped, and the list
     * is cleared after each initialization result, whether it succeeded or not.
     */
    private static ArrayList<Long> pendingDialogs = new ArrayList<>();

    /**
     * The Android dialog built by getDialog. It is null before building and after dismiss, and the
     * auto-close countdown checks it before acting.
     */
    private Dialog dialog;
    /**
     * Source of the content and receiver of button, checkbox, URL and hardware-key events;
     * getDialog returns null when it is null.
     */
    private GenericDialogData data;

    /**
     * The request id passed to the superclass comes from GEMDialogIds.generateId, not from
     * intentData.
     */
    public GenericDialog(GenericDialogData intentData) {
        super(GEMDialogIds.generateId());
        data = intentData;
    }

    /**
     * Puts the new instance in genericDialogs at once, so closeDialog can find it even before the
     * posted display runs on the UI thread.
     */
    private static void createDialog(final long id) {
        final GEMApplication app = GEMApplication.getInstance();
        if (app.isEngineInitialized()) {
            final GenericDialog dialog = new GenericDialog(new GenericDialogData(id));
            genericDialogs.put(id, dialog);
            Runnable showRunnable = new Runnable() {
                @Override
                public void run() {
                    GenericViewsManager.getInstance().display(dialog);
                }
            };
            app.getUIHandler().post(showRunnable);
        } else {
            // Queued ids are replayed once initialization finishes. The indexOf check keeps an id
            // from being queued twice, so two requests for id 7 give one replay.
            if (pendingDialogs.indexOf(id) < 0) { pendingDialogs.add(id); }
            
            if (engineInitListener == null) {
                engineInitListener = new EngineManager.EngineInitializationAdapter() {
                    @Override
                    public void onEngineInitializationFinished(int error) {
                        // Replays only when initialization reported no error. On failure the queue
                        // is still cleared below, so those dialogs are dropped.
                        if (error == GEMError.KNoError.intValue && pendingDialogs.size() > 0) {
                            for (Long pendingId : pendingDialogs) {
                                createDialog(pendingId);
                            }
                        }
                        pendingDialogs.clear();
                    }
                };
                app.getEngineManager().add(engineInitListener);
            }
        }
    }
    
    /**
     * Removing the entry first makes a second close for the same id a no-op. The data is told the
     * dialog closed before the Android dialog is dismissed. The work runs inline when already on
     * the UI handler's thread and is posted there otherwise.
     */
    private static void closeDialog(final long id) {
     // Close generic dialog
        final GenericDialog dialog = genericDialogs.remove(id);
        if (dialog != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (dialog.data != null) {
                        dialog.data.jniNotifyClosedDialog();
                    }
                    dialog.dismiss();
                }
            };
            Handler uiHandler = GEMApplication.getInstance().getUIHandler();
            // Comparing thread ids tells whether the caller is already on the UI looper's thread,
            // where the runnable can run without being deferred.
            if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
                runnable.run();
            } else {
                uiHandler.post(runnable);
            }
        }
    }
    
    /**
     * Clears the field after dismissing, so repeated calls do nothing and the countdown runnable
     * stops acting on this dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Picks the dialog shape in this order: busy indicator first, then by button count 3, 2 or 1;
     * any other count leaves result null. Every branch except the busy one builds from
     * contextWrapper, so the light or dark theme follows ThemeManager's night colors.
     */
    @Override
    protected Dialog getDialog(final Activity activity) {

        // Without data there is nothing to show, so no dialog is returned.
        if (this.data == null) return null;

        Dialog result = null;
        
        boolean nightMode = ThemeManager.areNightColorsSet();
        ContextThemeWrapper contextWrapper =
                new ContextThemeWrapper(activity, 
                		(nightMode ? R.style.Theme_GEM_Dark : R.style.Theme_GEM_Light));

        int buttonsCount = this.data.getButtonsCount();

        // Dialog with only line of text and embedded progress bar
        if (this.data.hasBusyIndicator()) {
            // Built on the plain activity rather than the themed wrapper, and left cancelable,
            // unlike the alert variants below.
            final ProgressDialog busyIndicatorDialog = new ProgressDialog(activity);
            busyIndicatorDialog.setMessage(UIUtils.getResizedText(this.data.getMessage(), 1.25f));
            busyIndicatorDialog.setTitle(UIUtils.getLargeResizedText(this.data.getTitle()));
            busyIndicatorDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            busyIndicatorDialog.setIndeterminate(true);
            busyIndicatorDialog.setCancelable(true);

            // Only a single button is added here; its press is reported as index 0 even though it
            // sits in the negative slot.
            if (buttonsCount == 1) {
            	busyIndicatorDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
            			this.data.getButtonLabel(0), 
            			new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int which) {
		            	        // Button OK has been pressed
		                		if (data != null) {
		                			data.notifyButtonPressed(0);
		                		}
		                		busyIndicatorDialog.dismiss();
		                	}
		                });
            }

            // Kept in the field so dismiss and closeDialog can close it later.
            this.dialog = result = busyIndicatorDialog;
        }
        else if (buttonsCount == 3) {

            // Dialog with a message and 3 buttons
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(contextWrapper);

            String title = this.data.getTitle();
            String message = this.data.getMessage();

            if (title.length() > 0) {
                alertDialogBuilder.setTitle(UIUtils.getLargeResizedText(title));
            }

            // set dialog message
            LayoutInflater inflater = activity.getLayoutInflater();
            // The three buttons come from a custom layout instead of the builder's button slots,
            // so each one gets its own click listener after create.
            View dialogLayout = inflater.inflate(R.layout.custom_dialog_view, null);
            if (message.length() > 0) {

                // Night mode forces white message text so it stays readable on the dark theme.
                if(Build.VERSION.SDK_INT > 13) {
                    if(nightMode) {
                        ((TextView) dialogLayout.findViewById(R.id.custom_dialog_message)).setTextColor(Color.WHITE);
                    }
                }
                ((TextView) dialogLayout.findViewById(R.id.custom_dialog_message)).setText(message);
            }
            else {
                ((TextView) dialogLayout.findViewById(R.id.custom_dialog_message)).setVisibility(View.GONE);
            }

            Button btnConfirmation1 = (Button)dialogLayout.findViewById(R.id.custom_dialog_btnConfirmation1);
            Button btnConfirmation2 = (Button)dialogLayout.findViewById(R.id.custom_dialog_btnConfirmation2);
            Button btnCancelation = (Button)dialogLayout.findViewById(R.id.custom_dialog_btnCancelation);
            btnConfirmation1.setText(this.data.getButtonLabel(0));
            btnConfirmation2.setText(this.data.getButtonLabel(1));
            btnCancelation.setText(this.data.getButtonLabel(2));

            alertDialogBuilder.setView(dialogLayout);

            // The listeners are attached after create because each needs the AlertDialog instance
            // to dismiss it.
            AlertDialog innerDialog = alertDialogBuilder.create();
            setGenericDialogButtonClickListener(btnConfirmation1, 0, innerDialog);
            setGenericDialogButtonClickListener(btnConfirmation2, 1, innerDialog);
            setGenericDialogButtonClickListener(btnCancelation, 2, innerDialog);

            // Not cancelable, so a back press or an outside touch does not close it by itself;
            // back is forwarded to data through dialogKeyListener instead.
            innerDialog.setCancelable(false);

            result = this.dialog = innerDialog;
            this.dialog.setOnKeyListener(dialogKeyListener);            
        }
        else if (buttonsCount == 2) {

            // Dialog with a message and 2 buttons
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(contextWrapper);

            String title = this.data.getTitle();
            String message = this.data.getMessage();
            
            // Converted to milliseconds for the countdown bar, so 5 seconds gives 5000. Zero or
            // less skips the countdown layout.
            int autoCloseTimeMs = this.data.getAutoCloseTimeInSeconds() * 1000;
            

            if (title != null && title.length() > 0) {
                alertDialogBuilder.setTitle(UIUtils.getLargeResizedText(title));
            }

            // set dialog message
            if (this.data.hasCheckBox()) {
                // The checkbox layout takes precedence over the countdown and plain-message
                // variants. Without an inflater no dialog is built.
                if(activity == null || activity.getLayoutInflater() == null) {
                    return null;
                }    
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.custom_dialog_checkbox_view, null);
                if(dialogLayout != null) {                
                    TextView msgTextView = (TextView) dialogLayout.findViewById(R.id.tosMessage);
                    TextView checkBoxTextView = (TextView) dialogLayout.findViewById(R.id.tosCheckBoxText);
                    CheckBox checkBoxView = (CheckBox) dialogLayout.findViewById(R.id.tosCheckBox);
                    if(msgTextView != null && checkBoxTextView != null && checkBoxView != null) {
                        // The listener is attached before setChecked, so if the stored state
                        // differs from the layout's initial state, that change is reported back to
                        // data.
                        setGenericDialogCheckBoxStateListener(checkBoxView);
                        checkBoxView.setChecked(this.data.isCheckBoxChecked());
                        checkBoxTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(this.data.getCheckBoxText()).toString()));
                        // Passing a null activity means taps on links in the checkbox text open
                        // nothing; taps elsewhere on the text toggle the checkbox.
                        setOnTouchListener(checkBoxTextView, checkBoxView, null);
                        if (message.length() > 0) {

                            // setButtonTintList needs API 21, hence the version check.
                            if(Build.VERSION.SDK_INT > 20) {
                                if(nightMode) {
                                    msgTextView.setTextColor(Color.WHITE);
                                    checkBoxTextView.setTextColor(Color.WHITE);
                                    int checked = Color.rgb(15, 132, 115);
                                    int unchecked = Color.WHITE;
                                    // ColorStateList uses the first entry whose state set matches,
                                    // and the empty set matches everything, so the checked entry
                                    // must come first.
                                    int[][] states = new int[][] {
                                            new int[] { android.R.attr.state_checked }, // checked
                                            new int[] { } // default
                                            };
                                    int[] tintColors = new int[] {checked, unchecked};

                                    checkBoxView.setButtonTintList(new ColorStateList(states, tintColors));
                                }
                            }

                            // The message is parsed as HTML so its links become URLSpans that
                            // setOnTouchListener can resolve.
                            msgTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(message).toString()));
                            setOnTouchListener(msgTextView);
                        }
                        else {
                            msgTextView.setVisibility(View.GONE);
                        }
                        alertDialogBuilder.setView(dialogLayout);
                    }
                }
            }
            else if (autoCloseTimeMs > 0) {
                if(activity == null || activity.getLayoutInflater() == null) {
                    return null;
                }    
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.custom_dialog_progress_view, null);
                if(dialogLayout != null) {                
                    TextView msgTextView = (TextView) dialogLayout.findViewById(R.id.message);
                    if (msgTextView != null) {
                        if (message != null && message.length() > 0) {
                            // With no title, the message is shown at the largeSimpleTextSize
                            // resource size.
                            if (title == null || title.length() == 0) {
                                msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                        activity.getResources().getInteger(R.integer.largeSimpleTextSize));
                            }
                            msgTextView.setText(message);
                        } else {
                            msgTextView.setVisibility(View.GONE);
                        }
                    }
                    
                    final ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.progress_bar);
                    if(progressBar != null) {
                        // The bar starts full and counts down in milliseconds. Each tick removes
                        // 50 and reposts itself after 50 ms, so 5000 ms takes 100 ticks.
                        progressBar.setMax(autoCloseTimeMs);
                        progressBar.setProgress(autoCloseTimeMs);
                        // Bound to the looper of the thread running getDialog.
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                int progress = progressBar.getProgress();
                                if(progress > 0) {
                                    // Math.max keeps the last step at zero, so 30 becomes 0, which
                                    // the next tick treats as expired.
                                    progress = Math.max(progress - 50, 0);
                                    progressBar.setProgress(progress);
                                    handler.postDelayed(this, 50);
                                }
                                else if (dialog != null && dialog.isShowing()) {
                                    // On expiry, if the dialog is still open, the second (negative)
                                    // button is reported as pressed. The repost chain ends either way.
                                    if (data != null) { data.notifyButtonPressed(1); }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                         };
                        // The countdown starts as soon as getDialog runs, not when the dialog is
                        // shown.
                        handler.postDelayed(runnable, 50);
                    }
                    alertDialogBuilder.setView(dialogLayout);
                }
            } else {

                if (message.length() > 0) {

                    // Messages with an anchor tag are rendered as HTML in a custom layout.
                    // Newlines are first turned into <br> because HTML rendering would otherwise
                    // collapse them.
                    if (message.contains("<a href=") && message.contains("</a>")) {
                        String msgFormatted = message.replace("\n", "<br>");
                        // Use layout version for messages that have links
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.custom_dialog_message_view, null);
                        if (dialogLayout != null) {
                            TextView msgTextView = (TextView) dialogLayout.findViewById(R.id.message);
                            if (msgTextView != null) {
                                msgTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(msgFormatted).toString()));
                                setOnTouchListener(msgTextView);
                                if (nightMode)
                                    msgTextView.setTextColor(Color.WHITE);
                            }
                            alertDialogBuilder.setView(dialogLayout);
                        }
                    } else {
                        alertDialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
                    }
                }
            }

            // set positive button
            alertDialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(this.data.getButtonLabel(0)),new DialogInterface.OnClickListener() {
                // The positive button reports index 0 and the negative one reports 1, the same
                // index the countdown expiry reports.
                public void onClick(DialogInterface dialog,int id) {
                    data.notifyButtonPressed(0);
                    dialog.dismiss();
                }
            });

            // set negative button
            alertDialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(this.data.getButtonLabel(1)),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    data.notifyButtonPressed(1);
                    dialog.dismiss();
                }
            }).setCancelable(false);

            this.dialog = alertDialogBuilder.create();
            
            result = this.dialog; 
            // The builder was made non-cancelable, so back reaches data only through this
            // listener.
            this.dialog.setOnKeyListener(dialogKeyListener);
        }
        else if (buttonsCount == 1) {

            // Dialog with a message and only one button
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(contextWrapper);

            String title = this.data.getTitle();
            String message = this.data.getMessage();

            if (title.length() > 0) {
                alertDialogBuilder.setTitle(UIUtils.getLargeResizedText(title));
            }

            if (message.length() > 0) {
            	// The style selects the image from data and decides whether the stamp separator
            	// and the stamp animation apply.
            	int style = this.data.getStyle();
            	final Bitmap bitmap = this.data.getImage(style);
            	
            	// Plain messages with neither a link nor an image use the builder's message;
            	// otherwise the custom layout is needed.
            	boolean hasLink = message.contains("<a href=") && message.contains("</a>");
            	boolean hasImage = bitmap != null;
            	
				if(!hasLink && !hasImage) {
	                alertDialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
	            }
				else {
					
		            LayoutInflater inflater = activity.getLayoutInflater();
		            View dialogLayout = inflater.inflate(R.layout.custom_dialog_message_view, null);
		            if (dialogLayout != null) {
		                TextView msgTextView = (TextView) dialogLayout.findViewById(R.id.message);
		                if (msgTextView != null) {
		                	if(hasLink) {
		                		int msgMainEnd = 0;
		                		int msgRestStart = 0;
		                		
		                		// Stamp messages may carry a second part after a line holding
		                		// "##". For "Won\n##\nSee <a href=x>x</a>", indexOf gives 3 and
		                		// the rest starts at 7. A missing separator gives -1 and fails the
		                		// check below, as does a separator at index 0.
		                		if(style == GenericDialogData.TGenericDialogStyle.EGDSStampStyle.ordinal()) {
				            		String separator = "\n##\n";
				            		msgMainEnd = message.indexOf(separator);
				            		msgRestStart = msgMainEnd + separator.length();
				            	}               		
		                		if(msgMainEnd > 0 && msgRestStart > 0) {
		                			String mainMessage = message.substring(0, msgMainEnd);
		                			String restMessage = message.substring(msgRestStart, message.length());
		                			msgTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(mainMessage.
			                                replace("\n", "<br>")).toString()));
			                        setOnTouchListener(msgTextView);
			                        
			                        // The rest goes into the second text view with its own link
			                        // handling, and the separator view is shown between the two
			                        // parts.
			                        TextView restTextView = (TextView) dialogLayout.findViewById(R.id.second_message);
			                        if (restTextView != null) {
			                        	String formattedRestMessage = restMessage.replace("\n", "<br>");
			                        	restTextView.setVisibility(View.VISIBLE);
			                        	restTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(formattedRestMessage).toString()));
			                        	setOnTouchListener(restTextView);
			                        	if (nightMode) {
			                        		restTextView.setTextColor(Color.WHITE);
			                        	}
			                        	
			                        	View separator = dialogLayout.findViewById(R.id.separator);
			                        	if(separator != null) {
			                        		separator.setVisibility(View.VISIBLE);
			                        		if(nightMode) {
			                        			separator.setBackgroundColor(Color.WHITE);
			                        		}
			                        	}
			                        }
		                		}
		                		else {
			                        msgTextView.setText(Html.fromHtml(UIUtils.getLargeResizedText(message.
			                                replace("\n", "<br>")).toString()));
			                        setOnTouchListener(msgTextView);
		                		}
			                }
		                	else { msgTextView.setText(message); }					                
		                	
		                	if (nightMode) {
		                		msgTextView.setTextColor(Color.WHITE);
		                	}
		                }
		                
		                // Only the stamp style shows the image; with other styles the image view
		                // is left as the layout defines it.
		                if(hasImage) {
		                	
		                	final ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.image);
		                	if(imageView != null) {
		                		if(style == GenericDialogData.TGenericDialogStyle.EGDSStampStyle.ordinal()) {
		                			
		        	            	// After a 2000 ms delay the stamp is sized from resources,
		        	            	// rotated -15 degrees and lifted by the negative top padding.
		        	            	// It is then scaled from 2.5x down to 1x around its center
		        	            	// over 300 ms, and fillAfter keeps the final frame.
		        	            	AppUtils.runDelayedOnUIThread(new Runnable() {
				        				@Override
				        				public void run() {
				        					int topPadding = -UIUtils.getSizeInPixelsFromRes(R.dimen.stamp_padding_top);
				        					int imageSize = UIUtils.getSizeInPixelsFromRes(R.dimen.stamp_size);
						        			RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				        					imageLP.width  = imageSize;
				        					imageLP.height = imageSize;
				                			imageView.setVisibility(View.VISIBLE);
				        	            	imageView.setImageBitmap(bitmap);
				        	            	imageView.setRotation(-15);
				        	            	imageView.setPadding(0, topPadding, 0, 0);
				        	                ScaleAnimation animation = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f, 
				        	                		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				        	                animation.setDuration(300);
				        	                animation.setFillAfter(true);
				        	                imageView.startAnimation(animation);
				        				}
				        	        }, 2000);
		                		}
		                	}
		                }
		                
		                alertDialogBuilder.setView(dialogLayout);
		            }
				}
            }

            // set negative button
            alertDialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(this.data.getButtonLabel(0)), new DialogInterface.OnClickListener() {
                // The single button sits in the negative slot and reports index 0.
                public void onClick(DialogInterface dialog, int id) {
                    // Button OK has been pressed
                    data.notifyButtonPressed(0);
                    dialog.dismiss();
                }
            }).setCancelable(false);

            this.dialog = alertDialogBuilder.create();
            result = this.dialog; 
            this.dialog.setOnKeyListener(dialogKeyListener);
        }

        return result;
    }

    /**
     * Reports the index only when data is present, but always dismisses the given dialog.
     */
    private void setGenericDialogButtonClickListener(Button btn, final int index, final AlertDialog alertDialog) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null)
                    data.notifyButtonPressed(index);
                alertDialog.dismiss();
            }
        });
    }
    
    /**
     * Acts only on the back key's ACTION_UP, so one press is forwarded once, and data's return
     * value decides whether the event is consumed. Down events and other keys return false and get
     * default handling.
     */
    DialogInterface.OnKeyListener dialogKeyListener =
    	new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        
		    	if(data == null) {
		    		return false;
		    	}    	
		    	
		    	// Handle click event on back hardware button
		    	if(keyCode == KeyEvent.KEYCODE_BACK &&  event.getAction() == KeyEvent.ACTION_UP) {
		    		return data.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal());
		    	}
		    	
		        return false;
		    }
        
	};    
    
    /**
     * Forwards every checked-state change, including changes made by setChecked or by the text
     * toggle in the three-argument setOnTouchListener.
     */
    private void setGenericDialogCheckBoxStateListener(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (data != null)
                    data.notifyCheckBoxStateChanged(isChecked);
            }
        });
    }

    
    /**
     * Consumes only the ACTION_UP of a touch that lands on a link with a non-empty URL, and passes
     * that URL to data. Every other event returns false so normal touch handling continues. Below
     * API 14 the offset comes from this class's own getOffsetForPosition.
     */
    private void setOnTouchListener(final TextView textView) {
    	if (Build.VERSION.SDK_INT >= 14) {
			textView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if (data != null) {
	
						// The cast expects the text to have been set as a Spanned, as the
						// Html.fromHtml calls above do.
						Spanned text = (Spanned) textView.getText();
						int off = textView.getOffsetForPosition(event.getX(), event.getY());
						// With equal start and end, getSpans returns the URL spans touching that
						// character offset.
						URLSpan[] spans = text.getSpans(off, off, URLSpan.class);
						if (spans.length > 0) {
		
							String url = spans[0].getURL();
							if(url != null && url.length() > 0) {
								
								if (event.getAction() == MotionEvent.ACTION_UP) {
									data.notifyURLPressed(url);
									return true;
								}
							}
						}
					}
		
					return false;
				}
			});
		}
		else {
			textView.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {

	            	if (data != null) {
	            		
	            		Spanned text = (Spanned) textView.getText();
	            		
	            		int off = getOffsetForPosition(textView, event.getX(), event.getY());
	                    URLSpan[] spans = text.getSpans(off, off, URLSpan.class);
	                    if (spans.length > 0) {

	                    	String url = spans[0].getURL();
							if(url != null && url.length() > 0) {

								if (event.getAction() == MotionEvent.ACTION_UP) {
									data.notifyURLPressed(url);
		                    		return true;
								}
							}
	                    }		            		
	            	}
	            	
	                return false;
	            }
	        });
		}
	}
    
	/**
	 * A touch on a link returns false so it is not consumed; with a non-null activity the link
	 * opens in a viewer on ACTION_UP. Any other touch is consumed: down shows the text as pressed,
	 * up toggles the checkbox, and other actions clear the pressed state.
	 */
	private void setOnTouchListener(final TextView textView, final CheckBox checkBox, final Activity activity) {
		textView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Spanned text = (Spanned) textView.getText();
				int off = 0;
				if (Build.VERSION.SDK_INT >= 14) {
					off = textView.getOffsetForPosition(event.getX(), event.getY());
				} else {
					off = getOffsetForPosition(textView, event.getX(), event.getY());
				}
				URLSpan[] spans = text.getSpans(off, off, URLSpan.class);
				if (spans.length > 0) {
					String url = spans[0].getURL();
					if (activity != null && url != null && url.length() > 0) {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(i);
						}
					}
					return false;
				}

				if (checkBox != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textView.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
						checkBox.setChecked(!checkBox.isChecked());
						textView.setPressed(false);
						break;
					default:
						textView.setPressed(false);
					}
				}
				return true;
			}
		});
	}
    
    /**
     * Fallback for devices below API 14. It finds the line under y, then the character offset at x
     * on that line, and returns -1 when the view has no layout yet.
     */
    public int getOffsetForPosition(TextView textview, float x, float y) {
        if (textview == null || textview.getLayout() == null) {
              return -1;
        }
        final int line = getLineAtCoordinate(textview, y);
        return getOffsetAtCoordinate(textview, line, x);
    }

    private int getOffsetAtCoordinate(TextView textview, int line, float x) {
        if(textview == null) { return 0; }
        
         x = convertToLocalHorizontalCoordinate(textview, x);
         return textview.getLayout().getOffsetForHorizontal(line, x);
    }

    /**
     * Shifts x into the text area and clamps it there before adding the horizontal scroll. With 10
     * px left and right padding and a width of 200, x = 5 gives 0 and x = 300 gives 189.
     */
    private float convertToLocalHorizontalCoordinate(TextView textview, float x) {
        if(textview == null) { return 0; }
        
        x -= textview.getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x = Math.max(0.0f, x);
        x = Math.min(textview.getWidth() - textview.getTotalPaddingRight() - 1, x);
        x += textview.getScrollX();
        return x;
    }

    /**
     * Applies the same clamping on the vertical axis, then adds the scroll offset before the
     * layout maps y to a line.
     */
    private int getLineAtCoordinate(TextView textview, float y) {
    	if(textview == null) { return 0; }
    	
        y -= textview.getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y = Math.max(0.0f, y);
        y = Math.min(textview.getHeight() - textview.getTotalPaddingBottom() - 1, y);
        y += textview.getScrollY();
        return textview.getLayout().getLineForVertical((int) y);
    }
    	
}
