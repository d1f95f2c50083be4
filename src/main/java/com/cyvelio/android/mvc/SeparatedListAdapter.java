/*
 * Merges several CustomAdapter lists into one ListView list. Each section shows a header row with
 * its title and then that section's rows. In no-header mode, every call passes straight through to
 * a single adapter. A list position is mapped to a section by walking the sections in the order
 * they were added and subtracting each section's row count plus one. View type 0 is kept for
 * headers, and each section's types are shifted above it. The adapter also supplies fast-scroll
 * letters, picked from the device language, and resolves a tapped letter to a header position.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Insertion order decides the order of sections in the list. Re-adding an existing title
     * replaces its adapter here, but headers gets a second entry.
     */
    public final Map<String, CustomAdapter> sections = new LinkedHashMap<String, CustomAdapter>();
    /**
     * Holds titles in addSection order, so dataChanged can turn a header index back into a section
     * adapter.
     */
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;
    /**
     * Both values are written as a side effect of getItem and are only read back through their
     * getters.
     */
    private int currentchapter;
    private int currentItem;
    boolean noHeader = false;
    /**
     * The adapter most recently passed to addSection or addSectionNoHeader. No-header mode and
     * fast-scroll lookup use it.
     */
    CustomAdapter adapter;
    Context context;
    String currentLocale;

    public SeparatedListAdapter(Context context) {
    	// The inflated layout passed here is the same one getView uses for header rows.
    	headers = new ArrayAdapter<String>(context, R.layout.generic_list_header);
    	this.context = context;
    	// The three-letter language code picks the fast-scroll alphabet. For any language not
    	// listed, mSections stays empty, so there are no fast-scroll sections.
    	currentLocale = context.getResources().getConfiguration().locale.getISO3Language();
    	
		GEMLog.debug("", "Current LOCALE LANGUAGE IS:" + currentLocale);
		
		// Each branch sets the letters that getSections splits one per section index; for example,
		// Spanish gives 27 letters, with Ñ at index 14.
		if (currentLocale.contentEquals("eng")) { 
			/** English */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else if (currentLocale.contentEquals("fra")) {
			/** French */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else if (currentLocale.contentEquals("por")) { 
			/** Portuguese */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else if (currentLocale.contentEquals("ita")) { 
			/** Italian */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else if(currentLocale.contentEquals("nld")) {
			/** Dutch */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		else if (currentLocale.contentEquals("tur")) { 
			/** Turkish */
			mSections=("abcçdefgğhıijklmnoöprsştuüvyz"
	    			.toUpperCase());
		}
		else if(currentLocale.contentEquals("ces")) { 
			/** Czech */
			mSections=("AÁBCČDĎEÉĚFGHIÍJKLMNŇOÓPQRŘSŠTŤUÚŮVWXYÝZŽ");
		}
		else if(currentLocale.contentEquals("dan")) {
			/** Danish */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
			}
		else if(currentLocale.contentEquals("nor")) {
			/** Norwegian */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVWXYZÆØÅ");
		}
		else if(currentLocale.contentEquals("deu")) {
			/** German */
			mSections=("AÄBCDEFGHIJKLMNOÖPQRSẞTUÜVWXYZ");
		}

		else if(currentLocale.contentEquals("spa")) {
			/** Spanish */
			mSections=("ABCDEFGHIJKLMNÑOPQRSTUVWXYZ");
		}
		else if(currentLocale.contentEquals("est")) {
			/** Estonian */
			mSections=("ABCDEFGHIJKLMNOPQRSŠZŽTUVWÕÄÖÜXY");
		}
		else if(currentLocale.contentEquals("isl")) { 
			/** Icelandic */
			mSections=("AÁBDÐEÉFGHIÍJKLMNOÓPRSTUÚVXYÝÞÆÖ");
	    }
		else if(currentLocale.contentEquals("gle")) {
			/** Irish */
			mSections=("aábcdeéfghiílmnoóprstuú");
		}
		
		else if(currentLocale.contentEquals("gle")) {
			/** Irish Gaelic */
			mSections=("aábcdeéfghiílmnoóprstuú");
		}	
				    
		else if(currentLocale.contentEquals("lav")) {
			/** Latvian */
			mSections=("AĀBCČDEĒFGĢHIĪJKĶLĻMNŅOPRSŠTUŪVZŽ");
		}
		else if(currentLocale.contentEquals("lit")) { 
			/** Lithuanian */
			mSections=("AĄBCČDEĘĖFGHIĮYJKLMNOPRSŠTUŲŪVZŽ");
		}
	  	else if(currentLocale.contentEquals("pol")) {
			/** Polish */
			mSections=("AĄBCĆDEĘFGHIJKLŁMNŃOÓPRSŚTUWYZŻ");
		}
		else if(currentLocale.contentEquals("fin")) {
			/** Finnish */
			mSections=("ABCDEFGHIJKLMNOPQRSTUVXYZÅÄÖ");
		}
		else if(currentLocale.contentEquals("ell")) {
			/** Greek */
			mSections=("AB\u0393\u0394\u0395\u0396H\u0398IK\u039b\u039cN\u039eO\u03a0P\u03a3\u03a4Y\u03a6X\u03a8\u03a9");
		}
		else if(currentLocale.contentEquals("fin")) {
			mSections=("AB\u0393\u0394\u0395\u0396H\u0398IK\u039b\u039cN\u039eO\u03a0P\u03a3\u03a4Y\u03a6X\u03a8\u03a9");
		}
		else if(currentLocale.contentEquals("rus")) {
			/** Russian */
			mSections=("\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f");
		}
		else if(currentLocale.contentEquals("ukr")) {
	/** Ukrainian */
			mSections=("\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f");
		}
		else if(currentLocale.contentEquals("kor")) { 
			/** Korean */
			mSections=("\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e");
		}		
    }

    /**
     * Besides registering the section, this makes the new adapter the one fast-scroll asks for
     * letter positions.
     */
    public void addSection(String section, CustomAdapter adapter) {
    	this.adapter = adapter;
        headers.add(section);
        sections.put(section, adapter);
    }
    
    /**
     * Leaves the sections map alone, so any sections added earlier are ignored while noHeader is
     * true.
     */
    public void addSectionNoHeader(CustomAdapter adapter) {
    	this.adapter = adapter;
        noHeader = true;
    }
  
    @Override
    public Object getItem(int position) {
    	// Walks the sections in order. With A holding 3 items and B holding 2, position 0 is "A",
    	// 1 to 3 are A's items 0 to 2, 4 is "B" and 5 is B's item 0.
    	if (!noHeader) {
	        for (Object section : this.sections.keySet()) {
	        	CustomAdapter adapter = sections.get(section);
	        	int currentChapter = adapter.getCurrentChapter();
	        	// Overwritten for every section walked, so after a return the chapter is that of
	        	// the section holding the position. currentItem is the offset inside it, with the
	        	// header at 0 and the first item at 1.
	        	setCurrentChapter(currentChapter);
	        	setCurrentItem(position);
	        	int size = adapter.getCount() + 1;
	           
	        	// check if position inside this section
	        	if (position == 0)
	        		return section;
	        	if (position < size)
	        		return adapter.getItem(position - 1);
	        	
	        	// otherwise jump into next section
	        	position -= size;
	        }
	        // A position past the last section's rows yields null.
	        return null;
    	} else {
			int currentChapter = adapter.getCurrentChapter();
			setCurrentChapter(currentChapter);
            // Adds one so currentItem keeps the same 1-based count as header mode, where slot 0 is
            // the header.
            setCurrentItem(position + 1);
            adapter.getCount();
            return adapter.getItem(position);

		}
        
    }

    @Override
    public int getCount() {
    	// With sections of 3 and 2 items this gives 4 + 3 = 7 rows.
    	if (!noHeader) {
	        // total together all sections, plus one for each section header
	        int total = 0;
	        for (CustomAdapter adapter : this.sections.values())
	            total += adapter.getCount() + 1;
	        return total;
    	} else {
    		return adapter.getCount();
    	}
    }

    @Override
    public int getViewTypeCount() {
    	// Type 0 stays for headers in both modes. In no-header mode there are no header rows, but
    	// the count still includes it because getItemViewType shifts every type up by one.
    	if (!noHeader) {
    		// one type for the headers, plus the types of every section
    		int total = 1;
    		for (CustomAdapter adapter : this.sections.values())
    			total += adapter.getViewTypeCount();
    		return total;
    	} else 
    		return adapter.getViewTypeCount() + 1;

    }

    @Override
    public int getItemViewType(int position) {
    	if (!noHeader) {
	        // Type offsets grow by each section's type count so sections never share a type: if A
	        // has 2 types they become 1 and 2, and B starts at 3.
	        int type = 1;
	        for (Object section : this.sections.keySet()) {
	        	CustomAdapter adapter = sections.get(section);
	            int size = adapter.getCount() + 1;
	           
	            // check if position inside this section
	            if (position == 0)
					return TYPE_SECTION_HEADER;				
	            if (position < size)
	     	        return type + adapter.getItemViewType(position - 1);
	            
	            // otherwise jump into next section
	            position -= size;
	            type += adapter.getViewTypeCount();
	        }
	        // Past the end the type is -1, which isEnabled treats as enabled.
	        return -1;
    	} else {
    		// The shift keeps every item off type 0, so isEnabled reports all rows enabled.
    		return adapter.getItemViewType(position) + 1;
    	}
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (this.adapter == null) Toast.makeText(GEMApplication.getInstance(), "null25", Toast.LENGTH_LONG).show();
        if (!noHeader) {
        	// over total sections, plus one for each section header
	        for (Object section : this.sections.keySet()) {        	
	        	CustomAdapter adapter = sections.get(section);
	        	int size = adapter.getCount() + 1;
	          
	            // check if position inside this section
	        	if (position == 0) {
	        		// Header rows are inflated fresh each time; convertView is not reused for
	        		// them.
	        		LayoutInflater inflater = LayoutInflater.from(context);
	        		View v = inflater.inflate(R.layout.generic_list_header,
	        				null);
	        		TextView header = (TextView) v
	        				.findViewById(R.id.list_header_title);
	        		header.setText(section+"");

	        		return v;
				}
	        	if (position < size)
	        		if(convertView instanceof TextView) { // a recycled header view is not reused for items
	        			return adapter.getView(position - 1, null, parent);
	        		}
	        		else {
	        		return adapter.getView(position - 1, convertView, parent);
	        		}   
	            // otherwise jump into next section
	            position -= size;
	        }
	        return null;
        } else {
        	return adapter.getView(position, convertView, parent);
        }
    }
   
    public void setCurrentChapter(int currentchapter) {
        this.currentchapter = currentchapter;
    }
    
    public int getCurrentChapter() {
        return currentchapter;
    }
    
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }
    
    public int getCurrentItem() {
        return currentItem;
    }
    
    /**
     * header is an index into the order of addSection calls. Only that section's adapter is
     * notified, not this combined adapter.
     */
    public void dataChanged(int header) {
    	if (!noHeader) {
	    	CustomAdapter adapter = sections.get(headers.getItem(header));
	    	adapter.notifyDataSetChanged();
    	} else {
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * This does not set adapter, and no-header mode dereferences it in every method.
     */
    public void setNoHeader(boolean noHeader) {
        this.noHeader = noHeader;
    }
    
    /**
     * Keeps adapter and noHeader, so a later fast-scroll lookup still uses the last adapter added.
     */
    public void removeData() {
		sections.clear();
		headers.clear();
	}
    

	
	/**
	 * Field initializers run before the constructor body, so the constructor's assignment is not
	 * overwritten by this declaration. The value stays empty for unlisted languages.
	 */
	private String mSections = "";
    
    @Override
	public long getItemId(int position) {
	       return position;
	}

	@Override
	public Object[] getSections() {
        // Index i of the returned array is the same sectionIndex later passed to
        // getPositionForSection.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// A negative index scrolls to the top.
		if (sectionIndex >= 0) {
			int realIndex = 0;
			if (adapter != null) {
				// The returned value is used as a zero-based header index. Without an adapter,
				// fast-scroll goes to the first header.
				realIndex = adapter.data.onChangeFastScrollValue(String.valueOf(mSections.charAt(sectionIndex)));
			}
			int currentheader = 0;
	        // Slot k holds the list position of the k-th header, and slot 0 is unused. With
	        // sections of 3 and 2 items, slot 1 is 0 and slot 2 is 4.
	        int[] headerarray = new int[1000];
		    // positions of the section headers, counted from 1
		    for (int i = 0; i < getCount(); i++) {
		    	if (getItemViewType(i) == TYPE_SECTION_HEADER) {
		    		currentheader++;
		    		headerarray[currentheader] = i;
		    	}
		    	
		    }
		    // A realIndex of 1 lands on slot 2, the second header. Slots with no header still hold
		    // 0, which scrolls to the top.
		    return headerarray[realIndex + 1];
		} else {
			return 0;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled through isEnabled.
		return false;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
