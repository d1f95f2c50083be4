/*
 * Shows a list of filter items backed by a CachedViewData, which is registered with JNI_Callbacks
 * under the engine view id. The full constructor sets the id and background, then attaches the
 * data and starts a reload. When onRefreshFilterDataFinished arrives, the updated data is copied
 * into the cache, and the view is laid out at the top right, shown and given a new adapter.
 * Tapping a visible item forwards the tap to the data and hides the list. Hiding plays an exit
 * animation, unregisters the data and tells it that the view closed. Only chapter 0 of the data is
 * displayed.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.JNI_Callbacks;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.util.UIUtils;

public class R66FilterView extends ListView 
	implements CachedViewData.RefreshFilterDataListener {

	private Context context;
	private int maxWidth;
	private SimpleFilterAdapter adapter;
	private CachedViewData cachedViewData;    
	private boolean nightColors;
    /**
     * onVisibilityChanged compares against this id, so it reacts only to this view's own
     * visibility changes.
     */
    private final int filterViewId = 1011;

	/**
	 * The two short constructors leave context and cachedViewData null, so setLayoutParams() does
	 * nothing for such an instance.
	 */
	public R66FilterView(Context context) {
		super(context);
	}

	public R66FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public R66FilterView(Context context, UIGenericViewData genViewData, boolean isNightColors, int maxWidth) {
		super(context);

		this.context = context;
		this.nightColors = isNightColors;
		this.maxWidth = maxWidth;
        this.setId(filterViewId);

		this.setBackgroundResource(isNightColors? R.drawable.filter_view_night_background
				: R.drawable.filter_view_background );

        setViewData(genViewData);
        setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Each call creates and registers a new CachedViewData, replacing the previous reference.
	 */
	public void setViewData(UIGenericViewData genViewData) {
		cachedViewData = new CachedViewData(genViewData, 
				false, false);
		JNI_Callbacks.registerFilterCachedViewData(genViewData.getViewId(),
				cachedViewData);
		// The view and the listener are attached before reloadData is called.
		cachedViewData.setFilterView(this);
        cachedViewData.setRefreshFilterDataListener(this);
        cachedViewData.reloadData();
	}

	@Override
    public void invalidate() {
        super.invalidate();
        // Every invalidate also reapplies the layout params, so the width is recomputed each time
        // a redraw is requested.
        setLayoutParams();
    }

    public void setLayoutParams() {
        if(cachedViewData != null && context != null && context.getResources() != null) {
            // The width is maxWidth times the r66_filter_view_width fraction; with maxWidth 800
            // and a fraction of 0.5 it would be 400. The height wraps the content.
            RelativeLayout.LayoutParams params = getLayoutParams(
                    (int) (maxWidth * context.getResources().getFraction(
                            R.fraction.r66_filter_view_width, 1, 1)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The height is capped at three quarters of maxWidth, so with 800 the list can be at most
	    // 600 pixels tall; AT_MOST lets shorter lists stay shorter.
	    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
	            (int) (maxWidth * 0.75f), MeasureSpec.AT_MOST));
    }

    private RelativeLayout.LayoutParams getLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        return params;
    }

    /**
     * Builds a new adapter on every call, so the night style and the current cached data are
     * applied afresh.
     */
    public void setAdapter(Context context) {
		adapter = new SimpleFilterAdapter(context, cachedViewData);
		adapter.setNightStyle(nightColors);

		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setVisibility(int visibility) {
		Animation animation = null;
		// GONE and INVISIBLE both play the exit animation; any other value plays none.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.r66_anim_filter_view_exit);
		} else if (visibility == View.VISIBLE) {
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.r66_anim_filter_view_enter);
		}

		if(animation != null) {
		    startAnimation(animation);
		}
		super.setVisibility(visibility);
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if(changedView != null && changedView.getId() == filterViewId) {
            if(visibility == View.GONE || visibility == View.INVISIBLE) {
                CachedViewData cvd = cachedViewData;
                if(cvd != null) {
                    // Runs on every hide: the registration is dropped, the listener is detached
                    // and the data is told that the view closed.
                    JNI_Callbacks.unregisterFilterCachedViewData(cvd.getViewId());
                    cvd.setRefreshFilterDataListener(null);
                    cvd.notifyCloseView();
                }
            }
        }
    }

    /**
     * Applies the refreshed filter data and shows the filter list.
     */
    @Override
	public void onRefreshFilterDataFinished() {
        if(cachedViewData != null) {
			// The updated data becomes the cached data and is then cleared.
			cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			cachedViewData.clearUpdatedData();
            setLayoutParams();
            // Showing the view also plays the enter animation through the setVisibility override.
            setVisibility(View.VISIBLE);
            setAdapter(context);
		}
	}

    public void refreshAdapterData() {
        // Needs an adapter, which exists only after setAdapter(Context) has run.
        adapter.notifyDataSetChanged();
    }
		
	public class SimpleFilterAdapter extends BaseAdapter {

		/**
		 * All lookups use chapter 0; other chapters are never shown.
		 */
		private final int CHAPTER = 0;
		private Context context;
		private CachedViewData cvData;
		private boolean nightStyle = false;
		private ViewHolder holder;

		public SimpleFilterAdapter(Context context, CachedViewData cachedViewData) {
			this.context = context;	
			this.cvData = cachedViewData;
		}
		
		public void setNightStyle(boolean nightStyle) {
			this.nightStyle = nightStyle;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Shows no rows when there is no data or no chapters.
			return cvData != null && cvData.getChaptersCount() > 0 ?
                    cvData.getItemsCount(CHAPTER) : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean areAllItemsEnabled() { return false; }
		
		@Override
		public boolean isEnabled(int position) {
			// A row is disabled when showSelectionWhenPressed is explicitly false; otherwise
			// isEnabled decides, and a null from it counts as enabled.
			if(cvData.showSelectionWhenPressed(CHAPTER, position) != null &&
					cvData.showSelectionWhenPressed(CHAPTER, position) == false) {
				return false;
			}
			
			return cvData.isEnabled(CHAPTER, position) != null ?
                    cvData.isEnabled(CHAPTER, position) : true;
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Fresh views are inflated and given a holder; recycled views reuse the holder stored
			// in their tag. The holder field keeps the most recently bound holder.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.generic_list_item_status_image, null);

                holder = new ViewHolder();
                holder.contentImage = (ImageView) convertView.findViewById(R.id.generic_item_content_icon);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.generic_item_status_icon);
                holder.label = (TextView) convertView.findViewById(R.id.generic_item_simple_text);
				convertView.setTag(holder);
                convertView.setMinimumHeight(UIUtils.ListItemSizes.smallHeight.size);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

            holder.setViews(position);
			return convertView;
		}
		
		public void onTapItem(int position) {
			if(cvData != null)
				cvData.onTap(CHAPTER, position);
		}
		
        private class ViewHolder {
            TextView label;
            ImageView contentImage,
                      statusImage;

            public void setViews(int position) {
	    		if(cvData == null) {
	            	return;
				}
	    		
	    		// A null enabled state counts as enabled, matching isEnabled above.
	    		boolean enabled = cvData.isEnabled(CHAPTER, position) != null ?
	    				cvData.isEnabled(CHAPTER, position) : true;
				
				// simple text:
	    		if(label != null) {
	    			label.setEnabled(enabled);
	    			label.setText(cvData.getSimpleText(CHAPTER, position));
	    			label.setTextColor(getColorStateList(nightStyle));
	    		}

			    // content image:
	    		if(contentImage != null) {
	    			if(cvData.hasContentImage(CHAPTER)) {
	    				contentImage.setVisibility(View.VISIBLE);
	    				contentImage.setEnabled(enabled);
						Bitmap bitmap = cvData.getContentImage(CHAPTER, position);
	        			// A missing bitmap hides the icon only for button-style cells; other cells
	        			// get the null bitmap set, which clears any image left on a recycled view.
	        			if(bitmap == null && cvData.getItemCellStyle(CHAPTER, position) == UIGenericViewData.ItemCellStyle.EICSButton.getNumVal()) {
	                        contentImage.setVisibility(View.GONE);
	                    } else {
	                        contentImage.setImageBitmap(bitmap);
	                    }

	    			} else {
	    				contentImage.setVisibility(View.GONE);
	    			}
	    		}
	    		
	    		// status image:
	    		if(statusImage != null) {
	                if(cvData.hasStatusImage(CHAPTER, position)) {
	                    statusImage.setVisibility(View.VISIBLE);
	                    statusImage.setImageDrawable(cvData.getStatusImageDrawable(CHAPTER, position));
						// Status icons are tinted with the toolbar background color.
						statusImage.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
	                    statusImage.setEnabled(enabled);
	                } else {
	                    statusImage.setVisibility(View.GONE);
	                }
	    		}
	    	}
	    	
	    	/**
	    	 * Enabled text is white at night and black by day, and disabled text is gray; the
	    	 * first matching state set wins, so the enabled entry comes first.
	    	 */
	    	private ColorStateList getColorStateList(boolean nightStyle) {
	    		return new ColorStateList(
    				new int[][]{new int[]{android.R.attr.state_enabled}, 
						new int[]{-android.R.attr.state_enabled}},
    				new int[]{nightStyle ? Color.WHITE : Color.BLACK, Color.GRAY});
	    	}
        }
	}

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks are ignored unless the list is visible; hiding it afterwards also triggers
            // the cleanup in onVisibilityChanged.
            if(getVisibility() == View.VISIBLE) {
                if(adapter != null) {
                    adapter.onTapItem(position);
                }
                setVisibility(View.GONE);
            }
        }
    };
}
